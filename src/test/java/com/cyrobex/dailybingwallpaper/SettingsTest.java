/*
 * Tests the settings screen hosted by MyPreferenceActivity. It checks what each preference shows
 * from stored values, what a tap writes, which switches enable which others, and the links two
 * rows open. open builds the activity and takes the PreferenceFragment at android.R.id.content.
 * click taps a row through the ListView, so the same listeners run as on a device.
 */
package com.cyrobex.dailybingwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {
    MyPreferenceActivity activity;
    PreferenceFragment settings;

    void open() {
        activity = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        idle();
        // The fragment is added during setup, so it is looked up only after the idle.
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the settings list. */
    void click(String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        Preference preference = settings.findPreference(key);
        // The row is matched by identity of the Preference object; a key that is not in the list
        // clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // getView with a null convert view builds a fresh row to pass with the click.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    boolean checked(String key) {
        return ((TwoStatePreference) settings.findPreference(key)).isChecked();
    }

    boolean enabled(String key) {
        return settings.findPreference(key).isEnabled();
    }

    @Test
    public void eachPreferenceShowsItsStoredValueAndWritesItsKey() {
        // DailyUpdate drives the AutoWallUpdates switch, and isShared true stops the first turn-on
        // share prompt from opening during these clicks.
        prefs.edit().putBoolean("DailyUpdate", true).putBoolean("isShared", true).putBoolean("HomeScreenUpdate", false)
                .putBoolean("LockScreenUpdate", true).putBoolean("PortraitMode", true).putBoolean("UpdateOverWifi", true)
                .putBoolean("BlurWallpaper", true).putBoolean("PushNotifi", false).putBoolean("ToastWallpaperUpdate", false)
                .putBoolean("DownloadDailyWallpaper", true).putString("DefResolution", "1366x768").commit();
        open();
        String[] keys = {"HomeScreenUpdate", "LockScreenUpdate", "PortraitMode", "UpdateOverWifi", "BlurWallpaper",
                "DarkenWallpaper", "PushNotifi", "ToastWallpaperUpdate", "ToastWallpaperDownload", "ToastNotifi",
                "DownloadDailyWallpaper"};
        // shown[i] is the value keys[i] should display; keys that are not seeded show their
        // defaults, for example DarkenWallpaper false and ToastNotifi true.
        boolean[] shown = {false, true, true, true, true, false, false, false, true, true, true};
        assertTrue(checked("AutoWallUpdates"));
        assertEquals("1366x768", settings.findPreference("DefResolution").getSummary());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], shown[i], checked(keys[i]));
            click(keys[i]);
            // Each tap flips the value. The old value is passed as the default, so a key that was
            // never written fails the check.
            assertEquals(keys[i], !shown[i], prefs.getBoolean(keys[i], shown[i]));
        }
        click("AutoWallUpdates");
        assertFalse(prefs.getBoolean("DailyUpdate", true));

        click("DefResolution");
        // Item 2 of the resolution list is 1280x720.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals("1280x720", prefs.getString("DefResolution", null));
        assertEquals("1280x720", settings.findPreference("DefResolution").getSummary());
    }

    @Test
    public void autoUpdatesGateTheScreensAndTheFirstTurnOnAsksForAShare() {
        open();
        assertFalse(checked("LockScreenUpdate"));
        // Both screen switches stay disabled while AutoWallUpdates is off.
        assertFalse(enabled("HomeScreenUpdate"));
        assertFalse(enabled("LockScreenUpdate"));

        click("AutoWallUpdates");
        assertTrue(prefs.getBoolean("DailyUpdate", false));
        assertTrue(enabled("HomeScreenUpdate"));
        assertTrue(enabled("LockScreenUpdate"));
        // The first time auto updates are turned on, a share chooser opens and isShared is set.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(prefs.getBoolean("isShared", false));

        click("LockScreenUpdate");
        // DBWOptions reads the same stored value that the switch wrote.
        assertTrue(new DBWOptions(app).lockscreenupdate());

        click("AutoWallUpdates");
        assertFalse(prefs.getBoolean("DailyUpdate", true));
        assertFalse(enabled("HomeScreenUpdate"));
        assertFalse(enabled("LockScreenUpdate"));
        // Turning auto updates off opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theToastSwitchGatesItsTwoCheckboxes() {
        // ToastNotifi off disables the two finer toast switches until it is turned back on.
        prefs.edit().putBoolean("ToastNotifi", false).commit();
        open();
        assertFalse(enabled("ToastWallpaperUpdate"));
        assertFalse(enabled("ToastWallpaperDownload"));
        click("ToastNotifi");
        assertTrue(enabled("ToastWallpaperUpdate"));
        assertTrue(enabled("ToastWallpaperDownload"));
    }

    @Test
    public void remoteCmdAndDevProfOpenTheirLinks() {
        open();
        // Each row starts an intent whose data is its link.
        click("RemoteCMD");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.remotecmd",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        click("DevProf");
        assertEquals("mailto:developer@mail.example", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
