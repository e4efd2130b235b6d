/*
 * Stand-in for the Bing image archive at https://www.bing.com, which can't be reached here. It
 * answers HPImageArchive.aspx with one image record computed from idx and mkt, and a picture path
 * ending in _<W>x<H>.jpg with a JPEG of that size in a colour that follows the date and the market.
 * install() routes the JVM's https URLs to it; other https hosts fail as unreachable, and
 * setOnline(false) makes every connection fail as it does with no network. Its state lives in
 * System properties, since each Robolectric sandbox loads its own copy of this class.
 */
package bingarchive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BingArchive extends URLStreamHandler implements URLStreamHandlerFactory {
    private static final String HOST = "www.bing.com";
    private static final String INSTALLED = "bingarchive.installed";
    private static final String OFFLINE = "bingarchive.offline";
    private static final String[] NAMES = {"Lighthouse", "Glacier", "Dunes", "Aurora", "Canyon",
            "Reef", "Meadow", "Volcano", "Harbour", "Forest", "Waterfall"};
    private static final Pattern PICTURE = Pattern.compile("(.*)_(\\d+)x(\\d+)\\.jpg");

    /** Sets this stand-in as the https handler of the JVM; later calls do nothing. */
    public static synchronized void install() {
        if (System.getProperty(INSTALLED) == null) {
            URL.setURLStreamHandlerFactory(new BingArchive());
            System.setProperty(INSTALLED, "true");
        }
        setOnline(true);
    }

    public static void setOnline(boolean online) {
        System.setProperty(OFFLINE, Boolean.toString(!online));
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return "https".equals(protocol) ? this : null;
    }

    @Override
    protected URLConnection openConnection(URL u) {
        return new Connection(u);
    }

    /** The record of the picture idx days before today (idx -1 is tomorrow) for the market. */
    static String record(String query) {
        // Only idx and mkt are read, and the n and format parameters are ignored, so exactly one
        // image always comes back as JSON, whereas the real archive returns n images and defaults
        // to XML unless format=js.
        int idx = Integer.parseInt(param(query, "idx", "0"));
        String mkt = param(query, "mkt", "en-US");
        LocalDate day = LocalDate.now().minusDays(idx);
        String date = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        String name = NAMES[Math.floorMod(day.toEpochDay(), NAMES.length)];
        String path = "/az/hprichbg/rb/" + name + "_" + mkt.replace("-", "").toUpperCase() + date
                + "_1920x1080.jpg";
        return "{\"images\":[{\"startdate\":\"" + date + "\",\"url\":\"" + path
                + "\",\"copyright\":\"" + name + " on " + day + " in " + mkt
                + " (\\u00a9 Archive stand-in)\",\"copyrightlink\":\"https://" + HOST
                + "/search?q=" + name + "\"}]}";
    }

    static String param(String query, String key, String fallback) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return fallback;
    }

    /** A JPEG of W x H pixels whose colour follows the rest of the path (its date and market). */
    static byte[] picture(Matcher m) throws IOException {
        BufferedImage image = new BufferedImage(Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(m.group(1).hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static final class Connection extends HttpURLConnection {
        private byte[] body;

        Connection(URL u) {
            super(u);
        }

        @Override
        public void connect() throws IOException {
            if (connected) {
                return;
            }
            if (Boolean.getBoolean(OFFLINE) || !HOST.equals(url.getHost())) {
                throw new UnknownHostException(url.getHost());
            }
            Matcher m = PICTURE.matcher(url.getPath());
            if (url.getPath().equals("/HPImageArchive.aspx")) {
                body = record(url.getQuery()).getBytes(StandardCharsets.UTF_8);
            } else if (m.matches()) {
                body = picture(m);
            }
            // No response headers are set, so getContentType() gives null and getContentLength()
            // -1, unlike the real server's replies.
            responseCode = body == null ? HTTP_NOT_FOUND : HTTP_OK;
            connected = true;
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            if (body == null) {
                throw new FileNotFoundException(url.toString());
            }
            return new ByteArrayInputStream(body);
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
