/*
 * Gathers OS, build, hardware, NFC, Wi-Fi and screen details from Android system services and
 * Build constants in the constructor, then hashes a subset of them into a SHA-256 device
 * fingerprint. The constructor must complete before calculateDeviceFingerPrint is called, since
 * that method reads the String fields the constructor fills.
 */
package com.dorvarel.turkpetrol.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * <p>AndroidMobileDeviceInfo class.</p>
 */
public class AndroidMobileDeviceInfo {

    String osName;
    String osVersion;
    String osFirmwareBuild;
    String manufacturer;
    String model;
    String product;
    String nfcSupport;
    String macAddress;
    String screenSize;
    String osUniqueId;
    String imei;
    public static final String DEVICE_TYPE = "ANDROID";

    public AndroidMobileDeviceInfo(Context context){

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wInfo = wifiManager.getConnectionInfo();

        // Stays null if the NFC service lookup or getDefaultAdapter throws, which nfcSupport later
        // reports as "0".
        NfcAdapter nfcAdapter = null;
        try {
            NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
            nfcAdapter = manager.getDefaultAdapter();
        } catch (SecurityException e) {
            // do nothing
        } catch (Exception e) {
            // do nothing
        }

        // default size used when the real display size is unavailable
        Point size = new Point(600, 800);
        // getRealSize throws NoSuchMethodError where it is unavailable; size then keeps its
        // 600x800 default.
        try {
            WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            winManager.getDefaultDisplay().getRealSize(size);
        } catch (NoSuchMethodError t) {
            // do nothing
        }

        osName = DEVICE_TYPE;
        osVersion = Build.VERSION.RELEASE;
        osFirmwareBuild = Build.VERSION.INCREMENTAL;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        product = Build.PRODUCT;
        // "1" when an adapter was obtained, "0" otherwise.
        nfcSupport = nfcAdapter == null ? "0" : "1";
        macAddress = wInfo.getMacAddress();
        // For example, a 1080 by 1920 display gives "1080X1920".
        screenSize = String.valueOf(size.x) + "X" + String.valueOf(size.y);
        osUniqueId = Build.FINGERPRINT;

    }
    public byte[] calculateDeviceFingerPrint() 	throws Exception {
        // Sums each field's byte length in the platform default charset so the buffer is filled
        // exactly; the puts below use the same getBytes call, and a longer encoding there would
        // overflow the buffer.
        int totalLen = osName.getBytes().length + osVersion.getBytes().length + osFirmwareBuild.getBytes().length + manufacturer.getBytes().length + model.getBytes().length + product.getBytes().length + osUniqueId.getBytes().length +  nfcSupport.getBytes().length ;

        ByteBuffer buffer = ByteBuffer.wrap(new byte[totalLen]);
        // The fields are joined with no separators, and this order fixes the hash input, so
        // reordering changes the fingerprint; macAddress and screenSize are not part of it.
        buffer.put(osName.getBytes());
        buffer.put(osVersion.getBytes());
        buffer.put(osFirmwareBuild.getBytes());
        buffer.put(manufacturer.getBytes());
        buffer.put(model.getBytes());
        buffer.put(product.getBytes());
        buffer.put(osUniqueId.getBytes());
        buffer.put(nfcSupport.getBytes());

        byte[] fingerprintInput = buffer.array();

        // SHA-256 always returns 32 bytes, whatever the input length.
        MessageDigest md = MessageDigest.getInstance("SHA-256");

        byte[] result = md.digest(fingerprintInput);

        return result;
    }
}
