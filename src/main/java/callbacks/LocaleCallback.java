/*
 * Answers only the "getStringResource" call by looking up a string resource named by the request's
 * "key", in the request's "locale" when one is given. It returns null for any other method or an
 * unknown key.
 */
package callbacks;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Map;

import locale.LocaleSync;

import plugin.MethodChannel;

/**
 * Answers the UI's request for one of the app's strings, by resource name, in a given locale.
 */
public final class LocaleCallback implements MethodChannel.Handler {
    public final int kind;
    public final LocaleSync sync;

    public LocaleCallback(int kind, LocaleSync sync) {
        this.kind = kind;
        this.sync = sync;
    }

    @Override
    public Object onMethodCall(String method, Object args) {
        if (!"getStringResource".equals(method)) return null;
        Map request = (Map) args;
        Context context = sync.context;
        Object locale = request.get("locale");
        // Without a locale, the context's current configuration and language are used.
        if (locale != null) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(LocaleSync.parseLocale((String) locale));
            context = context.createConfigurationContext(config);
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier((String) request.get("key"), "string", context.getPackageName());
        // getIdentifier gives 0 when no string of that name exists.
        return id == 0 ? null : resources.getString(id);
    }
}
