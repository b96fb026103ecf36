package com.solteno.model;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts credentials for the server when enable_rijndael_encryption is on: Rijndael with a
 * 128-bit block (AES), CBC, PKCS7 padding, UTF-8 text in and Base64 out. The key and IV are
 * shared with the server.
 */
public class RijndaelHelper {

	private static final byte[] KEY = "NetCabAppKey2018".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "NetCabAppIv20180".getBytes(StandardCharsets.UTF_8);

	public static String Encrypt(String plainText) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// AES/CBC is present on every Android device, so this only fails on a broken platform.
			throw new IllegalStateException(e);
		}
	}
}
