/*
 * Image helpers: in-place darkening and RenderScript Gaussian blur of bitmaps, plus saving and
 * reading JPEG files under a "Daily Bing Wallpaper" folder in external storage. Each market code
 * gets its own subfolder, and a hidden .cache tree holds cached copies. Files are named by date
 * plus ".jpg". is_exists, save and get_cache build the same path, so existence checks, saves and
 * cache reads agree.
 */
package com.cyrobex.dailybingwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageManipulation {
    private Context ct;
    public ImageManipulation(Context ct) {
        this.ct = ct;
    }

    public Bitmap darkenBitMap(Bitmap bmp)
    {
        Canvas canvas = new Canvas(bmp);

        Paint p = new Paint();

        // Multiplies each colour channel by 0xB3/0xFF (about 0.7) and adds nothing, so a channel
        // value of 200 becomes about 140; bmp must be mutable because it is drawn onto itself and
        // returned.
        ColorFilter filter = new LightingColorFilter(0xFFB3B3B3, 0);
        p.setColorFilter(filter);
        canvas.drawBitmap(bmp, new Matrix(), p);

        return bmp;
    }

    public Bitmap blur(Bitmap image) {
        DBWOptions o = new DBWOptions(ct);

        // Null input returns null before any RenderScript context is created.
        if (null == image) return null;

        // Output target of the same size as the input; the blurred pixels are copied into it from
        // tmpOut.
        Bitmap outputBitmap = Bitmap.createBitmap(image);
        final RenderScript renderScript = RenderScript.create(ct);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        //Intrinsic Gausian blur filter
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setRadius(o.blurradius());
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // Allocations, script and context are destroyed right after copying out, so each call
        // frees its RenderScript resources.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();

        return outputBitmap;
    }

    /**
     * True only when both the directory and filename.jpg inside it exist.
     */
    static boolean is_exists(final String filename, String path) {
        boolean out = false;
        File dir = new File(path);
        if (dir.exists()) {
            File file = new File(path, filename + ".jpg");
            if (file.exists())
                out = true;
        }
        return out;
    }

    static boolean file_exists(final String filename , String cc){
        // Path is the external storage root, the app folder and the market code, the same layout
        // save_image writes to.
        return is_exists(filename,Environment.getExternalStorageDirectory() + "/Daily Bing Wallpaper/" + cc + "/");
    }

    /**
     * Never overwrites a file: an existing file returns false. Any write error is swallowed, the
     * partly written file is removed, and it also returns false.
     */
    static boolean save(final String filename,Bitmap bt, String path){
        boolean out = false;
        File folder =new File(path);
        // Missing folders are created first so the FileOutputStream can open the file.
        if(!folder.exists())
            folder.mkdirs();

        File file = new File(path, filename + ".jpg");
        if (file.exists())
            return out;

        try (OutputStream outStream = new FileOutputStream(file)) {
            // Quality 100 keeps the JPEG as close to the decoded bitmap as the format allows.
            bt.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();

            out = true;

        } catch (Exception e) {
            file.delete();
        }
        return out;
    }

    static boolean save_image(final String filename,Bitmap bt , String cc){
        return save(filename,bt,Environment.getExternalStorageDirectory() + "/Daily Bing Wallpaper/" + cc +"/");
    }

    static boolean save_cache(final String filename,Bitmap bt,String cc){
        // Same layout as save_image but under the hidden .cache folder, so cached copies never
        // count as downloads in file_exists.
        return save(filename,bt,Environment.getExternalStorageDirectory() + "/Daily Bing Wallpaper/.cache/" + cc+ "/");
    }

    static Bitmap get_cache(final String date ,String cc){
        Bitmap bt = null;
        // Returns null when no cached file exists; decodeFile also yields null when the file
        // cannot be decoded.
        if(is_exists(date,Environment.getExternalStorageDirectory() + "/Daily Bing Wallpaper/.cache/" + cc+ "/")){
            BitmapFactory.Options optionsout = new BitmapFactory.Options();
            optionsout.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bt = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Daily Bing Wallpaper/.cache/" + cc + "/" + date + ".jpg", optionsout);
        }
        return bt;
    }
}
