/*
 * Gathers a notification's title, text, channel, intent, timeout, style, small icon and flags in
 * fields, then build turns them into a platform Notification in one pass. The small icon and extra
 * flags live on a scratch Notification; build reads the icon from it and merges its flags into the
 * result.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import support.TextStyle;

/**
 * Collects a notification's parts in public fields, then builds the platform Notification.
 */
public final class NotificationBuilder {
    public final Context context;
    /** Holds the icon and flags set before build(). */
    public final Notification notification = new Notification();
    public CharSequence title;
    public CharSequence text;
    public int priority;
    public String channelId;
    public PendingIntent contentIntent;
    public long timeoutAfter;
    public TextStyle style;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void setFlag(int flag) {
        notification.flags |= flag;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(priority)
                .setContentIntent(contentIntent);
        // A timeout of zero or less is left unset, so no timeout is applied.
        if (timeoutAfter > 0) builder.setTimeoutAfter(timeoutAfter);
        if (style != null) builder.setStyle(new Notification.BigTextStyle().bigText(style.text));
        Notification built = builder.build();
        // Flags are ORed in after building, so flags set through setFlag are kept alongside those
        // the builder sets.
        built.flags |= notification.flags;
        return built;
    }

    /** Cuts a text to 5,120 characters, the most a notification keeps. */
    public static CharSequence clean(CharSequence text) {
        // Example: a 6000-character text keeps its first 5120 characters; null and shorter texts
        // pass through unchanged.
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }
}
