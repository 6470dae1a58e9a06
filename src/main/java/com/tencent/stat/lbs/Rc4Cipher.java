package com.tencent.stat.lbs;

/**
 * This is an implementation of the RC4 algorithm. The algorithm only uses
 * 256 bytes of state.
 */

public class Rc4Cipher {
	// --------------------------------- CONSTANTS ---------------------------------

	static final byte[] DEFAULT_KEY = "REPLACE_WITH_RC4_KEY".getBytes();

	/**
	 * Encrypt a byte string using the default key. This is just a wrapper for
	 * rc4 with some hardcoded keying material.
	 * 
	 * @param data
	 *            the byte string to encrypt
	 * @return the encrypted byte string
	 */
	public static byte[] encrypt(byte[] data) {
		return rc4(data, DEFAULT_KEY);
	}

	/**
	 * Decrypt a byte string. Again, just a wrapper for rc4WithKey.
	 * 
	 * @param data
	 *            the encrypted byte string
	 * @return the decrypted byte string
	 */
	public static byte[] decrypt(byte[] data) {
		return rc4WithKey(data, DEFAULT_KEY);
	}

	/**
	 * Encrypt or decrypt a byte string with a key. Since we're XOR'ing the
	 * byte stream with the keystream, both operations are identical.
	 * 
	 * @param data
	 *            the byte string
	 * @param key
	 *            the key string
	 * @return the encrypted/decrypted byte string
	 */
	static byte[] rc4(byte[] data, byte[] key) {
		int[] s = new int[256], k = new int[256];
		int i = 0, j = 0;

		int key_length = key.length;

		if (key_length < 1 || key_length > 256)
			throw new IllegalArgumentException("key must be between 1 and 256 bytes");

		for (i = 0; i < 256; i++) {
			s[i] = i;
			k[i] = key[i % key_length];
		}

		for (i = j = 0; i < 256; i++) {
			j = (j + s[i] + k[i]) & 0xFF;
			int swap = s[i];
			s[i] = s[j];
			s[j] = swap;
		}

		int a = 0, b = 0;
		byte[] result = new byte[data.length];
		for (i = 0; i < data.length; i++) {
			a = (a + 1) & 0xFF;
			b = (b + s[a]) & 0xFF;
			int swap = s[a];
			s[a] = s[b];
			s[b] = swap;
			int index = (s[a] + s[b]) & 0xFF;
			int key_stream_byte = s[index];
			result[i] = (byte) (data[i] ^ key_stream_byte);
		}
		return result;
	}

	static byte[] rc4WithKey(byte[] data, byte[] key) {
		return rc4(data, key);
	}
}
