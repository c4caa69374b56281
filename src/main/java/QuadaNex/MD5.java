/*
 * Computes an MD5 digest by reusing MD4's state, block splitting, padding, bit count and
 * little-endian output, and replacing only the per-block compression. transformations runs four
 * rounds of 16 steps on copies of a to d, each step drawing one additive constant from T and one
 * rotation amount from the S constants, then adds the copies back into the state. Because only
 * this hook is overridden, calling transformBlock, reset and getResult on an MD5 object gives MD5
 * results with the same call order as MD4.
 */
package QuadaNex;

/**
 * Class MD5 implements hash function MD5.
 *
 * @see		MD4
 */
public class MD5 extends MD4
{
	/**
	 * Unlike MD4, each step adds its left neighbour after rotating, so aa ends with + bb. A
	 * negative shift keeps only its low five bits, so aa >>> -S11 is aa >>> 25, giving a rotate
	 * left by 7.
	 */
	protected synchronized void transformations(int X[])
	{
		int aa = a;
		int bb = b;
		int cc = c;
		int dd = d;
		// Round 1 indexes X and T with one counter: X[k] is read before T[k++] increments k, so
		// step k uses X[k] and T[k] for k from 0 to 15.
		int k = 0;
		while(k < 16)
		{
			aa += ((bb & cc) | ((~bb) & dd)) + X[k] + T[k++]; aa = ((aa << S11) | (aa >>> -S11)) + bb;
			dd += ((aa & bb) | ((~aa) & cc)) + X[k] + T[k++]; dd = ((dd << S12) | (dd >>> -S12)) + aa;
			cc += ((dd & aa) | ((~dd) & bb)) + X[k] + T[k++]; cc = ((cc << S13) | (cc >>> -S13)) + dd;
			bb += ((cc & dd) | ((~cc) & aa)) + X[k] + T[k++]; bb = ((bb << S14) | (bb >>> -S14)) + cc;
		}

		// Round 2 takes words from 1 stepping by 5 modulo 16 (1, 6, 11, 0, 5, ...), with rotations
		// S21 to S24 and T[16] to T[31].
		aa += ((bb & dd) | (cc & (~dd))) + X[1] + T[16]; aa = ((aa << S21) | (aa >>> -S21)) + bb;
		dd += ((aa & cc) | (bb & (~cc))) + X[6] + T[17]; dd = ((dd << S22) | (dd >>> -S22)) + aa;
		cc += ((dd & bb) | (aa & (~bb))) + X[11] + T[18]; cc = ((cc << S23) | (cc >>> -S23)) + dd;
		bb += ((cc & aa) | (dd & (~aa))) + X[0] + T[19]; bb = ((bb << S24) | (bb >>> -S24)) + cc;
		aa += ((bb & dd) | (cc & (~dd))) + X[5] + T[20]; aa = ((aa << S21) | (aa >>> -S21)) + bb;
		dd += ((aa & cc) | (bb & (~cc))) + X[10] + T[21]; dd = ((dd << S22) | (dd >>> -S22)) + aa;
		cc += ((dd & bb) | (aa & (~bb))) + X[15] + T[22]; cc = ((cc << S23) | (cc >>> -S23)) + dd;
		bb += ((cc & aa) | (dd & (~aa))) + X[4] + T[23]; bb = ((bb << S24) | (bb >>> -S24)) + cc;
		aa += ((bb & dd) | (cc & (~dd))) + X[9] + T[24]; aa = ((aa << S21) | (aa >>> -S21)) + bb;
		dd += ((aa & cc) | (bb & (~cc))) + X[14] + T[25]; dd = ((dd << S22) | (dd >>> -S22)) + aa;
		cc += ((dd & bb) | (aa & (~bb))) + X[3] + T[26]; cc = ((cc << S23) | (cc >>> -S23)) + dd;
		bb += ((cc & aa) | (dd & (~aa))) + X[8] + T[27]; bb = ((bb << S24) | (bb >>> -S24)) + cc;
		aa += ((bb & dd) | (cc & (~dd))) + X[13] + T[28]; aa = ((aa << S21) | (aa >>> -S21)) + bb;
		dd += ((aa & cc) | (bb & (~cc))) + X[2] + T[29]; dd = ((dd << S22) | (dd >>> -S22)) + aa;
		cc += ((dd & bb) | (aa & (~bb))) + X[7] + T[30]; cc = ((cc << S23) | (cc >>> -S23)) + dd;
		bb += ((cc & aa) | (dd & (~aa))) + X[12] + T[31]; bb = ((bb << S24) | (bb >>> -S24)) + cc;

		// Round 3 starts at word 5 and steps by 3 modulo 16 (5, 8, 11, 14, 1, ...), with rotations
		// S31 to S34 and T[32] to T[47].
		aa += (bb ^ cc ^ dd) + X[5] + T[32]; aa = ((aa << S31) | (aa >>> -S31)) + bb;
		dd += (aa ^ bb ^ cc) + X[8] + T[33]; dd = ((dd << S32) | (dd >>> -S32)) + aa;
		cc += (dd ^ aa ^ bb) + X[11] + T[34]; cc = ((cc << S33) | (cc >>> -S33)) + dd;
		bb += (cc ^ dd ^ aa) + X[14] + T[35]; bb = ((bb << S34) | (bb >>> -S34)) + cc;
		aa += (bb ^ cc ^ dd) + X[1] + T[36]; aa = ((aa << S31) | (aa >>> -S31)) + bb;
		dd += (aa ^ bb ^ cc) + X[4] + T[37]; dd = ((dd << S32) | (dd >>> -S32)) + aa;
		cc += (dd ^ aa ^ bb) + X[7] + T[38]; cc = ((cc << S33) | (cc >>> -S33)) + dd;
		bb += (cc ^ dd ^ aa) + X[10] + T[39]; bb = ((bb << S34) | (bb >>> -S34)) + cc;
		aa += (bb ^ cc ^ dd) + X[13] + T[40]; aa = ((aa << S31) | (aa >>> -S31)) + bb;
		dd += (aa ^ bb ^ cc) + X[0] + T[41]; dd = ((dd << S32) | (dd >>> -S32)) + aa;
		cc += (dd ^ aa ^ bb) + X[3] + T[42]; cc = ((cc << S33) | (cc >>> -S33)) + dd;
		bb += (cc ^ dd ^ aa) + X[6] + T[43]; bb = ((bb << S34) | (bb >>> -S34)) + cc;
		aa += (bb ^ cc ^ dd) + X[9] + T[44]; aa = ((aa << S31) | (aa >>> -S31)) + bb;
		dd += (aa ^ bb ^ cc) + X[12] + T[45]; dd = ((dd << S32) | (dd >>> -S32)) + aa;
		cc += (dd ^ aa ^ bb) + X[15] + T[46]; cc = ((cc << S33) | (cc >>> -S33)) + dd;
		bb += (cc ^ dd ^ aa) + X[2] + T[47]; bb = ((bb << S34) | (bb >>> -S34)) + cc;

		// Round 4 steps by 7 modulo 16 from word 0 (0, 7, 14, 5, 12, ...), with rotations S41 to
		// S44 and T[48] to T[63].
		aa += (cc ^ (bb | (~dd))) + X[0] + T[48]; aa = ((aa << S41) | (aa >>> -S41)) + bb;
		dd += (bb ^ (aa | (~cc))) + X[7] + T[49]; dd = ((dd << S42) | (dd >>> -S42)) + aa;
		cc += (aa ^ (dd | (~bb))) + X[14] + T[50]; cc = ((cc << S43) | (cc >>> -S43)) + dd;
		bb += (dd ^ (cc | (~aa))) + X[5] + T[51]; bb = ((bb << S44) | (bb >>> -S44)) + cc;
		aa += (cc ^ (bb | (~dd))) + X[12] + T[52]; aa = ((aa << S41) | (aa >>> -S41)) + bb;
		dd += (bb ^ (aa | (~cc))) + X[3] + T[53]; dd = ((dd << S42) | (dd >>> -S42)) + aa;
		cc += (aa ^ (dd | (~bb))) + X[10] + T[54]; cc = ((cc << S43) | (cc >>> -S43)) + dd;
		bb += (dd ^ (cc | (~aa))) + X[1] + T[55]; bb = ((bb << S44) | (bb >>> -S44)) + cc;
		aa += (cc ^ (bb | (~dd))) + X[8] + T[56]; aa = ((aa << S41) | (aa >>> -S41)) + bb;
		dd += (bb ^ (aa | (~cc))) + X[15] + T[57]; dd = ((dd << S42) | (dd >>> -S42)) + aa;
		cc += (aa ^ (dd | (~bb))) + X[6] + T[58]; cc = ((cc << S43) | (cc >>> -S43)) + dd;
		bb += (dd ^ (cc | (~aa))) + X[13] + T[59]; bb = ((bb << S44) | (bb >>> -S44)) + cc;
		aa += (cc ^ (bb | (~dd))) + X[4] + T[60]; aa = ((aa << S41) | (aa >>> -S41)) + bb;
		dd += (bb ^ (aa | (~cc))) + X[11] + T[61]; dd = ((dd << S42) | (dd >>> -S42)) + aa;
		cc += (aa ^ (dd | (~bb))) + X[2] + T[62]; cc = ((cc << S43) | (cc >>> -S43)) + dd;
		bb += (dd ^ (cc | (~aa))) + X[9] + T[63]; bb = ((bb << S44) | (bb >>> -S44)) + cc;

		// Adding the working words back chains this block onto the state left by earlier blocks.
		a += aa;
		b += bb;
		c += cc;
		d += dd;
	}

	/**
	 * Left-rotation amounts: Srp serves position p of the four-step pattern in round r, so S23 is
	 * the third step's rotation in round 2.
	 */
	static final int S11 = 7;
	static final int S12 = 12;
	static final int S13 = 17;
	static final int S14 = 22;
	static final int S21 = 5;
	static final int S22 = 9;
	static final int S23 = 14;
	static final int S24 = 20;
	static final int S31 = 4;
	static final int S32 = 11;
	static final int S33 = 16;
	static final int S34 = 23;
	static final int S41 = 6;
	static final int S42 = 10;
	static final int S43 = 15;
	static final int S44 = 21;

	/**
	 * Sixty-four additive constants, one per step in order, so step k of the 64 adds T[k].
	 */
	static final int T[] = {
	  0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
	  0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
	  0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
	  0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
	  0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
	  0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
	  0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
	  0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
	  0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
	  0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
	  0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
	  0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
	  0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
	  0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
	  0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
	  0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
}
