/*
 * Encrypts and decrypts byte arrays with AES in CBC mode using a fixed key and IV held in the
 * class. Both directions go through crypt, which zero-pads the input to a 16-byte multiple, builds
 * a fresh Cipher on each call and returns null when a crypto exception is caught.
 */
package com.renlaria.jupiter.mapi.e;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static final String KEY = "AES_KEY_16_BYTES";
    
    private static final String IV = "AES_IV_16_BYTES_";
    
    public static byte[] encrypt(byte[] data) throws IOException {
        return crypt(data, Cipher.ENCRYPT_MODE);
    }

    public static byte[] decrypt(byte[] data) throws IOException {
        return crypt(data, Cipher.DECRYPT_MODE);
    }

    private static byte[] crypt(byte[] inputData, int opmode) throws IOException {
        try {
            // Padding runs in both modes and is never removed: a 20-byte input encrypts to 32
            // bytes, and decrypting those yields the 20 bytes plus 12 zero bytes.
            inputData = padToBlockSize(inputData);
            // NoPadding means doFinal needs whole 16-byte blocks, which the step above guarantees.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // An unsupported charset would throw UnsupportedEncodingException, an IOException,
            // which escapes to the caller rather than being caught below.
            byte[] keyByte = KEY.getBytes("UTF-8");
            byte[] ivByte = IV.getBytes("UTF-8");
            SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivByte);
            cipher.init(opmode, keySpec, ivSpec);
            return cipher.doFinal(inputData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions, so callers must handle a null result.
        return null;
    }

    public static byte[] padToBlockSize(final byte[] data) {
        // Empty input (length 0) passes through unchanged; null input throws NullPointerException.
        if (data.length % 16 != 0) {
            final byte[] newData = new byte[data.length + (16 - (data.length % 16))];
            System.arraycopy(data, 0, newData, 0, data.length);
            return newData;
        }
        return data;
    }
}
