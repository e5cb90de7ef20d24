/*
 * Bridges the device's locale settings and a channel binding. The constructor installs a
 * LocaleCallback as the binding's handler. pushLocales sends every configured locale across as a
 * "setLocale" call.
 */
package locale;

import binding.ChannelBinding;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Locale;

import callbacks.LocaleCallback;

public final class LocaleSync {
    public final ChannelBinding channel;
    public final Context context;

    public LocaleSync(Context context, ChannelBinding channel) {
        LocaleCallback callback = new LocaleCallback(16, this);
        this.context = context;
        this.channel = channel;
        channel.handler = callback;
    }

    /**
     * A four-letter second part becomes the script, and the next part becomes the region only if
     * it has two or three characters, so "zh_Hant_TW" gives zh, Hant, TW.
     */
    public static Locale parseLocale(String str) {
        Locale.Builder builder = new Locale.Builder();
        String[] parts = str.replace('_', '-').split("-");
        builder.setLanguage(parts[0]);
        int i = 1;
        if (parts.length > 1 && parts[1].length() == 4) {
            builder.setScript(parts[1]);
            i = 2;
        }
        if (parts.length > i && parts[i].length() >= 2 && parts[i].length() <= 3) {
            builder.setRegion(parts[i]);
        }
        return builder.build();
    }

    public final void pushLocales(Configuration configuration) {
        ArrayList<Locale> localeList = new ArrayList<>();
        LocaleList locales = configuration.getLocales();
        int size = locales.size();
        for (int index = 0; index < size; index++) {
            localeList.add(locales.get(index));
        }
        // Flattens each locale into four strings, so en-US then si-LK becomes [en, US, "", "", si,
        // LK, "", ""].
        ArrayList<Object> localeData = new ArrayList<>();
        for (Locale locale : localeList) {
            localeData.add(locale.getLanguage());
            localeData.add(locale.getCountry());
            localeData.add(locale.getScript());
            localeData.add(locale.getVariant());
        }
        channel.invoker.invokeMethod("setLocale", localeData, null);
    }
}
