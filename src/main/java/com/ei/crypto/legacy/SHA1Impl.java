package com.ei.crypto.legacy;

/**
 * Works on one int array: words 0 to 79 hold the message schedule, 81 the buffered byte count, and
 * 82 to 86 the chaining state.
 */
public class SHA1Impl {
	/*
	 * Initialize MDBuf with 87 32-bit integers, with the following values: * +
	 * MDBuf[82] = 0x67452301; MDbuf[83] = 0xefcdab89; MDbuf[84] = 0x98badcfe;
	 * MDbuf[85] = 0x10325476; MDbuf[86] = 0xc3d2e1f0;
	 */
	/**
	 * This routine performs the 80 rounds of SHA-1 to compute a one-way hash
	 * using the 512 bits in PData[0:15], as the next 16+1 words of input.
	 */
	static void computeHash(int PData[]) {
		int a, b, c, d, e, t, temp;

		a = PData[82];
		b = PData[83];
		c = PData[84];
		d = PData[85];
		e = PData[86];

		// Expands the 16 input words to 80, each rotated left by one bit.
		for (t = 16; t < 80; ++t) {
			temp = PData[t - 3] ^ PData[t - 8] ^ PData[t - 14] ^ PData[t - 16];
			PData[t] = (temp << 1) | (temp >>> 31);
		}

		for(t = 0; t < 20; ++ t) {
			temp = ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)) + (PData[t] + e + 0x5a827999);
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = temp;
		}

		for(t = 20; t < 40; ++ t) {
			temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + (PData[t] + e + 0x6ed9eba1);
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = temp;
		}

		for(t = 40; t < 60; ++ t) {
			temp = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d))
					+ (PData[t] + e - 0x70e44324);
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = temp;
		}

		for(t = 60; t < 80; ++ t) {
			// Subtracting 0x359d3e2a equals adding 0xca62c1d6 modulo 2^32.
			temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + (PData[t] + e - 0x359d3e2a);
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = temp;
		}

		// The state is added, not replaced, so hashing chains across blocks.
		PData[82] += a;
		PData[83] += b;
		PData[84] += c;
		PData[85] += d;
		PData[86] += e;
	}

	/**
	 * Update the digest using the bytes bData[offset..length] (both inclusive).
	 * MDbuf[81] holds the number of bytes currently buffered (0 to 63).
	 */
	static void updateHash(int MDbuf[], byte bData[], int offset, int length) {
		int bufOffset, extraBytes;
		int i, BufferIndex; /* Buffer index, in integers */

		int byteCount = MDbuf[81];
		BufferIndex = (byteCount >> 2);
		bufOffset = (byteCount & 3); /* Byte position inside the current word */

		// length is an inclusive end index, so the count is length - offset + 1. For 10 buffered
		// bytes plus 60 new bytes: (70 & 0x3f) = 6.
		MDbuf[81] = (byteCount + length - offset + 1) & 0x3f;

		/* Complete a partially filled word first. */
		if (bufOffset != 0) {
			for (; (offset <= length) && (bufOffset < 4); bufOffset++) {
				// Bytes are packed big-endian: position 0 goes to bits 24 to 31.
				MDbuf[BufferIndex] |= ((bData[offset++] & 0xFF) << ((3 - bufOffset) << 3));
			}

			// If the buffer is full, compute an SHA-1 digest
			if (bufOffset == 4 && ++BufferIndex == 16) {
				computeHash(MDbuf);
				BufferIndex = 0;
			}

			if (offset > length)
				return;
		}

		// This is the number of whole 4-byte words left in the input.
		bufOffset = (length - offset + 1) >> 2;

		/* Fill whole words, hashing each time 16 words are collected. */
		for (i = 0; i < bufOffset; ++i) {
			MDbuf[BufferIndex] = ((bData[offset++] & 0xFF) << 24) | ((bData[offset++] & 0xFF) << 16)
					| ((bData[offset++] & 0xFF) << 8) | (bData[offset++] & 0xFF);
			BufferIndex++;
			if (BufferIndex >= 16) {
				computeHash(MDbuf);
				BufferIndex = 0;
			}
		}

		extraBytes = length - offset + 1;
		if (extraBytes != 0) {
			int pad;

			for (pad = (bData[offset++] & 0xFF) << 24, i = 1; i < extraBytes; i++) {
				pad |= (bData[offset++] & 0xFF) << ((3 - i) << 3);
			}
			// The trailing 1 to 3 bytes become a partial word; the next call completes it through
			// bufOffset.
			MDbuf[BufferIndex] = pad;
		}
	}

}
