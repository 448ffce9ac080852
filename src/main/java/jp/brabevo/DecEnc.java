/*
 * Static helpers encrypt and decrypt strings with AES/ECB/PKCS5Padding under the shared key field.
 * encString encrypts and returns single-line Base64, and decString reverses this.
 */
package jp.brabevo;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DecEnc {

	/**
	 * Both methods read this field; its bytes in the platform charset become the AES key, so text
	 * encrypted here only decrypts with the same string.
	 */
	static String key = "YOUR_AES_KEY_16B";

	// 復号
	public static String decString(String dec){
		String str = "";
		// byteへ変換
		byte[] b;
		// This decode is outside the try, so malformed Base64 throws to the caller instead of
		// returning "".
		b = Base64.decode(dec, Base64.DEFAULT);

		try {
			// enc key設定
			SecretKeySpec sksSpec = new SecretKeySpec(key.getBytes(), "AES");

			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, sksSpec);

			// decする
			byte[] decrypt = cipher.doFinal(b);

			// If decryption fails (wrong key or bad padding), the catch leaves str empty, so the
			// method returns "".
			str = new String(decrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;

	}

	// 暗号化
	public static String encString(String enc) {
		String str = "";
		try {
			// enc key設定
			SecretKeySpec sksSpec;
			sksSpec = new SecretKeySpec(key.getBytes(), "AES");

			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, sksSpec);

			// encする
			byte[] encrypt = cipher.doFinal(enc.getBytes());

			str = new String(Base64.encode(encrypt, Base64.DEFAULT));
			// Base64.DEFAULT inserts line breaks into long output, and this removes them so the
			// result fits on one line.
			str = str.replace("\n", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}
}
