package air.cn.daydaycook.mobile;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as the server stores passwords: 32 lowercase hex digits.
 */
public class MD5_generator {

    /**
     * Formatting the digest as an unsigned number padded to 32 digits keeps leading zero bytes
     * that BigInteger would drop.
     */
    public static String getMD5(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this path is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
