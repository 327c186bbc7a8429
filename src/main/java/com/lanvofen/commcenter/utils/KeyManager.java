/*
 * Implements a TEA-based cipher over byte arrays. xEncryptWithKey frames the input with a header
 * byte holding the pad length, filler bytes and a seven-byte zero tail. It then encrypts the frame
 * in 8-byte blocks, chaining each block with the previous plain and cipher values, and
 * xDecryptWithKey undoes the chaining and strips the framing. Bytes are carried as 32-bit words in
 * long arrays, packed little-endian by byteToULong and ulongToByte, and masked with UIFILTER after
 * arithmetic so every word stays an unsigned 32-bit value.
 */
package com.lanvofen.commcenter.utils;

public class KeyManager {

    /*
     * TEA_DELTA is based on the golden ratio: (sqrt(5)-1)/2 * 2^32 = 0x9e3779b9
     */
    public static int TEA_DELTA = 0x9e3779b9;

    /*
     * TEA_SUM is 0x9e3779b9 * 16, truncated to 32 bits
     */
    public static int TEA_SUM = 0xE3779B90;

    /*
     * Filters that keep values within 32 bits and 8 bits respectively.
     */
    public static Long UIFILTER = Long.decode("0xFFFFFFFF");
    public static Short UBFILTER = Short.decode("0xFF");

    // m_price = 2^power, if power = 4, this is TEA algorithm
    protected static long[] tinyEncrypt(long[] plain, long[] key, int power) {
        // Runs 2^power rounds on one 64-bit block held as words y and z. Each round advances sum
        // by TEA_DELTA modulo 2^32, mixes z into y with key words a and b, then mixes y into z
        // with c and d; four key words are always read.
        long sum = 0;
        int m_price = 1 << power;// power of two;
        long[] crypt = new long[2];

        long y, z;
        long a, b, c, d;

        y = plain[0];

        z = plain[1];

        a = key[0];

        b = key[1];

        c = key[2];

        d = key[3];

        int i;

        // start encryption
        for (i = 0; i < m_price; i++) {
            // TEA_DELTA is a negative int here; adding it to a long and masking gives the same
            // value as unsigned 32-bit addition.
            sum += TEA_DELTA;
            sum &= UIFILTER;

            // Shifts and sums can exceed 32 bits inside the long, but the low 32 bits of addition
            // and XOR depend only on low input bits, so masking afterwards is enough.
            y += ((z << 4) + a) ^ (z + sum) ^ ((z >> 5) + b);
            y &= UIFILTER;

            z += ((y << 4) + c) ^ (y + sum) ^ ((y >> 5) + d);
            z &= UIFILTER;
        }
        // generate cipher text
        crypt[0] = y;
        crypt[1] = z;
        return crypt;
    }

    // m_price = 2^power, original TEA algorithm is m_price = 2^4;
    public static long[] tinyDecrypt(long[] crypt, long[] key, int power) {
        // Starts sum at the value encryption ends with, TEA_DELTA·2^power truncated by the int
        // shift, and runs the rounds backwards: z is undone before y, and sum drops after each
        // round. With power 4 this is 16 rounds.
        int m_price = 1 << power;
        long sum;

        sum = TEA_DELTA << power;
        sum &= UIFILTER;

        long[] plain = new long[2];

        long y, z;
        long a, b, c, d;

        y = crypt[0];
        y &= UIFILTER;
        z = crypt[1];
        z &= UIFILTER;

        a = key[0];

        b = key[1];

        c = key[2];

        d = key[3];

        int i;

        for (i = 0; i < m_price; i++) {
            z -= ((y << 4) + c) ^ (y + sum) ^ ((y >> 5) + d);
            z &= UIFILTER;

            y -= ((z << 4) + a) ^ (z + sum) ^ ((z >> 5) + b);
            y &= UIFILTER;

            sum -= TEA_DELTA;
            sum &= UIFILTER;
        }
        plain[0] = y;
        plain[1] = z;
        return plain;
    }

    // we could only decrypt data encrypted in this procedure
    public static byte[] xDecryptWithKey(final byte[] cipher, byte[] key) {
        if (cipher.length == 0 && key.length != 16) {
            return null;
        }
        byte[] plain = null;
        long[] tkey = byteToULong(key);
        long[] tcipher = byteToULong(cipher);
        long[] tplain = new long[cipher.length/4+1];
    
        final int cipherLen = cipher.length;

        long[] pre_plain = new long[2];
        long[] c_buf = new long[2];
        long[] p_buf = new long[2];

        pre_plain[0] = 0;
        pre_plain[1] = 0;

        c_buf[0] = 0;
        c_buf[1] = 0;

        p_buf[0] = 0;
        p_buf[1] = 0;

        // start decrypting
        p_buf = tinyDecrypt(tcipher, tkey, 4);

        pre_plain[0] = p_buf[0];
        pre_plain[1] = p_buf[1];

        tplain[0] = p_buf[0];
        tplain[1] = p_buf[1];

        // For each later block, XOR the cipher words with the previous decrypted intermediate,
        // decrypt, then XOR with the previous cipher block two words back to get plaintext. The
        // intermediate, not the plaintext, is carried forward as pre_plain, mirroring p_buf in
        // xEncryptWithKey.
        for (int i = 2; i < cipherLen / 4; i += 2) {
            // assign to cipher;
            c_buf[0] = ((tcipher[i]) ^ pre_plain[0]);
            c_buf[1] = ((tcipher[i + 1]) ^ pre_plain[1]);

            // decrypt
            p_buf = tinyDecrypt(c_buf, tkey, 4);

            // assign to pre_plain
            pre_plain[0] = p_buf[0];
            pre_plain[1] = p_buf[1];

            // decrypt data to plain
            tplain[i] = (p_buf[0] ^ (tcipher[i - 2]));
            tplain[i + 1] = (p_buf[1] ^ (tcipher[i - 1]));
        } // finished all the decryption work.
        // The low three bits of the first plaintext byte carry the pad length written by
        // xEncryptWithKey's header byte.
        byte[] tmpBytes = ulongToByte(tplain);
        /*
         * calculate pad length
         */
        int nPad = tmpBytes[0] & 0x7;

        /*
         * Calculate plain text length (don't include the header and zero tail);
         */
        int plain_len = (cipherLen / 4 + 1) * 4 - (3 + nPad);

        // drop the header and padding
        byte[] tplain1 = ulongToByte(tplain);
        // Shifts the payload left over the header byte and the nPad + 2 filler bytes.
        for (int i = 0; i < plain_len; i++) {
            tplain1[i] = tplain1[3 + nPad + i];
        }

        // Worked example: a 16-byte cipher with nPad 1 gives 16 − 4 − 7 = 5 plaintext bytes,
        // dropping the header, fillers and the seven-byte zero tail.
        long plain1_len = cipher.length - (3 + nPad) - 7;
        plain = new byte[(int) plain1_len];
        for (int i = 0; i < plain1_len; i++) {
            plain[i] = tplain1[i];
        }
        return plain;
    }

    public static byte[] xEncryptWithKey(byte[] src, byte[] key) {
        final short[] pad = { 0xAD, 0xAD, 0xAD, 0xAD, 0xAD, 0xAD, 0xAD, 0xAD, 0xAD }; // filter
                                                                                       // pad,

        long[] tkey = byteToULong(key);
        long[] tplain = byteToULong(src);
        int plainLen = src.length;
        if (plainLen < 1)
        {
            return null;
        }

        long[] pre_plain = new long[2];
        long[] pre_crypt = new long[2];
        long[] p_buf = new long[2];
        long[] ls = new long[2];

        pre_plain[0] = 0;
        pre_plain[1] = 0;
        pre_crypt[0] = 0;
        pre_crypt[1] = 0;
        p_buf[0] = 0;
        p_buf[1] = 0;
        ls[1] = 0;
        ls[0] = 0;

        // block_size = pad + data_size + 3 bytes header + 7 bytes tail
        int nPad = (plainLen + 10) % 8;

        if (nPad != 0) {
            nPad = 8 - nPad;
        }

        // calculate the cipher text length
        long nLastTail = (nPad + 3 + plainLen + 7);

        long[] tcrypt = new long[(int) (nLastTail / 4)];

        short[] tcrypt2 = ulongToShort(tcrypt);
        // The low three bits of 0xA8 are zero, so ORing in nPad (0 to 7) stores the pad length
        // there for xDecryptWithKey to read back.
        tcrypt2[0] = (short) (0xA8 | nPad); // one SHORT for information that
                                            // indicating pad length

        // pad with pad length
        for (int i = 0; i < nPad + 2; ++i) {
            tcrypt2[i + 1] = pad[i];
        }
        // 把明文拷贝到加密数据buffer中

        short[] tplain1 = ulongToShort(tplain);
        for (int i = 0; i < plainLen; i++) {
            tcrypt2[3 + nPad + i] = tplain1[i];
        }

        // tail with zero
        for (int i = tcrypt2.length - 1; i > tcrypt2.length - 8; i--) {
            tcrypt2[i] = 0;
        }

        // encrypt all data
        long[] tcrypt1 = byteToULong(tcrypt2);
        // Per 8-byte block: XOR the plain words with the previous output, encrypt, XOR the result
        // with the previous XORed input, then keep both for the next block. The first block uses
        // zeros for both.
        for (int i = 0; i < nLastTail / 4; i += 2)
        {
            p_buf[0] = (tcrypt1[i] ^ pre_crypt[0]);
            p_buf[1] = (tcrypt1[i + 1] ^ pre_crypt[1]);
            p_buf[1] &= UIFILTER;

            long[] c_buf = tinyEncrypt(p_buf, tkey, 4); // letting p_buf
                                                        // unchanged
            c_buf[0] &= UIFILTER;
            c_buf[1] &= UIFILTER;
            pre_crypt[0] = c_buf[0];

            tcrypt1[i] = c_buf[0] ^ pre_plain[0];
            tcrypt1[i + 1] = c_buf[1] ^ pre_plain[1];

            tcrypt1[i] &= UIFILTER;
            tcrypt1[i + 1] &= UIFILTER;

            pre_crypt[0] = tcrypt1[i];
            pre_crypt[1] = tcrypt1[i + 1];

            pre_plain[0] = p_buf[0];
            pre_plain[1] = p_buf[1];
        }

        return ulongToByte(tcrypt1);
    }


    /**
     * Packs bytes little-endian into unsigned 32-bit words and zero-pads a partial last word, so
     * {1,2,3,4,5} becomes 0x04030201 and 0x00000005.
     */
    public static long[] byteToULong(byte[] source) {

        long[] target;
        int sourlen = source.length;
        int turn = sourlen / 4;
        int remainder = sourlen % 4;
        int tarlen = turn + (remainder == 0 ? 0 : 1);
        byte[] temp;

        if (remainder > 0) {
            int suplement = 4 - remainder;
            temp = new byte[source.length + suplement];
            for (int i = 0; i < temp.length; i++) {
                if (i < source.length) {
                    temp[i] = source[i];
                } else {
                    temp[i] = 0;
                }
            }
            source = temp;
        }
        target = new long[tarlen];

        for (int i = 0; i < target.length; i++) {
            target[i] = Long.parseLong("0");
        }

        for (int turnIter = 0; turnIter < tarlen; turnIter++) {
            for (int iter = 0; iter < 4; iter++) {

                target[turnIter] <<= 8;

                short b = source[(turnIter) * 4 + (3 - iter)];

                b = (short) (UBFILTER & b);

                target[turnIter] += b;

            }
        }
        return target;
    }

    /**
     * Same little-endian packing for a short[] holding byte values masked to 8 bits; a partial
     * last word keeps zeros in its high bytes.
     */
    public static long[] byteToULong(short[] byteArray) {
        int padLength = byteArray.length % 4 == 0 ? 0 : 1;
        long[] longArray = new long[byteArray.length / 4 + padLength];

        for (int i = 0; i < longArray.length; i++) {
            for (int j = 0; j < 4; j++) {
                if (i * 4 + j < byteArray.length) {
                    short tmp = byteArray[i * 4 + j];
                    tmp = (short) (UBFILTER & tmp);
                    longArray[i] |= (tmp << j * 8);
                } else {
                    break;
                }
            }
        }
        return longArray;
    }

    /**
     * Inverse of byteToULong: writes the low 32 bits of each word as four bytes, lowest first, and
     * drops any bits above 32.
     */
    public static byte[] ulongToByte(long[] longArray) {
        byte[] byteArray = new byte[longArray.length * 4];
        for (int i = 0; i < longArray.length; i++) {
            byteArray[i * 4] = (byte) ((longArray[i] >> 0));
            byteArray[i * 4 + 1] = (byte) ((longArray[i] >> 8));
            byteArray[i * 4 + 2] = (byte) ((longArray[i] >> 16));
            byteArray[i * 4 + 3] = (byte) ((longArray[i] >> 24));
        }

        return byteArray;
    }

    /**
     * Same layout as ulongToByte, but each byte is stored sign-extended in a short, so entries
     * range from −128 to 127.
     */
    public static short[] ulongToShort(long[] longArray) {
        short[] byteArray = new short[longArray.length * 4];
        for (int i = 0; i < longArray.length; i++) {
            byteArray[i * 4] = (short) (byte) ((longArray[i] >> 0));
            byteArray[i * 4 + 1] = (short) (byte) ((longArray[i] >> 8));
            byteArray[i * 4 + 2] = (short) (byte) ((longArray[i] >> 16));
            byteArray[i * 4 + 3] = (short) (byte) ((longArray[i] >> 24));
        }
        return byteArray;
    }

}
