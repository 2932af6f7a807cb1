/*
 * Encrypts and decrypts strings with the session's cipher data for a cipher chosen by number: 0
 * selects RC4_40 and 1 selects AES_128_CBC.
 */
package com.zalvovan.unity;

import com.zalvovan.CipherType;
import com.zalvovan.Log;
import com.zalvovan.Session;

public class NMGCipherUnity {
    private static final String TAG = NMGCipherUnity.class.getSimpleName();
    public static String nmg_cipher_encrypt(String cleartext, int CipherTypeNum) {
        Log.i(TAG, "nmg_cipher_encrypt (cipherTypeNum: " + CipherTypeNum + ")");
        return Session.getInstance().getCipherData(getCipherType(CipherTypeNum)).encrypt(cleartext);
    }

    public static String nmg_cipher_decrypt(String ciphertext, int CipherTypeNum) {
        Log.i(TAG, "nmg_cipher_decrypt");
        return Session.getInstance().getCipherData(getCipherType(CipherTypeNum)).decrypt(ciphertext);
    }

    /**
     * Any number other than 0 or 1, such as 2 or -1, falls back to RC4_40 instead of failing.
     */
    private static CipherType getCipherType(int CipherTypeNum) {
        CipherType cipherType = CipherType.RC4_40;
        if (CipherTypeNum == 0) {
            cipherType =  CipherType.RC4_40;
        } else if (CipherTypeNum == 1) {
            cipherType =  CipherType.AES_128_CBC;
        }
        return cipherType;
    }
}
