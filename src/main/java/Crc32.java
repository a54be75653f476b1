/**
 * This is a CRC32 implementation that takes advantage of a static CRC table.
 */
public final class Crc32 {
	static int crcTable[];

	private int crc;

	public Crc32() {
		// The static table is built on first construction and then shared by all instances.
		if (crcTable == null)
			buildTable();
		reset();
	}

	public final void reset() {
		crc = 0xffffffff;
	}

	public final int getValue() {
		return ~crc;
	}

	public final void update(byte bytes[], int offset, int length) {
		int last = offset + length;
		for (int i = offset; i < last; i++) {
			// Reflected update: the byte XORed with the low eight bits of crc picks a table entry,
			// which is XORed with crc shifted right by eight.
			crc = crcTable[(crc ^ bytes[i]) & 0xff] ^ (crc >>> 8);
		}
	}

	private static void buildTable() {
		crcTable = new int[256];
		int value, i, b;
		final int gen = 0xEDB88320;

		for (i=0; i<256; i++) {
			value=i;
			for (b=8; b!=0; --b ) {
				if ( (value & 1) != 0) {
					value = (value >>> 1) ^ gen;
				} else {
					value >>>= 1;
				}
				crcTable[i] = value;
			}
		}
	}

}
