/*
 * A predicate chosen by kind. 0 accepts map entries with non-null keys, 1 accepts non-null
 * strings, and any other value accepts metadata frames whose domain and description equal two
 * fixed strings.
 */
package unnamed;

import java.util.Map;

public final class MetadataFilter implements Condition {
    public final byte kind;
    public MetadataFilter(byte kind) {
        this.kind = kind;
    }
    @Override public final boolean apply(Object in) {
        switch (kind) {
            case 0: {
                return ((Map.Entry) in).getKey() != null;
            }
            case 1: {
                return (String) in != null;
            }
            default: {
                InternalMetadataFrame frame = (InternalMetadataFrame) in;
                return frame.domain.equals("com.apple.iTunes") && frame.description.equals("iTunSMPB");
            }
        }
    }
}
