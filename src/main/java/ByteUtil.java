/**
 * Byte insertion and extraction helper class.
 */
public final class ByteUtil {

	/**
	 * Read short from buffer.
	 * @param src byte buffer
	 * @param offset offset in buffer
	 * @return two bytes read from buffer.
	 */
	public final static short readShort(byte src[], int offset) {
		// Big-endian: the first byte is the high byte. The result is sign-extended, so bytes 0xFF
		// 0xFE read as -2, not 65534.
		return (short)(((src[offset] & 0xFF) << 8) |
			src[offset+1] & 0xFF);
	}
	
	/**
	 * Write short to buffer.
	 * @param dst output buffer
	 * @param offset offset in output buffer.
	 * @param value value to write
	 */
	public final static void writeShort(byte dst[], int offset, short value) {
		// High byte first, matching readShort. The byte cast drops every bit above the low 8.
		dst[offset] = (byte)(value >>> 8);
		dst[offset+1] = (byte)value;
	}
	
	/**
	 * Read int from buffer.
	 * @param src byte buffer
	 * @param offset offset in input buffer
	 * @return four bytes read from buffer.
	 */
	public final static int readInt(byte src[], int offset) {
		// Big-endian, so bytes 0x12 0x34 0x56 0x78 read as 0x12345678.
		return (src[offset] & 0xFF) << 24 | (src[offset+1] & 0xFF) << 16 |
			(src[offset+2] & 0xFF) << 8 | src[offset+3] & 0xFF;
	}
	
	/**
	 * Write int to buffer.
	 * @param dst output buffer
	 * @param offset offset in output
	 * @param value value or four bytes
	 */
	public final static void writeInt(byte dst[], int offset, int value) {
		dst[offset] = (byte)(value >>> 24);
		dst[offset+1] = (byte)(value >>> 16);
		dst[offset+2] = (byte)(value >>> 8);
		dst[offset+3] = (byte)value;
	}
}
