import java.util.Random;
import javax.microedition.lcdui.Graphics;

/**
 * A tetromino on its board: type, rotation, position and the ghost that shows
 * where a drop would land. Row y is the board row of the shape's top row.
 */
public final class Piece {

    /** 4x4 shapes by type (I J L O S T Z) and rotation; bit 15 is the top left cell */
    static final int[] SHAPES = {
        0x0F00, 0x2222, 0x00F0, 0x4444,
        0x8E00, 0x6440, 0x0E20, 0x44C0,
        0x2E00, 0x4460, 0x0E80, 0xC440,
        0x6600, 0x6600, 0x6600, 0x6600,
        0x6C00, 0x4620, 0x06C0, 0x8C40,
        0x4E00, 0x4640, 0x0E40, 0x4C40,
        0xC600, 0x2640, 0x0C60, 0x4C80};

    private static Random random = new Random();

    private Board board;

    public int type;

    public int rotation;

    public int x;

    public int y;

    public int ghostY;

    public boolean showGhost;

    /** A piece of a random type. */
    public Piece(Board board) {
        this.board = board;
        // Always 0 to 6, one per group of four rotations in SHAPES.
        type = random.nextInt(7);
        reset();
    }

    /** Back to the entry position, unrotated. */
    public final void reset() {
        rotation = 0;
        x = 3;
        y = Board.SHOWN - 1;
    }

    final int shape() {
        return SHAPES[type * 4 + rotation];
    }

    private boolean fits(int rot, int px, int py) {
        int mask = SHAPES[type * 4 + rot];
        for (int i = 0; i < 16; i++) {
            // Bit 15 - i is cell (i & 3, i >> 2). Shape rows go down while board rows count
            // upward, so shape row r sits at py - r. Example: i = 6 is column 2, row 1.
            if ((mask << i & 0x8000) != 0 && !board.isFree(px + (i & 3), py - (i >> 2))) {
                return false;
            }
        }
        return true;
    }

    /** @return false, leaving the piece in place, when the board is in the way */
    public final boolean move(int dx, int dy) {
        if (!fits(rotation, x + dx, y + dy)) {
            return false;
        }
        x += dx;
        y += dy;
        updateGhost();
        return true;
    }

    /** Turn a quarter clockwise, shifted up to two columns when a wall or the stack is in the way. */
    public final boolean rotate() {
        // Wraps rotation 3 back to 0.
        int turned = (rotation + 1) & 3;
        for (int k = 0; k < 5; k++) {
            // Column shifts are tried in the order 0, -1, 1, -2, 2, and the first that fits is
            // kept.
            int dx = (k + 1) / 2 * ((k & 1) == 0 ? 1 : -1);
            if (fits(turned, x + dx, y)) {
                rotation = turned;
                x += dx;
                updateGhost();
                return true;
            }
        }
        return false;
    }

    public final void updateGhost() {
        ghostY = y;
        // Starts at the piece's own row and lowers the ghost while the row below still fits.
        while (fits(rotation, x, ghostY - 1)) {
            ghostY--;
        }
    }

    public final void read(byte[] buffer, int offset) {
        // Same five-byte order as write: type, rotation, x, y, ghost flag.
        type = buffer[offset];
        rotation = buffer[offset + 1];
        x = buffer[offset + 2];
        y = buffer[offset + 3];
        showGhost = buffer[offset + 4] != 0;
    }

    public final void write(byte[] buffer, int offset) {
        buffer[offset] = (byte)type;
        buffer[offset + 1] = (byte)rotation;
        buffer[offset + 2] = (byte)x;
        buffer[offset + 3] = (byte)y;
        buffer[offset + 4] = (byte)(showGhost ? 1 : 0);
    }

    /** Draw the cells with the shape's top left at (left, top); the ghost as outlines. */
    public final void draw(Graphics g, int left, int top, int cell, boolean ghost) {
        int mask = shape();
        g.setColor(Board.COLOURS[type]);
        for (int i = 0; i < 16; i++) {
            if ((mask << i & 0x8000) != 0) {
                int cx = left + (i & 3) * cell;
                int cy = top + (i >> 2) * cell;
                if (ghost) {
                    // drawRect of cell - 2 covers cell - 1 pixels, the same square that fillRect
                    // fills below.
                    g.drawRect(cx, cy, cell - 2, cell - 2);
                } else {
                    g.fillRect(cx, cy, cell - 1, cell - 1);
                }
            }
        }
    }
}
