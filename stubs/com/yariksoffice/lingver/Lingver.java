/* Stand-in for Lingver (com.yariksoffice:lingver; not on Maven Central): written from the app's callers; keeps the chosen language in preferences and applies it to the application and to each activity. */
package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

/** The app's own language, independent of the system's. */
public final class Lingver {
    private static final String PREFS = "lingver_preference";
    private static final String KEY_LANGUAGE = "language_key";
    private static Lingver instance;

    private final SharedPreferences prefs;
    private Locale locale;

    private Lingver(Application app, Locale defaultLocale) {
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String tag = prefs.getString(KEY_LANGUAGE, null);
        locale = tag != null ? Locale.forLanguageTag(tag) : defaultLocale;
    }

    public static Lingver init(Application app) { return init(app, Locale.getDefault()); }

    public static Lingver init(Application app, String defaultLanguage) { return init(app, new Locale(defaultLanguage)); }

    /**
     * A second call replaces the instance, unlike Lingver, whose init throws once it is already
     * initialized.
     */
    public static synchronized Lingver init(Application app, Locale defaultLocale) {
        // A new Application (each Robolectric test makes one) takes over the language state.
        instance = new Lingver(app, defaultLocale);
        instance.apply(app);
        // Only activity creation re-applies the locale, and a configuration change of the
        // application itself is not handled, unlike Lingver, which also registers component
        // callbacks for it.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) { instance.apply(activity); }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
        return instance;
    }

    public static synchronized Lingver getInstance() {
        if (instance == null) throw new IllegalStateException("Lingver should be initialized first");
        return instance;
    }

    public Locale getLocale() { return locale; }

    public String getLanguage() { return locale.getLanguage(); }

    public void setLocale(Context context, String language) { setLocale(context, new Locale(language)); }

    public void setLocale(Context context, String language, String country) { setLocale(context, new Locale(language, country)); }

    public void setLocale(Context context, Locale newLocale) {
        locale = newLocale;
        prefs.edit().putString(KEY_LANGUAGE, newLocale.toLanguageTag()).apply();
        apply(context);
        if (context.getApplicationContext() != context) apply(context.getApplicationContext());
    }

    @SuppressWarnings("deprecation")
    private void apply(Context context) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
