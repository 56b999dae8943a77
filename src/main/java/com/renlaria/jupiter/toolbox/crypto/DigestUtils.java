/*
 * Computes MD5 digests of a file's bytes or of a string as 32 lower-case hex digits. The file
 * variant catches every failure and returns an empty string. The string variant lets a missing
 * algorithm escape as a checked exception.
 */
package com.renlaria.jupiter.toolbox.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description: 摘要计算
 */

public class DigestUtils {

    /**
     * 计算单个文件的MD5值
     */
    public static String md5OfFile(File file) {
        // A null or missing file gives "", the same value returned below when reading or hashing
        // fails.
        if (file == null || !file.exists())
            return "";
        String MD5 = "";
        try {
            int lenOfFile;
            byte[] buffer = new byte[1024];
            File digestFile = file;
            try (FileInputStream in = new FileInputStream(digestFile)) {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                // Feeds the digest in chunks of at most 1024 bytes until read returns -1 at end of
                // stream.
                while ((lenOfFile = in.read(buffer, 0, 1024)) != -1) {
                    messageDigest.update(buffer, 0, lenOfFile);
                }
                // Signum 1 reads the digest as unsigned; padded to 32 lower-case hex digits, so a
                // digest that starts with zero bits keeps its leading zeros.
                MD5 = String.format("%032x", new BigInteger(1, messageDigest.digest()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MD5;
    }

    public static String md5OfString(String content) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // Each char is narrowed to its low 8 bits, so 'A' (0x41) hashes as byte 0x41 while char
        // 0x4E2D contributes only 0x2D; a null content throws NullPointerException here.
        char[] chars = content.toCharArray();
        byte[] byteArray = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            byteArray[i] = (byte) chars[i];
        }
        byte[] md5Bytes = digest.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Single-digit values get a leading zero, so byte 0x0A appends "0a" and every byte
            // yields two digits, 32 in all.
            if (Integer.toHexString(val).length() == 1) {
                hexValue.append("0").append(Integer.toHexString(val));
            } else {
                hexValue.append(Integer.toHexString(val));
            }
        }
        return hexValue.toString();
    }
}
