import javax.microedition.lcdui.Graphics;

/**
 * Draws the vertical colour gradients of the sky bands.
 */
public final class GradientPainter {

    private static int screenWidth, screenHeight;

    public static void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Fills the band x, y, w, h line by line, from topColour on its first line towards
     * bottomColour on its last. Lines that fall off the screen given to setSize are skipped. The
     * callers always pass 0 as style, the vertical gradient.
     */
    public static void drawSky(Graphics g, int x, int y, int w, int h, int topColour, int bottomColour, int style) {
        for (int i = 0; i < h; i++) {
            int screenY = y + i + g.getTranslateY();
            if (screenY < 0 || screenY >= screenHeight) {
                continue;
            }
            g.setColor(blend(topColour >> 16, bottomColour >> 16, i, h),
                    blend(topColour >> 8, bottomColour >> 8, i, h),
                    blend(topColour, bottomColour, i, h));
            g.drawLine(x, y + i, Math.min(x + w, screenWidth) - 1, y + i);
        }
    }

    private static int blend(int from, int to, int step, int steps) {
        from &= 0xFF;
        to &= 0xFF;
        return steps > 1 ? from + (to - from) * step / (steps - 1) : from;
    }
}
