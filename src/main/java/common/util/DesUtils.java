/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding. Both
 * directions pass keys shorter than 24 bytes through padKey, build the key with createKey and
 * finish in one doFinal call. Decryption therefore needs the same key bytes that were used to
 * encrypt.
 */
package common.util;

import android.annotation.SuppressLint;

import java.nio.ByteBuffer;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

@SuppressLint("TrulyRandom")
public class DesUtils {

    // 用于创建密钥
    private static final Key createKey(byte[] keyBytes) throws Exception {
        DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        return keyFactory.generateSecret(keySpec);
    }
    // 用于加密
    public static byte[] encrypt3DES(byte[] data, byte[] keyBytes) throws Exception {
        byte[] temp_key = keyBytes;
        // 在原来的基础上增加8位
        if (keyBytes.length < 24) {
            temp_key = padKey(keyBytes);
        }
        Key key = createKey(temp_key);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Padding grows the output to the next multiple of 8 bytes: 10 bytes give 16, and 16 bytes
        // give 24.
        return cipher.doFinal(data);
    }
    // 用于解密
    public static byte[] decrypt3DES(byte[] data, byte[] keyBytes) throws Exception {
        byte[] temp_key = keyBytes;
        // 在原来的基础上增加8位
        if (keyBytes.length < 24) {
            temp_key = padKey(keyBytes);
        }
        Key key = createKey(temp_key);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * Appends the key's first 8 bytes to the key inside a 24-byte buffer, so a 16-byte key K1K2
     * becomes K1K2K1. Fewer than 8 bytes throw BufferUnderflowException, and more than 16 overflow
     * the buffer.
     */
    public static byte[] padKey(byte[] keyBytes) {
        byte[] temp_key = new byte[8];
        ByteBuffer key_buffer = ByteBuffer.wrap(keyBytes);
        key_buffer.get(temp_key);
        key_buffer.clear();
        ByteBuffer byteBuffer = ByteBuffer.allocate(24);
        byteBuffer.put(keyBytes);
        byteBuffer.put(temp_key);
        byteBuffer.flip();
        byte[] temps = byteBuffer.array();
        byteBuffer.clear();
        return temps;
    }

}
