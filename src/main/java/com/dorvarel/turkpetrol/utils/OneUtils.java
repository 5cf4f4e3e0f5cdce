/*
 * Gathers stateless helpers the screens share: SHA-512 and HMAC-SHA1 to lowercase hex, JSON
 * through one lenient Jackson mapper, raw resource text, toolbar and status bar tinting,
 * connectivity and input checks, and date conversion. Every date helper goes through parse, which
 * is strict and checks the length. Bad input comes back as null there, and each caller picks its
 * own fallback: the text unchanged, 0 days or the number 0.
 */
package com.dorvarel.turkpetrol.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Window;

import com.dorvarel.turkpetrol.R;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the screens and the controller. Dates travel as yyyyMMdd and HHmm
 * strings or numbers, and are shown as dd.MM.yyyy and HH:mm.
 */
public final class OneUtils {

    /**
     * One mapper serves every call; with unknown properties ignored, a reply carrying fields the
     * target class lacks still reads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private OneUtils() {
    }

    public static byte[] sha512(String text) {
        try {
            return MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so (byte) -1 prints "ff"
            // rather than a sign-extended value, and %02x pads 10 to "0a".
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    public static String hmacSha1(String value, String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        // Both key and message are read as UTF-8; the 20-byte MAC comes back as 40 hex characters.
        return bytesToHex(mac.doFinal(value.getBytes("UTF-8")));
    }

    public static String jsonToString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (IOException e) {
            // Any serialization failure comes back as an empty string rather than an exception.
            return "";
        }
    }

    /**
     * Returns null for an empty or unreadable text.
     */
    public static Object jsonStringToObject(String json, Class<?> type) {
        if (json == null || json.isEmpty()) return null;
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getRawText(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Bytes are gathered until read signals the end and decoded only once, so a UTF-8
            // character split across two 4096-byte reads stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Tints the toolbar's navigation and overflow icons with colorViewTint.
     */
    public static void colorizeToolbar(Context context, Toolbar toolbar) {
        int color = ContextCompat.getColor(context, R.color.colorViewTint);
        toolbar.setTitleTextColor(color);
        Drawable navigation = toolbar.getNavigationIcon();
        // SRC_IN keeps the icon's shape and paints it in the tint; a toolbar without a navigation
        // or overflow icon is skipped.
        if (navigation != null) navigation.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) overflow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void colorizeStatusBar(Context context, Window window) {
        // Window.setStatusBarColor exists from API 21, so older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A mobile number in national form: ten digits starting with 5, e.g. 5321234567.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        // matches must cover the whole string, so "0532 123 45 67" fails for its spaces and for
        // its leading 0.
        return phoneNumber != null && phoneNumber.matches("5\\d{9}");
    }

    /**
     * Keeps only the digits, so "(532) 123 45 67" gives "5321234567" and "01.02.1990" gives
     * "01021990".
     */
    public static String cleanText(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /**
     * yyyyMMddHHmm to dd.MM.yyyy HH:mm; the text itself when it is not in that form.
     */
    public static String getDateFormatted(String dateTime) {
        return reformat(dateTime, "yyyyMMddHHmm", "dd.MM.yyyy HH:mm");
    }

    /**
     * yyyyMMdd to dd.MM.yyyy; the text itself when it is not in that form.
     */
    public static String getOnlyDateFormatted(String date) {
        return reformat(date, "yyyyMMdd", "dd.MM.yyyy");
    }

    private static String reformat(String text, String from, String to) {
        Date date = parse(text, from);
        // Locale.US keeps the digits and separators fixed whatever the device locale; an
        // unparsable input is returned unchanged.
        return date == null ? text : new SimpleDateFormat(to, Locale.US).format(date);
    }

    private static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing refuses out-of-range fields such as month 13 or day 32 instead of rolling
        // them into the next year or month.
        format.setLenient(false);
        try {
            // Requiring the exact pattern length rejects the seven digits "0102199", which the
            // parser would read as year 199. It also rejects trailing characters, which
            // parse(String) would leave unread.
            return text == null || text.length() != pattern.length() ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Whole days from today to a yyyyMMdd date: 0 for today, negative once it has passed.
     */
    public static long dayDiffOneFromToday(String date) {
        Date target = parse(date, "yyyyMMdd");
        if (target == null) return 0;
        Calendar today = Calendar.getInstance();
        // Today is cut back to midnight, the same time of day the parsed target has, so the hour
        // of the call does not move the count.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Rounding rather than truncating absorbs a daylight saving shift: across a 23-hour day
        // the quotient is about 0.96 and rounds to 1.
        return Math.round((target.getTime() - today.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * ddMMyyyy (the digits of dd.MM.yyyy) to the number yyyyMMdd; 0 for no valid date.
     */
    public static long getDateAsLong(String date) {
        Date parsed = parse(date, "ddMMyyyy");
        // The parsed date is printed year first and read as a number, so later dates always
        // compare as larger numbers.
        return parsed == null ? 0 : Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(parsed));
    }

    /**
     * Reads "12,5" and "12.5" alike; throws NumberFormatException for anything else.
     */
    public static double parseDecimal(String text) {
        // Only the comma is swapped, so "1.234,5" becomes "1.234.5" and throws.
        return Double.parseDouble(text.trim().replace(',', '.'));
    }
}
