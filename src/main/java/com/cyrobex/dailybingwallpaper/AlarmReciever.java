/*
 * Fetches the newest daily image record for the configured market from the Bing archive service in
 * a background task. Only when that record's start date differs from the last stored one does it
 * set the home and lock screen wallpapers or show a preview notification, and optionally save a
 * full-size copy. DBWOptions supplies every switch and stores the processed date. ImageURL_Manip
 * derives size variants of the image path, ImageManipulation blurs, darkens and saves, and
 * DBWNotify posts notifications. doInBackground returns a result code as text, which onPostExecute
 * turns into a toast on the main thread.
 */
package com.cyrobex.dailybingwallpaper;

import android.app.Notification;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmReciever {
    /**
     * Shared holder for the last decoded bitmap; each download step overwrites it, so it keeps
     * whatever the last branch that ran fetched.
     */
    static Bitmap image;

    public static class change_wallpaper extends AsyncTask<String, String, String> {

        WallpaperManager wm;
        Context ct ;
        DBWOptions o;
        String date,im_url,copyright;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public change_wallpaper(Context c){
            ct = c;
            // WallpaperManager and options are bound to the given context up front, so the
            // background work needs nothing more from the caller.
            wm = WallpaperManager.getInstance(ct);
            o = new DBWOptions(ct);
        }

        @Override
        protected String doInBackground(String... strings) {
            String s = "",build_url = o.getserviceurl();
            // Result code: adding 1 marks a wallpaper set and adding 2 marks a saved image, so a
            // home screen update plus a save gives 0+1+2 = 3.
            int code=0;
            try {
                URL data = new URL(build_url);
                HttpURLConnection con = (HttpURLConnection) data.openConnection();

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String t;
                while ((t = in.readLine()) != null) {
                    s += t;
                }
                in.close();
                con.disconnect();

                JSONObject jo = new JSONObject(s);

                // Only the first entry of the images array is read, matching the single image
                // (n=1) the service URL requests.
                JSONArray ja = jo.getJSONArray("images");
                String image_url = ja.getJSONObject(0).getString("url");
                // The service returns a site-relative path, so the host is prefixed to make it
                // fetchable.
                image_url = "https://www.bing.com" + image_url;
                im_url = image_url;
                date = ja.getJSONObject(0).getString("startdate");
                copyright = ja.getJSONObject(0).getString("copyright");

                // A re-run that sees the same startdate skips all update, notify and download
                // work; the stored default "0" lets a fresh install process its first fetch.
                if (!date.equals(o.gettodayswallpaperdate())) { // todays wallpaper different than previous day's

                    if (o.autoupdate()) {                    //update wallapaper

                        String x = image_url;
                        ImageManipulation IM = new ImageManipulation(ct);

                        // In portrait mode the home screen uses the 1080x1920 variant of the same
                        // image.
                        if (o.portraitmode()) {
                            x = ImageURL_Manip.get_potriat_url(image_url);
                        }

                        URL iurl = new URL(x);

                        if (o.homescreenupdate()) {
                            InputStream is = iurl.openConnection().getInputStream();
                            image = BitmapFactory.decodeStream(is);
                            is.close();
                            if (o.isblur())
                                image = IM.blur(image);
                            // Darkening draws onto the bitmap through a Canvas, which needs a
                            // mutable bitmap, hence the ARGB_8888 mutable copy.
                            if (o.darken()) {
                                Bitmap mutableBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
                                image = IM.darkenBitMap(mutableBitmap);
                            }
                            wm.setBitmap(image);
                            code += 1;
                        }
                        // The flagged setBitmap overload needs API 24 (N); the lock screen always
                        // gets the portrait variant without blur or darkening, whatever
                        // portraitmode says.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && o.lockscreenupdate()) {
                            x = ImageURL_Manip.get_potriat_url(image_url);
                            URL iurl1 = new URL(x);
                            InputStream is = iurl1.openConnection().getInputStream();
                            image = BitmapFactory.decodeStream(is);
                            is.close();
                            wm.setBitmap(image, null, true, WallpaperManager.FLAG_LOCK);
                            // Assigns rather than adds, so after both a home and a lock update the
                            // code is 1.
                            code = 1;
                        }

                    } else if (o.pushnotification()) {

                        // Reached only when auto update is off: a 640x360 thumbnail is fetched and
                        // shown as a big-picture notification with id 0.
                        URL iurl = new URL(ImageURL_Manip.get_recycler_res(image_url));
                        InputStream is = iurl.openConnection().getInputStream();
                        image = BitmapFactory.decodeStream(is);
                        is.close();
                        DBWNotify n = new DBWNotify(ct);
                        Notification.Builder nb = n.previewnotification("Daily Bing Wallpaper", copyright, image);
                        n.notify(0, nb);
                    }

                    // A file already named after the start date in the market folder means no
                    // second download for that date.
                    if (o.autodownload() && !ImageManipulation.file_exists(date, o.getmkt())) {
                        URL iurl = new URL(ImageURL_Manip.get_download_res(ct, image_url));
                        InputStream is = iurl.openConnection().getInputStream();
                        image = BitmapFactory.decodeStream(is); //bitmap
                        is.close();
                        // save_image returns false when the file exists or writing fails; then
                        // neither bit 2 nor the download notification is set.
                        if (ImageManipulation.save_image(date, image, o.getmkt())) {
                            code += 2;
                            if (o.pushnotification()) {
                                DBWNotify n = new DBWNotify(ct);
                                Notification.Builder nb = n.downloadnotification("Wallpaper Downloaded", "Downloaded " + copyright);
                                n.notify(1, nb);
                            }
                        }
                    }

                    // Stored only after every earlier step finished; an exception before this
                    // leaves the old date, so the next run retries the same image.
                    o.settodayswallpaperdate(date);
                }           /*---------------------------------------today's wallpaper checking ends here-------------------------------*/
                // The rating prompt is posted on the first run that finds IsRated false and the
                // flag is then saved; it runs even when the date was unchanged.
                if(!o.israted()){
                    DBWNotify n = new DBWNotify(ct);
                    Notification.Builder nb = n.ratenotification();
                    n.notify(3,nb);
                    o.rated();
                }
                return Integer.toString(code);
            }catch (IllegalArgumentException ex){
                DBWNotify n = new DBWNotify(ct);
                Notification.Builder nb = n.errornotification("Daily Bing Wallpaper","Something went wrong while setting wallpaper. Tap to set manually.");
                n.notify(3,nb);
                return ex.getMessage();
            }catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(o.toastnotification() && s != null){
                // When both actions happened but only one kind of toast is enabled, the code is
                // narrowed so that single message shows; e.g. 3 with only download toasts on
                // becomes 2, "Wallpaper Downloaded".
                if( s.equals("3")){
                    if(o.toastonupdate() && !o.toastondownload()){
                        s = "1";
                    }
                    else if(!o.toastonupdate() && o.toastondownload()){
                        s = "2";
                    }
                }
                // "0" and exception messages match no case, so nothing is shown.
                switch(s){
                    case "1" :
                        if(o.toastonupdate())
                            Toast.makeText(ct,"Wallpaper Updated",Toast.LENGTH_LONG).show();
                        break;
                    case "2" :
                        if(o.toastondownload())
                            Toast.makeText(ct,"Wallpaper Downloaded",Toast.LENGTH_LONG).show();
                        break;
                    case "3" :
                        if(o.toastonupdate() && o.toastondownload())
                            Toast.makeText(ct,"Wallpaper Updated and Downloaded",Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }
}
