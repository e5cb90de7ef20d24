/*
 * A PopupWindow subclass that adds nothing to its parent.
 */
package widget;

import android.content.Context;
import android.widget.PopupWindow;

public class ClipView extends PopupWindow {
    public ClipView(Context context) {
        super(context);
    }
}
