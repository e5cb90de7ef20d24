/*
 * Base for listeners that receive each new window layout info.
 */
package flow;

import window.extensions.WindowLayoutInfo;

public abstract class ListenerAdapter implements LayoutListener {
    public abstract void onWindowLayoutChanged(WindowLayoutInfo info);
}
