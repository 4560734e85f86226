/*
 * Encrypts byte arrays with the XXTEA block algorithm, as the existing comment names it. encrypt
 * packs the data into little-endian 32-bit words and adds one more word holding the original byte
 * length. It packs the key without that word, encrypts the words in place and unpacks every word
 * back to bytes. Five bytes of data become 2+1 words, or 12 output bytes.
 */
package com.alnedex.datasdk.network;

public final class InvxxTea {

	@SuppressWarnings("unused")
	private InvxxTea() {
	}

	/**
	 * The index (p & 3) ^ e reads one of four key words, so k needs at least four entries;
	 * encryptWords pads shorter keys.
	 */
	private static final int mix(int sum, int y, int z, int p, int e, int[] k) {
		return ((sum ^ y) + (k[(p & 3) ^ e] ^ z)) ^ ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4));
	}

	public static final byte[] encrypt(byte[] data, byte[] key) {
		if (data.length == 0)
			return data;
		return toByteArray(encryptWords(toIntArray(data, true), toIntArray(key, false)), false);
	}

	// XXTEA 加密，密钥不足 4 个字时补零
	private static final int[] encryptWords(int[] v, int[] k) {

		int v0, v1, p;
		int n = v.length - 1;

		if (n < 1) {
			return v;
		}
		if (k.length < 4) {
			int[] mkey = new int[4];
			System.arraycopy(k, 0, mkey, 0, k.length);
			k = mkey;
		}

		v0 = v[n];
		v1 = v[0];
		int sum = 0;
		// Rounds = 6 + 52/(n+1): two words (n=1) give 32 rounds, fourteen words (n=13) give 9.
		for (int q = 6 + 52 / (n + 1); q-- > 0;) {
			sum += 0x9E3779B9;
			int e = sum >>> 2 & 3;
			for (p = 0; p < n; p++) {
				v1 = v[p + 1];
				// Each word is updated in place and the new value feeds the next mix as z.
				v0 = v[p] += mix(sum, v1, v0, p, e, k);
			}
			v1 = v[0];
			// After the inner loop p equals n, so the last word is mixed with the first word as
			// its neighbour.
			v0 = v[n] += mix(sum, v1, v0, p, e, k);
		}
		return v;
	}

	private static final int[] toIntArray(byte[] b, boolean pad) {
		int i;
		int words = (b.length & 3) == 0 ? b.length >>> 2 : (b.length >>> 2) + 1;
		int[] res = pad ? new int[words + 1] : new int[words];

		if (pad)
			res[words] = b.length;

		for (i = 0; i < b.length; i++) {
			// Byte i fills bits (i%4)*8 and up of word i/4, in little-endian order.
			res[i >>> 2] |= (b[i] & 0xff) << ((i & 3) << 3);
		}
		return res;
	}

	private static final byte[] toByteArray(int[] v, boolean pad) {
		int i;
		int m = v.length << 2;
		if (pad) {
			// In padded mode the last word is read as the byte length, and the method returns null
			// if it exceeds the bytes available.
			int mn = v[v.length - 1];
			if (mn > m)
				return null;
			else
				m = mn;
		}
		byte[] res = new byte[m];

		for (i = 0; i < m; i++) {
			res[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3) & 0xff);
		}
		return res;
	}
}
