/*
 * Decrypts a Base64-encoded 3DES payload using the UTF-8 bytes of M_LoginActivity.combinedKey, and
 * returns the plaintext as UTF-8.
 */
package common.util;

import com.evritro.view.M_LoginActivity;

import java.io.UnsupportedEncodingException;

/**
 * 秘钥解密相关类
 */
public class SecretKeyDecryptor {
    public static String decrypt(String encrypted) throws UnsupportedEncodingException, Exception {
        CommonUtils.logDebug("秘钥 A_CombineKey.KEY");
        // If combinedKey is still null, getBytes throws NullPointerException.
        byte[] keyBytes = M_LoginActivity.combinedKey.getBytes("UTF-8");
        byte[] decrypted = DesUtils.decrypt3DES(Base64Util.decode(encrypted), keyBytes);
        return new String(decrypted, "UTF-8");
    }
}
