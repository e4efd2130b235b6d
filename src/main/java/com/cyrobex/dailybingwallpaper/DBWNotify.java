/*
 * Builds and posts the app's notifications on one shared channel. The constructor registers that
 * channel on Android O and later before any builder uses it. Each builder method returns an
 * unposted Notification.Builder, which the caller hands to notify with an id; notify builds it and
 * posts it through a NotificationManager fetched on first use. Preview, error and download
 * notifications reopen MainActivity, while the rating one opens a store page through ACTION_VIEW.
 */
package com.cyrobex.dailybingwallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

public class DBWNotify extends ContextWrapper
{
    /**
     * Channel id used by every O+ builder; it must match the id registered in the constructor or
     * those notifications have no channel.
     */
    public static final String PRIMARY_CHANNEL = "default";

    /**
     * Null until getManager first fetches and caches the system service.
     */
    private NotificationManager manager;


    public DBWNotify(Context ctx)
    {
        super(ctx);

        // Channels exist only from API 26; creating a channel that already exists with the same
        // values does nothing, so building a DBWNotify per task is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL, "Primary", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getManager().createNotificationChannel(channel);

        }
    }

    public Notification.Builder  previewnotification(String title, String body , Bitmap bt)
    {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);

        //flag used to stop creating more activities on the back stack, and can also stop its existing activities.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // Extras are not part of PendingIntent matching, so the preview, error and download
        // intents (same activity, request code 5) share one PendingIntent, and FLAG_UPDATE_CURRENT
        // makes the newest extras win; after a download notification, tapping an older preview
        // also carries Ad=true.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 5, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            return (new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(getSmallIcon())
                    .setStyle(new Notification.BigPictureStyle().bigPicture(bt))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true));
        }
        else
        {
            // Pre-O builders take no channel; this branch ignores the title argument and uses a
            // fixed title with the same icon.
            return (new Notification.Builder(getApplicationContext()) .setContentTitle("Daily Bing Wallpaper")
                    .setContentText(body).setSmallIcon(R.drawable.set_wallpaper)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(bt))
                    .setContentIntent(contentIntent).setAutoCancel(true));
        }
    }

    public Notification.Builder errornotification(String title, String body)
    {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 5, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return (new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                    .setContentTitle(title).setContentText(body)
                    .setSmallIcon(getSmallIcon())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true));
        }else{
            return (new Notification.Builder(getApplicationContext())
                    .setContentTitle(title).setContentText(body)
                    .setSmallIcon(getSmallIcon())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true));
        }
    }

    public Notification.Builder downloadnotification(String title, String body)
    {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);

        // Boolean extra Ad marks a launch from the download notification; the other MainActivity
        // intents carry none.
        notificationIntent.putExtra("Ad", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 5, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return (new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                    .setContentTitle(title).setContentText(body)
                    .setSmallIcon(getSmallIcon())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true));
        }else{
            return (new Notification.Builder(getApplicationContext())
                    .setContentTitle(title).setContentText(body)
                    .setSmallIcon(getSmallIcon())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true));
        }
    }

    public Notification.Builder ratenotification(){
        String url = "https://play.google.com/store/apps/details?id=com.example.dailybingwallpaper";
        // ACTION_VIEW on a web URL lets whichever installed app handles it open the store listing.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        PendingIntent contentIntent = PendingIntent.getActivity(this, 5, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                    .setContentTitle("Rate Daily Bing Wallpaper")
                    .setContentText("Any Feedback, Suggestions will be Appreciated")
                    .setSmallIcon(R.drawable.ic_star_black_24dp)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
        }
        else{
            // Pre-O variant uses the shorter app title instead of the "Rate" title.
            return new Notification.Builder(getApplicationContext())
                    .setContentTitle("Daily Bing Wallpaper")
                    .setContentText("Any Feedback, Suggestions will be Appreciated")
                    .setSmallIcon(R.drawable.ic_star_black_24dp)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
        }
    }

    /**
     * The code is the notification id, so posting again with the same id replaces the earlier
     * notification; callers use 0 for preview, 1 for download and 3 for both error and rating.
     */
    public void notify(int code, Notification.Builder notification) {
        getManager().notify(code, notification.build());
    }

    private int getSmallIcon() {
        return R.drawable.set_wallpaper;
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
}
