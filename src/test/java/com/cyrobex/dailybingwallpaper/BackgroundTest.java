/*
 * Exercises the daily job WallpaperUpdate and the boot receiver under different preference
 * combinations. Each test checks the wallpaper set, the files saved, the notifications, the toasts
 * and the stored date. Each test seeds prefs and then calls runJob, which starts the job and idles
 * the looper until the job reports it has finished. The stored CurrentWallpaper date is what stops
 * a second run on the same date from repeating the work, so tests that want a second full run
 * remove it first.
 */
package com.cyrobex.dailybingwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class BackgroundTest extends AppTestBase {

    /** Starts WallpaperUpdate as the job scheduler does; the job ends, asking to run again, once its update has. */
    void runJob() {
        // The service is built and created as the system would, but the job is started by hand.
        WallpaperUpdate service = Robolectric.buildService(WallpaperUpdate.class).create().get();
        service.onStartJob(new JobParameters(null, null, 0, null, null, null, 0, false, false, false, null, null, null));
        // Not yet finished straight after onStartJob: the work goes to a task whose result runs on
        // the main looper, which has not been idled yet.
        assertFalse(shadowOf(service).getIsJobFinished());
        idle();
        assertTrue(shadowOf(service).getIsJobFinished());
        // A reschedule request means the job reported its finish asking to run again.
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    Bitmap wallpaper(int which) {
        // Returns what the shadow recorded for FLAG_SYSTEM or FLAG_LOCK, or null if nothing was
        // set there.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(which);
    }

    Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static Intent opens(Notification n) {
        // The PendingIntent's saved intent shows which screen a tap on the notification would
        // open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    static String today() throws Exception {
        // idx -1 is the record whose startdate the job stores as the current date.
        return record("en-US", -1).getString("startdate");
    }

    @Test
    public void dailyUpdateSetsThePortraitHomeScreenOncePerDate() throws Exception {
        prefs.edit().putBoolean("DailyUpdate", true).putBoolean("PortraitMode", true).commit();
        runJob();
        // A width of 1080 is the portrait picture; without PortraitMode the width is 1920, as the
        // next test shows.
        assertEquals(1080, wallpaper(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals("Wallpaper Updated", ShadowToast.getTextOfLatestToast());
        assertEquals(today(), prefs.getString("CurrentWallpaper", null));

        // A wallpaper the user sets after the update survives a second run on the same date, which
        // shows the stored date stops the update.
        Bitmap mine = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        WallpaperManager.getInstance(app).setBitmap(mine);
        runJob();
        assertSame(mine, wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void blurAndDarkenApplyToTheLandscapeHomeScreenAndTheLockScreenGetsThePortrait() throws Exception {
        prefs.edit().putBoolean("DailyUpdate", true).putBoolean("BlurWallpaper", true)
                .putBoolean("DarkenWallpaper", true).putBoolean("LockScreenUpdate", true).commit();
        runJob();
        Bitmap set = wallpaper(WallpaperManager.FLAG_SYSTEM);
        // The home screen gets the 1920-wide landscape picture, while the lock screen still gets
        // the 1080-wide portrait one.
        assertEquals(1920, set.getWidth());
        assertEquals(1080, wallpaper(WallpaperManager.FLAG_LOCK).getWidth());
        String url = "https://www.bing.com" + record("en-US", -1).getString("url");
        int source;
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            // The reference pixel comes from the plain source picture fetched at the record's url.
            source = BitmapFactory.decodeStream(in).getPixel(10, 10);
        }
        assertDarkened(source, set.getPixel(10, 10));
    }

    @Test
    public void withAutoUpdatesOffAPreviewNotificationOpensTheWallpaperScreen() throws Exception {
        // No preferences are set, so auto updates are off; the job posts the preview as
        // notification 0 and sets nothing.
        runJob();
        Notification preview = notification(0);
        assertEquals(record("en-US", -1).getString("copyright"),
                preview.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = preview.extras.getParcelable(Notification.EXTRA_PICTURE);
        // The notification scales its big picture down; the 640x360 shape stays.
        assertEquals(picture.getWidth() * 360 / 640, picture.getHeight(), 1);
        assertEquals(MainActivity.class.getName(), opens(preview).getComponent().getClassName());
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void dailyDownloadSavesTheChosenResolutionOnceWithANotification() throws Exception {
        prefs.edit().putBoolean("DownloadDailyWallpaper", true).putString("DefResolution", "1366x768").commit();
        runJob();
        // The file is saved under external storage, in the market folder, named by today's
        // startdate.
        Bitmap saved = BitmapFactory.decodeFile(savedFile(-1).getPath());
        assertEquals(1366, saved.getWidth());
        assertEquals(768, saved.getHeight());
        Notification done = notification(1);
        assertEquals("Wallpaper Downloaded", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The tap intent carries the Ad extra set to true.
        assertTrue(opens(done).getBooleanExtra("Ad", false));
        assertEquals("Wallpaper Downloaded", ShadowToast.getTextOfLatestToast());

        // The job runs again after the stored date is removed, yet the file's timestamp is
        // unchanged, so an existing file is not rewritten.
        long written = savedFile(-1).lastModified();
        prefs.edit().remove("CurrentWallpaper").commit();
        runJob();
        assertEquals(written, savedFile(-1).lastModified());
    }

    @Test
    public void toastsFollowTheResultAndTheToastSettings() {
        prefs.edit().putBoolean("DailyUpdate", true).putBoolean("DownloadDailyWallpaper", true).commit();
        runJob();
        assertEquals("Wallpaper Updated and Downloaded", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Removing the date forces a new run, and moving the folder away lets the download happen
        // again. The only other difference is that the update toast is off.
        prefs.edit().remove("CurrentWallpaper").putBoolean("ToastWallpaperUpdate", false).commit();
        new File(Environment.getExternalStorageDirectory(), "Daily Bing Wallpaper").renameTo(
                new File(Environment.getExternalStorageDirectory(), "old"));
        runJob();
        assertEquals("Wallpaper Downloaded", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // ToastNotifi off silences every toast, whatever the two finer toast switches say.
        prefs.edit().remove("CurrentWallpaper").putBoolean("ToastNotifi", false).commit();
        runJob();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theRatePromptComesOnce() {
        // IsRated starts false, so the first run posts the prompt as notification 3 and sets
        // IsRated.
        runJob();
        assertEquals("Rate Daily Bing Wallpaper", notification(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(prefs.getBoolean("IsRated", false));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A second run after cancelAll posts no prompt, because IsRated is now true.
        runJob();
        assertNull(notification(3));
    }

    @Test
    @Config(shadows = WallpaperScreenTest.RefusingWallpaperManager.class)
    public void aRefusedWallpaperPostsTheErrorNotificationAndKeepsTheDate() {
        // IsRated is true so the rate prompt stays off id 3, which the error notification also
        // uses.
        prefs.edit().putBoolean("DailyUpdate", true).putBoolean("IsRated", true).commit();
        runJob();
        Notification error = notification(3);
        assertTrue(error.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Something went wrong"));
        assertEquals(MainActivity.class.getName(), opens(error).getComponent().getClassName());
        // A refused set stores no date, and the reader then returns "0".
        assertEquals("0", new DBWOptions(app).gettodayswallpaperdate());
    }

    @Test
    public void bootRunsTheUpdateAndSchedulesTheJob() throws Exception {
        prefs.edit().putBoolean("DailyUpdate", true).commit();
        // The boot broadcast runs an update at once and also schedules job 0.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(today(), prefs.getString("CurrentWallpaper", null));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(WallpaperUpdate.class.getName(), scheduler.getPendingJob(0).getService().getClassName());
    }
}
