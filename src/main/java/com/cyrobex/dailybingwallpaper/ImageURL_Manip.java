/*
 * Derives other size variants of an image path by replacing its 1920x1080 size token, and trims
 * captions at their first parenthesis.
 */
package com.cyrobex.dailybingwallpaper;

import android.content.Context;

/*
 * Class to manipulate the image url from the api call
 *Performing accordingly as per the requirement
 */
public class ImageURL_Manip {

    public static String get_recycler_res(String s){
        String buf = "1920x1080.jpg";
        // Assumes the path ends exactly with "1920x1080.jpg" and cuts that many characters off the
        // end before appending the 640x360 suffix.
        String t = s.substring(0,s.length()-buf.length());
        return (t+"640x360.jpg");
    }

    public static String cut_copyright(String s){
        // Keeps the text before the first "("; without one, indexOf gives -1 and substring throws.
        int pos = s.indexOf("(");
        return (s.substring(0, pos));
    }

    public static String get_download_res(Context ct,String s){
        DBWOptions o = new DBWOptions(ct);
        int pos = s.indexOf("1920x1080");
        // Everything from the size token on is dropped and replaced by the stored default
        // resolution plus ".jpg".
        String t = (s.substring(0,pos));
        return (t + o.defaultresolution() + ".jpg");
    }

    public static String get_potriat_url(String s){
        int pos = s.indexOf("1920x1080");
        String t = s.substring(0,pos);
        return (t + "1080x1920.jpg");
    }
}
