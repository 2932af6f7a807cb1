/*
 * An immutable holder of the three strings SimpleCrypto reads to build a cipher. Nothing is
 * checked here, so bad values fail only when the cipher is created.
 */
package com.zalvovan.util;

/**
 * Algorithm, key and initial vector of a SimpleCrypto call.
 */
public class CipherOption {
    private final String algorithm;
    private final String secretKey;
    private final String iv;

    public CipherOption(String algorithm, String secretKey, String iv) {
        this.algorithm = algorithm;
        this.secretKey = secretKey;
        this.iv = iv;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getIv() {
        return iv;
    }
}
