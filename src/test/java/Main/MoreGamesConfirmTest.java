/*
 * Checks that confirming with the left soft key on the more-games screen, reached through
 * ExitJobsTest, ends the MIDlet after exactly one portal request.
 */
package Main;

import static Main.Emulator.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class MoreGamesConfirmTest {

    @Test
    public void confirmOnTheMoreGamesScreenRequestsThePortalAndEnds() throws Exception {
        List<String> urls = requests();
        ExitJobsTest.toMoreGamesScreen();
        press(GameCanvas.keySoftLeft);
        waitExit();
        waitFor("the portal request", () -> urls.size() == 1);
        assertTrue(urls.get(0).endsWith("http://portal.example/gamecms/go/jpgd"));
    }
}
