/*
 * Hosts a single preference fragment and mirrors each switch and checkbox from the settings
 * resource into the DailyBingWallpaper shared preferences. On creation the fragment sets each
 * control from DBWOptions or from the stored values. It then attaches a listener that writes the
 * new value through one shared editor and returns the commit result, so a failed write rejects the
 * change in the UI. Two master switches, AutoWallUpdates and ToastNotifi, enable or disable their
 * dependent checkboxes both at start and on every toggle. The lock screen option stays disabled
 * below Android N whatever the master switch says.
 */
package com.cyrobex.dailybingwallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Toast;

public class MyPreferenceActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment fills the activity's content area in place of a layout.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
        save_settings();
    }
    void save_settings()
    {
    }
    /**
     * Static and nested so the framework can re-create the fragment through its no-argument
     * constructor.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {
        DBWOptions options;
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
           addPreferencesFromResource(R.xml.settings);
            options = new DBWOptions(getActivity().getApplication().getApplicationContext());
            // Called after addPreferencesFromResource because every findPreference lookup below
            // needs the inflated hierarchy; a key that is not in it would return null.
            bind_pref();
        }
        void bind_pref()
        {
            SharedPreferences prefs = getActivity().getSharedPreferences("DailyBingWallpaper", MODE_PRIVATE);
            // One editor serves every listener, and each commit also writes anything else that was
            // put on it and not yet committed.
            final SharedPreferences.Editor saver = prefs.edit();
            final CheckBoxPreference HomeScreenUpdate=(CheckBoxPreference)findPreference("HomeScreenUpdate");
            // Defaults to true when nothing is stored, whereas LockScreenUpdate below defaults to
            // false.
            HomeScreenUpdate.setChecked(prefs.getBoolean("HomeScreenUpdate",true));
            HomeScreenUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                Boolean status = (Boolean)o;
                saver.putBoolean("HomeScreenUpdate",status);
                // Returning the commit result lets the checkbox change only when the write
                // succeeded.
                return saver.commit();
            }
            });
            final CheckBoxPreference LockScreenUpdate=(CheckBoxPreference)findPreference("LockScreenUpdate");
            // Lock screen wallpapers are offered only on Android N (API 24) and later, so older
            // devices see the option disabled with an explanatory summary.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LockScreenUpdate.setEnabled(false);
                LockScreenUpdate.setSummary("For Android N and above only!");
            }
            LockScreenUpdate.setChecked(prefs.getBoolean("LockScreenUpdate",false));
            LockScreenUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    Boolean status = (Boolean)o;
                    saver.putBoolean("LockScreenUpdate",status);
                    return saver.commit();
                }
            });
            SwitchPreference sp=(SwitchPreference)findPreference("AutoWallUpdates");
            sp.setChecked(options.autoupdate());
            // The dependent checkboxes follow the master switch. When it is on, the lock screen
            // box is enabled only from Android N up, which keeps the version rule intact.
            if(!options.autoupdate()){
                HomeScreenUpdate.setEnabled(false);
                LockScreenUpdate.setEnabled(false);
            }
            else {
                HomeScreenUpdate.setEnabled(true);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    LockScreenUpdate.setEnabled(true);
            }

            sp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
             @Override
             public boolean onPreferenceChange(Preference preference, Object o) {
               Boolean status = (Boolean) o;
               if(status==false){
                    HomeScreenUpdate.setEnabled(false);
                    LockScreenUpdate.setEnabled(false);
                }
                else {
                    HomeScreenUpdate.setEnabled(true);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    LockScreenUpdate.setEnabled(true);
                }
                // The value is stored under DailyUpdate. If options report no share yet, the user
                // is first asked to share the app through a chooser. The value is then saved
                // anyway and setshared(true) is called, so the prompt is not shown again while
                // isshared reports true.
                if(options.isshared())
                    saver.putBoolean("DailyUpdate",status);
                else
                {
                    Toast.makeText(getActivity(),"Share this with one person to unlock this feature.", Toast.LENGTH_LONG).show();
                    String url = "Download this Awesome Wallpaper App https://play.google.com/store/apps/details?id=com.example.dailybingwallpaper";
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String subject = "Daily Bing Wallpaper";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,url);
                    startActivity(Intent.createChooser(sharingIntent, "Share this with one person to unlock this feature."));
                    saver.putBoolean("DailyUpdate",status);
                    options.setshared(true);
                }
               return saver.commit();
             }
            });

          final SwitchPreference ptmode=(SwitchPreference)findPreference("PortraitMode");
          ptmode.setChecked(options.portraitmode());
          ptmode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
             @Override
             public boolean onPreferenceChange(Preference preference, Object o) {
               Boolean status = (Boolean) o;
               saver.putBoolean("PortraitMode",status);
               return saver.commit();
             }
            });

            final SwitchPreference wifionly=(SwitchPreference)findPreference("UpdateOverWifi");
            // The initial state comes from options.overwifionly(), the same call
            // MainHome.schedule_job uses to choose the job's network type.
            wifionly.setChecked(options.overwifionly());
            wifionly.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
               Boolean status = (Boolean) o;
               saver.putBoolean("UpdateOverWifi",status);
               return saver.commit();
             }
            });

            // The blur, darken and push notification switches below follow the same pattern: their
            // state comes from DBWOptions and each value is written under the preference's own
            // key.
            SwitchPreference blur=(SwitchPreference)findPreference("BlurWallpaper");
            blur.setChecked(options.isblur());
            blur.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
               Boolean status = (Boolean) o;
               saver.putBoolean("BlurWallpaper",status);
               return saver.commit();
                }
            });

            final SwitchPreference Darken=(SwitchPreference)findPreference("DarkenWallpaper");
            Darken.setChecked(options.darken());
            Darken.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
               Boolean status = (Boolean) o;
               saver.putBoolean("DarkenWallpaper",status);
               return saver.commit();
                }
            });

            SwitchPreference pushnotif=(SwitchPreference)findPreference("PushNotifi");
            pushnotif.setChecked(options.pushnotification());
            pushnotif.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
               Boolean status = (Boolean) o;
               saver.putBoolean("PushNotifi",status);
               return saver.commit();
                }
            });

            final CheckBoxPreference toastonupdate = (CheckBoxPreference)findPreference("ToastWallpaperUpdate");
            final CheckBoxPreference toastondownload = (CheckBoxPreference)findPreference("ToastWallpaperDownload");
            SwitchPreference toastnotification=(SwitchPreference)findPreference("ToastNotifi");
            toastnotification.setChecked(options.toastnotification());
            // The two toast checkboxes are enabled only while ToastNotifi is on. They are set here
            // to match the stored state and updated by the listener below.
            if(options.toastnotification()==false){
                toastonupdate.setEnabled(false);
                toastondownload.setEnabled(false);
            }
            else {
                toastonupdate.setEnabled(true);
                toastondownload.setEnabled(true);
            }
            toastnotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
               Boolean status = (Boolean) o;
               if(status==false){
                toastonupdate.setEnabled(false);
                toastondownload.setEnabled(false);}
                else {
                    toastonupdate.setEnabled(true);
                    toastondownload.setEnabled(true);
                }
               saver.putBoolean("ToastNotifi",status);
               return saver.commit();
                }
            });
            toastonupdate.setChecked(options.toastonupdate());
            toastonupdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
               Boolean status = (Boolean) o;
               saver.putBoolean("ToastWallpaperUpdate",status);
               return saver.commit();
                }
            });
            toastondownload.setChecked(options.toastondownload());
            toastondownload.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
               Boolean status = (Boolean) o;
               saver.putBoolean("ToastWallpaperDownload",status);
               return saver.commit();
            }
            });


            // The daily download switch follows the same pattern, stored under
            // DownloadDailyWallpaper.
            SwitchPreference autodownload=(SwitchPreference)findPreference("DownloadDailyWallpaper");
            autodownload.setChecked(options.autodownload());
            autodownload.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object o) {
                    Boolean status = (Boolean) o;
                    saver.putBoolean("DownloadDailyWallpaper",status);
                    return saver.commit();
                }
            });
            final ListPreference res_list = (ListPreference)findPreference("DefResolution");
            // The summary shows the stored value string, and it is replaced by the newly selected
            // value string before that value is saved.
            res_list.setSummary(options.defaultresolution());
            res_list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
             @Override
             public boolean onPreferenceChange(Preference preference, Object o) {
               res_list.setSummary(o.toString());
               saver.putString("DefResolution", o.toString());
               return saver.commit();
              }
            });
            // RemoteCMD and DevProf are plain links, not stored settings. Each opens a view intent
            // and returns true to mark the click handled.
            Preference remotecmd=findPreference("RemoteCMD");
            remotecmd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String url="https://play.google.com/store/apps/details?id=com.example.remotecmd";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
                }
            });
            Preference devprofile=findPreference("DevProf");
            devprofile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                    String url="mailto:developer@mail.example";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                   return true;
                }
            });
        }
    }
}
