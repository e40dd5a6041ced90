/*
 * encrypt and decrypt are inverses under the same text key. The key is hashed to 16 bytes, so any
 * key string gives an AES-128 key, and the cipher bytes travel as unwrapped Base64 text. Neither
 * method throws: any failure comes back as "", so a caller cannot tell a failure from an empty
 * plain text.
 */
package tw.net.drateria.assistant113.action.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from the MD5 of a text key; the cipher text is kept as Base64.
 */
final class CipherHelper {
	static String encrypt(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secret(key));
			// UTF-8 on both sides, so non-ASCII text round-trips.
			return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns "" for empty or unreadable input.
	 */
	static String decrypt(String encrypted, String key) {
		if (TextHelper.isEmpty(encrypted)) return "";
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secret(key));
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static SecretKeySpec secret(String key) throws Exception {
		// MD5 always gives 16 bytes, the length AES-128 needs, whatever the key's length.
		byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}
}
