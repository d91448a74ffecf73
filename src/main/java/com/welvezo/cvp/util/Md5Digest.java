/*
 * Computes the MD5 digest of a string and returns it as 32 uppercase hex characters. digest resets
 * the state and feeds the string's bytes to update, which buffers input and runs transform on each
 * full 64-byte block. finish then pads the message, appends the bit length and writes the four
 * state words as little-endian bytes. Values sit in long variables, but only their low 32 bits
 * matter, because rotations cast to int and encodeLongs keeps only the lowest four bytes. Each
 * instance keeps state between calls, so two threads calling one instance would mix their state.
 */
package com.welvezo.cvp.util;

/**
 * MD5/Hex签名生成工具类
 *
 */
public class Md5Digest {

    /**
     * Padding source for finish: byte 0x80 (stored as -128), which is a single 1 bit, followed by
     * zeros. finish takes between 1 and 64 bytes from it.
     */
    static final byte PADDING[] = {-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Holds the result of the last digest call; each call overwrites it.
     */
    public String hexDigest;

    /**
     * Widens a byte without sign extension: byte -1 becomes 255, and non-negative bytes stay as
     * they are.
     */
    public static long toUnsigned(byte b) {
        if (b < 0) {
            return 0xffL & b;
        } else {
            return b;
        }
    }

    /**
     * Writes one byte as two uppercase hex digits, high nibble first. Masking with 0xf after the
     * shift drops the sign bits, so byte -1 gives "FF" and 10 gives "0A".
     */
    public static String toHex(byte b) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        char array[] = new char[2];
        array[0] = hexDigits[b >>> 4 & 0xf];
        array[1] = hexDigits[b & 0xf];
        return new String(array);
    }

    /**
     * state holds the four running hash words, count the message length in bits as a low and a
     * high word, buffer the bytes of an unfinished block, and digest the 16 result bytes.
     */
    private long state[];
    private long count[];
    private byte buffer[];
    private byte digest[];


    public Md5Digest() {
        state = new long[4];
        count = new long[2];
        buffer = new byte[64];
        digest = new byte[16];
        reset();
    }

    /**
     * Starts with reset, so earlier calls never affect the result. getBytes uses the platform
     * default charset, so the bytes hashed depend on that charset.
     */
    public String digest(String s) {
        reset();
        byte[] bytes = s.getBytes();
        update(bytes, bytes.length);
        finish();
        hexDigest = "";
        for (int j = 0; j < 16; j++) {
            hexDigest += toHex(digest[j]);
        }
        return hexDigest;
    }

    private void reset() {
        count[0] = 0L;
        count[1] = 0L;
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    private long funcF(long x, long y, long z) {
        return x & y | z & (x ^ 0xffffffffffffffffL);
    }

    private long funcG(long x, long y, long z) {
        return x & z | y & (z ^ 0xffffffffffffffffL);
    }

    private long funcH(long x, long y, long z) {
        return x ^ y ^ z;
    }

    private long funcI(long x, long y, long z) {
        return y ^ (x | z ^ 0xffffffffffffffffL);
    }

    private long roundF(long a, long b, long c, long d, long x, long s,
                        long ac) {
        a += funcF(b, c, d) + x + ac;
        // Rotates the low 32 bits of a left by s in int arithmetic, then adds b. This is the same
        // in all four round helpers, which differ only in the mixing function.
        a = ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
        return a;
    }

    private long roundG(long a, long b, long c, long d, long x, long s,
                        long ac) {
        a += funcG(b, c, d) + x + ac;
        a = ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
        return a;
    }

    private long roundH(long a, long b, long c, long d, long x, long s,
                        long ac) {
        a += funcH(b, c, d) + x + ac;
        a = ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
        return a;
    }

    private long roundI(long a, long b, long c, long d, long x, long s,
                        long ac) {
        a += funcI(b, c, d) + x + ac;
        a = ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
        return a;
    }

    private void update(byte input[], int inputLen) {
        int start = 0;
        byte block[] = new byte[64];
        // index is the number of bytes already waiting in buffer: the bit count divided by 8,
        // modulo 64. After 10 bytes, count[0] is 80 and index is 10.
        int index = (int) (count[0] >>> 3) & 0x3f;
        // Adds the new bits to the low word and carries into the high word when the sum wraps. The
        // next line adds the part of the bit length beyond 32 bits.
        if ((count[0] += inputLen << 3) < (inputLen << 3)) {
            count[1]++;
        }
        count[1] += inputLen >>> 29;
        int pos = 64 - index;
        // When the input can fill the buffer, the buffer is topped up and hashed, then each
        // further full block is hashed straight from input, and the tail is copied to the start of
        // buffer. With 10 bytes buffered and 130 new bytes, 54 complete the buffer, 64 form one
        // more block, and 12 remain.
        if (inputLen >= pos) {
            copyBytes(buffer, input, index, 0, pos);
            transform(buffer);
            for (; pos + 63 < inputLen; pos += 64) {
                copyBytes(block, input, 0, pos, 64);
                transform(block);
            }
            index = 0;
            start = pos;
        }
        copyBytes(buffer, input, index, start, inputLen - start);
    }

    // MD5 finalization. Ends an MD5 message-digest operation,
    // writing the message digest.

    private void finish() {
        byte bits[] = new byte[8];
        encodeLongs(bits, count, 8);
        // Pads until the byte count reaches 56 modulo 64, leaving room for the 8 length bytes. For
        // example, 10 buffered bytes need 46 bytes of padding, while 60 need 60, which spills into
        // a new block. The length is encoded first, because update raises count.
        int index = (int) (count[0] >>> 3) & 0x3f;
        int padLen = index >= 56 ? 120 - index : 56 - index;
        update(PADDING, padLen);
        update(bits, 8);
        encodeLongs(digest, state, 16);
    }

    private void copyBytes(byte output[], byte input[], int outPos, int inPos, int len) {
        for (int i = 0; i < len; i++) {
            output[outPos + i] = input[inPos + i];
        }

    }

    /* Block update operation. Processes another 64-byte message block
    and updates the state.
    */
    private void transform(byte block[]) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long x[] = new long[16];
        // Reads the 64 bytes as sixteen little-endian 32-bit words. The 64 steps run as four
        // rounds of 16, each with its own function, word order and shifts, and the results are
        // added to the previous state.
        decodeBytes(x, block, 64);
        a = roundF(a, b, c, d, x[0], 7L, 0xd76aa478L);
        d = roundF(d, a, b, c, x[1], 12L, 0xe8c7b756L);
        c = roundF(c, d, a, b, x[2], 17L, 0x242070dbL);
        b = roundF(b, c, d, a, x[3], 22L, 0xc1bdceeeL);
        a = roundF(a, b, c, d, x[4], 7L, 0xf57c0fafL);
        d = roundF(d, a, b, c, x[5], 12L, 0x4787c62aL);
        c = roundF(c, d, a, b, x[6], 17L, 0xa8304613L);
        b = roundF(b, c, d, a, x[7], 22L, 0xfd469501L);
        a = roundF(a, b, c, d, x[8], 7L, 0x698098d8L);
        d = roundF(d, a, b, c, x[9], 12L, 0x8b44f7afL);
        c = roundF(c, d, a, b, x[10], 17L, 0xffff5bb1L);
        b = roundF(b, c, d, a, x[11], 22L, 0x895cd7beL);
        a = roundF(a, b, c, d, x[12], 7L, 0x6b901122L);
        d = roundF(d, a, b, c, x[13], 12L, 0xfd987193L);
        c = roundF(c, d, a, b, x[14], 17L, 0xa679438eL);
        b = roundF(b, c, d, a, x[15], 22L, 0x49b40821L);
        a = roundG(a, b, c, d, x[1], 5L, 0xf61e2562L);
        d = roundG(d, a, b, c, x[6], 9L, 0xc040b340L);
        c = roundG(c, d, a, b, x[11], 14L, 0x265e5a51L);
        b = roundG(b, c, d, a, x[0], 20L, 0xe9b6c7aaL);
        a = roundG(a, b, c, d, x[5], 5L, 0xd62f105dL);
        d = roundG(d, a, b, c, x[10], 9L, 0x2441453L);
        c = roundG(c, d, a, b, x[15], 14L, 0xd8a1e681L);
        b = roundG(b, c, d, a, x[4], 20L, 0xe7d3fbc8L);
        a = roundG(a, b, c, d, x[9], 5L, 0x21e1cde6L);
        d = roundG(d, a, b, c, x[14], 9L, 0xc33707d6L);
        c = roundG(c, d, a, b, x[3], 14L, 0xf4d50d87L);
        b = roundG(b, c, d, a, x[8], 20L, 0x455a14edL);
        a = roundG(a, b, c, d, x[13], 5L, 0xa9e3e905L);
        d = roundG(d, a, b, c, x[2], 9L, 0xfcefa3f8L);
        c = roundG(c, d, a, b, x[7], 14L, 0x676f02d9L);
        b = roundG(b, c, d, a, x[12], 20L, 0x8d2a4c8aL);
        a = roundH(a, b, c, d, x[5], 4L, 0xfffa3942L);
        d = roundH(d, a, b, c, x[8], 11L, 0x8771f681L);
        c = roundH(c, d, a, b, x[11], 16L, 0x6d9d6122L);
        b = roundH(b, c, d, a, x[14], 23L, 0xfde5380cL);
        a = roundH(a, b, c, d, x[1], 4L, 0xa4beea44L);
        d = roundH(d, a, b, c, x[4], 11L, 0x4bdecfa9L);
        c = roundH(c, d, a, b, x[7], 16L, 0xf6bb4b60L);
        b = roundH(b, c, d, a, x[10], 23L, 0xbebfbc70L);
        a = roundH(a, b, c, d, x[13], 4L, 0x289b7ec6L);
        d = roundH(d, a, b, c, x[0], 11L, 0xeaa127faL);
        c = roundH(c, d, a, b, x[3], 16L, 0xd4ef3085L);
        b = roundH(b, c, d, a, x[6], 23L, 0x4881d05L);
        a = roundH(a, b, c, d, x[9], 4L, 0xd9d4d039L);
        d = roundH(d, a, b, c, x[12], 11L, 0xe6db99e5L);
        c = roundH(c, d, a, b, x[15], 16L, 0x1fa27cf8L);
        b = roundH(b, c, d, a, x[2], 23L, 0xc4ac5665L);
        a = roundI(a, b, c, d, x[0], 6L, 0xf4292244L);
        d = roundI(d, a, b, c, x[7], 10L, 0x432aff97L);
        c = roundI(c, d, a, b, x[14], 15L, 0xab9423a7L);
        b = roundI(b, c, d, a, x[5], 21L, 0xfc93a039L);
        a = roundI(a, b, c, d, x[12], 6L, 0x655b59c3L);
        d = roundI(d, a, b, c, x[3], 10L, 0x8f0ccc92L);
        c = roundI(c, d, a, b, x[10], 15L, 0xffeff47dL);
        b = roundI(b, c, d, a, x[1], 21L, 0x85845dd1L);
        a = roundI(a, b, c, d, x[8], 6L, 0x6fa87e4fL);
        d = roundI(d, a, b, c, x[15], 10L, 0xfe2ce6e0L);
        c = roundI(c, d, a, b, x[6], 15L, 0xa3014314L);
        b = roundI(b, c, d, a, x[13], 21L, 0x4e0811a1L);
        a = roundI(a, b, c, d, x[4], 6L, 0xf7537e82L);
        d = roundI(d, a, b, c, x[11], 10L, 0xbd3af235L);
        c = roundI(c, d, a, b, x[2], 15L, 0x2ad7d2bbL);
        b = roundI(b, c, d, a, x[9], 21L, 0xeb86d391L);
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    // Encodes input (integer) into output (byte). Assumes len is
    //   a multiple of 4.

    private void encodeLongs(byte output[], long input[], int len) {
        int k = 0;
        // Writes each word's low four bytes, least significant first. len counts output bytes, so
        // 16 covers four words and 8 covers two.
        for (int j = 0; j < len; j += 4) {
            output[j] = (byte) (input[k] & 255L);
            output[j + 1] = (byte) (input[k] >>> 8 & 255L);
            output[j + 2] = (byte) (input[k] >>> 16 & 255L);
            output[j + 3] = (byte) (input[k] >>> 24 & 255L);
            k++;
        }

    }

    // Decodes input (byte) into output (integer). Assumes len is
    //   a multiple of 4.

    private void decodeBytes(long output[], byte input[], int len) {
        int k = 0;
        for (int j = 0; j < len; j += 4) {
            // Builds each word from four bytes, least significant first. toUnsigned keeps negative
            // bytes from spreading sign bits into higher positions.
            output[k] = toUnsigned(input[j]) | toUnsigned(input[j + 1]) << 8 | toUnsigned(input[j + 2]) << 16 | toUnsigned(input[j + 3]) << 24;
            k++;
        }

    }
}
