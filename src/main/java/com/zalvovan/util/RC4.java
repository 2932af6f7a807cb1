/*
 * Implements the RC4 stream cipher. The constructor runs the key schedule over a 256-byte
 * permutation, and each rc4 call XORs its input with keystream while advancing x, y and the
 * permutation.
 */
package com.zalvovan.util;

public class RC4 {
    private byte[] state = new byte[256];
    private int x, y = 0;

    public RC4(String key) throws NullPointerException {
        this(key.getBytes());
    }

    public RC4(byte[] key) throws NullPointerException {
        int i, j = 0, t = 0;

        for (i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }

        x = 0;
        y = 0;

        // A null or empty key throws NullPointerException after the identity permutation has
        // already been filled.
        if (key == null || key.length == 0) {
            throw new NullPointerException();
        }

        for (i = 0; i < 256; i++) {
            j = (((int) key[t] & 0xFF) + ((int) state[i] & 0xFF) + j) & 0xFF;
            byte swap = state[i];
            state[i] = state[j];
            state[j] = swap;
            t++;
            t %= key.length;
        }
    }

    public byte[] rc4(String input) {
        if (input == null) {
            return null;
        }

        // The string is encoded with the platform default charset before encryption.
        byte[] bytes = input.getBytes();
        bytes = rc4(bytes);

        return bytes;
    }

    public byte[] rc4(byte[] input) {
        if (input == null) {
            return null;
        }

        byte[] output = new byte[input.length];

        int tmpX, idx;

        // State persists between calls, so data split across calls gives the same output as one
        // call on all of it. Decrypting needs a fresh instance with the same key.
        for (int i = 0; i < input.length; i++) {

            x++;
            x &= 0xFF;

            tmpX = ((int)state[x] & 0xFF);
            y += ((int)tmpX);
            y &= 0xFF;

            byte swap = state[x];
            state[x] = state[y];
            state[y] = swap;
            idx = (((int)state[x] & 0xFF) + ((int)state[y] & 0xFF)) & 0xFF;

            output[i] = (byte)((((int)state[idx] ^ input[i])) & 0xFF);
        }

        return output;
    }
}
