import java.util.TimerTask;

/**
 * Repaints the canvas each time the timer runs it. The paints drive every screen, the loading
 * countdown among them.
 */
public final class RefreshTask extends TimerTask {

    private SkyCanvas canvas;

    public RefreshTask(SkyCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.repaint();
    }
}
