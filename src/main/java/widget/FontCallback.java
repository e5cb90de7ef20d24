/*
 * Callback that is handed a received Typeface.
 */
package widget;

import android.graphics.Typeface;

public interface FontCallback {
    void onFontReceived(Typeface typeface);
}
