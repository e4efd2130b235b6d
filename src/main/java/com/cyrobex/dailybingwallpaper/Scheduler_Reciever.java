/*
 * On each broadcast, runs one wallpaper change at once, then schedules WallpaperUpdate to run it
 * again between three hours and one day later, on an unmetered network when the wi-fi-only option
 * is set.
 */
package com.cyrobex.dailybingwallpaper;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class Scheduler_Reciever extends BroadcastReceiver {
    public Scheduler_Reciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new AlarmReciever.change_wallpaper(context).execute();
        ComponentName serviceComponent = new ComponentName(context, WallpaperUpdate.class);
        // Job ID 0 is fixed, so each schedule replaces any pending job with that ID rather than
        // adding another.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        DBWOptions dbwOptions=new DBWOptions(context);
        if(dbwOptions.overwifionly()) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        }else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        builder.setMinimumLatency(3*60*60*1000); //3 Hours
        // Milliseconds: 24*60*60*1000 is 86,400,000, which still fits in an int.
        builder.setOverrideDeadline(1*24*60*60*1000);

        JobScheduler jobScheduler=(JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
        }
}
