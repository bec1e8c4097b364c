/*
 * Launches the game and checks its start: loading screen 8 with a growing red bar, then splash
 * screen 7 with its picture and intro tune, then SELECT opening menu screen 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: loading screen, splash with its tune, main menu. */
public class StartTest {

    @Test
    public void loadingBarFillsThenSplashPlaysItsTuneAndFireOpensTheMenu() throws Exception {
        Phone.launch();
        assertEquals(8, Phone.screen());
        // Red pixels counted in the bar area; after 500 ms the count must be higher.
        int bar = Phone.count(0xFF0000, 200, 38, 139);
        Thread.sleep(500);
        assertTrue("the red bar grows", Phone.count(0xFF0000, 200, 38, 139) > bar);
        assertTrue(Phone.waitFor(7, 5000));
        Phone.settle();
        assertEquals("the splash picture", 0x2050A0, Phone.pixel(88, 104));
        Object canvas = Phone.canvas();
        // The player is kept before leaving the splash, so its CLOSED state can be checked after
        // the field is set to null.
        final Player tune = (Player) Phone.get(canvas, "musicPlayer");
        Phone.until(2000, () -> tune.getState() == Player.STARTED);
        assertEquals("the intro tune plays", Player.STARTED, tune.getState());
        Phone.press("SELECT");
        assertEquals(0, Phone.screen());
        assertNull("leaving the splash closes the tune", Phone.get(canvas, "musicPlayer"));
        assertEquals(Player.CLOSED, tune.getState());
    }
}
