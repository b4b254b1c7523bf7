/*
 * Writes mode 2 and round 5 into the saved-game record, then continues from menu slot 1 and checks
 * that the game starts in that mode and round, with lastMode set to 1.
 */
package Main;

import static Main.Emulator.*;
import static org.junit.Assert.*;

import app.game.GameScreen;
import app.sprite.MenuCanvas;

import org.junit.Test;

import sprite.Stats;

public class ContinueTest {

    @Test
    public void continueStartsTheModeAndRoundKeptInTheRecordStore() throws Exception {
        start();
        // A new record store has no record 1 yet, so both fields read as zero here.
        Stats kept = new Stats();
        assertEquals(0, kept.mode);
        assertEquals(0, kept.round);
        kept.mode = 2;
        kept.round = 5;
        kept.save();
        toMenu();
        MenuCanvas table = (MenuCanvas) field(canvas, "menu");
        pressInMenu(GameCanvas.keyRight);
        // Fire is pressed only once the slide has settled on slot 1.
        waitFor("slot 1", () -> (Integer) field(table, "currentIndex") == 1);
        press(GameCanvas.keyFire);
        waitState(3);
        GameScreen game = (GameScreen) field(canvas, "gameScreen");
        assertEquals(2, game.gameMode);
        assertEquals(5, game.roundCount);
        assertEquals(1, GameCanvas.lastMode);
    }
}
