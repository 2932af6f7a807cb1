/*
 * Encrypts and decrypts UTF-8 text with the settings of a CipherOption, converting through hex
 * with CryptoUtil. Every call builds a new Cipher.
 */
package com.zalvovan.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with a CipherOption; cipher text is written as hex, like the RC4 branch of Cipher.
 */
public class SimpleCrypto {
    public static String encrypt(String src, CipherOption option) throws Exception {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, option);
        return CryptoUtil.bytes2Hex(cipher.doFinal(src.getBytes("UTF-8")));
    }

    public static String decrypt(String src, CipherOption option) throws Exception {
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, option);
        return new String(cipher.doFinal(CryptoUtil.hex2Bytes(src)), "UTF-8");
    }

    private static Cipher getCipher(int mode, CipherOption option) throws Exception {
        String algorithm = option.getAlgorithm();
        // The key algorithm is the first part of the transformation, so "AES/CBC/PKCS5Padding"
        // gives "AES". The key and IV are the UTF-8 bytes of their strings, so their lengths must
        // suit the algorithm, for example 16 IV bytes for AES-CBC, or init throws.
        String keyAlgorithm = algorithm.split("/")[0];
        SecretKeySpec key = new SecretKeySpec(option.getSecretKey().getBytes("UTF-8"), keyAlgorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, key, new IvParameterSpec(option.getIv().getBytes("UTF-8")));
        return cipher;
    }
}
