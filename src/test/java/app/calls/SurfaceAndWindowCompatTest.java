/*
 * Checks that the SurfaceAndWindowCompat wrappers make their platform calls and that
 * IncomingCallTask hands its typeface to a callback.
 */
package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.graphics.Typeface;
import android.media.ImageReader;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import widget.ClipView;
import widget.FontCallback;

@RunWith(RobolectricTestRunner.class)
public class SurfaceAndWindowCompatTest {
    @Test
    public void wrappersMakeTheirPlatformCalls() {
        // An inset of 24 lands on the bottom edge only.
        assertEquals(Insets.of(0, 0, 0, 24), SurfaceAndWindowCompat.createInsets(24));
        ImageReader reader = SurfaceAndWindowCompat.createImageReader(640, 480);
        assertEquals(640, reader.getWidth());
        assertEquals(480, reader.getHeight());
        // Format 1 and three images are the values the wrapper is expected to pass, checked as
        // they stand.
        assertEquals(1, reader.getImageFormat());
        assertEquals(3, reader.getMaxImages());
        ClipView popup = new ClipView(RuntimeEnvironment.getApplication());
        SurfaceAndWindowCompat.setClippedToScreen(popup);
        assertTrue(popup.isClippedToScreen());
    }

    @Test
    public void typefaceReachesTheCallback() {
        AtomicReference<Typeface> received = new AtomicReference<>();
        // The cast gives the method reference its target type; run then delivers the typeface, and
        // assertSame requires the very same instance.
        new IncomingCallTask(2, (FontCallback) received::set, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, received.get());
    }
}
