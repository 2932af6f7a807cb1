/*
 * Static helpers for byte conversions: raw-deflate decompression to a string, low-byte char
 * conversion, and uppercase hex encoding and decoding.
 */
package com.zalvovan.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

public class CryptoUtil {
    public static String decompress(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // nowrap=true expects raw deflate data with no zlib header or checksum. On an IOException
        // the stack trace is printed and whatever was inflated so far is decoded with the platform
        // charset and returned.
        Inflater decompressor = new Inflater(true);
        InflaterOutputStream inflaterOutputStream = new InflaterOutputStream(out, decompressor );

        try {
            inflaterOutputStream.write(bytes);
            inflaterOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String decompressedData = new String(out.toByteArray());

        return decompressedData;
    }

    public static byte[] ascii2Bytes(String string) {
        char[] chars = string.toCharArray();
        byte[] converted = new byte[chars.length];

        for ( int i = 0; i < converted.length; i++ ) {
            // Keeps only the low 8 bits of each char, so 'A' (0x41) stays 0x41, but chars above
            // 0xFF lose their high bits.
            converted[i] = ( byte ) (chars[i] & 0xFF);
        }

        return converted;
    }

    public static String bytes2Hex(byte[] in) {
        if (in == null) {
            return null;
        }

        final String HEX = "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder(in.length * 2);

        for (int i = 0; i < in.length; i++) {
            // Each byte becomes two uppercase digits, high nibble first, so 0x3C gives "3C" and -1
            // gives "FF"; a null array returns null.
            sb.append(HEX.charAt((in[i] & 0xF0) >> 4))
                    .append(HEX.charAt((in[i] & 0x0F) >> 0));
        }

        return sb.toString();
    }

    public static byte[] hex2Bytes(String in) {
        byte[] buffer = new byte[in.length() / 2];

        for (int i = 0; i < buffer.length; i++) {
            int pos = i * 2;
            // Reads two hex digits per byte, so a trailing odd digit is ignored. For example, "FF"
            // parses to 255 and the cast yields -1.
            buffer[i] = (byte) Integer.parseInt(in.substring(pos, pos + 2), 16);
        }

        return buffer;
    }
}
