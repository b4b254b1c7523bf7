/*
 * Checks that choosing the more-games slot in the main menu ends the MIDlet after exactly one
 * portal request.
 */
package Main;

import static Main.Emulator.*;
import static org.junit.Assert.*;

import app.sprite.MenuCanvas;

import java.util.List;

import org.junit.Test;

public class MoreGamesTest {

    @Test
    public void moreGamesSlotRequestsThePortalAndEnds() throws Exception {
        List<String> urls = requests();
        toMenu();
        MenuCanvas table = (MenuCanvas) field(canvas, "menu");
        pressInMenu(GameCanvas.keyRight);
        waitFor("slot 1", () -> (Integer) field(table, "currentIndex") == 1);
        pressInMenu(GameCanvas.keyRight);
        // The second right press lands on slot 6, not 2, because the ring runs 0, 1, 6, 2.
        waitFor("slot 6", () -> (Integer) field(table, "currentIndex") == 6);
        press(GameCanvas.keyFire);
        waitExit();
        waitFor("the portal request", () -> urls.size() == 1);
        assertTrue(urls.get(0).endsWith("http://portal.example/gamecms/go/jpgd"));
    }
}
