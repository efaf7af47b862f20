/*
 * Defines layout measurement with one required measure call and four default intrinsic queries
 * built on it. Each default wraps every child in an IntrinsicChild tagged min or max and width or
 * height, then builds constraints from the single given dimension. It runs measure through an
 * IntrinsicMeasureContext that keeps the receiver's layout direction and reports the other
 * dimension of the outcome. An implementation therefore gets intrinsics by supplying measure
 * alone, and can override any query.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface MeasureStrategy {

    /**
     * Constraints arrive packed in a long and are built by ConstraintsFactory.create.
     */
    MeasureOutcome measure(
            MeasureContext receiver,
            List measurables,
            long constraints
    );

    // Minimum width for the given height, measured through intrinsic wrappers of the children.
    default int minIntrinsicWidth(IntrinsicScope receiver, List measurables, int height) {
        // The wrapper list is sized to the child count in advance and keeps the children's order.
        ArrayList mappedMeasurables = new ArrayList(measurables.size());
        int connectedMeasurable = measurables.size();
        for (int index = 0; index < connectedMeasurable; index++) {
            MeasurableNode measurable = (MeasurableNode) measurables.get(index);
            IntrinsicChild child = new IntrinsicChild(measurable, IntrinsicKind.Min, IntrinsicDimension.Width, (byte) 0);
            mappedMeasurables.add(child);
        }
        // Constraints are built from the height alone, with 7 passed alongside it, so the width
        // reported back comes from the children answering as min-width wrappers.
        long c2 = ConstraintsFactory.create(0, 0, 0, height, 7);
        MeasureOutcome result = measure(new IntrinsicMeasureContext(receiver, receiver.getLayoutDirection()), mappedMeasurables, c2);
        return result.getWidth();
    }

    // Minimum height for the given width.
    default int minIntrinsicHeight(IntrinsicScope receiver, List measurables, int width) {
        ArrayList mappedMeasurables = new ArrayList(measurables.size());
        int connectedMeasurable = measurables.size();
        for (int index = 0; index < connectedMeasurable; index++) {
            MeasurableNode measurable = (MeasurableNode) measurables.get(index);
            IntrinsicChild child = new IntrinsicChild(measurable, IntrinsicKind.Min, IntrinsicDimension.Height, (byte) 0);
            mappedMeasurables.add(child);
        }
        // Here the width is the given value, with 13 passed alongside, and the height of the
        // outcome is returned.
        long c2 = ConstraintsFactory.create(0, width, 0, 0, 13);
        MeasureOutcome result = measure(new IntrinsicMeasureContext(receiver, receiver.getLayoutDirection()), mappedMeasurables, c2);
        return result.getHeight();
    }

    // Maximum width for the given height.
    default int maxIntrinsicWidth(IntrinsicScope receiver, List measurables, int height) {
        ArrayList mappedMeasurables = new ArrayList(measurables.size());
        int connectedMeasurable = measurables.size();
        for (int index = 0; index < connectedMeasurable; index++) {
            MeasurableNode measurable = (MeasurableNode) measurables.get(index);
            // The only difference from minIntrinsicWidth is that children answer with their
            // maximum width.
            IntrinsicChild child = new IntrinsicChild(measurable, IntrinsicKind.Max, IntrinsicDimension.Width, (byte) 0);
            mappedMeasurables.add(child);
        }
        long c2 = ConstraintsFactory.create(0, 0, 0, height, 7);
        MeasureOutcome result = measure(new IntrinsicMeasureContext(receiver, receiver.getLayoutDirection()), mappedMeasurables, c2);
        return result.getWidth();
    }

    // Maximum height for the given width.
    default int maxIntrinsicHeight(IntrinsicScope receiver, List measurables, int width) {
        ArrayList mappedMeasurables = new ArrayList(measurables.size());
        int connectedMeasurable = measurables.size();
        for (int index = 0; index < connectedMeasurable; index++) {
            MeasurableNode measurable = (MeasurableNode) measurables.get(index);
            // The only difference from minIntrinsicHeight is that children answer with their
            // maximum height.
            IntrinsicChild child = new IntrinsicChild(measurable, IntrinsicKind.Max, IntrinsicDimension.Height, (byte) 0);
            mappedMeasurables.add(child);
        }
        long c2 = ConstraintsFactory.create(0, width, 0, 0, 13);
        MeasureOutcome result = measure(new IntrinsicMeasureContext(receiver, receiver.getLayoutDirection()), mappedMeasurables, c2);
        return result.getHeight();
    }
}
