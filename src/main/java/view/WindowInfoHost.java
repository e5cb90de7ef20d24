/*
 * Receives window layout info for the host to forward.
 */
package view;

import window.extensions.WindowLayoutInfo;

public interface WindowInfoHost {
    void setWindowInfoListenerDisplayFeatures(WindowLayoutInfo info);
}
