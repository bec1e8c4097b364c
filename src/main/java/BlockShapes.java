/**
 * The nine falling pieces. Each rotation is a 4x4 matrix packed in 16 bits, one hex digit a row
 * from the top, the digit's highest bit the left column.
 */
public final class BlockShapes {

    private static final int[][] SHAPES = {
        {0x0F00, 0x4444},                 // I
        {0x0660},                         // O
        {0x0E40, 0x4C40, 0x4E00, 0x4640}, // T
        {0x06C0, 0x4620},                 // S
        {0x0C60, 0x2640},                 // Z
        {0x0E20, 0x44C0, 0x8E00, 0x6440}, // J
        {0x0E80, 0xC440, 0x2E00, 0x4460}, // L
        {0x0E00, 0x4440},                 // short I of three
        {0xC800, 0xC400, 0x4C00, 0x8C00}  // corner of three
    };

    /**
     * The matrix, [row][column], of piece type at rotation.
     */
    public static boolean[][] getShape(byte type, byte rotation) {
        int bits = SHAPES[type][rotation];
        boolean[][] shape = new boolean[4][4];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                shape[row][col] = (bits & (0x8000 >> (row * 4 + col))) != 0;
            }
        }
        return shape;
    }

    /**
     * The matrix of the rotation that follows rotation.
     */
    public static boolean[][] getRotatedShape(byte type, byte rotation) {
        return getShape(type, (byte) ((rotation + 1) % SHAPES[type].length));
    }

    public static int getRotationCount(byte type) {
        return SHAPES[type].length;
    }
}
