package binding;

import plugin.MethodChannel;

/**
 * Calls that the UI makes on the channel go to whatever handler holds at the time.
 */
public final class ChannelBinding {
    public final MethodChannel invoker;
    public MethodChannel.Handler handler;

    public ChannelBinding(MethodChannel invoker) {
        this.invoker = invoker;
        invoker.setMethodCallHandler((method, args) -> handler == null ? null : handler.onMethodCall(method, args));
    }
}
