package jp.co.obraria.android.ls.round.id;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts identifiers with a pass key of any length. The AES key is the SHA-256 of the pass key
 * and the IV is taken from it too, so the same text and key always give the same Base64 text.
 */
public class Encoder {

    private final SecretKeySpec mKey;
    private final IvParameterSpec mIv;

    public Encoder(String key) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        mKey = new SecretKeySpec(digest, "AES");
        mIv = new IvParameterSpec(Arrays.copyOf(digest, 16));
    }

    public String encode(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
