/*
 * Wraps a window's list of display features; equality and hash code come from that list, and
 * toString joins it with commas.
 */
package window.extensions;

import collections.Joiner;

import java.util.List;

public final class WindowLayoutInfo {
    public final List displayFeatures;

    public WindowLayoutInfo(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || !WindowLayoutInfo.class.equals(obj.getClass())) {
            return false;
        } else {
            return displayFeatures.equals(
                    ((WindowLayoutInfo) obj).displayFeatures);
        }
    }

    @Override
    public final int hashCode() {
        return displayFeatures.hashCode();
    }

    @Override
    public final String toString() {
        return Joiner.join(
                displayFeatures,
                ", ",
                "WindowLayoutInfo{ DisplayFeatures[",
                "] }",
                null,
                56);
    }
}
