package com.pelriren.c4netLib.pelriren.crypto;

import android.util.Base64;

/**
 * Standard Base64 on one line; a null input gives null.
 */
public final class Base64Encoder {
	public static String encode(byte[] data) {
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
