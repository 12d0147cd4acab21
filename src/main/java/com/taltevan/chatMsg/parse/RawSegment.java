/*
 * Holds one segment's type, its payload bytes, and the raw length field that came before it. The
 * length field has a short and a long form, read by parseLength and written by encodeLength.
 * mergeLength re-encodes the sum of two fields, so a merged field may change from the short form
 * to the long one.
 */
package com.taltevan.chatMsg.parse;

public class RawSegment {

	int type = 0;
	byte[] data = null;
	private byte[] lengthField = null;

	public int getType() {
		return type;
	}

	public void setType( int type ) {
		this.type = type;
	}

	public byte[] getLengthField() {
		return lengthField;
	}

	public void setLengthField( byte[] lengthField ) {
		this.lengthField = lengthField;
	}

	/**
	 * 将长度字段合并
	 *
	 * @param another 要合并的另一个长度字段
	 */
	public void mergeLength( byte[] another ) {
		// If either field is null or unreadable, the field is left as it was. For example, 100 and
		// 200 merge to 300, which is stored as {65, 1, 44}.
		if( lengthField != null && another != null ) {
			int len1 = parseLength( lengthField );
			int len2 = parseLength( another );
			if( len1 != -1 && len2 != -1 ) {
				lengthField = encodeLength( len1 + len2 );
			}
		}
	}

	/**
	 * 解析长度
	 *
	 * @param buf 长度字段内容
	 * @return 解析得到的长度
	 */
	private static int parseLength( byte[] buf ) {
		// Two-byte form: the low nibble of the first byte is 2 and the value is in the second
		// byte. Three-byte form: the low nibble is 1, and bit 0x40 picks the byte order (when set,
		// the second byte is the high one). Anything else gives -1.
		int result = -1;
		if( buf != null && buf.length >= 2 ) {
			if( buf.length == 2 ) { //长度小于255
				if( (buf[0] & 0x0f) == 2 ) {
					result = (buf[1] & 0xff);
				}
			} else if( buf.length == 3 ) { //长度大于255
				if( (buf[0] & 0x0f) == 1 ) {
					if( (buf[0] & 0x40) == 0 ) {
						result = ((buf[2] & 0xff) << 8) + (buf[1] & 0xff);
					} else {
						result = (buf[2] & 0xff) + ((buf[1] & 0xff) << 8);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 根据长度编码
	 *
	 * @param len 长度数值
	 * @return 编码后的内容；如果输入不正确，将返回null
	 */
	static public byte[] encodeLength( int len ) {
		// Values up to 255 use the short form. The first bytes 66 and 65 read back in parseLength
		// as the short form and the long form with the high byte second. Only -1 returns null.
		byte[] result = null;
		if( len != -1 ) {
			if( len > 255 ) {
				result = new byte[3];
				result[0] = 65; //字节顺序不同
				result[1] = (byte)((len >> 8) & 0xff);
				result[2] = (byte)(len & 0xff);
			} else {
				result = new byte[2];
				result[0] = 66;
				result[1] = (byte)len;
			}
		}
		return result;
	}

	public byte[] getData() {
		return data;
	}

	public void setData( byte[] data ) {
		this.data = data;
	}

	@SuppressWarnings("unused")
	public int getDataLength() {
		return data.length;
	}

}
