import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The well: 10 columns by 27 rows, bottom row first, each cell -1 when empty
 * else the colour of the piece that filled it. The lowest 22 rows are shown.
 */
public final class Board extends Widget {

    static final int COLUMNS = 10;

    static final int ROWS = 27;

    static final int SHOWN = 22;

    /** colours by piece type: I J L O S T Z */
    static final int[] COLOURS = {0x00e0e0, 0x3050ff, 0xff9020, 0xf0e000, 0x20d040, 0xb040e0, 0xe02020};

    public static int marginX = 2;

    public static int marginY = 2;

    /** pixels a side of a cell */
    public static int cell;

    public static Piece currentPiece;

    byte[] cells = new byte[COLUMNS * ROWS];

    public Board(int level) {
        int sw = MidletBridge.getScreenWidth();
        // The cell size fits 22 rows in the screen height less 34 px and 10 columns in the width
        // less 100 px. For example, 240x320 gives min(13, 14) = 13. The field is static, so panels
        // that read cell must be built after the Board.
        cell = Math.min((MidletBridge.getScreenHeight() - 34) / SHOWN, (sw - 100) / COLUMNS);
        setSize(COLUMNS * cell + 2 * marginX, SHOWN * cell + 2 * marginY);
        setPosition((sw - getWidth()) / 2, 4);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = -1;
        }
    }

    /** @return true for an empty cell inside the walls; rows above the well are empty */
    final boolean isFree(int col, int row) {
        // Rows at or above ROWS count as free so that a piece can stand out of the top. The walls
        // and rows below 0 never count as free.
        return col >= 0 && col < COLUMNS && row >= 0 && (row >= ROWS || cells[row * COLUMNS + col] < 0);
    }

    /** Leave a piece in the well and remove the full rows. @return the rows removed */
    final int place(Piece piece) {
        // The shape is a 4x4 mask with bit 15 first. Bit i lies (i >> 2) rows below piece.y and (i
        // & 3) columns right of piece.x.
        int mask = piece.shape();
        for (int i = 0; i < 16; i++) {
            int row = piece.y - (i >> 2);
            // Cells above the top row are dropped; the piece is expected to sit where isFree
            // allowed it.
            if ((mask << i & 0x8000) != 0 && row < ROWS) {
                cells[row * COLUMNS + piece.x + (i & 3)] = (byte)piece.type;
            }
        }
        int cleared = 0;
        // After a clear the row index stays put, because the row above has moved down into it and
        // must be tested too.
        int row = 0;
        while (row < ROWS) {
            boolean full = true;
            for (int col = 0; col < COLUMNS; col++) {
                full &= cells[row * COLUMNS + col] >= 0;
            }
            if (full) {
                // Shift every row above down by one; the top row is then refilled empty.
                System.arraycopy(cells, (row + 1) * COLUMNS, cells, row * COLUMNS, (ROWS - row - 1) * COLUMNS);
                for (int col = 0; col < COLUMNS; col++) {
                    cells[(ROWS - 1) * COLUMNS + col] = -1;
                }
                cleared++;
            } else {
                row++;
            }
        }
        return cleared;
    }

    /** @return true while the stack reaches the top five shown rows */
    final boolean inDanger() {
        // This scans from row 17 up, taking in the hidden rows 22 to 26.
        for (int i = (SHOWN - 5) * COLUMNS; i < cells.length; i++) {
            if (cells[i] >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Read the well from 274 bytes: a 4-byte header, then the cells. */
    public final void read(byte[] buffer, int offset) {
        // The 4-byte header that write stores, the cell count, is skipped here; the buffer must
        // hold offset + 274 bytes.
        System.arraycopy(buffer, offset + 4, cells, 0, cells.length);
    }

    public final void write(byte[] buffer, int offset) {
        ByteUtil.writeInt(buffer, offset, cells.length);
        System.arraycopy(cells, 0, buffer, offset + 4, cells.length);
    }

    public final boolean handleEvent(int eventType, int key, Object data) {
        // 8196 carries the Graphics to draw with in data.
        if (eventType == 8196) {
            Graphics g = (Graphics)data;
            int w = COLUMNS * cell;
            int h = SHOWN * cell;
            Image danger = ImageCache.get("danger");
            g.setColor(0x808080);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            // The danger image replaces the black fill of the well while the stack is high.
            if (danger != null && inDanger()) {
                g.drawImage(danger, marginX, marginY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0);
                g.fillRect(marginX, marginY, w, h);
            }
            for (int row = 0; row < SHOWN; row++) {
                for (int col = 0; col < COLUMNS; col++) {
                    int colour = cells[row * COLUMNS + col];
                    if (colour >= 0) {
                        g.setColor(COLOURS[colour]);
                        // Row 0 is the bottom, so rows flip on screen. Cells are drawn 1 px short
                        // to leave a grid gap, and only the 22 shown rows are drawn.
                        g.fillRect(marginX + col * cell, marginY + (SHOWN - 1 - row) * cell, cell - 1, cell - 1);
                    }
                }
            }
            // The static field is read once because lock and enter reassign it.
            Piece piece = currentPiece;
            if (piece != null) {
                long clip = saveClip(g);
                // Clip to the well so the parts of a piece above the shown rows aren't drawn. The
                // ghost goes first so that the piece covers it.
                g.clipRect(marginX, marginY, w, h);
                if (piece.showGhost) {
                    piece.draw(g, marginX + piece.x * cell, marginY + (SHOWN - 1 - piece.ghostY) * cell, cell, true);
                }
                piece.draw(g, marginX + piece.x * cell, marginY + (SHOWN - 1 - piece.y) * cell, cell, false);
                restoreClip(g, clip);
            }
        }
        return false;
    }
}
