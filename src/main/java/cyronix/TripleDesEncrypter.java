/*
 * Encrypts and decrypts strings with Triple DES in ECB mode with PKCS5 padding, carrying
 * ciphertext as Base64Util text. decrypt reverses encrypt when given the same key.
 */
package cyronix;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDesEncrypter {
    public static String encrypt(String key, String data) throws Exception {
        // The key's UTF-8 bytes must number at least 24, or DESedeKeySpec throws, and only the
        // first 24 are used.
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey desKey = keyFactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, desKey);
        byte[] encryptData = cipher.doFinal(data.getBytes());
        String encryptResult = Base64Util.encode(encryptData);
        // Line breaks are stripped so the result is a single line.
        String result = encryptResult.replaceAll("\r", "");
        result = result.replaceAll("\n", "");
        return result;
    }

    public static String decrypt(String key, String data) throws Exception {
        byte[] rawKeyData = Base64Util.decode(data);
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey desKey = keyFactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, desKey);
        byte[] encryptData = cipher.doFinal(rawKeyData);
        // Plaintext bytes here and in encrypt use the platform default charset, so both ends need
        // the same one.
        String result = new String(encryptData);
        return result;
    }
}
