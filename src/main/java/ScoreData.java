/**
 * The record of a run: difficulty, mode, level, score, lines and play time in ms.
 * Stored in 13 bytes.
 */
public final class ScoreData {

    public int difficulty;

    public int mode;

    public int level;

    public int score;

    public int lines;

    public int time;

    public ScoreData(int difficulty, int mode) {
        this.difficulty = difficulty;
        this.mode = mode;
    }

    /**
     * Writes difficulty, mode and level one byte each at 0 to 2, the score in bytes 3 to 6, the
     * lines as a short in bytes 7 and 8, and the time in bytes 9 to 12.
     */
    public final void write(byte[] buffer, int offset) {
        buffer[offset] = (byte)difficulty;
        buffer[offset + 1] = (byte)mode;
        buffer[offset + 2] = (byte)level;
        ByteUtil.writeInt(buffer, offset + 3, score);
        ByteUtil.writeShort(buffer, offset + 7, (short)lines);
        ByteUtil.writeInt(buffer, offset + 9, time);
    }

    /**
     * Reads back the layout that write uses. Byte fields are signed, so a level of 200 returns as
     * -56. Lines pass through a short, so values above 32767 wrap.
     */
    public static final ScoreData read(byte[] buffer, int offset) {
        ScoreData data = new ScoreData(buffer[offset], buffer[offset + 1]);
        data.level = buffer[offset + 2];
        data.score = ByteUtil.readInt(buffer, offset + 3);
        data.lines = ByteUtil.readShort(buffer, offset + 7);
        data.time = ByteUtil.readInt(buffer, offset + 9);
        return data;
    }
}
