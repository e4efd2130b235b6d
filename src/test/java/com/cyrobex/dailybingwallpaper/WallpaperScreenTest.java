package com.cyrobex.dailybingwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bingarchive.BingArchive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

public class WallpaperScreenTest extends AppTestBase {

    /** A device that refuses the picture, as WallpaperManager does with IllegalArgumentException. */
    @Implements(WallpaperManager.class)
    public static class RefusingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        @Override
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            throw new IllegalArgumentException("refused");
        }
    }

    static MainActivity open(int pos) {
        // pos goes straight into the intent; -1 opens the newest record.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("pos", pos)).setup().get();
        idle();
        return screen;
    }

    static Bitmap shown(MainActivity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    static String dialogText() {
        return ((ShadowProgressDialog) shadowOf(ShadowDialog.getLatestDialog())).getMessage().toString();
    }

    static void tap(MainActivity screen, int item) {
        BottomNavigationView bar = screen.findViewById(R.id.btm_navigation);
        bar.findViewById(item).performClick();
        idle();
    }

    static void click(MainActivity screen, int button) {
        screen.findViewById(button).performClick();
        idle();
    }

    @Test
    public void showsThePictureOfPosAndStepsWithPreviousAndNext() throws Exception {
        MainActivity screen = open(2);
        assertEquals(record("en-US", 2).getString("copyright"), dialogText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img).getVisibility());
        assertEquals(1920, shown(screen).getWidth());
        // Previous moves to the older picture, idx+1, so 2 becomes 3; next moves back, from 3 to 2
        // to 1.
        tap(screen, R.id.menu_prev);
        assertEquals(record("en-US", 3).getString("copyright"), dialogText());
        tap(screen, R.id.menu_next);
        tap(screen, R.id.menu_next);
        assertEquals(record("en-US", 1).getString("copyright"), dialogText());

        // Refresh rereads CC, so the same idx 1 now loads from fr-FR.
        prefs.edit().putString("CC", "fr-FR").commit();
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals(record("fr-FR", 1).getString("copyright"), dialogText());
    }

    @Test
    public void previousWrapsAfterEightAndNextWrapsBeforeMinusOne() throws Exception {
        // Previous from 7 gives 8 and then wraps to -1, while next from -1 lands on 7.
        MainActivity screen = open(7);
        tap(screen, R.id.menu_prev);
        assertEquals(record("en-US", 8).getString("copyright"), dialogText());
        tap(screen, R.id.menu_prev);
        assertEquals(record("en-US", -1).getString("copyright"), dialogText());
        tap(screen, R.id.menu_next);
        assertEquals(record("en-US", 7).getString("copyright"), dialogText());
    }

    @Test
    public void withoutNetworkTheSnackbarSaysSo() {
        BingArchive.setOnline(false);
        MainActivity screen = open(0);
        // The snackbar's text view is found by the design library's id.
        TextView snack = screen.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(screen.getString(R.string.no_internet), snack.getText().toString());
    }

    @Test
    public void aPictureLostToTheNetworkIsToldNotSavedAndSharedAsItsUrl() throws Exception {
        // Each task works on a thread of its own, as on a device; the network drops after each.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Only the first task runs online; each later task finds the network off.
            BingArchive.setOnline(false);
        });
        MainActivity screen = open(0);
        // The exception's text itself is what gets toasted.
        assertEquals("java.net.UnknownHostException: www.bing.com", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        grantStorage();
        click(screen, R.id.floatingActionButton);
        // The network is back on before the check because savedFile fetches the archive record to
        // build the path.
        BingArchive.setOnline(true);
        assertFalse(savedFile(0).exists());
        click(screen, R.id.sharefab);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // With no picture loaded, share sends the picture's URL as plain text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.bing.com/az/"));
    }

    @Test
    public void setWallpaperGivesTheShownPictureWithItsEffectAndStoresTheDate() throws Exception {
        MainActivity screen = open(-1);
        // Darken is turned on first; the wallpaper set is the very bitmap on screen, so the effect
        // carries over.
        click(screen, R.id.darken);
        tap(screen, R.id.menu_set_wallpaper);
        WallpaperManager wm = WallpaperManager.getInstance(app);
        assertSame(shown(screen), shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertEquals(record("en-US", -1).getString("startdate"), prefs.getString("CurrentWallpaper", null));
    }

    @Test
    @Config(shadows = RefusingWallpaperManager.class)
    public void aRefusedWallpaperSaysSoAndStoresNoDate() {
        MainActivity screen = open(0);
        tap(screen, R.id.menu_set_wallpaper);
        assertEquals("Failed to set wallpaper!", ShadowToast.getTextOfLatestToast());
        // A refused set stores no date, so the reader still returns "0".
        assertEquals("0", new DBWOptions(app).gettodayswallpaperdate());
    }

    @Test
    public void orientationToggleLoadsThePortraitPictureAndBack() throws Exception {
        MainActivity screen = open(0);
        FloatingActionButton toggle = screen.findViewById(R.id.pl);
        click(screen, R.id.pl);
        // After the toggle, the icon shows portrait, and the picture is shown at the display's
        // width.
        assertEquals(R.drawable.ic_stay_current_portrait_black_24dp,
                shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels, shown(screen).getWidth());
        grantStorage();
        click(screen, R.id.floatingActionButton);
        Bitmap saved = BitmapFactory.decodeFile(savedFile(0).getPath());
        // The saved file is the full 1080x1920 portrait picture, not the size shown on screen.
        assertEquals(1080, saved.getWidth());
        assertEquals(1920, saved.getHeight());

        click(screen, R.id.pl);
        assertEquals(R.drawable.ic_stay_current_landscape_black_24dp,
                shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // Toggling back restores the 1920-wide landscape picture.
        assertEquals(1920, shown(screen).getWidth());
    }

    @Test
    public void blurAndDarkenToggleOnThePreview() {
        MainActivity screen = open(0);
        Bitmap plain = shown(screen);
        // The pixel is read from the plain picture, so the darken check below compares against it.
        int before = plain.getPixel(10, 10);
        click(screen, R.id.blur);
        Bitmap blurred = shown(screen);
        // Blur produces a new bitmap of the same size; turning it off restores the very same plain
        // object.
        assertNotSame(plain, blurred);
        assertEquals(plain.getWidth(), blurred.getWidth());
        click(screen, R.id.blur);
        assertSame(plain, shown(screen));

        click(screen, R.id.darken);
        assertDarkened(before, shown(screen).getPixel(10, 10));
        click(screen, R.id.darken);
        // Turning darken off gives back the exact original pixel.
        assertEquals(before, shown(screen).getPixel(10, 10));
    }

    void grantStorage() {
        // Storage permission is not granted by default in the host, and saving requires it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void saveWritesTheFullPictureOnceAndOnlyWithStorageAccess() throws Exception {
        MainActivity screen = open(1);
        click(screen, R.id.floatingActionButton);
        assertEquals("Allow Storage Access from Settings!", ShadowToast.getTextOfLatestToast());
        // Without the permission, nothing is written.
        assertTrue(!savedFile(1).exists());

        grantStorage();
        click(screen, R.id.floatingActionButton);
        assertEquals("Image Saved!", ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(savedFile(1).getPath());
        assertEquals(1920, saved.getWidth());
        assertEquals(1080, saved.getHeight());
        long written = savedFile(1).lastModified();
        // A second save finds the file and leaves its timestamp untouched.
        click(screen, R.id.floatingActionButton);
        assertEquals("Image Already Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(written, savedFile(1).lastModified());
    }

    @Test
    public void shareSendsThePictureAsAStream() {
        MainActivity screen = open(0);
        click(screen, R.id.sharefab);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The picture travels as EXTRA_STREAM.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(screen.getString(R.string.ShareText), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void infoOpensTheCopyrightLink() throws Exception {
        MainActivity screen = open(3);
        click(screen, R.id.infofab);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(record("en-US", 3).getString("copyrightlink"), view.getData().toString());
    }

    @Test
    public void expandShowsAndHidesTheSixButtons() {
        MainActivity screen = open(0);
        int[] buttons = {R.id.floatingActionButton, R.id.pl, R.id.sharefab, R.id.infofab, R.id.blur, R.id.darken};
        // The buttons start INVISIBLE and each expand click flips them, so the loop checks hidden,
        // shown, then hidden.
        for (int expected : new int[] {View.INVISIBLE, View.VISIBLE, View.INVISIBLE}) {
            for (int button : buttons) {
                assertEquals(expected, screen.findViewById(button).getVisibility());
            }
            click(screen, R.id.expand);
        }
    }
}
