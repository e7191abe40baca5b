/*
 * Hashes UTF-8 text with MD5 and returns the digest as 32 lowercase hex digits.
 */
package com.GalneRix;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 32位小写md5
 */
public class MD532 {

    public static String Md5(String plainText) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(plainText.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps a set top bit from making the number negative, and %032x restores the
        // leading zeros that BigInteger drops.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
