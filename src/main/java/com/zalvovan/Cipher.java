package com.zalvovan;

import com.zalvovan.util.CipherOption;
import com.zalvovan.util.CryptoUtil;
import com.zalvovan.util.RC4;
import com.zalvovan.util.SimpleCrypto;

/**
 * 16진수 문자열로 변환된 결과값을 다른 문자열로 변환하지 마시기 바랍니다.
 *
 */
public class Cipher {

    /**
     * 초기화 벡터를 사용하는 AES 알고리즘.
     *
     *
     ***/
    private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";

    /**
     * 클라이언트 암호화 타입
     *
     * @see CipherType
     */
    private CipherType cipherType;

    /**
     * 서버와 동기화된 암/복호화 키
     */
    private String secretKey;

    /**
     * AES 초기 벡터
     */
    private String aesInitialVector;

    /**
     * Cipher 생성자
     *
     * @param cipherType
     *          클라이언트 암호화 타입
     * @param secretKey
     *          서버와 동기화된 암/복호화 키
     * @param aesInitialVector
     *          AES 초기 벡터
     */
    public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector;
    }

    /**
     * string 변환
     *
     * @return Cipher를 포함하는 string
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Cipher{");
        // The key and IV are masked so the string can be logged; only whether each is set is
        // shown.
        builder.append("CipherType=").append(cipherType != null ? cipherType.getValue() : "null");
        builder.append(", SecretKey=").append(secretKey != null ? "****" : "null");
        builder.append(", AESInitialVector=").append(aesInitialVector != null ? "****" : "null");
        builder.append("}");

        return builder.toString();
    }

    /**
     * 클라이언트 암호화 타입을 반환
     *
     * @return 클라이언트 암호화 타입
     */
    public CipherType getCipherType()
    {
        return this.cipherType;
    }

    /**
     * 서버와 동기화된 암/복호화 키 반환
     *
     * @return 서버와 동기화된 암/복호화 키
     */
    public String getSecretKey()
    {
        return this.secretKey;
    }

    /**
     * AES 초기 벡터 반환
     *
     * @return AES 초기 벡터
     */
    public String getAESInitialVector()
    {
        return this.aesInitialVector;
    }

    /**
     * 암호화
     * @param src
     *          암호화 하고자 하는 문자열
     * @return 16진수 문자열로 변환된 암호화된 결과값
     */
    public String encrypt(String src)
    {
        // rc4-40 암호화
        if (cipherType == CipherType.RC4_40)
        {
            // A new RC4 object is built on every call, so no object state carries over between
            // calls.
            RC4 rc4 = null;
            try
            {
                rc4 = new RC4(secretKey);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Failures return null instead of throwing, so callers must check for null.
                return null;
            }

            // Uses the platform default charset; decrypt() decodes with the same default, so both
            // sides must share it.
            return CryptoUtil.bytes2Hex(rc4.rc4(src.getBytes()));
        }
        // aes-128 암호화
        else if (cipherType == CipherType.AES_128_CBC)
        {
            // AES settings are rebuilt on every call from the stored key and IV.
            CipherOption cipherOption = new CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
            try {
                return SimpleCrypto.encrypt(src, cipherOption);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // Reached when cipherType is null or is neither RC4_40 nor AES_128_CBC.
        return null;
    }

    /**
     * 복호화
     * @param src
     *          복호화 하고자 하는 문자열
     * @return 복호화된 결과값
     */
    public String decrypt(String src)
    {
        // rc4-40 복호화
        if (cipherType == CipherType.RC4_40)
        {
            RC4 rc4 = null;
            try
            {
                rc4 = new RC4(secretKey);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }

            // The input must be the hex string produced by encrypt().
            byte[] decryptedData = rc4.rc4(CryptoUtil.hex2Bytes(src));
            String result = new String(decryptedData);

            return result;
        }
        // aes-128 복호화
        else if (cipherType == CipherType.AES_128_CBC)
        {
            CipherOption cipherOption = new CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
            try {
                return SimpleCrypto.decrypt(src, cipherOption);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
