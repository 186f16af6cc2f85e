/*
 * Derives one AES-128 key and IV from a SHA-1 digest of the device UUID joined with fixed strings,
 * then encrypts and decrypts strings with them. Encrypt turns text into Base64 ciphertext and
 * Decrypt reverses it. Both need the same key and IV, which come only from the constructor. Any
 * failure prints its stack trace and returns null rather than throwing.
 */
package com.ralnomex.chachacha;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class Aes {
	/**
	 * PKCS7 padding makes every ciphertext a multiple of the 16-byte AES block, and CBC needs the
	 * IV given at init.
	 */
	private static final String cipherAlgorithm = "AES/CBC/PKCS7Padding";
	private final SecretKeySpec cryptoKey;
	private final IvParameterSpec initialVector;
	private final byte[] secretKey;

	/**
	 * uuid + myKeyword() + 19790524 를 합쳐서 SHA-1 로 hashing 한 값을 암호화 키로 사용.
	 */
	public Aes() {

		// The key depends on the device UUID from the OS plugin, so text only decrypts with an
		// instance built from the same UUID. osPlatform must already be set by the activity's
		// onCreate before this constructor runs.
		String key = CustomUnityPlayerActivity.osPlatform.getUUID() + myKeyword() + "19790524";
		byte[] tempSecretKey = null;

		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(key.getBytes());
			// SHA-1 always yields 20 bytes, whatever the length of the input string.
			tempSecretKey = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Key and IV are both bytes 0 to 15 of this 20-byte digest, so the IV equals the key and
		// bytes 16 to 19 go unused.
		secretKey = tempSecretKey;

		//Key 와 IV 를 얻어오는 부분.
		cryptoKey = new SecretKeySpec(secretKey, 0, 16, "AES");
		initialVector = new IvParameterSpec(secretKey, 0, 16);
	}

	private String myKeyword() {
		// 암호화 키에 덧붙이는 키워드
        return "bkMake";
    }

	/**
	 * 문자열을 입력받아 생성자에서 생성된 키로 암호화.
	 */
	public String Encrypt(String str) {
		String encVal = null;
		Cipher cipher = null;
		// Null or empty input returns null, not an encrypted empty string.
		if (!TextUtils.isEmpty(str)) {
			try {
				cipher = Cipher.getInstance(cipherAlgorithm);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				return encVal;
			} catch (NoSuchPaddingException e1) {
				e1.printStackTrace();
				return encVal;
			}

			try {
				cipher.init(Cipher.ENCRYPT_MODE, cryptoKey, initialVector);
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
				return encVal;
			} catch (InvalidAlgorithmParameterException e1) {
				e1.printStackTrace();
				return encVal;
			}

			try {
				// str.getBytes() uses the platform default charset, UTF-8 on Android, which
				// matches Decrypt. For example, 5 bytes of text pad to one 16-byte block, which
				// Base64.DEFAULT turns into 24 characters plus a trailing newline.
				encVal = Base64.encodeToString(cipher.doFinal(str.getBytes()), Base64.DEFAULT);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}

		return encVal;
	}

	/**
	 * 문자열을 입력받아 생성자에서 생성된 키로 복호화.
	 */
	public String Decrypt(String str) {
		String decVal = null;
		Cipher cipher = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				cipher = Cipher.getInstance(cipherAlgorithm);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				return decVal;
			} catch (NoSuchPaddingException e1) {
				e1.printStackTrace();
				return decVal;
			}

			try {
				cipher.init(Cipher.DECRYPT_MODE, cryptoKey, initialVector);
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
				return decVal;
			} catch (InvalidAlgorithmParameterException e1) {
				e1.printStackTrace();
				return decVal;
			}

			try {
				// A wrong key or corrupted data usually ends in BadPaddingException and a null
				// result.
				decVal = new String(cipher.doFinal(Base64.decode(str, Base64.DEFAULT)), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}

		return decVal;
	}

	/**
	 * SHA-1 로 hashing 한 값을 리턴함
	 */
	public byte[] getSecretKey() {
		// Returns the field's own 20-byte digest array, not a copy.
		return secretKey;
	}
}
