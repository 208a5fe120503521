/*
 * Static helpers that run a one-shot javax.crypto Cipher over a whole byte array, encrypting or
 * decrypting with the given key and transformation string, optionally through a specific provider.
 * Subclasses build their string, Base64 and key-loading helpers on top of these four methods.
 */
package com.ai.ipu.basic.cipher;

import java.security.Key;
import java.security.Provider;

import javax.crypto.Cipher;

public abstract class BasicCipher {
    /**
     * Charset name subclasses use to turn text into bytes before encryption and back into text
     * after decryption.
     */
    protected final static String encode = "UTF-8";

    /**
     * A new Cipher is created on every call, so the helpers share no state; init followed by
     * doFinal processes all input and applies padding in one step.
     */
    public static byte[] doFinalEncrypt(Key key, byte[] plainBytes, String mode) throws Exception {
        Cipher cp = Cipher.getInstance(mode);
        cp.init(Cipher.ENCRYPT_MODE, key);
        byte[] cipherBytes = cp.doFinal(plainBytes);
        return cipherBytes;
    }

    public static byte[] doFinalEncrypt(Key key, byte[] plainBytes, String mode, Provider provider) throws Exception {
        Cipher cp = Cipher.getInstance(mode, provider);
        cp.init(Cipher.ENCRYPT_MODE, key);
        byte[] cipherBytes = cp.doFinal(plainBytes);
        return cipherBytes;
    }

    public static byte[] doFinalDecrypt(Key key, byte[] cipherBytes, String mode) throws Exception {
        Cipher cp = Cipher.getInstance(mode);
        cp.init(Cipher.DECRYPT_MODE, key);
        byte[] plainBytes = cp.doFinal(cipherBytes);
        return plainBytes;
    }

    public static byte[] doFinalDecrypt(Key key, byte[] cipherBytes, String mode, Provider provider) throws Exception {
        Cipher cp = Cipher.getInstance(mode, provider);
        cp.init(Cipher.DECRYPT_MODE, key);
        byte[] plainBytes = cp.doFinal(cipherBytes);
        return plainBytes;
    }
}
