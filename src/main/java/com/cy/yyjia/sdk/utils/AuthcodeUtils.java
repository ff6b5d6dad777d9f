/*
 * Encrypts text under a key and returns keyc followed by Base64 ciphertext. Three MD5-derived
 * values are used: keya seeds the RC4 key, keyb feeds a 16-hex check value over the text, and a
 * random four-character keyc salts each call, so equal inputs give different outputs.
 */
package com.cy.yyjia.sdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * authcode 加密 (ENCODE): 随机 4 位 keyc, 有效期 0
 */
public class AuthcodeUtils {

    private static final int CKEY_LENGTH = 4;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecureRandom sRandom = new SecureRandom();

    public static String authcodeEncode(String text, String key) {
        String md5Key = MD5Util.toMD5(key);
        String keya = MD5Util.toMD5(md5Key.substring(0, 16));
        String keyb = MD5Util.toMD5(md5Key.substring(16, 32));
        // The last 4 of 32 hex characters; kept unencrypted as the first four characters of the
        // output.
        String keyc = MD5Util.toMD5(System.nanoTime() + "" + sRandom.nextLong()).substring(32 - CKEY_LENGTH);
        // 64 hex characters: keya followed by MD5(keya + keyc).
        String cryptkey = keya + MD5Util.toMD5(keya + keyc);

        // Ten '0' characters followed by 16 hex of MD5(text + keyb) make a 26-byte head, so the
        // ciphertext is always 26 bytes longer than the UTF-8 text.
        byte[] head = ("0000000000" + MD5Util.toMD5(text + keyb).substring(0, 16)).getBytes(UTF_8);
        byte[] body = text.getBytes(UTF_8);
        byte[] data = new byte[head.length + body.length];
        System.arraycopy(head, 0, data, 0, head.length);
        System.arraycopy(body, 0, data, head.length, body.length);

        byte[] result = crypt(data, cryptkey.getBytes(UTF_8));
        // NO_PADDING drops the trailing '=' characters and NO_WRAP keeps the output on one line.
        return keyc + Base64.encodeToString(result, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Standard RC4: a key schedule over 256 entries, then one keystream byte XORed into each data
     * byte. Because XOR undoes itself, the same call with the same key also decrypts.
     */
    private static byte[] crypt(byte[] data, byte[] cryptkey) {
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + box[i] + (cryptkey[i % cryptkey.length] & 0xff)) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        byte[] result = new byte[data.length];
        for (int a = 0, j = 0, i = 0; i < data.length; i++) {
            a = (a + 1) % 256;
            j = (j + box[a]) % 256;
            int tmp = box[a];
            box[a] = box[j];
            box[j] = tmp;
            result[i] = (byte) (data[i] ^ box[(box[a] + box[j]) % 256]);
        }
        return result;
    }
}
