package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The project's own scheme for Bolt bodies and the npparams header: AES-128/CBC/PKCS5 with a
 * random IV in front of the cipher text. COMMON uses a key this class holds, NPSN a key derived
 * from that key and the npsn, NONE passes the bytes through. The stand-in server uses it too.
 */
public class NXCrypto {

    private static final String COMMON_KEY_MATERIAL = "callalin-toy-common-key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static final SecureRandom random = new SecureRandom();

    public NXCrypto() {
    }

    /** Never throws a checked exception; a missing JCE algorithm is an IllegalStateException. */
    public byte[] encrypt(byte[] plain, NXToyCryptoType type, long npsn) {
        // A null type is treated like NONE, and the same array is returned, not a copy.
        if (type == null || type == NXToyCryptoType.NONE) {
            return plain;
        }
        try {
            // A fresh random IV on each call means equal plain text encrypts differently. decrypt
            // reads the IV back from the first 16 bytes.
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(type, npsn), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            // The layout is the IV (16 bytes) followed by the cipher text. For example, 20 plain
            // bytes pad to 32, so 48 bytes come out.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encrypt fail : " + e.getMessage(), e);
        }
    }

    /** Throws when the bytes were not made by encrypt with the same type and npsn. */
    public byte[] decrypt(byte[] encrypted, NXToyCryptoType type, long npsn) throws Exception {
        if (type == null || type == NXToyCryptoType.NONE) {
            return encrypted;
        }
        // The shortest valid input is the IV plus one padded block, 32 bytes. Shorter input fails
        // here.
        if (encrypted == null || encrypted.length < IV_LENGTH * 2) {
            throw new GeneralSecurityException("Encrypted data too short.");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(type, npsn), new IvParameterSpec(encrypted, 0, IV_LENGTH));
        // A wrong type or npsn usually ends in a BadPaddingException here.
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }

    /** Standard HMAC-SHA256 of data (UTF-8) under key (UTF-8), in lower-case hex. */
    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // An empty key makes SecretKeySpec throw IllegalArgumentException.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps leading zeros, so the result is always 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static SecretKeySpec key(NXToyCryptoType type, long npsn) throws GeneralSecurityException {
        // NPSN appends ':' and the npsn in decimal, so every npsn gets its own key. COMMON ignores
        // npsn.
        String material = (type == NXToyCryptoType.NPSN) ? COMMON_KEY_MATERIAL + ":" + npsn : COMMON_KEY_MATERIAL;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(material.getBytes(StandardCharsets.UTF_8));
        // The first 16 of the 32 digest bytes make an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
