/*
 * Checks that shorts and ints survive a byte buffer with their sign and most significant byte
 * first, and that the CRC class gives the standard CRC-32 check value for the nine ASCII digits.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void shortsAndIntsKeepTheirSignAndByteOrder() {
        byte[] buffer = new byte[6];
        ByteUtil.writeShort(buffer, 0, (short)-2);
        ByteUtil.writeInt(buffer, 2, 0x89ABCDEF);
        assertEquals(-2, ByteUtil.readShort(buffer, 0));
        assertEquals(0x89ABCDEF, ByteUtil.readInt(buffer, 2));
        assertEquals((byte)0x89, buffer[2]);
    }

    @Test
    public void crc32GivesTheStandardCheckValue() {
        Crc32 crc = new Crc32();
        crc.update("123456789".getBytes(), 0, 9);
        assertEquals(0xCBF43926, crc.getValue());
        crc.reset();
        // After reset, offset 1 skips the leading x, so the same nine digits give the same value.
        crc.update("x123456789".getBytes(), 1, 9);
        assertEquals(0xCBF43926, crc.getValue());
    }
}
