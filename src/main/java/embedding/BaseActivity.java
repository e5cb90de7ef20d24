package embedding;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import binding.ChannelBinding;

import channel.JsonCodec;

import locale.LocaleSync;

import plugin.MethodChannel;

import view.WindowInfoHost;

import window.extensions.WindowBackendProvider;
import window.extensions.WindowLayoutConsumer;
import window.extensions.WindowLayoutInfo;

/**
 * Hosts the UI engine: keeps it told of the locales and the window layout, and lets the
 * subclass set up its own channels.
 */
public abstract class BaseActivity extends Activity implements WindowInfoHost {
    public final Engine engine = new Engine();
    public LocaleSync localeSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localeSync = new LocaleSync(this, new ChannelBinding(new MethodChannel(engine, "localization")));
        localeSync.pushLocales(getResources().getConfiguration());
        configureChannels(engine);
    }

    /** Sets up the app's channels once the engine is ready. */
    protected void configureChannels(Engine engine) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localeSync.pushLocales(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowBackendProvider.createBackend(this).addLayoutSink(this, new WindowLayoutConsumer(1, this));
    }

    @Override
    public void setWindowInfoListenerDisplayFeatures(WindowLayoutInfo info) {
        engine.send("window", new JsonCodec().encode(info.displayFeatures));
    }
}
