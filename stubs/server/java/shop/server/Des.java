// Stands in for the shop server's cipher: 3DES (DESede/ECB/PKCS5Padding) with the session's key, as the app's DesUtils uses it.
package shop.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

final class Des {

	/** Base64 of the 3DES of the UTF-8 text. */
	static String seal(String key, String text) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** The UTF-8 text inside Base64 (line breaks allowed) of 3DES. */
	static String open(String key, String data) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
	}

	/** Key bytes: the first 24 of the UTF-8 key; a shorter key is followed by its first 8 bytes and zeros. */
	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		byte[] k24 = Arrays.copyOf(k, 24);
		if (k.length < 24) {
			System.arraycopy(k, 0, k24, k.length, Math.min(Math.min(8, k.length), 24 - k.length));
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(k24)));
		return cipher;
	}
}
