/*
 * Encrypts a string with a key string. The key's first 16 characters become four 32-bit ints
 * through binary and hex strings. The text's bytes are zero-padded to a multiple of 8, and each
 * 8-byte block is read as two big-endian ints. Each block goes through 32 rounds of decryptBlock
 * and is written back big-endian, and the whole result is hex-encoded by CodecHelper.
 */
package com.zalraren.fusion.mall_repair.ble;

public class Xxtea {

    /**
     * Added to the running sum once per round; int overflow wraps as intended by the round
     * arithmetic.
     */
    private static final int DELTA = 0x9e3779b9;

    /**
     * string转二进制
     */
    public static String stringToBinary(String str) {
        char[] strChar = str.toCharArray();
        String result = "";

        for (int i = 0; i < strChar.length; i++) {
            // For 'A' (65) this gives "1000001", which the padding below turns into "01000001".
            // Characters above 255 give more than 8 bits and are added without change.
            String tempstr = Integer.toBinaryString(strChar[i]);

            if (tempstr.length() < 8) {
                for (int j = 0; j <= 8 - tempstr.length(); j++) {
                    tempstr = "0" + tempstr;
                }
            }
            result += tempstr;
        }
        return result;
    }

    /**
     * 二进制转16进制
     */
    public static String binaryToHex(String binary) {
        // 如果二进制为null、为空或长度不是8的倍数，直接返回null
        if (binary == null || binary.equals("") || binary.length() % 8 != 0) {
            return null;
        }
        StringBuffer buff = new StringBuffer();
        // Each 4-bit group becomes one hex digit, so "01000001" gives "41".
        for (int i = 0; i < binary.length(); i = i + 4) {
            String temp = binary.substring(i, i + 4);
            int tempInt = 0;
            for (int j = 0; j < 4; j++) {
                tempInt += Integer.parseInt(temp.substring(j, j + 1)) << (4 - j - 1);
            }
            buff.append(Integer.toHexString(tempInt));
        }
        return buff.toString();
    }

    public static int[] toKeyInts(String cKey) {
        //将cKey字符串以每4个转为10进制数的形式存到ints[]
        int[] ints = new int[4];
        for (int i = 0; i < 4; i++) {
            // Needs at least 16 characters, or substring throws. For example "ABCD" gives hex
            // "41424344" and the int 0x41424344. parseInt rejects values above 0x7FFFFFFF, so a
            // group whose first character is 0x80 or higher throws NumberFormatException.
            ints[i] = Integer.parseInt(binaryToHex(stringToBinary(cKey.substring(i * 4, (i + 1) * 4))), 16);
        }
        return ints;
    }

    private static int unsignedByte(byte b) {
        // Maps a signed byte to 0..255, for example -1 to 255.
        return b < 0 ? b + 256 : b;
    }

    private static int[] toIntArray(byte[] buf, int off) {
        // Sized for the whole buffer and filled from off onward; decryptBlock uses only the first
        // two entries, the block at off. The buffer length minus off must be a multiple of 4.
        int[] out = new int[buf.length >> 2];
        int i = 0;
        for (; off < buf.length; off += 4) {
            int v = 0;
            v = unsignedByte(buf[off + 3]);
            v = v | (unsignedByte(buf[off + 2]) << 8);
            v = v | (unsignedByte(buf[off + 1]) << 16);
            // The top byte needs no masking, because shifting left by 24 drops the sign-extended
            // bits.
            v = v | (buf[off] << 24);
            out[i] = v;
            i++;
        }
        return out;
    }

    public static byte[] decryptBlock(byte[] block, int off, int[] tea, int n) {
        int[] x = toIntArray(block, off);
        int v0 = x[0];
        int v1 = x[1];
        int sum = 0;
        int k0 = tea[0];
        int k1 = tea[1];
        int k2 = tea[2];
        int k3 = tea[3];
        for (int i = 0; i < n; i++) {
            sum += DELTA;
            // Each round adds DELTA to sum first, then updates v0 from v1 and then v1 from the new
            // v0, using the four key words.
            v0 += ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >>> 5) + k1);
            v1 += ((v0 << 4) + k2) ^ (v0 + sum) ^ ((v0 >>> 5) + k3);
        }
        x[0] = v0;
        x[1] = v1;
        // The returned array is as long as the whole input buffer; only its first 8 bytes hold
        // this block's result.
        return intsToBytes(x, 0);
    }

    private static byte[] intsToBytes(int[] out, int off) {
        byte[] xx = new byte[out.length << 2];
        for (int i = 0; i < out.length; i++) {
            xx[off + 3] = (byte) (out[i] & 0xff);
            xx[off + 2] = (byte) ((out[i] >> 8) & 0xff);
            xx[off + 1] = (byte) ((out[i] >> 16) & 0xff);
            // Big-endian, the inverse of toIntArray.
            xx[off] = (byte) ((out[i] >> 24) & 0xff);
            off += 4;
        }
        return xx;
    }

    public static String encryptString(String val, int[] cKeys) {
        //得到str的字节数组
        byte[] bs = val.getBytes();
        //设置加密所需长度
        int len = bs.length % 8 != 0 ? bs.length + (8 - (bs.length % 8)) : bs.length;
        //加密后的数据
        byte[] encryData = new byte[len];
        byte[] olds = new byte[len];
        //将bs的数据add到olds的buffer里
        System.arraycopy(bs, 0, olds, 0, bs.length);

        for (int i = 0; i < len; i += 8) {
            //按块加密
            byte[] temp = decryptBlock(olds, i, cKeys, 32);
            System.arraycopy(temp, 0, encryData, i, 8);
        }
        return CodecHelper.bytesToHex(encryData);
    }
}
