package com.cyrobex.dailybingwallpaper;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class WallpaperUpdate extends JobService {
    public WallpaperUpdate() {
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        AlarmReciever.change_wallpaper change_wallpaper =new AlarmReciever.change_wallpaper(WallpaperUpdate.this){
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The job ends once the update has. True asks the scheduler to retry the job under
                // its backoff policy, which brings the next check, as the job is scheduled once.
                jobFinished(params, true);
            }
        };
        change_wallpaper.execute();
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
