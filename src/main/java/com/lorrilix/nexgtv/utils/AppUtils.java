package com.lorrilix.nexgtv.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the screens: toasts, sizes, image and share addresses, device facts,
 * and the date and duration texts.
 */
public class AppUtils {

    /** Birth date as shown and typed in the forms, e.g. "05 March 1990". */
    private static final String DISPLAY_DOB_FORMAT = "dd MMMM yyyy";
    /** Birth date as sent to the server: year first, e.g. "1990 03 05". */
    private static final String SERVER_DOB_FORMAT = "yyyy MM dd";
    /** Date forms a server birth date may come in (year first). */
    private static final String[] SERVER_DOB_INPUTS = {"yyyy MM dd", "yyyy-MM-dd", "yyyy/MM/dd", "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMdd"};
    /** Date forms a social sign-in birth date may come in. */
    private static final String[] SOCIAL_DOB_INPUTS = {"MM/dd/yyyy", "yyyy-MM-dd", "dd-MM-yyyy", "dd MMMM yyyy", "MM/dd", "yyyy"};
    /** Timestamp forms of a purchase time. */
    private static final String[] PURCHASE_TIME_INPUTS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"};
    private static final String DEVICE_PREFS = "nexgtv_device";
    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String PROFILE_IMAGE_NAME = "profile_image.jpg";

    public static void showToast(Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Image address of a public id at height x width (height first). A size of 0 leaves the size
     * part out; a null or empty id gives "".
     */
    public static String makeCloudinaryImageUrl(int height, int width, String publicId) {
        return AppConstants.makeCloudinaryImageUrl(height, width, publicId);
    }

    /**
     * A full image address (a channel logo) at height x width. Addresses of the app's image server
     * get the size part; any other address is returned as it is. Null or empty gives "".
     */
    public static String resizeImageUrl(int height, int width, String url) {
        if (url == null || url.trim().length() == 0) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.startsWith(AppConstants.IMAGE_BASE_URL)) {
            String id = trimmed.substring(AppConstants.IMAGE_BASE_URL.length());
            // A size part already present is replaced by the new one.
            int slash = id.indexOf('/');
            if (slash > 0 && id.substring(0, slash).matches("\\d+x\\d+")) {
                id = id.substring(slash + 1);
            }
            return makeCloudinaryImageUrl(height, width, id);
        }
        if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
            return makeCloudinaryImageUrl(height, width, trimmed);
        }
        return trimmed;
    }

    /**
     * Full-screen intro image of the public id at the display size in pixels. Never null.
     */
    public static String makeInstructionCloudinaryImageUrl(int height, int width, String publicId) {
        return makeCloudinaryImageUrl(height, width, publicId);
    }

    public static boolean isInternetOn(Context context) {
        return NetworkConnection.getInstance().isConnected(context);
    }

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Path of the profile image file (camera output and crop target) in the app's image folder;
     * the folder is made when missing.
     */
    public static String getFilePath() {
        File dir = new File(AppConstants.APP_IMAGE_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, PROFILE_IMAGE_NAME).getAbsolutePath();
    }

    /**
     * Decodes the image file scaled down by a power of two to about reqWidth x reqHeight; null
     * when the file can't be decoded.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Address to share for an asset: the watch page of its code, with the title in the query.
     * Only the address; callers put the title in front themselves.
     */
    public static String makeShareUrl(String title, String code) {
        StringBuilder url = new StringBuilder(AppConstants.BASE_URL).append("watch/");
        url.append(encode(code == null ? "" : code));
        if (title != null && title.trim().length() > 0) {
            url.append("?title=").append(encode(title.trim()));
        }
        return url.toString();
    }

    /**
     * Stable id of this device: ANDROID_ID, or an id made once and kept apart from the cleared
     * preferences when ANDROID_ID is missing.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id != null && id.trim().length() > 0) {
            return id;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_DEVICE_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_UUID, id).apply();
        }
        return id;
    }

    /**
     * Maker and model, e.g. "Google Pixel 7"; the maker is not repeated when the model starts
     * with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return capitalize(model);
        }
        return (capitalize(manufacturer) + " " + model).trim();
    }

    /**
     * The IMEI where the system still gives it to apps (before Android 10, with the phone-state
     * permission); "" otherwise.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceIMEI(Context context) {
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isValidEmail(String email) {
        return email != null && email.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Birth date as shown ("05 March 1990") to the server form, year first ("1990 03 05"). Empty
     * or unreadable text gives "".
     */
    public static String getUserDob(String displayDob) {
        // The forms format the shown date in the device's language.
        Date date = parse(displayDob, new String[]{DISPLAY_DOB_FORMAT}, Locale.getDefault());
        if (date == null) {
            date = parse(displayDob, new String[]{DISPLAY_DOB_FORMAT});
        }
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(SERVER_DOB_FORMAT, Locale.US).format(date);
    }

    /**
     * A birth date to the shown form "dd MMMM yyyy". fromServer true reads the server forms (year
     * first, such as "1990 3 5" or "1990-03-05"); false reads a social sign-in date such as
     * "03/05/1990" (month first). Unreadable text is returned as it is; null gives "".
     */
    public static String getUserFormatedDob(String dob, boolean fromServer) {
        if (dob == null || dob.trim().length() == 0) {
            return "";
        }
        Date date = parse(dob, fromServer ? SERVER_DOB_INPUTS : SOCIAL_DOB_INPUTS);
        if (date == null) {
            return dob;
        }
        return new SimpleDateFormat(DISPLAY_DOB_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Whether a server birth date (year first, such as "1990 3 5") is eighteen years or more before
     * today: month and day count, not the year alone. Unreadable text counts as under age.
     */
    public static boolean isAdult(String dob) {
        Date date = parse(dob, SERVER_DOB_INPUTS);
        if (date == null) {
            return false;
        }
        Calendar eighteenth = Calendar.getInstance();
        eighteenth.setTime(date);
        eighteenth.add(Calendar.YEAR, 18);
        return !eighteenth.after(Calendar.getInstance());
    }

    /**
     * A purchase time (milliseconds or seconds since 1970, or a date text) as "dd MMM yyyy".
     * Unreadable text is returned as it is.
     */
    public static String getUserDate(String purchaseTime) {
        if (purchaseTime == null || purchaseTime.trim().length() == 0) {
            return "";
        }
        String text = purchaseTime.trim();
        Date date = null;
        if (text.matches("\\d{9,13}")) {
            long value = Long.parseLong(text);
            date = new Date(text.length() <= 10 ? value * 1000L : value);
        } else {
            date = parse(text, PURCHASE_TIME_INPUTS);
        }
        if (date == null) {
            return purchaseTime;
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    /**
     * "2 hr", "1 hr 5 min" or "5 min"; "" when both are 0 or empty.
     */
    public static String getDuration(String hours, String min) {
        return formatHoursAndMinutes(toInt(hours), toInt(min));
    }

    /**
     * A programme length in minutes ("90", or "01:30[:00]") as "1 hr 30 min"; "" when missing.
     */
    public static String getShowDuration(String durationMinutes) {
        int minutes = toMinutes(durationMinutes);
        if (minutes <= 0) {
            return "";
        }
        return formatHoursAndMinutes(minutes / 60, minutes % 60);
    }

    /**
     * A time of day ("HH:mm" or "HH:mm:ss") plus the minutes, as "HH:mm" on the 24-hour clock.
     * Unreadable time gives "".
     */
    public static String addTimeInterval(String progtime, String minutes) {
        int start = timeOfDayInMinutes(progtime);
        if (start < 0) {
            return "";
        }
        int total = (start + toInt(minutes)) % (24 * 60);
        if (total < 0) {
            total += 24 * 60;
        }
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }

    /**
     * Percent (0 to 100) of a programme of today that has passed, from its start time and length
     * in minutes.
     */
    public static int getShowProgress(String progtime, String durationMin) {
        int start = timeOfDayInMinutes(progtime);
        int duration = toMinutes(durationMin);
        if (start < 0 || duration <= 0) {
            return 0;
        }
        long passedSeconds = secondsSinceStart(start);
        long progress = passedSeconds * 100L / (duration * 60L);
        return (int) Math.max(0, Math.min(100, progress));
    }

    /**
     * Time passed since the programme started today, as "1 hr 5 min" or "5 min"; "" before it
     * starts or when the time is unreadable.
     */
    public static String getShowPassedDuration(String progtime) {
        int start = timeOfDayInMinutes(progtime);
        if (start < 0) {
            return "";
        }
        long passedSeconds = secondsSinceStart(start);
        if (passedSeconds < 60) {
            return "";
        }
        int minutes = (int) (passedSeconds / 60);
        return formatHoursAndMinutes(minutes / 60, minutes % 60);
    }

    /**
     * Hours, minutes and seconds in milliseconds.
     */
    public static int getDurationInMilliSeconds(String hours, String min, String sec) {
        return (toInt(hours) * 3600 + toInt(min) * 60 + toInt(sec)) * 1000;
    }

    /**
     * Titles of the next count days from today: "Today", "Tomorrow", then e.g. "Sat, 14 Dec".
     */
    public static String[] getDaysAndDate(int count) {
        String[] titles = new String[Math.max(0, count)];
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM", Locale.US);
        for (int i = 0; i < titles.length; i++) {
            if (i == 0) {
                titles[i] = "Today";
            } else if (i == 1) {
                titles[i] = "Tomorrow";
            } else {
                titles[i] = format.format(calendar.getTime());
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return titles;
    }

    /**
     * The next count dates from today as "yyyy-MM-dd".
     */
    public static String[] getDate(int count) {
        String[] dates = new String[Math.max(0, count)];
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; i < dates.length; i++) {
            dates[i] = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    private static String formatHoursAndMinutes(int hours, int minutes) {
        if (hours <= 0 && minutes <= 0) {
            return "";
        }
        if (hours > 0 && minutes > 0) {
            return hours + " hr " + minutes + " min";
        }
        if (hours > 0) {
            return hours + " hr";
        }
        return minutes + " min";
    }

    private static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Minutes of "90" or of "01:30" / "01:30:00".
     */
    private static int toMinutes(String duration) {
        if (duration == null) {
            return 0;
        }
        String text = duration.trim();
        if (text.contains(":")) {
            String[] parts = text.split(":");
            return toInt(parts[0]) * 60 + (parts.length > 1 ? toInt(parts[1]) : 0);
        }
        return toInt(text);
    }

    /**
     * Minutes since midnight of "HH:mm" or "HH:mm:ss" (also the time part of "yyyy-MM-dd HH:mm");
     * -1 when unreadable.
     */
    private static int timeOfDayInMinutes(String time) {
        if (time == null || time.trim().length() == 0) {
            return -1;
        }
        String text = time.trim();
        int space = text.lastIndexOf(' ');
        if (space >= 0) {
            text = text.substring(space + 1);
        }
        String[] parts = text.split(":");
        if (parts.length < 2) {
            return -1;
        }
        try {
            int hours = Integer.parseInt(parts[0].trim());
            int minutes = Integer.parseInt(parts[1].trim());
            return hours * 60 + minutes;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Seconds since a start time of today, counting a start late in the evening as yesterday's
     * when it lies more than twelve hours ahead (a programme running over midnight).
     */
    private static long secondsSinceStart(int startMinutes) {
        Calendar now = Calendar.getInstance();
        long nowSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600L + now.get(Calendar.MINUTE) * 60L + now.get(Calendar.SECOND);
        long passed = nowSeconds - startMinutes * 60L;
        if (passed < -12 * 3600L) {
            passed += 24 * 3600L;
        }
        return passed;
    }

    private static Date parse(String text, String[] patterns) {
        return parse(text, patterns, Locale.US);
    }

    private static Date parse(String text, String[] patterns, Locale locale) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
