package com.garsalor.tc.vbeta;

import java.security.MessageDigest;

/**
 * Hex digest of a text, e.g. getHash(path, "MD5") names a media's thumbnail file.
 */
public class Hash {
    public static String getHash(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
