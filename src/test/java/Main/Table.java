package Main;

import static Main.Emulator.*;

import app.game.GameScreen;
import app.game.TileWall;
import app.sprite.MenuCanvas;

/**
 * Drives the real game for job tests: boots to the menu, starts a game with a wall the test
 * chose, waits for the game's states and plays the player's keys. Everything goes through the
 * MIDlet's own keys; only the wall (and, where a test says so, the draw position) is arranged.
 */
public class Table {

    /** Filler that no arranged hand holds: a lone honour every side throws away. */
    static final int JUNK = 43;
    /**
     * A quiet computer hand (no lone tile): it wins on 16 or 19, can call 41, 31, 33 and the
     * 1x tiles beside its own, and throws away any other tile it draws.
     */
    static final int[] CPU = {11, 12, 13, 17, 18, 31, 31, 31, 33, 33, 33, 41, 41};
    /** Screen colours: the table's felt and a face-up tile (the turned-up wall slots). */
    static final int FELT = 0x0b4a2c, FACE = 0xf0f0e0;

    /** Boots to the main menu, choosing sound on or off at the prompt. */
    static void boot(boolean sound) throws Exception {
        start();
        waitState(5);
        press(sound ? GameCanvas.keySoftLeft : GameCanvas.keySoftRight);
        waitState(2);
        waitFor("the main menu", () -> menu().state == MenuCanvas.STATE_MAIN);
    }

    static MenuCanvas menu() throws Exception {
        return (MenuCanvas) field(canvas, "menu");
    }

    /** The running game (GameCanvas's gameScreen). */
    static GameScreen game() throws Exception {
        return (GameScreen) field(canvas, "gameScreen");
    }

    static int canvasState() throws Exception {
        return (Integer) field(canvas, "state");
    }

    /** A private field of the running game. */
    static Object get(String name) throws Exception {
        return field(game(), name);
    }

    /**
     * Back to the main menu from wherever the last test left: a game is left through its pause
     * dialog's main menu entry (or any key on the match-over screen), the mode screens with the
     * right soft key.
     */
    static void toMenu() throws Exception {
        if (canvasState() == 3) {
            if (GameScreen.state == 21) {
                press(GameCanvas.keyFire);
            } else {
                if (!game().dialogOpen) {
                    press(GameCanvas.keySoftLeft);
                }
                if ((Boolean) get("helpShown")) {
                    press(GameCanvas.keySoftRight);
                }
                while ((Integer) get("dialogCursor") != 2) {
                    press(GameCanvas.keyDown);
                }
                press(GameCanvas.keyFire);
            }
            waitFor("the menu", () -> canvasState() == 2 || canvasState() == 222);
        }
        if (canvasState() == 222) {
            press(GameCanvas.keySoftRight);
        }
        if (canvasState() == 22) {
            press(GameCanvas.keySoftRight);
        }
        waitState(2);
        waitFor("the main menu", () -> menu().state == MenuCanvas.STATE_MAIN);
        settle();
    }

    /**
     * Starts a game from the main menu: mode -1 through the quick-start button (mode 0,
     * lastMode 0), 0-3 through that mode's panel (lastMode 3). A non-null wall (136 tile codes)
     * replaces the shuffled one before the deal; item counts are cleared so no item prompt
     * interferes. Returns once the deal has begun (GameScreen.state 1).
     */
    static GameScreen play(int mode, byte[] wall) throws Exception {
        toMenu();
        java.util.Arrays.fill(GameScreen.items, 0);
        pressInMenu(GameCanvas.keyFire);
        waitState(22);
        if (mode >= 0) {
            press(GameCanvas.keyRight);
            press(GameCanvas.keyFire);
            waitState(222);
            for (int i = 0; i < mode; i++) {
                press(GameCanvas.keyRight);
            }
        }
        press(GameCanvas.keyFire);
        // startHand enters state 1 in one tick and deals from the next, 100 ms later.
        long end = System.currentTimeMillis() + 15000;
        while (GameScreen.state != 1) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the deal");
            }
            Thread.sleep(1);
        }
        if (wall != null) {
            System.arraycopy(wall, 0, TileWall.tiles, 0, 136);
        }
        return game();
    }

    /**
     * A wall of JUNK with the dealer's 14 tiles (the last one its first draw) in
     * TileWall.slotsGroupA and the other side's 13 in slotsGroupB. Later draws start at slot 27;
     * set them in the returned array.
     */
    static byte[] wall(int[] dealer, int[] other) {
        byte[] w = new byte[136];
        java.util.Arrays.fill(w, (byte) JUNK);
        for (int i = 0; i < 14; i++) {
            w[TileWall.slotsGroupA[i]] = (byte) dealer[i];
        }
        for (int i = 0; i < 13; i++) {
            w[TileWall.slotsGroupB[i]] = (byte) other[i];
        }
        return w;
    }

    /** Waits for GameScreen.state, up to 15 s. */
    static void waitGame(int state) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (GameScreen.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for game state " + state + ", still in " + GameScreen.state);
            }
            Thread.sleep(5);
        }
    }

    /**
     * The player's discard of the tile under the cursor (the drawn tile unless moved), once the
     * game waits for it; a 听 prompt on the way is passed with the right soft key.
     */
    static void discard() throws Exception {
        waitFor("the player's turn", () -> GameScreen.state == 3 || GameScreen.state == 2);
        if (GameScreen.state == 2) {
            press(GameCanvas.keySoftRight);
        }
        waitGame(3);
        press(GameCanvas.keyFire);
    }

    /**
     * Moves the draw position as if the wall before it had been drawn, so a test reaches the
     * wall's end quickly. Call it only while the player is to discard (state 3): the game loop
     * then leaves the wall alone.
     */
    static void skipTo(int drawIndex) throws Exception {
        game().wall.drawIndex = (short) drawIndex;
    }

    /** Moves the player's cursor left from the drawn tile to the first held copy of the tile. */
    static void cursorTo(int tile) throws Exception {
        app.game.Hand h = game().hands[0];
        do {
            press(GameCanvas.keyLeft);
        } while (h.handTiles[h.cursor] != tile);
    }

    /** Whether the win's result lists the yaku of a HandScorer code, by the game's own name for it. */
    static boolean scored(int code) throws Exception {
        String name = ((String[]) get("texts"))[27 + code] + "  ";
        for (String line : (String[]) get("resultLines")) {
            if (line.startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /** The fan of the result's last line, which reads "<fan>番  <points>分 [item]". */
    static int fan() throws Exception {
        String[] lines = (String[]) get("resultLines");
        String last = lines[lines.length - 1];
        return Integer.parseInt(last.substring(0, last.indexOf('番')));
    }

    /** The prompt's options as text ids (4 胡, 5 吃, 6 碰, 7 杠, 8 听, 9 过). */
    static byte[] options() throws Exception {
        return ((byte[][]) get("options"))[0];
    }
}
