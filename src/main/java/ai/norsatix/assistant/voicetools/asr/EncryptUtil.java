/*
 * Supplies the two digests of the real-time ASR handshake. MD5 builds the hex input that
 * HmacSHA1Encrypt then signs with the key.
 */
package ai.norsatix.assistant.voicetools.asr;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests for the iFlytek real-time ASR handshake: signa = Base64(HmacSHA1(MD5(appid + ts), key)).
 */
public final class EncryptUtil {

    private EncryptUtil() {
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String MD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // The mask drops sign extension. For byte 0xA3, which is -93, (b >> 4) & 0xF is 0xA,
            // giving "a3". The result is always 32 lower-case characters.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /** Base64 of the HmacSHA1 of data under key (both UTF-8). */
    public static String HmacSHA1Encrypt(String data, String key) throws SignatureException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Every failure is reported as a SignatureException that carries the original cause.
            throw new SignatureException("HmacSHA1 failed", e);
        }
    }
}
