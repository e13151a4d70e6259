/*
 * Implements the RC4 stream cipher on strings: text becomes bytes in a chosen or default charset,
 * is XORed with a keystream derived from the key, and may be Base64-encoded. Because the XOR is
 * symmetric, rc4Process both encrypts and decrypts, so decryptFromBase64 reverses encryptToBase64
 * given the same key and charset. Every call builds a fresh key state, so calls share no cipher
 * state.
 */
package com.jaltalor.common;

import android.util.Base64;

import com.StringDecoder;

import java.io.UnsupportedEncodingException;

public class Rc4Cipher {

    public static String key = StringDecoder.decode(new byte[]{}, "");

    /// <summary>
    /// 用RC4密钥加密字符串返回加密后的base64编码字符串
    /// </summary>
    /// <param name="val">要加密的字符串</param>
    /// <param name="strKey">加密密钥</param>
    /// <returns>加密后的base64字符串</returns>
    public static String encryptToBase64(String val, String strKey, String charset) throws UnsupportedEncodingException {
        // Null text or key gives null rather than an exception.
        String returnString = null;
        if (val != null && strKey != null) {
            byte[] encryptByte = encryptBytes(val, strKey, charset);
            // Base64.DEFAULT wraps lines and adds a trailing newline, which Base64.decode in
            // decryptFromBase64 accepts.
            returnString = Base64.encodeToString(encryptByte, Base64.DEFAULT);
        }

        return returnString;
    }

    /**
     * 用RC4密钥加密字符串返回加密后的字节数组
     */
    public static byte[] encryptBytes(String val, String strKey, String charset) throws UnsupportedEncodingException {
        byte[] rc4ByteTemp = null;
        if (val != null && strKey != null) {
            byte[] encryptByte;
            // A null or empty charset falls back to the platform default here, whereas
            // decryptFromBase64 hands charset straight to new String and needs a real charset
            // name.
            if (charset != null && !charset.isEmpty())
                encryptByte = val.getBytes(charset);
            else
                encryptByte = val.getBytes();
            rc4ByteTemp = rc4Process(encryptByte, strKey);
        }
        return rc4ByteTemp;
    }

    /**
     * rc4解密(解加密的Base64串)
     * @param val 解密的字符串
     * @param strKey 密钥
     */
    public static String decryptFromBase64(String val, String strKey, String charset) throws UnsupportedEncodingException {
        String decryptString = null;
        if (val != null && strKey != null) {
            byte[] encryptByte = Base64.decode(val, Base64.DEFAULT);
            byte[] decodeByte = rc4Process(encryptByte, strKey);
            decryptString = new String(decodeByte, charset);
        }
        return decryptString;
    }

    private static byte[] createKeyState(String key) {
        // Key bytes always use the platform default charset, whatever charset the caller gave for
        // the text.
        byte[] keyBytes = key.getBytes();
        byte[] keyState = new byte[256];

        int index1 = 0;
        int index2 = 0;

        // Initialize keyState[n] = n
        for (int counter = 0; counter < 256; counter++) {
            keyState[counter] = (byte)counter;
        }

        // A key with no bytes gives null, so callers must pass a non-empty key.
        if (keyBytes.length == 0) {
            return null;
        }

        for (int counter = 0; counter < 256; counter++) {
            // Key scheduling: j = (j + S[i] + key[i mod keylen]) mod 256, where & 0xff turns
            // signed bytes into 0..255 and performs the mod; index1 cycles through the key, so a
            // 3-byte key is used as bytes 0,1,2,0,1,2 and so on.
            index2 = (((keyBytes[index1] & 0xff) + (keyState[counter] & 0xff)) + index2) & 0xff;

            //Swap keyState[n] and keyState[index2]
            byte temp = keyState[counter];
            keyState[counter] = keyState[index2];
            keyState[index2] = temp;

            if (++index1 >= keyBytes.length)
                index1 = 0;
        }

        return keyState;
    }

    private static byte[] rc4Process(byte[] bPipe, String key) {
        byte[] result = new byte[bPipe.length];
        byte[] keyState = createKeyState(key);
        int rc4Index=0;
        int rc4Index2=0;
        int keyLocation;

        // Each step advances i (the first step uses i = 1), adds S[i] into j, swaps the two
        // entries, and XORs one keystream byte into the input, so the output is exactly as long as
        // the input.
        for (int counter = 0; counter < bPipe.length; counter++) {
            rc4Index = ((rc4Index + 1) & 0xff);
            rc4Index2 = (((rc4Index2 + (keyState[rc4Index] & 0xff)) & 0xff));

            //Swap keyState[rc4Index] and keyState[rc4Index2]
            byte temp = keyState[rc4Index];
            keyState[rc4Index] = keyState[rc4Index2];
            keyState[rc4Index2] = temp;

            // The sum wraps at 256: S[i] = 200 and S[j] = 100 give 300 & 0xff = 44.
            keyLocation = ((keyState[rc4Index] & 0xff) + (keyState[rc4Index2] & 0xff)) & 0xff;
            result[counter] = (byte) (keyState[keyLocation] ^ bPipe[counter]);
        }

        return result;
    }
}
