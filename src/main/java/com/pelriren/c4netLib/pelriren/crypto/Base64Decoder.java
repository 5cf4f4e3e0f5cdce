package com.pelriren.c4netLib.pelriren.crypto;

import android.util.Base64;

/**
 * Standard Base64; flags are those of android.util.Base64 (0 for the default).
 */
public final class Base64Decoder {
	public static byte[] decode(String text, int flags) {
		return Base64.decode(text, flags);
	}
}
