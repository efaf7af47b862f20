/*
 * Builds a slider on a composer. Slider fills in defaults and keeps a remembered SliderModel,
 * SliderWithState fixes the orientation to horizontal, and SliderLayoutContent emits one layout
 * node holding a thumb box and a track box, wiring press, drag, key and semantics handling to that
 * shared model. drawTickMarks separately emits a sized box whose inner spacer is painted with the
 * thumb colour and shrinks in width while interactions are recorded. Every function packs
 * per-argument change bits into an int, lets the composer skip its body when nothing compared has
 * changed, and hands its arguments to a restart object. The SliderModel carries the state all
 * layers share: value, range, orientation, RTL flag, pressed and dragging flags.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public abstract class SliderContent {

    /**
     * A shared provider built from SliderLocalDefaults.factory; no function in this class reads
     * it.
     */
    public static final LocalProvider defaultState = new LocalProvider(SliderLocalDefaults.factory);

    /**
     * The low bit of i decides whether the caller's defaults are still usable. On the defaults
     * path valueRange, modifier and interactionSource are overwritten, so the passed values
     * survive only when that bit is set and the composer reports its defaults as valid.
     */
    public static final void Slider(float f, UnaryCallback onValueChange, UiModifier modifier, boolean z, FloatRange valueRange, SliderPalette colors, InteractionSource interactionSource, UiComposer rawComposer, int i) {

        UiModifier actualModifier;
        UiComposerImpl composer = (UiComposerImpl) rawComposer;
        composer.startRestartGroup(-202044027);

        // Each argument owns a three-bit group: a change sets the higher value (4, 32, 2048) and
        // no change sets the lower one (2, 16, 1024). Constants such as 384, 1777664 and 100663296
        // fill the groups that are not compared here, so those groups never read as changed.
        int dirty = i | (composer.changedFloat(f) ? 4 : 2) | (composer.changedInstance(onValueChange) ? 32 : 16) | 384 | (composer.changedBoolean(z) ? 2048 : 1024) | 1777664 | (composer.changed(colors) ? 8388608 : 4194304) | 100663296;

        // shouldExecute receives bit 0 and a flag telling whether the masked groups differ from
        // 38347922. That value is the pattern the masked groups take when every compared argument
        // is unchanged. When nothing differs, the else branch skips to the group end.
        if (composer.shouldExecute(dirty & 1, (38347923 & dirty) != 38347922)) {

            composer.startDefaults();

            EmptyValue empty = ComposerSlots.EMPTY;

            // Defaults are computed on the first pass and whenever the composer invalidates them.
            // The range becomes 0..1, the modifier becomes empty, and the interaction source comes
            // from a remembered slot.
            if ((i & 1) == 0 || composer.getDefaultsInvalid()) {

                valueRange = new FloatRange(0, 1);

                // 57344 covers bits 13 to 15, and -57345 is its complement, so this clears that
                // group. For example, 0xE004 becomes 0x0004.
                dirty = dirty & -57345;

                Object value = composer.rememberedValue();

                // The interaction source is created only while the slot still holds the empty
                // marker. Every later pass reuses the stored instance.
                if (value == empty) {
                    value = new InteractionSource();
                    composer.updateRememberedValue(value);
                }
                InteractionSource sliderState = (InteractionSource) value;
                actualModifier = EmptyModifier.INSTANCE;
                interactionSource = sliderState;

            } else {
                // The defaults were resolved on an earlier pass, so skipping the defaults group
                // leaves the caller's modifier in use.
                composer.skipToGroupEnd();
                dirty = dirty & -57345;
                actualModifier = modifier;
            }

            composer.endDefaults();
            // The model is rebuilt only when valueRange changes or the slot is empty. The initial
            // value f matters only for that construction.
            boolean f1 = composer.changed(valueRange);
            Object v1 = composer.rememberedValue();

            if (f1 || v1 == empty) {
                v1 = new SliderModel(f, valueRange);
                composer.updateRememberedValue(v1);
            }

            SliderModel state = (SliderModel) v1;
            // The value is written on every pass, snapped first when the model snaps. This way a
            // model kept from an earlier pass still follows f.
            state.valueHolder.setFloat(state.snapping ? state.snapValue(f) : f);

            // Thumb and track are wrapped as keyed composable lambdas that share the interaction
            // source, the colours and the enabled flag. In the flags, dirty >> 6 & 458752 moves
            // the colours group from bits 22-24 down to bits 16-18, where SliderWithState checks
            // cT.
            SliderWithState(state, onValueChange, actualModifier, z, colors, interactionSource, ComposeHelpers.composableLambda(-1835235136, new SliderThumbSlot(interactionSource, colors, z), composer), ComposeHelpers.composableLambda(308249025, new EnabledColorsLambda(z, colors, (byte) 3), composer), composer, dirty & 112 | 113246592 | dirty & 7168 | 24576 | dirty >> 6 & 458752 | 1572864);

        } else {
            composer.skipToGroupEnd();
            actualModifier = modifier;
        }

        // endRestartGroup returns null when no restart scope was recorded.
        RestartScope dWrapper = composer.endRestartGroup();

        if (dWrapper != null) {
            // The stored block keeps the resolved range, modifier and interaction source together
            // with the original i, so a repeat call takes the same path.
            dWrapper.updateBlock = new SliderRestart(f, onValueChange, actualModifier, z, valueRange, colors, interactionSource, i);
        }
    }

    /**
     * A flag group that the caller already filled in i is kept as is; only groups that are zero
     * are filled by comparing the argument. The fifth group has no parameter and is filled by
     * comparing null.
     */
    public static final void SliderWithState(SliderModel state, UnaryCallback onValueChange, UiModifier modifier, boolean z, SliderPalette cT, InteractionSource sliderState, ComposableSlot thumb, ComposableSlot track, UiComposer rawComposer, int i) {

        UiComposerImpl composer = (UiComposerImpl) rawComposer;
        composer.startRestartGroup(-1733864311);

        int dirty = i;
        if ((i & 6) == 0) {
            dirty |= (composer.changedInstance(state) ? 4 : 2) | i;
        }
        if ((i & 48) == 0) {
            dirty |= composer.changedInstance(onValueChange) ? 32 : 16;
        }
        if ((i & 384) == 0) {
            dirty |= composer.changed(modifier) ? 256 : 128;
        }
        if ((i & 3072) == 0) {
            dirty |= composer.changedBoolean(z) ? 2048 : 1024;
        }
        if ((24576 & i) == 0) {
            dirty |= composer.changedInstance(null) ? 16384 : 8192;
        }
        if ((196608 & i) == 0) {
            dirty |= composer.changed(cT) ? 131072 : 65536;
        }
        if ((1572864 & i) == 0) {
            dirty |= composer.changed(sliderState) ? 1048576 : 524288;
        }
        if ((12582912 & i) == 0) {
            dirty |= composer.changedInstance(thumb) ? 8388608 : 4194304;
        }
        if ((100663296 & i) == 0) {
            dirty |= composer.changedInstance(track) ? 67108864 : 33554432;
        }

        if (composer.shouldExecute(dirty & 1, (38347923 & dirty) != 38347922)) {

            composer.startDefaults();

            // Nothing is computed between startDefaults and endDefaults, so the cached-defaults
            // case only needs the skip.
            if ((i & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
            }

            composer.endDefaults();

            // The orientation is forced to horizontal before SliderLayoutContent reads it for drag
            // direction, padding, wrapping, key handling and measuring.
            state.orientation = LayoutOrientation.Horizontal;

            // Flags are remapped to the callee's parameter order. dirty << 3 & 112 moves state
            // from bits 1-3 to 4-6, and dirty >> 6 & 14 moves modifier from 7-9 to 1-3. The >> 3
            // masks shift the later groups down one slot, and the cT group is dropped because the
            // callee takes no palette.
            SliderLayoutContent(modifier, state, z, onValueChange, sliderState, thumb, track, composer, (dirty << 3 & 112) | (14 & (dirty >> 6)) | (896 & (dirty >> 3)) | (7168 & (dirty << 6)) | (57344 & dirty) | (458752 & (dirty >> 3)) | (3670016 & (dirty >> 3)) | (29360128 & (dirty >> 3)));

        } else {
            composer.skipToGroupEnd();
        }

        RestartScope endRestartGroup = composer.endRestartGroup();

        if (endRestartGroup == null) return;

        endRestartGroup.updateBlock = new SliderWithStateRestart(state, onValueChange, modifier, z, cT, sliderState, thumb, track, i);
    }

    /**
     * Emits one layout node whose measure strategy places two child boxes tagged THUMB and TRACK.
     * The node's modifier chain stacks the touch target, padding, two semantics layers, focus, key
     * events, pointer input and dragging.
     */
    public static final void SliderLayoutContent(UiModifier modifier, SliderModel state, boolean z, UnaryCallback onValueChange, InteractionSource sliderState, ComposableSlot thumb, ComposableSlot track, UiComposer rawComposer, int i) {

        final FloatHolder valueHolder = state.valueHolder;
        UiComposerImpl composer = (UiComposerImpl) rawComposer;
        composer.startRestartGroup(1457062396);

        int dirty = i;
        if ((i & 6) == 0) {
            dirty |= (composer.changed(modifier) ? 4 : 2) | i;
        }
        if ((i & 48) == 0) {
            dirty |= composer.changedInstance(state) ? 32 : 16;
        }
        if ((i & 384) == 0) {
            dirty |= composer.changedBoolean(z) ? 256 : 128;
        }
        if ((i & 3072) == 0) {
            dirty |= composer.changedInstance(onValueChange) ? 2048 : 1024;
        }
        if ((i & 24576) == 0) {
            dirty |= composer.changedInstance(null) ? 16384 : 8192;
        }
        if ((196608 & i) == 0) {
            dirty |= composer.changed(sliderState) ? 131072 : 65536;
        }
        if ((1572864 & i) == 0) {
            dirty |= composer.changedInstance(thumb) ? 1048576 : 524288;
        }
        if ((12582912 & i) == 0) {
            dirty |= composer.changedInstance(track) ? 8388608 : 4194304;
        }

        if (composer.shouldExecute(dirty & 1, (4793491 & dirty) != 4793490)) {

            // RTL is read from the layout-direction local on every pass and stored on the shared
            // model before any handler is built.
            state.rtl = composer.consume(UiLocals.layoutDirection) == Direction.Rtl;

            // shifted moves the interaction-source group from bits 16-18 down to 1-3, so 14 &
            // shifted passes its flags on. The same shift later brings the thumb group to bits
            // 4-6.
            int shifted = dirty >> 15;

            ObservableState rememberUpdatedState = InteractionStates.collectIsDragged(sliderState, composer, 14 & shifted);

            boolean booleanValue = ((Boolean) rememberUpdatedState.getValue()).booleanValue();

            // The model's pressed flag mirrors the observed interaction state on each pass. The
            // measure strategy and thumb offset also receive that state object.
            state.pressed.setValue(Boolean.valueOf(booleanValue));

            LayoutOrientation returnBehavior = state.orientation;

            // z2 is true only for a horizontal layout in right-to-left direction. It is given to
            // both DraggableElement and SliderKeyHandler.
            boolean z2 = returnBehavior == LayoutOrientation.Horizontal && state.rtl;

            // i_ repacks groups for the remember checks below. Its 896 group holds the
            // interaction-source flags, taken from bits 16-18 by dirty >> 9.
            int i_ = 6 | (dirty & 112) | (896 & (dirty >> 9)) | (7168 & (dirty << 3)) | (57344 & (dirty << 3)) | (458752 & (dirty << 3));

            composer.startReplaceGroup(761622313);

            EmptyValue empty = ComposerSlots.EMPTY;
            UiModifier dragModifier = EmptyModifier.INSTANCE;
            UiModifier baseModifier;

            // Pointer input exists only while enabled. When disabled, dragModifier stays empty and
            // no press handler is remembered.
            if (z) {

                // The callback and the null value are held as observable states, which the
                // remembered handler receives instead of the raw values.
                ObservableState collectIsDraggedAsState = StateUtils.rememberUpdated(onValueChange, composer);

                ObservableState collectIsFocusedAsState = StateUtils.rememberUpdated(null, composer);

                // (g ^ 384) > 256 holds only when the group g is 0: 0 gives 384, 128 gives 256,
                // 256 gives 128 and 384 gives 0. So composer.changed is consulted only when no
                // flag was given, and a group of exactly 256 counts as changed.
                boolean v_ = ((i_ & 896 ^ 384) > 256 && composer.changed(sliderState) || (i_ & 384) == 256);

                boolean changed = v_ | composer.changedInstance(state);
                boolean changed_ = changed | composer.changed(collectIsDraggedAsState) | composer.changed(collectIsFocusedAsState);

                Object v2 = composer.rememberedValue();

                if (changed_ || v2 == empty) {
                    v2 = new SliderPressHandler(sliderState, state, collectIsDraggedAsState, collectIsFocusedAsState);
                    composer.updateRememberedValue(v2);
                }

                PointerInputEventHandler dragGestures = (PointerInputEventHandler) v2;

                PointerKey pointerKey = PointerInputs.emptyKey;

                // baseModifier keeps the empty modifier for the layout-id boxes, while
                // dragModifier becomes the pointer input chained after key handling.
                baseModifier = dragModifier;

                UiModifier pointerDragInput = new PointerInputElement(state, sliderState, null, dragGestures, 4);

                composer.endGroup(false);
                dragModifier = pointerDragInput;

            } else {
                composer.endGroup(false);
                baseModifier = dragModifier;
            }

            // The comparison (7168 & dirty) == 2048 holds only when the callback group reported a
            // change, which forces a fresh SliderValueChange.
            boolean changed = composer.changedInstance(state) | (7168 & dirty) == 2048;

            Object v2 = composer.rememberedValue();

            if (changed || v2 == empty) {
                v2 = new SliderValueChange(state, onValueChange, (byte) 0);
                composer.updateRememberedValue(v2);
            }

            UnaryCallback mutableInteractionSource = (UnaryCallback) v2;

            DragConfig dragDefaults = DragDefaults.DEFAULT;

            ObservableState collectIsDraggedAsState0 = StateUtils.rememberUpdated(mutableInteractionSource, composer);

            Object v3 = composer.rememberedValue();

            // The drag state is created once. It reaches the latest callback through
            // collectIsDraggedAsState0, so a changed callback never rebuilds it.
            if (v3 == empty) {
                v3 = new DragStateImpl(new StateLambda(collectIsDraggedAsState0, (byte) 2));
                composer.updateRememberedValue(v3);
            }

            DragState toggleableState = (DragState) v3;

            // The dragging flag is read at composition time and handed to DraggableElement along
            // with the start and finish handlers.
            boolean booleanValue0 = ((Boolean) state.dragging.getValue()).booleanValue();

            boolean changed3 = composer.changedInstance(state);

            Object v6 = composer.rememberedValue();

            if (changed3 || v6 == empty) {
                v6 = new SliderDragLambda(state, null, (byte) 0);
                composer.updateRememberedValue(v6);
            }

            DragCallback onDragStarted = (DragCallback) v6;

            // The finish handler is also rebuilt when the group at bits 13-15 reads 16384. That
            // group was filled by comparing null.
            boolean changed2 = composer.changedInstance(state) | (57344 & dirty) == 16384;

            Object v5 = composer.rememberedValue();

            if (changed2 || v5 == empty) {
                v5 = new SliderDragLambda(state, null, (byte) 1);
                composer.updateRememberedValue(v5);
            }

            DragCallback onDragFinished = (DragCallback) v5;

            DraggableElement sliderSemanticsProperties = new DraggableElement(toggleableState, returnBehavior, z, sliderState, booleanValue0, onDragStarted, onDragFinished, z2);

            SliderPart orientation = SliderPart.THUMB;

            UiModifier orientation2 = returnBehavior == LayoutOrientation.Vertical ? SizeModifiers.verticalWrap(LayoutIds.layoutId(baseModifier, orientation)) : SizeModifiers.horizontalWrap(LayoutIds.layoutId(baseModifier, orientation));

            // null check of the current ripple settings
            ((RippleSettings) composer.consume(RippleLocals.localSettings)).getClass();

            composer.startReplaceGroup(-1885985690);

            composer.endGroup(false);

            ScreenDensity density = (ScreenDensity) composer.consume(UiLocals.density);

            RippleConfig rippleConfiguration = Ripples.DEFAULT;

            // The padding values swap with orientation: a horizontal slider gets 4 then 16, and a
            // vertical one gets 16 then 4.
            float f = returnBehavior == LayoutOrientation.Vertical ? 16 : 4;

            float f0 = returnBehavior == LayoutOrientation.Vertical ? 4 : 16;

            UiModifier touchTarget = modifier.then(MinimumTouchTarget.INSTANCE);
            // Semantics come in two layers. The first is built by SliderSemanticsLambda; the
            // second, added after the orientation modifier, carries the current value and a fresh
            // FloatRange copy of the model's range.
            UiModifier semanticsModifier = Semantics.semantics(SizeModifiers.padding(touchTarget, f, f0, 0, 0, 12), false, new SliderSemanticsLambda(z, state, onValueChange));

            LayoutOrientation returnBehavior3 = state.orientation;

            UiModifier orientedModifier = semanticsModifier.then(returnBehavior3 == LayoutOrientation.Vertical ? OrientationModifiers.vertical : OrientationModifiers.horizontal);

            float rangeValue = valueHolder.getFloat();
            FloatRange range = new FloatRange(state.valueRange.start, state.valueRange.end);

            UiModifier coreSliderModifier = Semantics.semantics(orientedModifier, true, new RangeSemanticsLambda(rangeValue, range, (byte) 2));

            UiModifier focusableModifier = Focus.focusable(coreSliderModifier, z, sliderState);
            FloatRange keyRange = state.valueRange;

            // The key handler captures the value and range as they are at this moment. That is why
            // it is built anew on every pass instead of being remembered.
            float keyValue = valueHolder.getFloat();

            boolean z3 = returnBehavior == LayoutOrientation.Vertical;

            UiModifier description = ComposeHelpers.withKeyEvents(focusableModifier, new SliderKeyHandler(z, keyRange, z2, onValueChange, z3, keyValue)).then(dragModifier);
            UiModifier orientation3 = description.then(sliderSemanticsProperties);

            // The measure strategy is rebuilt only when the pressed state object, the orientation
            // ordinal or the model changes. The false comparisons fill constant slots.
            boolean changed4 = composer.changedBoolean(false) | composer.changed(rememberUpdatedState) | composer.changedInt(returnBehavior.ordinal()) | composer.changedInstance(state) | composer.changedBoolean(false);

            Object v4 = composer.rememberedValue();

            if (changed4 || v4 == empty) {
                v4 = new SliderMeasureStrategy(returnBehavior, state, rememberUpdatedState);
                composer.updateRememberedValue(v4);
            }

            MeasureStrategy coreSliderThumbPlacement = (MeasureStrategy) v4;

            int currentCompositeKeyHash = Long.hashCode(composer.compoundKeyHash);

            LocalMap currentCompositionLocalMap = composer.currentLocalMap();

            UiModifier orientation4 = ModifierUtils.materialize(composer, orientation3);

            UiNodes.companion.getClass();

            // The node is started, created when inserting or reused otherwise, and then given its
            // measure policy, locals, key hash and modifier. The same sequence repeats for the
            // thumb and track boxes below.
            composer.startReusableNode();

            if (composer.inserting) {
                composer.createNode(NodeFactories.nodeConstructor);
            } else {
                composer.useNode();
            }

            NodeUpdater.set(composer, LayoutConstants.setMeasurePolicy, coreSliderThumbPlacement);
            NodeUpdater.set(composer, LayoutConstants.setLocalMap, currentCompositionLocalMap);
            Integer valueOf = Integer.valueOf(currentCompositeKeyHash);
            NodeUpdater.set(composer, LayoutConstants.setKeyHash, valueOf);
            NodeUpdater.refresh(composer);
            NodeUpdater.set(composer, LayoutConstants.setModifier, orientation4);

            // Thumb box
            UiModifier thumbModifier = orientation2.then(baseModifier);

            // The offset lambda is rebuilt when the density, the pressed state object or the model
            // changes. It positions the top-start box that holds the thumb slot.
            boolean changed5 = composer.changedBoolean(false) | composer.changed(rememberUpdatedState) | composer.changed(density) | composer.changedInstance(state);

            Object v7 = composer.rememberedValue();

            if (changed5 || v7 == empty) {
                v7 = new ThumbOffsetLambda(density, state, rememberUpdatedState);
                composer.updateRememberedValue(v7);
            }

            UiModifier offsetModifier = DrawModifiers.offset(thumbModifier, (UnaryCallback) v7);
            BoxAlignment alignment = LayoutConstants.topStart;
            MeasureStrategy thumbPolicy = BoxPolicies.boxPolicy(alignment, false);
            int thumbKeyHash = Long.hashCode(composer.compoundKeyHash);

            LocalMap thumbLocalMap = composer.currentLocalMap();

            UiModifier thumbMaterialized = ModifierUtils.materialize(composer, offsetModifier);

            composer.startReusableNode();

            if (composer.inserting) {
                composer.createNode(NodeFactories.nodeConstructor);
            } else {
                composer.useNode();
            }

            NodeUpdater.set(composer, LayoutConstants.setMeasurePolicy, thumbPolicy);
            NodeUpdater.set(composer, LayoutConstants.setLocalMap, thumbLocalMap);
            KeyHashes.setKeyHash(thumbKeyHash, composer, LayoutConstants.setKeyHash, composer);
            NodeUpdater.set(composer, LayoutConstants.setModifier, thumbMaterialized);

            // i0 moves the model's group from bits 4-6 to bits 1-3 for the slot's first argument.
            // shifted & 112 brings the thumb group from bits 19-21 to bits 4-6.
            int i0 = (dirty >> 3) & 14;

            thumb.invoke(state, composer, i0 | (shifted & 112));
            // Closes the thumb box node.
            composer.endGroup(true);

            // Track box
            UiModifier orientation5 = LayoutIds.layoutId(baseModifier, SliderPart.TRACK);
            // The track box carries only its TRACK id over the empty base modifier, so it has no
            // pointer input or offset of its own.
            MeasureStrategy coreSliderThumbPlacement0 = BoxPolicies.boxPolicy(alignment, false);
            int currentCompositeKeyHash0 = Long.hashCode(composer.compoundKeyHash);

            LocalMap currentCompositionLocalMap0 = composer.currentLocalMap();

            UiModifier orientation6 = ModifierUtils.materialize(composer, orientation5);

            composer.startReusableNode();

            if (composer.inserting) {
                composer.createNode(NodeFactories.nodeConstructor);
            } else {
                composer.useNode();
            }

            NodeUpdater.set(composer, LayoutConstants.setMeasurePolicy, coreSliderThumbPlacement0);
            NodeUpdater.set(composer, LayoutConstants.setLocalMap, currentCompositionLocalMap0);
            KeyHashes.setKeyHash(currentCompositeKeyHash0, composer, LayoutConstants.setKeyHash, composer);
            NodeUpdater.set(composer, LayoutConstants.setModifier, orientation6);

            // dirty >> 18 & 112 brings the track group from bits 22-24 to bits 4-6.
            track.invoke(state, composer, i0 | (dirty >> 18 & 112));
            composer.endGroup(true);
            // Closes the outer slider node that was opened before the thumb box.
            composer.endGroup(true);

        } else {
            composer.skipToGroupEnd();
        }

        RestartScope endRestartGroup = composer.endRestartGroup();

        if (endRestartGroup == null) {
            return;
        }

        // Stores every argument with the original flags so this layout can be emitted again with
        // the same inputs.
        endRestartGroup.updateBlock = new SliderLayoutRestart(modifier, state, z, onValueChange, sliderState, thumb, track, i);
    }

    /**
     * Draws one box sized by iconResource, a packed size with the width in the high 32 bits and
     * the height in the low 32 bits. Its inner spacer narrows while r1 has recorded interactions.
     */
    public static final void drawTickMarks(InteractionSource r1, UiModifier modifier, SliderPalette tabColors, boolean z, long iconResource, UiComposer rawComposer, int i) {

        UiComposerImpl composer = (UiComposerImpl) rawComposer;
        composer.startRestartGroup(-1844845435);

        int i0;
        if ((i & 6) == 0) {
            i0 = i | (composer.changed(r1) ? 4 : 2);
        } else {
            i0 = i;
        }
        if ((i & 48) == 0) {
            i0 |= composer.changed(modifier) ? 32 : 16;
        }
        if ((i & 384) == 0) {
            i0 |= composer.changed(tabColors) ? 256 : 128;
        }
        if ((i & 3072) == 0) {
            i0 |= composer.changedBoolean(z) ? 2048 : 1024;
        }
        if ((i & 24576) == 0) {
            i0 |= composer.changedLong(iconResource) ? 16384 : 8192;
        }
        if ((196608 & i) == 0) {
            i0 |= composer.changedBoolean(false) ? 131072 : 65536;
        }

        // The mask 74899 covers the six argument groups plus bit 0. 74898 is their value when
        // every compared argument is unchanged.
        if (composer.shouldExecute(i0 & 1, (74899 & i0) != 74898)) {
            Object value = composer.rememberedValue();

            EmptyValue trayTitle = ComposerSlots.EMPTY;

            // The interaction list is created once and handed to the collector effect below.
            if (value == trayTitle) {
                value = new InteractionList();
                composer.updateRememberedValue(value);
            }
            InteractionList collectionDataSet = (InteractionList) value;

            // True only when r1's group is exactly 4, meaning it was compared as changed; that
            // rebuilds the collector.
            boolean dataSetArrayAdapter = (14 & i0) == 4;

            Object toolbarModeless = composer.rememberedValue();

            if (dataSetArrayAdapter || toolbarModeless == trayTitle) {
                toolbarModeless = new InteractionCollector(r1, collectionDataSet, null, (byte) 1);
                composer.updateRememberedValue(toolbarModeless);
            }

            // The effect is keyed on r1.
            Effects.launchedEffect(composer, (EffectBlock) toolbarModeless, r1);

            // Halve the thumb width while any interaction is in progress
            long thumbSize;
            if (!collectionDataSet.isEmpty()) {

                // Example: a size of 20 by 12 gives value0 = 10, so the packed thumb size becomes
                // 10 wide and 12 high.
                float value0 = PackedSize.width(iconResource) / 2.0f;
                float dataSetArrayAdapter0 = (2 & 1) != 0 ? PackedSize.width(iconResource) : value0;

                float defaultToolbarColors = PackedSize.height(iconResource);

                // Packs raw float bits, with the width shifted into the upper 32 bits and the
                // height masked into the lower 32.
                thumbSize = (long) Float.floatToRawIntBits(dataSetArrayAdapter0) << 32 | Float.floatToRawIntBits(defaultToolbarColors) & 0xFFFFFFFFL;
            } else {
                thumbSize = iconResource;
            }

            // The outer box keeps the full iconResource size and takes hover events from r1; only
            // the inner spacer uses the narrowed size.
            UiModifier hovered = ModifierUtils.hoverable(SizeModifiers.size(modifier, PackedSize.width(iconResource), PackedSize.height(iconResource)), r1);

            ThumbDefaults.INSTANCE.getClass();

            UiModifier indicated = StateUtils.applyProperty(hovered, InteractionStates.thumbProperty);

            MeasureStrategy policy = BoxPolicies.boxPolicy(LayoutConstants.center, false);

            int currentCompositeKeyHash = Long.hashCode(composer.compoundKeyHash);

            LocalMap currentCompositionLocalMap = composer.currentLocalMap();

            UiModifier combinedModifier = ModifierUtils.materialize(composer, indicated);

            UiNodes.companion.getClass();

            composer.startReusableNode();

            if (composer.inserting) {
                composer.createNode(NodeFactories.nodeConstructor);
            } else {
                composer.useNode();
            }

            NodeUpdater.set(composer, LayoutConstants.setMeasurePolicy, policy);
            NodeUpdater.set(composer, LayoutConstants.setLocalMap, currentCompositionLocalMap);
            Integer valueOf = Integer.valueOf(currentCompositeKeyHash);
            NodeUpdater.set(composer, LayoutConstants.setKeyHash, valueOf);

            NodeUpdater.refresh(composer);
            NodeUpdater.set(composer, LayoutConstants.setModifier, combinedModifier);

            float thumbWidth = PackedSize.width(thumbSize);
            float thumbHeight = PackedSize.height(thumbSize);

            // The spacer uses thumbColor when enabled and disabledThumbColor otherwise, with the
            // shape returned by ThumbShapes.shape.
            UiModifier defaultToolbarStyle = DrawModifiers.background(SizeModifiers.size(EmptyModifier.INSTANCE, thumbWidth, thumbHeight), z ? tabColors.thumbColor : tabColors.disabledThumbColor, ThumbShapes.shape(composer, 6));

            Spacers.spacer(composer, defaultToolbarStyle);

            composer.endGroup(true);

        } else {
            composer.skipToGroupEnd();
        }

        RestartScope tb = composer.endRestartGroup();

        if (tb == null) return;

        // Stores the arguments and flags so the box can be drawn again with the same inputs.
        tb.updateBlock = new ThumbRestart(r1, modifier, tabColors, z, iconResource, i);
    }
}
