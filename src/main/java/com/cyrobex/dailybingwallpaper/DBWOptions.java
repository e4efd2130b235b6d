/*
 * Wraps the app's private SharedPreferences file, exposing each setting as a typed getter with its
 * own default and each stored flag as a setter. One Editor is created in the constructor and
 * reused by every setter. Each setter commits synchronously and returns whether the write reached
 * storage.
 */
package com.cyrobex.dailybingwallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class DBWOptions {
    SharedPreferences sp;
    SharedPreferences.Editor saver;
    public DBWOptions(Context ct) {
        sp = ct.getSharedPreferences("DailyBingWallpaper", Context.MODE_PRIVATE);
        saver = sp.edit();
    }

    /**
     * Defaults shape a fresh install: auto update, download and lock screen updates start off,
     * while toasts, push notifications and home screen updates start on.
     */
    boolean autoupdate() {
        return sp.getBoolean("DailyUpdate", false);
    }

    boolean autodownload() {
        return (sp.getBoolean("DownloadDailyWallpaper", false));
    }

    boolean overwifionly() {
        return (sp.getBoolean("UpdateOverWifi", false));
    }

    boolean portraitmode() {
        return (sp.getBoolean("PortraitMode", false));
    }

    boolean toastnotification() {
        return (sp.getBoolean("ToastNotifi", true));
    }

    boolean toastonupdate() {
        return (sp.getBoolean("ToastWallpaperUpdate", true));
    }

    boolean toastondownload() {
        return (sp.getBoolean("ToastWallpaperDownload", true));
    }

    boolean pushnotification() {
        return (sp.getBoolean("PushNotifi", true));
    }

    boolean homescreenupdate() {
        return (sp.getBoolean("HomeScreenUpdate", true));
    }

    boolean lockscreenupdate() {
        return (sp.getBoolean("LockScreenUpdate", false));
    }

    boolean isshared() {
        return (sp.getBoolean("isShared", false));
    }

    boolean darken() {
        return (sp.getBoolean("DarkenWallpaper", false));
    }

    boolean isblur() {
        return (sp.getBoolean("BlurWallpaper", false));
    }

    /**
     * Fixed radius passed to ScriptIntrinsicBlur, which accepts values above 0 up to 25.
     */
    int blurradius() {
        return 12;
    }

    boolean israted() {
        return (sp.getBoolean("IsRated", false));
    }

    boolean isfirst() {
        return (sp.getBoolean("IsFirst", true));
    }

    boolean firstdone() {
        saver.putBoolean("IsFirst", false);
        // commit writes synchronously, so the new value is on storage before the caller goes on.
        return saver.commit();
    }

    boolean rated() {
        saver.putBoolean("IsRated", true);
        return saver.commit();
    }

    /**
     * Returns true without writing when the date is already stored; otherwise records it and
     * returns the commit result, so true means either already recorded or now recorded.
     */
    boolean notified(String date) {

        if (getnotified().equals(date))
            return (true);
        else {
            saver.putString("NotifiedDate", date);
            return saver.commit();
        }

    }


    String getnotified() {
        // "0" means nothing has been recorded yet.
        return (sp.getString("NotifiedDate", "0"));
    }

    boolean setshared(Boolean x) {
        saver.putBoolean("isShared", x);
        return saver.commit();
    }

    String defaultresolution() {
        return (sp.getString("DefResolution", "1920x1080"));
    }

    String getserviceurl() {
        // n=1 asks for one image record; the market comes from the stored CC value, en-US by
        // default.
        String url = "https://www.bing.com/HPImageArchive.aspx?format=js&n=1&idx=-1";
        return (url + "&mkt=" + getmkt());
    }

    String getmkt() {
        return (sp.getString("CC", "en-US"));
    }

    boolean settodayswallpaperdate(String date) {
        saver.putString("CurrentWallpaper", date);
        return saver.commit();
    }

    String getcountry() {
        return sp.getString("Country", "Country");
    }

    String gettodayswallpaperdate() {
        // The "0" default makes a fresh install treat any fetched date as new.
        return sp.getString("CurrentWallpaper", "0");
    }
}
