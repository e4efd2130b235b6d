/*
 * Shared setup and helpers for the host tests. Before each test it installs BingArchive, makes
 * AsyncTask work run inline on the calling thread, and opens the DailyBingWallpaper preferences.
 * Tests seed these preferences and later check them. The static helpers fetch archive records the
 * same way the app does, so expected titles, dates and file names are computed from the records
 * instead of written into the tests.
 */
package com.cyrobex.dailybingwallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import bingarchive.BingArchive;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs each test in the host with the Bing stand-in on line and AsyncTask work done inline. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Application app;
    SharedPreferences prefs;

    @Before
    public void startHost() {
        BingArchive.install();
        // doInBackground runs inside execute(); the main looper then runs onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Tests write settings here before they start a screen or job, and read back what the app
        // stored.
        prefs = app.getSharedPreferences("DailyBingWallpaper", Context.MODE_PRIVATE);
    }

    static void idle() {
        // Advances the paused main looper by one second of fake time. This runs posted results
        // such as onPostExecute, and any delayed messages that fall due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Where the app saves the full picture of idx for en-US. */
    static File savedFile(int idx) throws Exception {
        // The path is external storage, then the en-US market folder, then the record's startdate
        // plus .jpg; any other market needs its own path.
        return new File(Environment.getExternalStorageDirectory(),
                "Daily Bing Wallpaper/en-US/" + record("en-US", idx).getString("startdate") + ".jpg");
    }

    /** Each colour channel of after is that of before times 0xB3/0xFF, darken's factor. */
    static void assertDarkened(int before, int after) {
        // Shifts 0, 8 and 16 cover blue, green and red; alpha is not checked. The tolerance of 1
        // allows for rounding: a channel of 200 before gives 200*179/255 = 140.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(((before >> shift) & 0xFF) * 0xB3 / 0xFF, (after >> shift) & 0xFF, 1);
        }
    }

    /** The archive's record of idx for mkt, read as the app reads it. */
    static JSONObject record(String mkt, int idx) throws Exception {
        // n=1 asks for a single record; the tests use idx -1 as today's record.
        URL url = new URL("https://www.bing.com/HPImageArchive.aspx?format=js&n=1&mkt=" + mkt + "&idx=" + idx);
        try (InputStream in = url.openConnection().getInputStream()) {
            // The \A delimiter makes next() return the whole stream as one token.
            return new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getJSONArray("images").getJSONObject(0);
        }
    }
}
