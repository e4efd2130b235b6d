/*
 * Tests MainHome, the list screen. It covers loading eight pictures with titles, reading them from
 * the cache on the next start, the offline Refresh path, the country picker, the drawer and its
 * links, row taps and the scheduled job. start builds the activity and idles so the loading tasks
 * finish. list then measures and lays out the RecyclerView by hand at 320 by 4000 pixels, so every
 * row exists and can be reached through findViewHolderForAdapterPosition.
 */
package com.cyrobex.dailybingwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bingarchive.BingArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    MainHome start() {
        // setup runs create, start and resume; the idle after it lets the posted task results
        // reach the adapter.
        MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
        idle();
        return home;
    }

    /** Lays the list out tall enough for all eight rows, and returns it. */
    static RecyclerView list(MainHome home) {
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        // A height of 4000 is enough that no row is recycled or left unbound; a shorter list would
        // give null holders for later rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Throws NullPointerException if the position has no holder, so callers lay the list out
        // first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.wallpaper_title)).getText().toString();
    }

    /** The archive's copyright of idx, cut at "(" as the list shows it. */
    static String expectedTitle(String mkt, int idx) throws Exception {
        String copyright = record(mkt, idx).getString("copyright");
        return copyright.substring(0, copyright.indexOf("("));
    }

    static Bitmap picture(RecyclerView list, int position) {
        ImageView image = row(list, position).findViewById(R.id.wallpaper_image);
        // The cast holds because the adapter sets the picture with setImageBitmap.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void listShowsEightPicturesWithTitlesAndTheNextStartReadsThemFromTheCache() throws Exception {
        MainHome home = start();
        RecyclerView list = list(home);
        assertEquals(8, list.getAdapter().getItemCount());
        for (int row = 0; row < 8; row++) {
            // Row r shows idx r-1, so row 0 holds idx -1 and row 7 holds idx 6.
            assertEquals(expectedTitle("en-US", row - 1), title(list, row));
            // The list loads pictures at 640x360.
            assertEquals(640, picture(list, row).getWidth());
            assertEquals(360, picture(list, row).getHeight());
        }
        // The dialog's last message begins "7/8", and by the end of loading the dialog has closed.
        assertTrue(((ShadowProgressDialog) shadowOf(ShadowDialog.getLatestDialog())).getMessage().toString().startsWith("7/8"));
        assertFalse(home.pd.isShowing());

        File cache = new File(Environment.getExternalStorageDirectory(), "Daily Bing Wallpaper/.cache/en-US");
        File[] kept = cache.listFiles();
        assertEquals(8, kept.length);
        // Each cached file is overwritten with a 64-wide picture. The second start must show width
        // 64, which proves it read the cache; the network would give 640.
        Bitmap small = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        for (File f : kept) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                small.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        RecyclerView again = list(start());
        for (int row = 0; row < 8; row++) {
            assertEquals(64, picture(again, row).getWidth());
        }
    }

    @Test
    public void withoutNetworkTheCountryButtonBecomesRefreshAndLoadsAgain() throws Exception {
        // With the network off, the first load fails and the country button turns into Refresh.
        BingArchive.setOnline(false);
        MainHome home = start();
        Button button = home.findViewById(R.id.clistbtn);
        assertEquals("Check your Internet :-(", ShadowToast.getTextOfLatestToast());
        assertEquals("Refresh", button.getText().toString());
        assertFalse(home.pd.isShowing());

        BingArchive.setOnline(true);
        button.performClick();
        idle();
        assertEquals("Country", button.getText().toString());
        // Row 7 holds idx 6, the last of the eight.
        assertEquals(expectedTitle("en-US", 6), title(list(home), 7));
    }

    @Test
    public void countryPickStoresTheMarketAndReloadsTheList() throws Exception {
        MainHome home = start();
        Button button = home.findViewById(R.id.clistbtn);
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView countries = dialog.getListView();
        // There are eleven countries, and position 7 is Japan, which maps to ja-JP.
        assertEquals(11, countries.getAdapter().getCount());
        assertEquals("Japan", countries.getAdapter().getItem(7));
        shadowOf(dialog).clickOnItem(7);
        idle();
        // Both the market code and the country's display name are stored.
        assertEquals("ja-JP", prefs.getString("CC", null));
        assertEquals("Japan", prefs.getString("Country", null));
        assertEquals("Japan", button.getText().toString());
        assertEquals(expectedTitle("ja-JP", -1), title(list(home), 0));
    }

    /** Runs the drawer's slide to its end: the host draws no frames, which drive it on a phone. */
    static void settle(DrawerLayout drawer) {
        // Twenty rounds of 50 ms make one second of fake time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // computeScroll advances the drawer's slide by one step; without it the drawer stays
            // mid-slide.
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        MainHome home = start();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView nav = home.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_bing, R.id.nav_settings, R.id.nav_share, R.id.rate, R.id.feedback, R.id.nav_about};
        // The expected outcome for each item, in the same order: the intent's data if it has any,
        // else its component class, else its action.
        String[] opened = {"https://binged.it/2nKXuCM", MyPreferenceActivity.class.getName(), Intent.ACTION_CHOOSER,
                "https://play.google.com/store/apps/details?id=com.example.dailybingwallpaper",
                "mailto:developer@mail.example",
                "https://play.google.com/store/apps/details?id=com.example.dailybingwallpaper"};
        for (int i = 0; i < items.length; i++) {
            // Passing false opens the drawer without animation, so it is open at once.
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            nav.getMenu().performIdentifierAction(items[i], 0);
            settle(drawer);
            Intent started = shadowOf(home).getNextStartedActivity();
            String what = started.getData() != null ? started.getData().toString()
                    : started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
            assertEquals(opened[i], what);
            // Share goes through a chooser, so the text sits on the wrapped SEND intent.
            if (items[i] == R.id.nav_share) {
                Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download this Awesome Wallpaper App"));
            }
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // The first Back, with the drawer open, closes the drawer and keeps the activity; the
        // second Back finishes it.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void tapOnARowOpensThatPicture() {
        MainHome home = start();
        row(list(home), 3).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Row 3 opens pos 2, its adapter position minus one.
        assertEquals(2, started.getIntExtra("pos", -1));
    }

    @Test
    public void startSchedulesTheDailyUpdateAsJobZero() {
        // UpdateOverWifi is set, so the job must ask for an unmetered network.
        prefs.edit().putBoolean("UpdateOverWifi", true).commit();
        start();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one job is pending, with id 0.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getPendingJob(0);
        assertEquals(WallpaperUpdate.class.getName(), job.getService().getClassName());
        // The earliest start is 3 hours in milliseconds and the longest delay is 24 hours.
        assertEquals(3 * 60 * 60 * 1000L, job.getMinLatencyMillis());
        assertEquals(24 * 60 * 60 * 1000L, job.getMaxExecutionDelayMillis());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
    }
}
