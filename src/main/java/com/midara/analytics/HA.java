/*
 * Gathers device and app details into public static fields and returns them as a string array,
 * sends HTTPS GET or POST requests that return a status and a body, and reports the active network
 * type as a number. Every method is static, and the device and network methods read the activity
 * from ClawActivityCommon.mActivity, so that field must be set before they run. doHttpsRequest
 * builds its address with makeUrl, sets headers with fillHeaders, writes any body and then reads
 * the reply with read. Log output appears only when DEBUG is true.
 */
package com.midara.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class HA {

    public static final String TAG = "MidaraAnalytics";
    public static boolean DEBUG = false;
    public static String appVersion = "";
    public static String osVersion = "";
    public static String manufacturer = "";
    public static String model = "";
    public static String carrier = "";
    public static String location = "";
    public static String language = "";
    public static String gaid = "";
    public static String androidId = "";
    public static String uuid = "";
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Set by getDisplayMetrics to "tablet" or "phone", and null until fillDeviceInfo has run.
     */
    public static String deviceType;
    public static String bundleId;

    /**
     * Returns {status, body}. params and headers are flat name/value arrays with the names at even
     * indexes, and a non-null postPayload turns the request into a POST. Any exception before the
     * body is fully read gives {"404", ""}. Because getInputStream throws for response codes of
     * 400 and above, those replies come back the same way.
     */
    public  static  String [] doHttpsRequest(String host, String resource, String [] params, String [] headers, String postPayload) {
        log("httpsGet " + host + " " + resource);
        // stays 404 unless the response body was read successfully
        String err = "404";
        String payload = "";
        OutputStream os = null;
        InputStream is = null;
        try {
            URL url = makeUrl(host, resource, params);
            log("url is " + url.toString());

            HttpsURLConnection con = (HttpsURLConnection)url.openConnection();

            if (postPayload != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
            }
            else {
                con.setRequestMethod("GET");
            }

            fillHeaders(con, headers);

            if (postPayload != null) {
                log("post payload is " + postPayload);
                byte[] encodedPayload = postPayload.getBytes("UTF-8");
                // The length is the byte count of the UTF-8 encoding, not the character count, so
                // "é" counts as two. It must be set before getOutputStream is called.
                con.setFixedLengthStreamingMode(encodedPayload.length);
                os = con.getOutputStream();
                os.write(encodedPayload);
                os.close();
                // Clearing the reference keeps the finally block from closing the stream a second
                // time.
                os = null;
            }
            else {
                log("no payload");
            }

            con.connect();
            int responseCode = con.getResponseCode();
            is = con.getInputStream();
            payload = read(is);
            err = Integer.toString(responseCode);

            log("err code " + err);
            log("payload " + payload);
            log("done");
        } catch (Exception ex) {
            log("ERROR " + ex.getMessage());
        } finally {
            if (os != null) {
                try {os.close();} catch (Exception e) {}
            }
            if (is != null) {
                try {is.close();} catch (Exception e) {}
            }
        }
        return new String []{err, payload};
    }

    /**
     * Callers read the 14 returned values by position, so the array order has to stay fixed. The
     * uuid is new on every call, and location is always empty.
     */
    public static String [] fillDeviceInfo() {
        log("fillDeviceInfo");
        try {
            PackageManager pm = ClawActivityCommon.mActivity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(ClawActivityCommon.mActivity.getPackageName(), 0);
            appVersion = info.versionName;
            bundleId = info.packageName;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        osVersion = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        TelephonyManager manager = (TelephonyManager)ClawActivityCommon.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = manager.getNetworkOperatorName();
        location = "";
        language = Locale.getDefault().getLanguage();
        // Only a manufacturer of exactly "Amazon" skips this lookup, and gaid then keeps its
        // previous value, which starts as "".
        if (!"Amazon".equals(manufacturer)) {
            gaid = getGaid();
        }
        androidId = Settings.Secure.getString(ClawActivityCommon.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        getDisplayMetrics();
        uuid = UUID.randomUUID().toString();
        String [] dest = new String [] {appVersion, osVersion, manufacturer, model, carrier, location,
                language, gaid, androidId, uuid, "" + screenWidth, "" + screenHeight, deviceType, bundleId};
        log("fillDeviceInfo done!");
        return dest;
    }

    /**
     * params must have an even length, otherwise params[i + 1] throws, and doHttpsRequest catches
     * that. resource is added without encoding, while query values are encoded, so {"k", "a b"}
     * becomes ?k=a%20b.
     */
    private static URL makeUrl(String host, String resource, String [] params) throws Exception {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(host).appendEncodedPath(resource);

        for (int i = 0; i < params.length; i += 2) {
            builder.appendQueryParameter(params[i], params[i + 1]);
        }

        return new URL(builder.build().toString());
    }

    /**
     * This uses the same pairing rule as params, and a later header with the same name replaces
     * the earlier one.
     */
    private static void fillHeaders(HttpsURLConnection con, String [] headers) {
        for (int i = 0; i < headers.length; i += 2) {
            con.setRequestProperty(headers[i], headers[i + 1]);
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1. It decodes the whole buffer only at the
     * end, so a multi-byte UTF-8 character split between chunks still decodes correctly.
     */
    private static String read(InputStream is) throws Exception {
        byte[] buf = new byte[1024];
        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        int r = 0;

        do {
            r = is.read(buf);
            if (r < 0) {
                break;
            }

            ret.write(buf, 0, r);
        } while (true);

        return ret.toString("UTF-8");
    }

    /**
     * Reflection lets this build and run without a compile-time dependency on the advertising-id
     * client. A missing class, a failed call or any other exception returns "".
     */
    private static String getGaid() {
        try {
            Class<?> advertClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method adInfo = advertClient.getMethod("getAdvertisingIdInfo", Context.class);
            Object advertInfo = adInfo.invoke(null, ClawActivityCommon.mActivity);
            Method getId = advertInfo.getClass().getMethod("getId");
            String res = (String)getId.invoke(advertInfo);
            log("got gaid " + res);
            return res;
        } catch (ClassNotFoundException e) {
            log("gaid ClassNotFound ");
        } catch (InvocationTargetException e) {
            log("gaid invokeException");
        } catch (Exception e) {
            log("exception");
        }

        return "";
    }

    private static void getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ClawActivityCommon.mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Dividing the pixel counts by dpi gives inches. A 1080x1920 screen at 420 dpi gives 2.57
        // by 4.57 inches, a diagonal of about 5.24, so it is a "phone".
        float yInchesf = metrics.heightPixels / metrics.ydpi;
        float xInchesf = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInchesf * xInchesf + yInchesf * yInchesf);
        if (diagonalInches >= 6.5) {
            deviceType = "tablet";
        }
        else {
            deviceType = "phone";
        }
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile and 0 for neither. Wi-Fi is checked first, so it wins when
     * both are connected or connecting.
     */
    public static int connectionStatus() {
        ConnectivityManager connMgr = (ConnectivityManager)ClawActivityCommon.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo nwiFI = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo nwiMob = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((nwiFI != null) && (nwiFI.isConnectedOrConnecting())) {
                return 1;
            }
            else
            if ((nwiMob != null) && (nwiMob.isConnectedOrConnecting())) {
                return 2;
            }
            else {
                return 0;
            }
        }

        return 0;
    }

    private static void log(String str) {
        if (DEBUG) {
            Log.d(TAG, str);
        }
    }
}
