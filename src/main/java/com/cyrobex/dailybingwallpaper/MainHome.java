package com.cyrobex.dailybingwallpaper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainHome extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<Bitmap> wlist = new ArrayList<>();
    private ArrayList<String> copyrights = new ArrayList<>();
    ProgressDialog pd;
    /**
     * The market code (such as en-GB) that is appended to each request URL, alongside the display
     * name shown on the country button; country_dialog changes both together.
     */
    private String cc;
    private String country;
    DBWOptions options;
    /**
     * Created with the activity itself as context during field initialization; its ad unit is set
     * and loading starts in onCreate.
     */
    private InterstitialAd interstitialAd = new InterstitialAd(this);

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Scheduled on every launch. Because the job id is fixed, each new schedule takes the
        // place of any pending job instead of adding a second one.
        schedule_job(getApplicationContext());
        options=new DBWOptions(getApplicationContext());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Button b=findViewById(R.id.clistbtn);
        b.setText(options.getcountry());
        cc=options.getmkt();
        country=options.getcountry();
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        clist_click();

        interstitialAd.setAdUnitId(getString(R.string.fullad));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Runs last because it fills the placeholders, attaches the adapter and starts the first
        // download, and the download needs cc, options and pd to be set above.
        arr_emplty_list();
    }
    void schedule_job(Context context){
        ComponentName serviceName = new ComponentName(context, WallpaperUpdate.class);
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
        DBWOptions o=new DBWOptions(context);
        // With the wifi-only option the job waits for an unmetered network; otherwise any
        // connection will do.
        if(o.overwifionly()==true)
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        else builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // The job runs no earlier than 3 hours (10,800,000 ms) and no later than 24 hours
        // (86,400,000 ms) after scheduling; both products fit in an int.
        builder.setMinimumLatency(3*60*60*1000);
        builder.setOverrideDeadline(1*24*60*60*1000);
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }
    private void showNativeAd() {}

    void arr_emplty_list(){
        // One placeholder bitmap fills all eight slots, each with a Loading... caption, so the
        // list shows eight rows straight away.
        Bitmap b= BitmapFactory.decodeResource(getResources(),R.drawable.set_wallpaper);
        for(int i=0;i<8;i++) {
            wlist.add(b);
            copyrights.add("Loading...");
        }
        recyler_view_init();
    }

    void recyler_view_init(){
        mRecyclerView = findViewById(R.id.my_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the live lists, so later set calls change what it shows once it is
        // refreshed.
        mAdapter = new MyAdapter(copyrights,wlist);
        mRecyclerView.setAdapter(mAdapter);
        // Starts with the no-argument task, whose index of -1 makes it fill slot 0.
        new load_wallpapers().execute();
    }

    public void  clist_click()
    {        final Button b=findViewById(R.id.clistbtn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text Refresh is set only after a failed load. In that state a click restarts
                // the chain from slot 0 instead of opening the country picker.
                if(b.getText().equals("Refresh"))
                    new load_wallpapers().execute();
                else
                {
                    b.setTextColor(getResources().getColor(R.color.countrybutton));
                    country_dialog();
                }
            }
        });
    }
    public void country_dialog() {
        // The two arrays are matched by position; Worldwide maps to en-US, the same code as U.S.
        final String[] countryArray={"Australia","Brazil","Canada","China","France","Germany","India","Japan","U.S.","U.K.","Worldwide"};
        final String[] arr_vals={"en-AU","pt-BR","en-CA","zh-CN","fr-FR","de-DE","en-IN","ja-JP","en-US","en-GB","en-US"};
        final Button b=findViewById(R.id.clistbtn);
        SharedPreferences prefs = getSharedPreferences("DailyBingWallpaper", MODE_PRIVATE);
        // While the picker is open, the button shows the last saved country, or the word Country
        // if none is stored.
        b.setText(prefs.getString("Country", "Country"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Country");
        builder.setItems(countryArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                b.setText(countryArray[i]);
                // A pick updates both fields, stores the code and name under CC and Country, and
                // starts a fresh chain from slot 0 for the new market.
                cc=arr_vals[i];
                country=countryArray[i];
                SharedPreferences.Editor saver = getSharedPreferences("DailyBingWallpaper", MODE_PRIVATE).edit();
                saver.putString("CC", cc);
                saver.putString("Country",countryArray[i]);
                saver.apply();
                dialogInterface.dismiss();
                new load_wallpapers().execute();
            }
        });
        AlertDialog clist = builder.create();
        clist.show();
    }
    @Override
    public void onBackPressed() {
        // If the interstitial is loaded, it is shown on every back press, before the usual
        // close-drawer-or-finish handling.
        if(interstitialAd.isLoaded())
            interstitialAd.show();
        DrawerLayout d = findViewById(R.id.drawer_layout);
        if (d.isDrawerOpen(GravityCompat.START)) {
            d.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // This check stands apart from the else-if chain below, so the drawer still closes after
        // it.
        if(id==R.id.nav_bing)
        {
            String url="https://binged.it/2nKXuCM";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        if (id == R.id.nav_settings) {
            Intent i=new Intent(MainHome.this,MyPreferenceActivity.class);
            startActivity(i);
        }
        else if (id == R.id.nav_share) {
            String url = "Download this Awesome Wallpaper App https://play.google.com/store/apps/details?id=com.example.dailybingwallpaper";
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String subject = "Daily Bing Wallpaper";
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,url);
            startActivity(Intent.createChooser(sharingIntent, "Share Via"));

        } else if (id == R.id.rate) {
            String url="https://play.google.com/store/apps/details?id=com.example.dailybingwallpaper";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        else if(id==R.id.feedback)
        {   String url="mailto:developer@mail.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        else if (id == R.id.nav_about) {
            String url="https://play.google.com/store/apps/details?id=com.example.dailybingwallpaper";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        // Every path, including unknown ids, closes the drawer and reports the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Each task loads one slot, and the request asks for idx equal to the task's starting index. A
     * task built with index k therefore asks for idx k and fills slot k+1. For example, the first
     * task requests idx=-1 and fills slot 0, while the one built with 6 requests idx=6 and fills
     * slot 7, the last.
     */
    private class load_wallpapers extends AsyncTask<String, Void,Bitmap> {
        String url="https://www.bing.com/HPImageArchive.aspx?format=js&n=1";
        String image_url;
        String date;
        int index=-1;
        public load_wallpapers(){}
        public load_wallpapers(int i){
            index=i;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // cc is read when each task starts, so later tasks in a running chain use whatever
            // market is current at that moment.
            url=url+"&mkt="+cc;
            mRecyclerView= findViewById(R.id.my_recycler_view);
            // The dialog is shown only if it is not already up, since every chained task passes
            // through here.
            if(!pd.isShowing())
                pd.show();
        }
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            String build_url=url+"&idx="+Integer.toString(this.index);
            try {
                URL data = new URL(build_url);
                HttpURLConnection con = (HttpURLConnection)data.openConnection();
                String s="",t;
                // The whole response body is joined into one string, with line breaks dropped,
                // before JSON parsing.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                while(null!=(t=in.readLine())){
                    s+=t;
                }
                in.close();
                con.disconnect();
                JSONObject jo=new JSONObject(s);
                JSONArray ja=jo.getJSONArray("images");
                // Only the first element of images is used. Its url is a path, so the host is
                // prefixed.
                image_url=ja.getJSONObject(0).getString("url");
                image_url="https://www.bing.com"+image_url;
                // The caption goes into slot index+1 here, on the background thread, before index
                // is advanced.
                copyrights.set(index+1,ImageURL_Manip.cut_copyright(ja.getJSONObject(0).getString("copyright")));
                date=ja.getJSONObject(0).getString("startdate");
                // If a bitmap is already cached for this start date and market, the image download
                // is skipped.
                bitmap=ImageManipulation.get_cache(date, options.getmkt());
                if(bitmap==null) {
                    URL iurl = new URL(ImageURL_Manip.get_recycler_res(image_url));
                    // index is advanced before the download so that, on success, onPostExecute
                    // writes into the slot whose caption was just set. If the download then
                    // throws, the task still ends with null.
                    index++;
                    InputStream is = iurl.openConnection().getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    return bitmap;
                }
                index++;
                return bitmap;
            } catch(Exception e) {
                bitmap = null;
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Button b=findViewById(R.id.clistbtn);
            // On failure the chain stops, the button switches to Refresh mode and the dialog
            // closes; slots already filled keep their images.
            if(bitmap==null){
                Toast.makeText(getApplicationContext(), "Check your Internet :-(", Toast.LENGTH_SHORT).show();
                b.setText("Refresh");
                b.setTextColor(Color.WHITE);
                if(pd.isShowing())
                    pd.dismiss();
            }
            else {
                b.setText(country);
                b.setTextColor(getResources().getColor(R.color.countrybutton));
                wlist.set(index,bitmap);
                // The bitmap is written to the cache even when it was read from there.
                ImageManipulation.save_cache(date,bitmap,options.getmkt());
                // Slots 0 to 6 start the next task with this index. After slot 7 the chain ends
                // and the dialog closes.
                if(index<7) {
                    // For example, after slot 2 the dialog reads 3/8 followed by slot 2's caption.
                    pd.setMessage(Integer.toString(index + 1) + "/8 \n"+copyrights.get(index));
                    mRecyclerView= findViewById(R.id.my_recycler_view);
                    // A new adapter is attached after each image so the list shows the slots
                    // filled so far.
                    mAdapter = new MyAdapter(copyrights,wlist);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    new load_wallpapers(index).execute();
                }
                else {
                    if(pd.isShowing())
                        pd.dismiss();
                }
            }
        }
    }
}
