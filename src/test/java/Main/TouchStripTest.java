/*
 * Checks that taps on the touch strip below the screen act as keys: each cell sets the canvas's
 * pressedKey while it is held and clears it on release. Taps then answer the sound prompt, turn
 * the menu ring and start a quick game, as the keys would.
 */
package Main;

import static Main.Emulator.*;
import static org.junit.Assert.*;

import app.game.GameScreen;
import app.sprite.MenuCanvas;

import org.junit.Test;

public class TouchStripTest {

    /**
     * A tap, so the key goes down and comes back up.
     */
    static void touch(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    @Test
    public void eachCellOfTheStripActsAsItsKey() throws Exception {
        start();
        waitState(5);
        // The sound prompt's right soft key is the cell at 330,520.
        touch(330, 520); // right soft: sound off
        assertFalse(GameCanvas.soundOn);
        assertNull(GameCanvas.soundPlayer.player);
        waitState(0);
        // Each row holds x, y and the expected key: six cells in the row at y 520 and five in the
        // row at y 600.
        int[][] cells = {{30, 520, GameCanvas.keySoftLeft}, {90, 520, GameCanvas.keyUp},
            {150, 520, GameCanvas.keyLeft}, {210, 520, GameCanvas.keyRight}, {270, 520, GameCanvas.keyDown},
            {330, 520, GameCanvas.keySoftRight}, {30, 600, GameCanvas.key1Code}, {90, 600, GameCanvas.key3Code},
            {180, 600, GameCanvas.keyFire}, {270, 600, GameCanvas.key7Code}, {330, 600, GameCanvas.key9Code}};
        for (int[] cell : cells) {
            canvas.pointerPressed(cell[0], cell[1]); // the splash takes no keys
            assertEquals(cell[2], canvas.pressedKey);
            canvas.pointerReleased(cell[0], cell[1]);
            assertEquals(0, canvas.pressedKey);
        }
        waitState(2);
        MenuCanvas table = (MenuCanvas) field(canvas, "menu");
        waitFor("the main menu", () -> table.state == MenuCanvas.STATE_MAIN);
        // The right cell moves the ring to slot 1 and the left cell brings it back to 0.
        touch(210, 520);
        waitFor("slot 1", () -> (Integer) field(table, "currentIndex") == 1);
        touch(150, 520);
        waitFor("slot 0", () -> (Integer) field(table, "currentIndex") == 0);
        // New game, then the left button starts a game in mode 0.
        touch(30, 520);
        waitState(22);
        touch(180, 600);
        waitState(3);
        assertEquals(0, ((GameScreen) field(canvas, "gameScreen")).gameMode);
        assertEquals(0, GameCanvas.lastMode);
    }
}
