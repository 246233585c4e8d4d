/*
 * Application subclass that sets up process-wide services before any component runs: multidex
 * loading when the base context is attached, then crash reporting, usage answers and the file
 * downloader in onCreate, plus one lazily built analytics tracker shared by every caller.
 */
package ru.evsatix.kiosk;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.liulishuo.filedownloader.FileDownloader;

import io.fabric.sdk.android.Fabric;

public class KioskAppCommon extends MultiDexApplication {

    private static final String TAG = "KioskApp";

    public static boolean DEBUG_LOG;
    private Tracker mTracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();

        // Reset at every process start, so debug logging is off until something changes it at
        // runtime.
        DEBUG_LOG = false;

        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
        Answers answers = new Answers();
        // The core is built with disabled(false), so crash reporting stays on.
        Fabric.with(this, new Crashlytics.Builder().core(core).answers(answers).build());


        FileDownloader.init(getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker; every later call
     * returns that same instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }

        return mTracker;
    }
}
