/*
 * Keeps process-wide static settings (client id, language, country code) that any setter changes
 * for all later readers, plus helpers for UTC timestamps and amount strings.
 */
package com.pelriren.c4netLib.pelriren.db;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class Utils {



    private static String clientID = "YOUR_CLIENT_ID";
    private static String language="eng";


    public static final String pubEx = "AQAB";
    public static final String pubMod = "zgKDwkYjDkR0OUQ5gOMkNno6V0eUvxdO0qPit6Lop5fTDjjGyit+nlmDsqomIXsJbop1X905bbEgfiGAAFdbtQ==";
    static String countryCode = "90";


    public static String getCurrentDateTimeAsUtc() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // output has no milliseconds or zone suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(Calendar.getInstance().getTime());
    }


    public static String getClientID() {
        return clientID;
    }

    public static void setClientID(String clientID) {
        Utils.clientID = clientID;
    }


    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        Utils.language = language;
    }


    /**
     * For example, "5" and "05" both become "5.00", while "5.5" is returned unchanged. A value
     * with no dot that is not an integer throws NumberFormatException.
     */
    public static String formatAmount(String amount) {
        return !amount.contains(".") ?
                Integer.valueOf(amount) + ".00" :
                amount;
    }

    public static boolean isWrongFormat(String amount) {
        // "1.234" gives true and "1.23" gives false. An amount without a dot yields a single
        // element, so indexing [1] throws.
        return amount.split("\\.")[1].length() > 2;
    }


    public static void setCountryCode(String code) {
        countryCode = code;
    }


    public static String getCountryCode() {
        return countryCode;
    }
}
