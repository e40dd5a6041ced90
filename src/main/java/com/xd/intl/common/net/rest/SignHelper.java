/*
 * Builds MAC Authorization values. createToken joins the time in seconds, a random nonce, the
 * method, path, host and port into newline-separated text, signs it with HMAC-SHA1 under macKey
 * and returns the header string. md5 hashes text to lower-case hex.
 */
package com.xd.intl.common.net.rest;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request with the user's MAC token: the key id, the time, a nonce and an HMAC-SHA1 over
 * them and the request line.
 */
public final class SignHelper {
    private SignHelper() {
    }

    public static String createToken(String method, String path, String host, int port,
                                     String kid, String macKey, long timestamp) {
        // Milliseconds become whole seconds, e.g. 12,999 gives "12".
        String ts = String.valueOf(timestamp / 1000);
        // A random UUID has 32 hex digits without dashes; the first 12 are the nonce.
        String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        // Upper-casing the method and lower-casing the host keep the signature the same whatever
        // case the caller passes; the text ends with an empty line.
        String normalized = ts + "\n" + nonce + "\n" + method.toUpperCase() + "\n" + path + "\n"
                + host.toLowerCase() + "\n" + port + "\n\n";
        return "MAC id=\"" + kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\""
                + hmacSha1(normalized, macKey) + "\"";
    }

    private static String hmacSha1(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as an unusable key, becomes an IllegalArgumentException with the
            // cause kept.
            throw new IllegalArgumentException("sign failed: " + e.getMessage(), e);
        }
    }

    /** The lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a negative byte into 0..255 so each byte gives two digits, e.g. -1
                // gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
