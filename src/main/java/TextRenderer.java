import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Writes text with the bitmap fonts in /text/. A font is one row of fixed-width glyphs for the
 * printable ASCII characters, space to '~', in order, so a glyph is the image's width over 95.
 */
public final class TextRenderer {

    private static final int FIRST_CHAR = 32, CHAR_COUNT = 95;

    private int width, height;
    private String title = "";
    private Vector lines = new Vector();

    /**
     * width and height are the screen's. Lines that fall wholly off it are not drawn.
     */
    public TextRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws s with its middle at x and its top at y.
     */
    public static void drawText(Graphics g, String s, int x, int y, Image font) {
        int glyphWidth = font.getWidth() / CHAR_COUNT;
        drawLine(g, s, x - s.length() * glyphWidth / 2, y, font);
    }

    /**
     * As drawText, in capitals.
     */
    public static void drawTitle(Graphics g, String s, int x, int y, Image font) {
        drawText(g, s.toUpperCase(), x, y, font);
    }

    /**
     * Draws s from x, one glyph after another. Characters outside the font leave a blank glyph.
     */
    private static void drawLine(Graphics g, String s, int x, int y, Image font) {
        int glyphWidth = font.getWidth() / CHAR_COUNT;
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i) - FIRST_CHAR;
            if (c >= 0 && c < CHAR_COUNT) {
                g.drawRegion(font, c * glyphWidth, 0, glyphWidth, font.getHeight(), Sprite.TRANS_NONE,
                        x + i * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Keeps title and wraps text at spaces into lines of at most n characters. A word longer
     * than n is cut.
     */
    public void setText(String title, String text, int n) {
        this.title = title;
        lines.removeAllElements();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            if (line.length() > 0 && line.length() + 1 + word.length() > n) {
                lines.addElement(line);
                line = "";
            }
            while (word.length() > n) {
                lines.addElement(word.substring(0, n));
                word = word.substring(n);
            }
            line = line.length() == 0 ? word : line + ' ' + word;
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
    }

    /**
     * Draws the title centred at y with titleFont, then the lines of setText below it,
     * lineSpacing apart, from x, with textFont.
     */
    public void drawText(Graphics g, int y, int lineSpacing, int x, Image titleFont, Image textFont) {
        if (isOnScreen(g, y, titleFont)) {
            drawTitle(g, title, width / 2, y, titleFont);
        }
        for (int i = 0; i < lines.size(); i++) {
            int lineY = y + (i + 1) * lineSpacing;
            if (isOnScreen(g, lineY, textFont)) {
                drawLine(g, (String) lines.elementAt(i), x, lineY, textFont);
            }
        }
    }

    private boolean isOnScreen(Graphics g, int y, Image font) {
        int screenY = y + g.getTranslateY();
        return screenY < height && screenY + font.getHeight() > 0;
    }
}
