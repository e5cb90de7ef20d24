/*
 * Builds MainActivity under Robolectric and checks what it passes to the UI and what it answers
 * back, using the engine's record of sent messages and its call() entry point. The tests cover
 * launch extras, phone dialing, locales, string lookup and window layout. Each test builds its own
 * activity, while all of them share the one application from RuntimeEnvironment.
 */
package lk.oceancrm.ocean_phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.LocaleList;

import collections.MapUtil;

import core.Pair;

import java.util.List;
import java.util.Locale;

import locale.LocaleSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchArgumentsReachTheUi() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("call_id", 7L)).setup();
        MainActivity activity = screen.get();
        // The first launch query returns the extras of the starting intent, and an extra that was
        // never set, such as "dial" here, shows as null.
        assertEquals("{call_id=7, dial=null}", String.valueOf(activity.engine.call("ocean_phone", "launch", null)));
        // A second query gives null, so the launch arguments are handed out only once.
        assertNull(activity.engine.call("ocean_phone", "launch", null));
        // A new intent that arrives while the activity runs is pushed to the UI as a "launch"
        // method call on the ocean_phone channel, with the absent call_id sent as null.
        screen.newIntent(new Intent().putExtra("dial", "(077) 123-4567"));
        List<String> sent = activity.engine.sent;
        assertEquals("ocean_phone {\"method\":\"launch\",\"args\":{\"call_id\":null,\"dial\":\"(077) 123-4567\"}}",
                sent.get(sent.size() - 1));
        int count = sent.size();
        // An intent with neither extra sends nothing, so the count of sent messages stays the
        // same.
        screen.newIntent(new Intent());
        assertEquals(count, sent.size());
        assertEquals(LinkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void dialingNeedsDigitsAndThePermissionAsked() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On setup the activity asks for these four permissions at once, in this order.
        assertArrayEquals(new String[] {"android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG",
                "android.permission.CALL_PHONE", "android.permission.POST_NOTIFICATIONS"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Without CALL_PHONE granted, dialNumber refuses and returns false.
        assertFalse(activity.dialNumber("(077) 123-4567"));
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
        assertTrue(activity.dialNumber("(077) 123-4567"));
        // Only the digits are kept, so "(077) 123-4567" becomes "tel:0771234567".
        assertEquals("tel:0771234567", shadowOf(activity).getNextStartedActivity().getDataString());
        // "--" has no digits, so dialNumber gives false even though the permission is now granted.
        assertFalse(activity.dialNumber("--"));
    }

    @Test
    public void localesReachTheUiOnStartAndOnChange() {
        Configuration config = app.getResources().getConfiguration();
        // The locale list is set on the application resources before the activity is built, so
        // that it is sent on start.
        config.setLocales(LocaleList.forLanguageTags("en-US,zh-Hant-TW"));
        app.getResources().updateConfiguration(config, null);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> sent = screen.get().engine.sent;
        // Each locale becomes four strings in the order language, country, script and an empty
        // fourth: en-US gives "en","US","","" and zh-Hant-TW gives "zh","TW","Hant","".
        assertTrue(sent.contains("localization {\"method\":\"setLocale\",\"args\":[\"en\",\"US\",\"\",\"\",\"zh\",\"TW\",\"Hant\",\"\"]}"));
        Configuration french = new Configuration(screen.get().getResources().getConfiguration());
        french.setLocales(LocaleList.forLanguageTags("fr-FR"));
        // A configuration change sends the new list again, and only that list.
        screen.get().onConfigurationChanged(french);
        assertEquals("localization {\"method\":\"setLocale\",\"args\":[\"fr\",\"FR\",\"\",\"\"]}", sent.get(sent.size() - 1));
    }

    @Test
    public void localesParseAndUnknownStringsAnswerNull() {
        assertEquals(new Locale.Builder().setLanguage("zh").setScript("Hant").setRegion("TW").build(),
                LocaleSync.parseLocale("zh_Hant_TW"));
        // Both "_" and "-" work as separators, and the trailing "x" is dropped, so "en-US-x" gives
        // Locale.US.
        assertEquals(Locale.US, LocaleSync.parseLocale("en-US-x"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A key with no string resource answers null rather than failing the call.
        assertNull(activity.engine.call("localization", "getStringResource",
                MapUtil.toMap(new Pair("key", "no_such_string"), new Pair("locale", "fr_FR"))));
    }

    @Test
    public void windowLayoutReachesTheUi() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When no display features are reported, the layout sent on the window channel is an empty
        // list.
        assertTrue(activity.engine.sent.contains("window []"));
    }
}
