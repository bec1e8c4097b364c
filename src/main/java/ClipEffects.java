import javax.microedition.lcdui.Graphics;

/**
 * Narrows the drawing clip to a window.
 */
public final class ClipEffects {

    /**
     * Returns x, y, width and height of the part of the window x, y, w, h that lies inside the
     * clip clipX, clipY, clipWidth, clipHeight. Width and height are 0 where they do not meet.
     */
    public static int[] createClip(int clipX, int clipY, int clipWidth, int clipHeight, int x, int y, int w, int h) {
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int right = Math.min(clipX + clipWidth, x + w);
        int bottom = Math.min(clipY + clipHeight, y + h);
        return new int[] {left, top, Math.max(0, right - left), Math.max(0, bottom - top)};
    }

    public static void apply(Graphics g, int[] clip) {
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
}
