/*
 * Drives the game through the Phone helper to check its local top five, online score submission
 * and global scorecard against the in-memory ScoreServer. Class setup starts that server once on a
 * free port and routes HTTP requests that honour the standard proxy properties to it. Each test
 * starts with the server's scores emptied and ends by restoring the proxy port and stopping the
 * phone. Helpers reach the submit prompt, fill the form, wait for the background submission to
 * save, or repoint the proxy at a slow or closed port, which must happen before the request is
 * sent.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10 to 13: the local top 5, the online submission and the global scorecard, against the score server stand-in. */
public class ScoreTest {

    /**
     * Kept as text so close() can put the proxy back after a test has repointed it.
     */
    static String serverPort;

    @BeforeClass
    public static void serverAndPhoneHome() throws Exception {
        // A fresh temporary directory as user.home, so anything the phone keeps under the home
        // directory starts empty for this run.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        // Port 0 lets start pick any free loopback port; the chosen number comes back.
        serverPort = "" + ScoreServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", serverPort);
    }

    @Before
    public void emptyServer() {
        // The submissions list is shared by all tests; emptying it keeps scores.get(0) and the
        // scorecard ranking down to the current test's own entries.
        ScoreServer.scores.clear();
    }

    @After
    public void close() throws Exception {
        // slowServer and pointAtNoServer leave the proxy on another port, so without this reset
        // the next test could not reach the score server.
        System.setProperty("http.proxyPort", serverPort);
        Phone.stop();
    }

    /** A game played to its end and left at the submit prompt, with the score set to score. */
    static void gameOver(int score) throws Exception {
        Phone.start();
        Phone.play();
        Phone.playToTheEnd();
        Phone.press("SELECT");
        // Screen 9 is the submit prompt that the tests' SOFT1 and SOFT2 presses act on.
        assertEquals(9, Phone.screen());
        // Sets the score after the run, so the submitted value is fixed whatever the played game
        // scored.
        Phone.set("SkyScraper_N60", "score", score);
    }

    static Form fill(String name, String email) throws Exception {
        Form form = (Form) Phone.current();
        assertEquals("Submit Your Score", form.getTitle());
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(email);
        return form;
    }

    /** Waits until the online submission, which runs in a thread of its own, has saved the score locally as name's. */
    static void awaitSaved(String name) throws Exception {
        // Polls up to 5000 ms for the first top name to become name, then calls settle before the
        // caller asserts.
        Phone.until(5000, () -> name.equals(((String[]) Phone.get("SkyScraper_N60", "topNames"))[0]));
        Phone.settle();
    }

    /** A score server that answers the one request it takes with "OK", 3 s after it comes. */
    static void slowServer() throws Exception {
        // The proxy is moved to this free port, so the next request reaches this socket instead of
        // ScoreServer.
        ServerSocket slow = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + slow.getLocalPort());
        new Thread(() -> {
            // try-with-resources closes the connection and the listening socket after the reply,
            // so only one request is served.
            try (ServerSocket server = slow; Socket request = server.accept()) {
                // 3000 ms is longer than the 2000 ms limits the tests use, so a step that ends
                // within them did not wait for this reply.
                Thread.sleep(3000);
                request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nOK".getBytes());
            } catch (Exception e) {
            }
        }).start();
    }

    static void pointAtNoServer() throws Exception {
        // Binding then closing at once leaves the proxy pointing at a port with nothing listening.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        closed.close();
    }

    @Test
    public void scoreSavedThroughTheFormEntersTheTopFiveAndIsReadBackAtTheNextStart() throws Exception {
        // Started with --rms file so the saved table can be read back after the restart below.
        Phone.start("--rms", "file");
        Phone.play();
        Phone.playToTheEnd();
        Phone.press("SELECT");
        Phone.set("SkyScraper_N60", "score", 7);
        Phone.press("SOFT2");
        fill("Ann", "ann@mail.example");
        Phone.press("SOFT2");
        assertTrue(Phone.current() instanceof Canvas);
        assertEquals(0, Phone.screen());
        // The 7 takes first place; the other four places hold B to E with 0.
        assertArrayEquals(new String[] {"Ann", "B", "C", "D", "E"}, (String[]) Phone.get("SkyScraper_N60", "topNames"));
        assertArrayEquals(new int[] {7, 0, 0, 0, 0}, (int[]) Phone.get("SkyScraper_N60", "topScores"));
        Phone.stop();

        Phone.start("--rms", "file");
        assertEquals("Ann", ((String[]) Phone.get("SkyScraper_N60", "topNames"))[0]);
        assertEquals(7, ((int[]) Phone.get("SkyScraper_N60", "topScores"))[0]);
        Phone.press("SELECT");
        // Three DOWN presses reach the fourth menu item, screen 103.
        for (int i = 0; i < 3; i++) {
            Phone.press("DOWN");
        }
        Phone.press("SELECT");
        assertEquals(103, Phone.screen());
        // Three letters at 6 pixels each make 18 text-coloured pixels for Ann in that area.
        assertEquals("Ann, three letters, at the top", 3 * 6, Phone.count(MenuTest.TEXT, 109, 39, 88));
    }

    @Test
    public void formRefusesAnEmptyFieldAndCancelReturnsToTheMenu() throws Exception {
        // Score 4 is set, but the empty email is refused, so topScores[0] stays 0.
        gameOver(4);
        Phone.press("SOFT2");
        Form form = fill("Ann", "");
        Phone.press("SOFT2");
        assertEquals("Name and email can not be null", ((Alert) Phone.current()).getString());
        // The alert gives way to the same form object, where SOFT1 cancels back to the menu.
        Phone.until(5000, () -> Phone.current() == form);
        Phone.press("SOFT1");
        assertTrue(Phone.current() instanceof Canvas);
        assertEquals(0, Phone.screen());
        assertEquals("nothing saved", 0, ((int[]) Phone.get("SkyScraper_N60", "topScores"))[0]);
    }

    @Test
    public void scoreSubmittedOnlineReachesTheServerAndIsSavedLocally() throws Exception {
        gameOver(9);
        Phone.press("SOFT1");
        assertEquals("country selection", 10, Phone.screen());
        // These presses come to a net two RIGHT and two UP, landing on Czech Republic.
        Phone.press("LEFT");
        Phone.press("RIGHT");
        Phone.press("RIGHT");
        Phone.press("RIGHT");
        Phone.press("UP");
        Phone.press("DOWN");
        Phone.press("UP");
        Phone.press("UP");
        Phone.press("SELECT");
        assertEquals("letters and countries wrap both ways", "Czech Republic", Phone.get("SkyScraper_N60", "selectedCountry"));
        Form form = fill("Ann Lee", "ann@mail.example");
        Phone.press("SOFT2");
        awaitSaved("Ann Lee");
        assertTrue(Phone.current() instanceof Canvas);
        assertEquals(0, Phone.screen());
        Map<String, String> sent = new HashMap<String, String>();
        // Spaces in name and country arrive as underscores and the score as text; the server
        // stores the query fields unencoded.
        sent.put("name", "Ann_Lee");
        sent.put("score", "9");
        sent.put("email", "ann@mail.example");
        sent.put("country", "Czech_Republic");
        assertEquals(sent, ScoreServer.scores.get(0));
        assertEquals("saved locally too", "Ann Lee", ((String[]) Phone.get("SkyScraper_N60", "topNames"))[0]);
        // Only the two text fields remain, so the items added during submission were removed.
        assertEquals("the form keeps its fields for the next score", 2, form.size());
    }

    @Test
    public void formSaysConnectionFailedWhenTheServerCannotBeReached() throws Exception {
        // Repointed before the game starts, so the submission's connection fails.
        pointAtNoServer();
        gameOver(9);
        Phone.press("SOFT1");
        Phone.press("SELECT");
        Form form = fill("Ann", "ann@mail.example");
        Phone.press("SOFT2");
        // The score is saved locally even though the server could not be reached.
        awaitSaved("Ann");
        assertTrue(Phone.current() == form);
        assertEquals("Connection Failed\n", ((StringItem) form.get(form.size() - 1)).getText());
    }

    @Test
    public void formShowsItsWaitAndCanBeLeftWhileTheServerTakesItsTime() throws Exception {
        gameOver(9);
        Phone.press("SOFT1");
        Phone.press("SELECT");
        Form form = fill("Ann", "ann@mail.example");
        // Set up after filling but before SOFT2, so this submission goes to the 3 s server.
        slowServer();
        Phone.press("SOFT2");
        // Within 2000 ms, well before the reply, the form grows to four items with the wait text
        // last.
        assertTrue("the form waits with the details", Phone.until(2000, () -> form.size() == 4));
        assertEquals("Please wait while retrieving online scores...", ((StringItem) form.get(3)).getText());
        Phone.press("SOFT1");
        assertTrue("Cancel while the submission waits", Phone.current() instanceof Canvas);
        assertEquals(0, Phone.screen());
        // A new game starts; the reply about 3 s later still saves Ann but must leave game screen
        // 11 in place.
        Phone.play();
        awaitSaved("Ann");
        assertEquals("the late answer leaves the new game be", 11, Phone.screen());
    }

    /** The menu's Global Scorecard notice. */
    static void toScorecard() throws Exception {
        Phone.start();
        Phone.press("SELECT");
        // Four DOWN presses reach the fifth item, opening notice screen 104.
        for (int i = 0; i < 4; i++) {
            Phone.press("DOWN");
        }
        Phone.press("SELECT");
        assertEquals(104, Phone.screen());
    }

    @Test
    public void scorecardListsTheServersTopTenAndBackReturns() throws Exception {
        // Only name and score are held; the server sorts by score, so Bo with 12 ranks first.
        String[][] held = {{"Ann", "5"}, {"Bo", "12"}};
        for (String[] score : held) {
            Map<String, String> entry = new HashMap<String, String>();
            entry.put("name", score[0]);
            entry.put("score", score[1]);
            ScoreServer.scores.add(entry);
        }
        toScorecard();
        Phone.press("SOFT1");
        Form form = (Form) Phone.current();
        // Waits for a title item plus ten rows and for the form's connection field to be cleared.
        Phone.until(5000, () -> form.size() == 11 && Phone.get(form, "connection") == null);
        assertEquals("Global Scorecard", form.getTitle());
        assertEquals(11, form.size());
        assertEquals("1. Bo - 12\n", ((StringItem) form.get(1)).getText());
        assertEquals("2. Ann - 5\n", ((StringItem) form.get(2)).getText());
        // The server pads missing places with null~~0, which shows as No player played; item 10 is
        // the tenth place.
        assertEquals("No player played", ((StringItem) form.get(10)).getText());
        Phone.press("SOFT1");
        assertTrue(Phone.current() instanceof Canvas);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void scorecardLeavesThePhoneFreeWhileTheServerTakesItsTime() throws Exception {
        toScorecard();
        slowServer();
        // With the server delaying 3000 ms, a press returning in under 2000 ms shows the fetch did
        // not block it.
        long start = System.currentTimeMillis();
        Phone.press("SOFT1");
        assertTrue("the phone handles its events while the fetch waits", System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void scorecardShowsConnectionErrorAndTheMenuWhenTheServerCannotBeReached() throws Exception {
        toScorecard();
        Phone.press("SOFT2");
        assertEquals("Back on the notice", 0, Phone.screen());
        Phone.press("SELECT");
        // Repointed only after reaching the notice, just before the fetch.
        pointAtNoServer();
        Phone.press("SOFT1");
        // An alert comes within 2000 ms while screen stays 0; it then gives way to the menu within
        // 5000 ms.
        Phone.until(2000, () -> Phone.current() instanceof Alert);
        assertEquals("Connection Error", ((Alert) Phone.current()).getTitle());
        assertEquals(0, Phone.screen());
        Phone.until(5000, () -> Phone.current() instanceof Canvas);
        assertTrue("then the menu", Phone.current() instanceof Canvas);
    }

    @Test
    public void storedTableIsReadBackFieldByField() {
        // Five name and score pairs, each closed by its own separator, then an email and a
        // country.
        SkyScraper_N60.loadTopScores("Ann@7/Bo*5~Cy^3(Di)2!Ed#1%Ann&a@mail.example$Denmark+");
        assertArrayEquals(new String[] {"Ann", "Bo", "Cy", "Di", "Ed"}, SkyScraper_N60.topNames);
        assertArrayEquals(new int[] {7, 5, 3, 2, 1}, SkyScraper_N60.topScores);
        // Zed and 9 are read before the malformed rest, so places two to five keep the previous
        // load.
        SkyScraper_N60.loadTopScores("Zed@9/broken");
        assertArrayEquals("what was read before the fault stays", new String[] {"Zed", "Bo", "Cy", "Di", "Ed"}, SkyScraper_N60.topNames);
        assertEquals(9, SkyScraper_N60.topScores[0]);
        // A null table changes nothing.
        SkyScraper_N60.loadTopScores(null);
        assertEquals("Zed", SkyScraper_N60.topNames[0]);
    }
}
