package com.cyrobex.dailybingwallpaper;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class WallpaperUpdate extends JobService {
    public WallpaperUpdate() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AlarmReciever.change_wallpaper change_wallpaper =new AlarmReciever.change_wallpaper(WallpaperUpdate.this);
        change_wallpaper.execute();
        // True asks the scheduler to retry the job under its backoff policy.
        jobFinished(params, true);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true reschedules the job if the system stops it.
        jobFinished(jobParameters,true);
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
