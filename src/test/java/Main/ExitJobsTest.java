/*
 * Walks the main menu to the exit slot and through its confirm screen to the more-games screen. It
 * then checks that leaving from there ends the MIDlet without asking the device to open any URL.
 */
package Main;

import static Main.Emulator.*;
import static org.junit.Assert.*;

import app.sprite.MenuCanvas;

import java.util.List;

import org.junit.Test;

/** The exit slot's confirm screen: 否 goes back, 是 leads to the more-games screen. */
public class ExitJobsTest {

    static MenuCanvas toMoreGamesScreen() throws Exception {
        toMenu();
        MenuCanvas table = (MenuCanvas) field(canvas, "menu");
        pressInMenu(GameCanvas.keyLeft);
        waitFor("the exit slot", () -> (Integer) field(table, "currentIndex") == 5);
        press(GameCanvas.keyFire);
        assertEquals(MenuCanvas.STATE_END, table.state);
        press(GameCanvas.keySoftLeft);
        assertEquals(MenuCanvas.STATE_MAIN, table.state);
        // Fire reopens the confirm screen on the exit slot, and right soft answers yes.
        press(GameCanvas.keyFire);
        press(GameCanvas.keySoftRight);
        assertEquals(MenuCanvas.STATE_MORE, table.state);
        return table;
    }

    @Test
    public void exitOnTheMoreGamesScreenEndsWithoutARequest() throws Exception {
        // Listening starts before any key, so a request at any step is caught.
        List<String> urls = requests();
        toMoreGamesScreen();
        press(GameCanvas.keySoftRight);
        waitExit();
        // Gives a late request time to arrive before the list is checked.
        Thread.sleep(200);
        assertTrue(urls.isEmpty());
    }
}
