package com.ralnomex.netmarble.raven.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the billing server's bodies with the option's cipher, the bytes of its key
 * and of its initial vector; the cipher text travels as Base64 text.
 */
public class SimpleCrypto {
	public static String encrypt(String text, CipherOption option) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, option).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String base64, CipherOption option) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, option).doFinal(Base64.decode(base64, Base64.DEFAULT)), "UTF-8");
	}

	private static Cipher cipher(int mode, CipherOption option) throws Exception {
		Cipher cipher = Cipher.getInstance(option.algorithm);
		cipher.init(mode, new SecretKeySpec(option.key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(option.initialVector.getBytes("UTF-8")));
		return cipher;
	}
}
