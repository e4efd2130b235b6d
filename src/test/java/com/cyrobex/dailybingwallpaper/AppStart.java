/*
 * Drives a full start of the app in the Robolectric host and records what it shows. The launcher
 * activity is resolved from the package manager rather than named, so the manifest's launcher
 * entry is what gets started. The activity is built through setup(). The loop then polls until the
 * progress dialog pd closes, capped at 600 rounds of 100 ms, about a minute. After one more second
 * of looper time, it draws the decor view into a bitmap, writes it as a PNG and binds every
 * adapter position to print its title.
 */
package com.cyrobex.dailybingwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bingarchive.BingArchive;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host (run with -Dtest=AppStart, not among the tests): launches MainHome
 * through the manifest's launcher intent against the Bing stand-in, runs the main looper until the
 * list has loaded, saves target/start.png and prints the titles that the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        BingArchive.install();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher activity is not a MainHome, so a
        // changed launcher entry fails here.
        MainHome home = (MainHome) Robolectric.buildActivity(Class.forName(
                launcher.getComponent().getClassName()).asSubclass(MainHome.class), launcher).setup().get();
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        // The tasks download on AsyncTask's own threads; the looper runs their results and frames.
        for (int i = 0; i < 600 && home.pd.isShowing(); i++) {
            // The sleep gives the worker threads real time; idling the looper alone does not wait
            // for them.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // One more second lets posted layout and image work finish before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = home.getWindow().getDecorView();
        // Sized from the decor view, which has a size only because setup laid the window out.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound directly instead of read from the laid-out list, so
            // positions that are off screen print as well.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            System.out.println(((TextView) row.itemView.findViewById(R.id.wallpaper_title)).getText());
        }
    }
}
