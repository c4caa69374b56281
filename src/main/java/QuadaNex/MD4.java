/*
 * Computes an MD4 digest over byte arrays fed in 64-byte blocks. transformBlock turns each block
 * into sixteen little-endian words for transformations, which mixes them into the chaining words a
 * to d. A tail shorter than 64 bytes goes through pad first and ends the message, so callers feed
 * blocks in order, finish with such a tail (even an empty one), then call getResult, and call
 * reset before the next message.
 */
package QuadaNex;

/**
 * Class MD4 implements hash function MD4.
 *
 * @see     MD5
 */
public class MD4 implements HASH
{
    public MD4()
    {
        reset();
    }

    /**
     * Restores the standard MD4 starting words and zeroes the bit count so the object can hash
     * another message.
     */
    public void reset()
    {
        a = 0x67452301;
        b = 0xefcdab89;
        c = 0x98badcfe;
        d = 0x10325476;
        count = 0;
    }

    /**
     * Exactly 64 remaining bytes count as a full block, not a tail, so a message whose length is a
     * multiple of 64 needs one more call with start equal to message.length; that call pads an
     * empty tail into a block starting with 0x80.
     */
    public void transformBlock(byte message[], int start)
    {
        int ml = Math.min(message.length - start, 64);
        // count is in bits and must be updated before pad() runs, because pad() writes it into the
        // block. A 10-byte tail adds 80, a whole block 512.
        count += ml * 8;
        byte M[];
        int end = start + 64;
        // A tail shorter than 64 bytes is taken as the final block and padded to one or two blocks.
        if(ml < 64)
        {
            M = pad(message, start);
            start = 0;
            end = M.length;
        }
        else
            M = message;
        for(; start < end; start += 64)
        {
            int X[] = new int[16];
            int j = start;
            // Each word takes four bytes with the lowest address as its lowest byte, so bytes 01
            // 02 03 04 give 0x04030201.
            for(int i = 0; i < 16; i++)
                X[i] = (M[j++] & 0xff) | (M[j++] & 0xff) << 8 | (M[j++] & 0xff) << 16 | (M[j++] & 0xff) << 24;

            transformations(X);
        }
    }

    /**
     * Writes a, b, c and d low byte first to form the 16-byte digest without changing the state.
     */
    public byte[] getResult()
    {
        byte result[] = new byte[16];
        result[0] = (byte)a;
        result[1] = (byte)(a >>> 8);
        result[2] = (byte)(a >>> 16);
        result[3] = (byte)(a >>> 24);
        result[4] = (byte)b;
        result[5] = (byte)(b >>> 8);
        result[6] = (byte)(b >>> 16);
        result[7] = (byte)(b >>> 24);
        result[8] = (byte)c;
        result[9] = (byte)(c >>> 8);
        result[10] = (byte)(c >>> 16);
        result[11] = (byte)(c >>> 24);
        result[12] = (byte)d;
        result[13] = (byte)(d >>> 8);
        result[14] = (byte)(d >>> 16);
        result[15] = (byte)(d >>> 24);
        return result;
    }

    /**
     * Shortens the digest to 8 bytes by XORing byte i with byte i + 8, so byte 0 becomes result[0]
     * ^ result[8].
     */
    public byte[] foldTo64()
    {
        byte result[] = getResult();
        byte newresult[] = new byte[8];
        for(byte i = 0; i < 8; i++)
        {
            result[i] ^= result[i + 8];
            newresult[i] = result[i];
        }
        return newresult;
    }

    // hash state
    protected int a;
    protected int b;
    protected int c;
    protected int d;
    /**
     * Message length in bits since the last reset; pad writes it into the final block.
     */
    protected long count;

    /**
     * Works on copies of a to d through three rounds of 16 steps. A negative shift uses only its
     * low five bits, so aa >>> -3 is aa >>> 29, and with aa << 3 it makes a rotate left by 3.
     */
    protected synchronized void transformations(int X[])
    {
        int aa = a;
        int bb = b;
        int cc = c;
        int dd = d;
        for( int i = 0; i < 4; i++)
        {
            int k = 4 * i;
            aa += (bb & cc | (~bb) & dd) + X[k]; aa = (aa << 3) | (aa >>> -3);
            dd += (aa & bb | (~aa) & cc) + X[k + 1]; dd = (dd << 7) | (dd >>> -7);
            cc += (dd & aa | (~dd) & bb) + X[k + 2]; cc = (cc << 11) | (cc >>> -11);
            bb += (cc & dd | (~cc) & aa) + X[k + 3]; bb = (bb << 19) | (bb >>> -19);
        }

        // Round 2 takes words by column: pass 0 uses X[0], X[4], X[8], X[12].
        for( int i = 0; i < 4; i++)
        {
            aa += (bb & (cc | dd) | cc & dd) + X[i] + SQRT2_FPPART; aa = (aa << 3) | (aa >>> -3);
            dd += (aa & (bb | cc) | bb & cc) + X[i + 4] + SQRT2_FPPART; dd = (dd << 5) | (dd >>> -5);
            cc += (dd & (aa | bb) | aa & bb) + X[i + 8] + SQRT2_FPPART; cc = (cc << 9) | (cc >>> -9);
            bb += (cc & (dd | aa) | dd & aa) + X[i + 12] + SQRT2_FPPART; bb = (bb << 13) | (bb >>> -13);
        }

        // Round 3 takes words in the order 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15.
        aa += (bb ^ cc ^ dd) + X[0] + SQRT3_FPPART; aa = (aa << 3) | (aa >>> -3);
        dd += (aa ^ bb ^ cc) + X[8] + SQRT3_FPPART; dd = (dd << 9) | (dd >>> -9);
        cc += (dd ^ aa ^ bb) + X[4] + SQRT3_FPPART; cc = (cc << 11) | (cc >>> -11);
        bb += (cc ^ dd ^ aa) + X[12] + SQRT3_FPPART; bb = (bb << 15) | (bb >>> -15);
        aa += (bb ^ cc ^ dd) + X[2] + SQRT3_FPPART; aa = (aa << 3) | (aa >>> -3);
        dd += (aa ^ bb ^ cc) + X[10] + SQRT3_FPPART; dd = (dd << 9) | (dd >>> -9);
        cc += (dd ^ aa ^ bb) + X[6] + SQRT3_FPPART; cc = (cc << 11) | (cc >>> -11);
        bb += (cc ^ dd ^ aa) + X[14] + SQRT3_FPPART; bb = (bb << 15) | (bb >>> -15);
        aa += (bb ^ cc ^ dd) + X[1] + SQRT3_FPPART; aa = (aa << 3) | (aa >>> -3);
        dd += (aa ^ bb ^ cc) + X[9] + SQRT3_FPPART; dd = (dd << 9) | (dd >>> -9);
        cc += (dd ^ aa ^ bb) + X[5] + SQRT3_FPPART; cc = (cc << 11) | (cc >>> -11);
        bb += (cc ^ dd ^ aa) + X[13] + SQRT3_FPPART; bb = (bb << 15) | (bb >>> -15);
        aa += (bb ^ cc ^ dd) + X[3] + SQRT3_FPPART; aa = (aa << 3) | (aa >>> -3);
        dd += (aa ^ bb ^ cc) + X[11] + SQRT3_FPPART; dd = (dd << 9) | (dd >>> -9);
        cc += (dd ^ aa ^ bb) + X[7] + SQRT3_FPPART; cc = (cc << 11) | (cc >>> -11);
        bb += (cc ^ dd ^ aa) + X[15] + SQRT3_FPPART; bb = (bb << 15) | (bb >>> -15);

        a += aa;
        b += bb;
        c += cc;
        d += dd;
    }

    /**
     * Copies the tail, appends one 0x80 byte, then zeros, then the bit count in the last 8 bytes.
     * A 10-byte tail gives 64 bytes with 0x80 at index 10; a 60-byte tail gives 128 bytes with the
     * count at 120 to 127.
     */
    protected byte[] pad(byte message[], int start)
    {
        int ml = message.length - start;
        // A tail of 56 bytes or more leaves no room for the bit count, so it pads into a second block.
        byte M[] = new byte[ml < 56 ? 64 : 128];
        // n is where the bit count starts: 56 for one block, 120 for two.
        int n = M.length - 8;
        if(ml < 64)
        {
            for(int i = 0; i < ml; i++)
                M[i] = message[start + i];
            M[ml] = (byte)128;
            for(int i = ml + 1; i < n; i++)
                M[i] = 0;
            // The 64-bit bit count is stored low byte first in the last 8 bytes. For a count of 80,
            // M[n] is 0x50 and the rest are 0.
            M[n] = (byte)count;
            M[n + 1] = (byte)(count >>> 8);
            M[n + 2] = (byte)(count >>> 16);
            M[n + 3] = (byte)(count >>> 24);
            M[n + 4] = (byte)(count >>> 32);
            M[n + 5] = (byte)(count >>> 40);
            M[n + 6] = (byte)(count >>> 48);
            M[n + 7] = (byte)(count >>> 56);
        }
        return M;
    }

    /**
     * Added at every step of round 2 and round 3 respectively; MD5's transformations does not use
     * them.
     */
    static final int SQRT2_FPPART = 0x5a827999;
    static final int SQRT3_FPPART = 0x6ed9eba1;
}
