package com.lorrilix.nexgtv.utils;

import android.os.Environment;

/**
 * Fixed values shared by the screens. BASE_URL is the one setting for the API server: it points at
 * the API stand-in on this machine, and every other address below is built on it.
 */
public class AppConstants {

    /** Address of the API server; ApiCall appends an API_ADDRESS path to it. */
    public static final String BASE_URL = "http://127.0.0.1:8089/";

    /** Images are served under this address by public id, optionally behind a "WxH/" size part. */
    public static final String IMAGE_BASE_URL = BASE_URL + "image/";

    /** Terms and conditions page, opened in a WebView. */
    public static final String TC_URL = BASE_URL + "page/terms";

    /** Page that explains coupon codes, opened from the activation code screen. */
    public static final String Coupon_Code_Url = BASE_URL + "page/coupon";

    /** Catalogue id sent as the "catlogue" param of the content calls. */
    public static final String catID = "57b6a0d5e1b3b6c40b8b4567";

    /** Pack id / charge code that stands for the Google Play pack. */
    public static final String googlePackId = "PK_GOOGLE_PLAY";

    /** Channel logo size on the live TV rows, in dp. */
    public static final int IMAGE_HEIGHT = 45;
    public static final int IMAGE_WIDTH = 80;

    /**
     * Folder for the app's own image files (camera output, crop target). It lies in the app's own
     * area of the shared storage, which the app may write without a permission.
     */
    public static final String APP_IMAGE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.lorrilix.nexgtv/files/NexgTv/Images";

    /**
     * Image address for a public id, resized to width x height. A size of 0 means "not measured
     * yet", so the size part is left out; a null or empty id gives "".
     */
    public static String makeCloudinaryImageUrl(int height, int width, String publicId) {
        if (publicId == null || publicId.trim().length() == 0) {
            return "";
        }
        String id = publicId.trim();
        while (id.startsWith("/")) {
            id = id.substring(1);
        }
        if (width > 0 && height > 0) {
            return IMAGE_BASE_URL + width + "x" + height + "/" + id;
        }
        return IMAGE_BASE_URL + id;
    }
}
