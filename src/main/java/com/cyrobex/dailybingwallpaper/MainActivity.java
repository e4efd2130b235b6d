package com.cyrobex.dailybingwallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    View view;
    /**
     * Base archive query for a single image. The market and idx parameters are appended on every
     * fetch, and date and _image_url are filled in from each response.
     */
    String url = "https://www.bing.com/HPImageArchive.aspx?format=js&n=1",date = "",_image_url="";
    ImageView imageView;
    /**
     * scaledWallpaper is the screen-fitted copy on display. effectWallpaper is the bitmap that the
     * set-wallpaper menu item applies, and each new download resets it to scaledWallpaper.
     */
    Bitmap originalWallpaper, scaledWallpaper,effectWallpaper;
    private FloatingActionButton savebtn;
    /**
     * Full-size download used by save and share. It is only assigned after a successful decode, so
     * a failed later download leaves the previous picture here.
     */
    Bitmap originalBitmap;
    String copyrightlink = "";
    DBWOptions options;
    /**
     * Sent as the idx query parameter. It defaults to -1, and the bottom navigation keeps it
     * between -1 and 8.
     */
    int imageIndex = -1;
    private ImageManipulation imageManipulation;
    /**
     * True means landscape. False requests the portrait variant of the image URL and scales it to
     * exactly the screen size.
     */
    Boolean island = true;
    private boolean blur_set = false,darken_set = false;
    private FloatingActionButton orientationToggle;
    /**
     * Created at field initialisation with this activity as its context; it is configured and
     * loaded at the end of onCreate.
     */
    private InterstitialAd interstitialAd = new InterstitialAd(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        view = findViewById(android.R.id.content);
        Bottom_nav_actions();
        savebtn = findViewById(R.id.floatingActionButton);
        orientationToggle = findViewById(R.id.pl);
        options = new DBWOptions(getApplicationContext());

        pl_action();


        // An optional "pos" extra picks the starting archive index; without it the index stays -1.
        imageIndex = getIntent().getIntExtra("pos",-1);
        imageManipulation = new ImageManipulation(getApplicationContext());
        // The fetch is asynchronous and its results come back on the main thread after onCreate
        // returns, so the button listeners set up below are ready by then.
        new get_wallpaper_info(view).execute(url);
        image_effects();
        expandfab();
        
        // Flips the six action buttons once here; after that, every tap on the expand button flips
        // them again.
        togglevisiblity();

        interstitialAd.setAdUnitId(getString(R.string.fullad));
        interstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Only checks the permission and never requests it, so without a grant the save button just
     * shows a hint.
     */
    private static boolean canWriteToExternalStorage(Context context) {
        return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    void fab_click() {

        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(canWriteToExternalStorage(getApplicationContext())){
                    // A false result from save_image is reported as already saved. The call is
                    // given the image date and market along with the full-size bitmap.
                    if(ImageManipulation.save_image(date,originalBitmap,options.getmkt())){
                        Toast.makeText(getApplicationContext(), "Image Saved!", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(), "Image Already Saved!", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "Allow Storage Access from Settings!", Toast.LENGTH_LONG).show();
                }

            }
        });


        FloatingActionButton fab = findViewById(R.id.sharefab);
        fab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // Inserts the full-size bitmap into the media store on every share. If
                        // insertion returns null, the else branch shares the image URL as plain
                        // text instead.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), originalBitmap, "dbwtemp", null);
                        if(path!=null){
                            Uri screenshotUri = Uri.parse(path);
                            intent.setType("*/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ShareText));
                        }else{
                            intent.setType("text/plain");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Intent.EXTRA_TEXT, _image_url);
                        }
                        startActivity(Intent.createChooser(intent, "Share"));

                    }});

        FloatingActionButton infofab = findViewById(R.id.infofab);
        infofab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(copyrightlink));
                        startActivity(i);
                    }});

    }

    /**
     * Wires the orientation toggle and then the save, share and info buttons through fab_click.
     */
    void pl_action(){
        orientationToggle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order of the flip and the fetch does not matter, because island is
                        // only read later in get_wallpaper_info.onPostExecute on the main thread.
                        if (island) {
                            orientationToggle.setImageResource(R.drawable.ic_stay_current_portrait_black_24dp);
                            island = false;
                            new get_wallpaper_info(v).execute(url);
                        } else {
                            orientationToggle.setImageResource(R.drawable.ic_stay_current_landscape_black_24dp);
                            new get_wallpaper_info(v).execute(url);
                            island = true;
                        }
                    }
                });

        fab_click();
    }

    private void Bottom_nav_actions(){

        BottomNavigationView bnv = findViewById(R.id.btm_navigation);
        // Marks the middle item at start. Returning false from the listener below means a tapped
        // item is not shown as selected.
        bnv.getMenu().getItem(1).setChecked(true);
        bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id  =  item.getItemId();

                if (id == R.id.menu_set_wallpaper) {
                    // Applies whichever bitmap is current, so an active blur or darken effect is
                    // what ends up as the wallpaper.
                    new set_on_click().execute(effectWallpaper);
                }
                if(id == R.id.menu_prev){
                    // Previous moves back in the archive by raising the index. From 8 it wraps to
                    // -1, for example 7 goes to 8, then the next tap goes to -1.
                    if(imageIndex<8){
                    imageIndex++;
                    new get_wallpaper_info(view).execute(url);}
                    else{
                    imageIndex = -1;
                    new get_wallpaper_info(view).execute(url);
                    }
                }
                if(id == R.id.menu_next){
                    // Next lowers the index. From -1 it wraps to 7, not to 8.
                    if(imageIndex>-1) {
                        imageIndex--;
                        new get_wallpaper_info(view).execute(url);
                    }
                    else{imageIndex = 7;
                    new get_wallpaper_info(view).execute(url);}
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is only shown when the launching intent set "Ad" to true and the ad has finished
        // loading; super.onBackPressed has already begun closing the activity.
        if(getIntent().getBooleanExtra("Ad",false)) {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
        }
    }

    private void image_effects(){

        FloatingActionButton blur = findViewById(R.id.blur);
        blur.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blur is always computed from scaledWallpaper, so turning it on replaces
                        // a darken effect instead of stacking on it. Turning it off restores the
                        // plain scaled image.
                        if(!blur_set) {
                            effectWallpaper = imageManipulation.blur(scaledWallpaper);
                            imageView.setImageBitmap(effectWallpaper);
                            blur_set = true;
                        }else{
                            effectWallpaper  = scaledWallpaper;
                            imageView.setImageBitmap(scaledWallpaper);
                            blur_set = false;
                        }

                    }});

        FloatingActionButton darken = findViewById(R.id.darken);
        darken.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!darken_set) {
                            effectWallpaper = imageManipulation.darkenBitMap(scaledWallpaper);
                            imageView.setImageBitmap(effectWallpaper);
                            darken_set = true;
                        }else{
                            // Turning darken off sets effectWallpaper to the full-size bitmap, not
                            // the scaled one, and rebuilds scaledWallpaper with the same sizing
                            // rule as set_wallpaper.
                            effectWallpaper  = originalBitmap;
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);

                            if (dm.widthPixels > originalBitmap.getWidth()){
                                scaledWallpaper = Bitmap.createScaledBitmap(originalBitmap, dm.widthPixels, dm.heightPixels, false);
                            }else{
                                scaledWallpaper = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth() , dm.heightPixels, false);
                            }
                            if(!island)
                                scaledWallpaper = Bitmap.createScaledBitmap(originalBitmap, dm.widthPixels, dm.heightPixels, false);
                            imageView.setImageBitmap(scaledWallpaper);
                            darken_set = false;
                        }

                    }});
    }

    private void togglevisiblity(){
        FloatingActionButton blur = findViewById(R.id.blur);
        FloatingActionButton darken = findViewById(R.id.darken);
        FloatingActionButton save = findViewById(R.id.floatingActionButton);
        FloatingActionButton share = findViewById(R.id.sharefab);
        FloatingActionButton orientationToggle = findViewById(R.id.pl);
        FloatingActionButton infofab = findViewById(R.id.infofab);

        // The blur button's visibility stands in for all six buttons, so they always switch
        // together.
        if(blur.getVisibility() == View.VISIBLE) {
            blur.setVisibility(View.INVISIBLE);
            darken.setVisibility(View.INVISIBLE);
            save.setVisibility(View.INVISIBLE);
            share.setVisibility(View.INVISIBLE);
            orientationToggle.setVisibility(View.INVISIBLE);
            infofab.setVisibility(View.INVISIBLE);
        }else{
            blur.setVisibility(View.VISIBLE);
            darken.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            orientationToggle.setVisibility(View.VISIBLE);
            infofab.setVisibility(View.VISIBLE);
        }
    }

    public void expandfab(){
        FloatingActionButton expand = findViewById(R.id.expand);
        expand.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            togglevisiblity();
                                        }
                                    }
        );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh fetches the current index again; every other item goes to the default handling.
        boolean b = true;
        if (item.getItemId() == R.id.action_refresh) {
            new get_wallpaper_info(view).execute(url);
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    private class set_wallpaper extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... data) {
            try {
                // Keeps the absolute image URL for the plain-text share fallback; data[0] is the
                // relative path from the JSON.
                _image_url = "https://www.bing.com" + data[0];
                URL url = new URL("https://www.bing.com" + data[0]);
                InputStream in = url.openConnection().getInputStream();
                Bitmap image = BitmapFactory.decodeStream(in);
                in.close();
                // Written on the background thread and read in onPostExecute, which runs on the
                // main thread after doInBackground finishes.
                originalBitmap = image;
            } catch (final Exception e) {
                // doInBackground has no looper, so the toast is shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            imageView = findViewById(R.id.img);
            // With no picture downloaded there is nothing to scale; the failure was toasted.
            if (originalBitmap == null) {
                progressDialog.dismiss();
                return;
            }

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // If the screen is wider than the image, the image is stretched to the exact screen
            // size. Otherwise it keeps its own width and only the height is set to the screen
            // height. For example, a 1920x1080 image on a 1080x1920 screen becomes 1920x1920.
            if (dm.widthPixels > originalBitmap.getWidth()){
                scaledWallpaper = Bitmap.createScaledBitmap(originalBitmap, dm.widthPixels, dm.heightPixels, false);
            }else{
                scaledWallpaper = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth() , dm.heightPixels, false);
            }
            // Portrait mode always ignores the rule above and fills the screen exactly.
            if(!island)
                scaledWallpaper = Bitmap.createScaledBitmap(originalBitmap, dm.widthPixels, dm.heightPixels, false);


            originalWallpaper = scaledWallpaper;
            // Any earlier blur or darken result is dropped here, so the set-wallpaper item applies
            // the unmodified new image.
            effectWallpaper = scaledWallpaper;

            imageView.setImageBitmap(scaledWallpaper);
            imageView.setVisibility(View.VISIBLE);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }
    }

    private class set_on_click extends AsyncTask<Bitmap, ProgressDialog, String> {
        /**
         * Each run gets its own dialog, separate from the shared progressDialog used for fetching.
         */
        ProgressDialog pd = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
            pd.setMessage("Updating...");
                pd.show();
            }
        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            WallpaperManager wm = WallpaperManager.getInstance(MainActivity.this);
            // "1" means failure and "0" means success. The date is only recorded as today's
            // wallpaper if setBitmap did not throw.
            String ret = "1";
            try {
                wm.setBitmap(bitmaps[0]);
                options.settodayswallpaperdate(date);
                ret = "0";
            } catch (Exception ignored) {}
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()) pd.dismiss();
            if(result.equals("0")){
                Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Failed to set wallpaper!", Toast.LENGTH_SHORT).show();
            }

        }
    }
    private class get_wallpaper_info extends AsyncTask<String, String, String> {

        private View rootView;

        public get_wallpaper_info(View rootView) {
            this.rootView = rootView;
            // Replaces the shared dialog, so the set_wallpaper task started from this fetch
            // dismisses the dialog that this fetch showed.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting HD Image...");
            progressDialog.show();
            imageView = findViewById(R.id.img);
            imageView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder result = new StringBuilder();
            // The market and index are read when the task runs. With index 3 the query ends in
            // "&n=1&mkt=" plus the market, then "&idx=3".
            String _url = strings[0] + "&mkt=" + options.getmkt();
            _url = _url +"&idx="+ Integer.toString(imageIndex);

            try {
                URL url = new URL(_url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }
                bufferedReader.close();
                urlConnection.disconnect();

            } catch (Exception e) {
                // On failure the exception message is returned in place of JSON. Parsing it in
                // onPostExecute then throws, and the catch shows the no-internet snackbar.
                return e.getMessage();

            }
            return result.toString();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray array = obj.getJSONArray("images");
                // Only the first entry is read, which matches the n=1 request.
                String img_url = array.getJSONObject(0).getString("url");
                date  = array.getJSONObject(0).getString("startdate");
                progressDialog.setMessage(array.getJSONObject(0).getString("copyright"));
                copyrightlink = array.getJSONObject(0).getString("copyrightlink");
                if(!island){
                    // island is read here on the main thread, so a toggle made before this point
                    // decides which image URL is downloaded.
                    img_url = ImageURL_Manip.get_potriat_url(img_url);
                }

                new set_wallpaper().execute(img_url);



            } catch (Exception e) {
                progressDialog.dismiss();
                Snackbar.make(rootView,R.string.no_internet,Snackbar.LENGTH_SHORT).show();
            }


        }
    }
}
