/*
 * Checks that createBackend returns the same backend object on repeated calls, and that a
 * WindowLayoutConsumer passes each layout it accepts to its listener's onWindowLayoutChanged. It
 * also checks that WindowLayoutInfo equality, hash code and text all follow its list of display
 * features.
 */
package window.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import flow.ListenerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindowBackendProviderTest {
    @Test
    public void backendIsSharedAndLayoutsReachTheirListener() {
        assertSame(WindowBackendProvider.createBackend(RuntimeEnvironment.getApplication()).backend,
                WindowBackendProvider.createBackend(RuntimeEnvironment.getApplication()).backend);
        List<WindowLayoutInfo> heard = new ArrayList<>();
        WindowLayoutInfo layout = new WindowLayoutInfo(Arrays.asList("a", "b"));
        new WindowLayoutConsumer(0, new ListenerAdapter() {
            @Override
            public void onWindowLayoutChanged(WindowLayoutInfo info) {
                heard.add(info);
            }
        }).accept(layout);
        // The delivered info equals a new info built from an equal list, so equality depends on
        // the contents and not on identity.
        assertEquals(Arrays.asList(new WindowLayoutInfo(Arrays.asList("a", "b"))), heard);
        assertEquals(layout.hashCode(), heard.get(0).hashCode());
        // The order of features counts: [b, a] is not equal to [a, b].
        assertNotEquals(layout, new WindowLayoutInfo(Arrays.asList("b", "a")));
        assertEquals("WindowLayoutInfo{ DisplayFeatures[a, b] }", layout.toString());
    }
}
