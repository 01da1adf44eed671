/*
 * Encodes bytes as standard Base64, using A–Z, a–z, 0–9, '+', '/' and '=' padding, and decodes
 * Base64 text back to bytes. Two lookup tables built once in a static block drive both directions.
 * encode delegates to encodeWrapped, which can also break the output into 76-character lines, each
 * ending in CRLF. decode first strips spaces, CR, LF and tabs, checks the remaining characters
 * against decodeTable, and signals malformed input by returning null instead of throwing.
 */
package com.dorvelio.xqwk.util;

/**
 * 本类可以用来进行BASE64编码解码。
 * BASE64 常用于在通常处理文本数据的场合，表示、传输、存储一些二进制数据。
 */
public class Base64 {

    /** 行分隔符 */
    static final byte[] lineSeparator = "\r\n".getBytes();

    // 存放字符的转码表
    private static byte decodeTable[] = new byte[0xff];
    private static byte encodeTable[] = new byte[64];

    // 初始化两个码表
    static {
        int i;
        int j;

        // 初始化解码表，-1代表该索引代表的字符无法解码
        for (i = 0; i < 0xff; i++) {
            decodeTable[i] = -1;
        }

        // A - Z
        for (i = 'Z'; i >= 'A'; i--) {
            // Each capital maps to its offset from 'A', so 'C' gives 2; lower case then starts at
            // 26 and digits at 52.
            decodeTable[i] = (byte) (i - 'A');
        }

        // a - z
        for (i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }

        // 0 - 9
        for (i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        // +
        decodeTable['+'] = 62;

        // /
        decodeTable['/'] = 63;

        // 初始化编码表
        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (byte) ('A' + i);
        }

        for (i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (byte) ('a' + j);
        }

        for (i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (byte) ('0' + j);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * 编码一堆 <code>byte</code>
     * 
     * @param raw 待编码数据
     * @return BASE64字节数据流
     */
    public static byte[] encode(byte[] raw) {
        return encodeWrapped(raw, false);
    }
    // 将原始数据编码为base64编码
    static public byte[] encodeWrapped(byte[] pArray, boolean isChunked) {
        // Each started 3-byte group yields 4 characters. For 5 input bytes, 40 bits give one full
        // triplet and 16 leftover bits, so 8 characters are reserved.
        int lengthDataBits = pArray.length * 8;
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        int nbrLines = 0;
        int numberDataBytes;
        if (fewerThan24bits != 0) {
            // 不足24位的部分补齐为4个字符
            numberDataBytes = (numberTriplets + 1) * 4;
        } else {
            numberDataBytes = numberTriplets * 4;
        }

        // When chunked, one CRLF is counted for each started 76-character line. The 8-character
        // example needs ceil(8/76) = 1 line, which makes 10 bytes in total. Empty input yields
        // zero lines and an empty array.
        if (isChunked) {
            if (lineSeparator.length == 0)
                nbrLines = 0;
            else
                nbrLines = (int) Math.ceil(((float) numberDataBytes) / 76);
            numberDataBytes += lineSeparator.length * nbrLines;
        }
        byte[] ret = new byte[numberDataBytes];

        byte b1, b2, b3;
        byte low2, low4;
        byte val1, val2, val3;

        // 每76个字符插入一个行分隔符
        int separatorPos = 76;
        int lineSepPos = 0;
        int retPos = 0;
        int tripletIndex = 0;
        int dataIndex;
        for (; tripletIndex < numberTriplets; tripletIndex++) {
            dataIndex = tripletIndex * 3;
            b1 = pArray[dataIndex];
            b2 = pArray[dataIndex + 1];
            b3 = pArray[dataIndex + 2];

            low4 = (byte) (b2 & 0xf);
            low2 = (byte) (b1 & 3);
            // Java's >> is arithmetic, so for a negative byte the XOR clears the copied sign bits,
            // which mimics an unsigned shift. For b1 = 0xFF, (-1 >> 2) ^ 0xc0 ends in 0x3F, giving
            // index 63. val2 and val3 use 0xf0 and 0xfc the same way to keep the top 4 and top 2
            // bits.
            val1 = (b1 & 0xffffff80) == 0 ? (byte) (b1 >> 2)
                    : (byte) ((b1 >> 2) ^ 0xc0);
            val2 = (b2 & 0xffffff80) == 0 ? (byte) (b2 >> 4)
                    : (byte) ((b2 >> 4) ^ 0xf0);
            val3 = (b3 & 0xffffff80) == 0 ? (byte) (b3 >> 6)
                    : (byte) ((b3 >> 6) ^ 0xfc);
            ret[retPos] = encodeTable[val1];
            // The second character joins b1's low 2 bits with b2's high 4 bits. The third joins
            // b2's low 4 bits with b3's high 2 bits. The fourth takes b3's low 6 bits.
            ret[retPos + 1] = encodeTable[val2 | (low2 << 4)];
            ret[retPos + 2] = encodeTable[val3 | (low4 << 2)];
            ret[retPos + 3] = encodeTable[b3 & 0x3f];
            retPos += 4;
            // separatorPos is the output index where the next CRLF belongs: 76 first, then 2*76 +
            // 2 = 154, because each inserted separator shifts later positions by its length.
            if (isChunked && retPos == separatorPos) {
                System.arraycopy(lineSeparator, 0, ret, retPos,
                        lineSeparator.length);
                lineSepPos++;
                separatorPos = (lineSepPos + 1) * 76 + lineSeparator.length
                        * lineSepPos;
                retPos += lineSeparator.length;
            }
        }

        // 处理剩余不足3个字节的数据
        dataIndex = tripletIndex * 3;
        // Zero leftover bits write nothing here. 8 leftover bits give two characters plus "==",
        // and 16 give three characters plus "=". The unused low bits of the last character are
        // zero, as in low2 << 4.
        switch (fewerThan24bits) {
            case 8: //原始数据为8位
                b1 = pArray[dataIndex];
                low2 = (byte) (b1 & 3);
                val1 = (b1 & 0xffffff80) == 0 ? (byte) (b1 >> 2) : (byte)((b1 >> 2) ^ 0xc0);
                ret[retPos] = encodeTable[val1];
                ret[retPos + 1] = encodeTable[low2 << 4];
                ret[retPos + 2] = '=';
                ret[retPos + 3] = '=';
                break;
            case 16: // 原始数据为16位
                b1 = pArray[dataIndex];
                b2 = pArray[dataIndex + 1];
                low4 = (byte) (b2 & 0xf);
                low2 = (byte) (b1 & 3);
                val1 = (b1 & 0xffffff80) == 0 ? (byte) (b1 >> 2) : (byte)((b1 >> 2) ^ 0xc0);
                val2 = (b2 & 0xffffff80) == 0 ? (byte) (b2 >> 4) : (byte)((b2 >> 4) ^ 0xf0);
                ret[retPos] = encodeTable[val1];
                ret[retPos + 1] = encodeTable[val2 | (low2 << 4)];
                ret[retPos + 2] = encodeTable[low4 << 2];
                ret[retPos + 3] = '=';
                break;
        }
        // Writes the final CRLF into the reserved tail when the last line stayed shorter than 76
        // characters. For example, 3 bytes give 4 characters followed by CRLF. A 76-character
        // output already received its separator inside the loop.
        if (isChunked && lineSepPos < nbrLines) {
            System.arraycopy(lineSeparator, 0, ret, numberDataBytes
                    - lineSeparator.length, lineSeparator.length);
        }
        return ret;
    }
    
 // --------------------------------------- private static funcs

	private static boolean isWhitespace(char pChar)
	{
		return (pChar == ' ' || pChar == '\r' || pChar == '\n' || pChar == '\t');
	}

	private static boolean isBase64Char(char pChar)
	{
		// The range is tested first because decodeTable has only 0xff entries, so higher codes are
		// rejected without indexing.
		return ((pChar < '\u00ff') && decodeTable[pChar]!=-1);
	}

	private static boolean isPadding(char pChar)
	{
		return (pChar == '=');
	}

	/**
	 * 去除空白字符（空格、回车、换行、制表符）
	 *
	 * @param pArray
	 *            本方法将修改本char数组，过滤后的数据仍然储存在本数组
	 * @return 过滤后数据的长度，pArray中前len个元素为过滤后的有效数据
	 */
	private static int stripWhitespace(char[] pArray)
	{
		// Compacts in place: kept characters shift left over the removed whitespace, and only the
		// first pos entries matter afterwards.
		int pos = 0;
		if(pArray != null){
			int len = pArray.length;

			for (int i = 0; i < len; i++)
			{
				if (!isWhitespace(pArray[i]))
				{
					pArray[pos++] = pArray[i];
				}
			}
		}
		return pos;
	}

	/**
	 * Decodes base64 data into octects
	 *
	 * @param pString
	 *            BASE64编码的待解码文本
	 * @return Array containing decoded data, 数据非法时返回null
	 */
	
	public static byte[] decode(String pString)
	{
		byte[] bArray = null;
		if(pString != null){
			// 去除输入中的空白字符
			char[] cArray = pString.toCharArray();
			// If ccount is not a multiple of 4, the method returns null. If it is 0, because the
			// input was empty or all whitespace, it returns an empty array.
			int ccount = stripWhitespace(cArray);

			// 输入字符根据标准必须是4的倍数
			if (ccount % 4 == 0)
			{
				int bCount = ccount / 4;
				if (bCount != 0)
				{
					// Sized for input without padding; padded input is copied into a shorter array
					// at the end.
					byte[] decoded = new byte[bCount * 3];
					int curPos = 0;
					int outPos = 0;

					int i;
					for (i = 0; i < bCount - 1; i++)	//除最后四个字符外，每四个字符解码为三个字节
					{
						char c1 = cArray[curPos++];
						// Any invalid character, including '=' before the final quad, stops
						// decoding and returns null.
						if (!isBase64Char(c1))
						{
							return bArray;
						}
						char c2 = cArray[curPos++];
						if (!isBase64Char(c2))
						{
							return bArray;
						}
						char c3 = cArray[curPos++];
						if (!isBase64Char(c3))
						{
							return bArray;
						}
						char c4 = cArray[curPos++];
						if (!isBase64Char(c4))
						{
							return bArray;
						}

						byte b1 = decodeTable[c1];
						byte b2 = decodeTable[c2];
						byte b3 = decodeTable[c3];
						byte b4 = decodeTable[c4];
						// Rebuilds three bytes from four 6-bit values, split as 6+2, 4+4 and 2+6
						// bits; the byte casts drop any bits shifted past 8.
						decoded[outPos++] = (byte) ((b1 << 2) | (b2 >> 4));
						decoded[outPos++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
						decoded[outPos++] = (byte) ((b3 << 6) | b4);
					}

					// 最后四个字符
					char c1 = cArray[curPos++];
					if (isBase64Char(c1))
					{
						char c2 = cArray[curPos++];
						if (isBase64Char(c2))
						{
							byte b1 = decodeTable[c1];
							byte b2 = decodeTable[c2];
							char c3 = cArray[curPos++];
							char c4 = cArray[curPos++];
							if (isBase64Char(c3) && isBase64Char(c4))	// 没有填充字符
							{
								byte b3 = decodeTable[c3];
								byte b4 = decodeTable[c4];
								decoded[outPos++] = (byte) ((b1 << 2) | (b2 >> 4));
								decoded[outPos++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
								decoded[outPos++] = (byte) ((b3 << 6) | b4);
								return decoded;
							}
							if (isPadding(c3) && isPadding(c4))	// 两个填充字符，只解出1个字节
							{
								// With "==", the low 4 bits of the second value must be zero,
								// otherwise null is returned. Example: "QQ==" gives b1 = b2 = 16,
								// and (16 << 2) | (16 >> 4) = 65.
								if ((b2 & 0xf) == 0)
								{
									// After the loop i equals bCount - 1, so i * 3 bytes are
									// already decoded and outPos equals i * 3.
									bArray = new byte[i * 3 + 1];
									System.arraycopy(decoded, 0, bArray, 0, i * 3);
									bArray[outPos] = (byte) ((b1 << 2) | (b2 >> 4));
								}
								return bArray;
							}
							if (!isPadding(c3) && isPadding(c4))	// 一个填充字符，解出2个字节
							{
								byte b3 = decodeTable[c3];
								// With a single '=', the low 2 bits of the third value must be
								// zero.
								if ((b3 & 3) == 0)
								{
									bArray = new byte[i * 3 + 2];
									System.arraycopy(decoded, 0, bArray, 0, i * 3);
									bArray[outPos] = (byte) ((b1 << 2) | (b2 >> 4));
									bArray[outPos + 1] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
									return bArray;
								}
							}
							// Reached, for example, when '=' is followed by a letter or when the
							// padding bits are not zero; both return null.
							return bArray;
						}
					}
					return bArray;
				}
				bArray = new byte[0];
			}
		}
		return bArray;
	}
}
