/*
 * Builds an RSA public key from Base64 modulus and exponent strings and encrypts bytes with it;
 * C4netClient uses both to encrypt the card number and CVV before Base64-encoding the results.
 */
package com.pelriren.c4netLib.pelriren.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public final class RsaHelper {

	/**
	 * Encrypts the data with RSA/ECB/PKCS1Padding; returns null on any failure.
	 */
	public static byte[] encrypt(byte[] data, PublicKey publicKey) {
		
		byte[] encryptedData = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			encryptedData = cipher.doFinal(data);
		} catch (Exception e) {

		}

		return encryptedData;
	}

	public static PublicKey createPublicKey(String modStr, String expStr) {
		// Signum 1 reads the modulus bytes as an unsigned magnitude, so a leading high bit cannot
		// make it negative; the exponent is read as signed two's-complement bytes.
		BigInteger modulus = new BigInteger(1, Base64Decoder.decode(modStr, 0));
		BigInteger exponent = new BigInteger(Base64Decoder.decode(expStr, 0));

		// Stays null if the key factory rejects the spec.
		PublicKey publicKey = null;
		try {
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return publicKey;
	}

}
