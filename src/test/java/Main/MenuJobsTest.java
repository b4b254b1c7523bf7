/*
 * Drives the booted MIDlet through its menu with emulated keys and checks each job by reading
 * pixels of the painted screen and private fields of the canvas and menu. All tests share one
 * emulator, started once, and run in name order, a_ to g_, because each starts where the last one
 * stopped: the sound prompt must be answered before the menu exists, and walkTo turns the slot
 * ring from wherever it was left. The canvas states waited on are 5 for the sound prompt, 0 for
 * the logo, 2 for the menu, 22 for the new-game buttons, 222 for the mode panels and 3 for a game.
 */
package Main;

import static Main.Emulator.*;
import static org.junit.Assert.*;

import app.game.GameScreen;
import app.sprite.MenuCanvas;
import app.sprite.ScrollingText;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu side, one job a test, in the order a user meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    /**
     * The colour seen at a checked point when the menu's dialog shows there instead of a label,
     * arrow or popup.
     */
    static final int DIALOG = 0x5a3a1a;
    /** The seven menu labels, one colour a slot. */
    static final int[] SLOT = {0x7a1e1e, 0x1e7a1e, 0x1e1e7a, 0x7a7a1e, 0x7a1e7a, 0x1e7a7a, 0x7a5a3a};

    @BeforeClass
    public static void boot() throws Exception {
        // Only starts the emulator; the sound prompt is left for
        // a_startAsksForSoundThenShowsSplashLoadingAndMenu to answer.
        start();
    }

    static MenuCanvas table() throws Exception {
        // Read again on each call, so a test checks the live menu state.
        return (MenuCanvas) field(canvas, "menu");
    }

    static void walkTo(int slot) throws Exception {
        // The ring has seven slots, so seven right presses reach any slot from any start; the loop
        // stops as soon as the label colour matches.
        for (int i = 0; i < 7 && pixel(150, 390) != SLOT[slot]; i++) {
            pressInMenu(GameCanvas.keyRight);
            // Gives the menu time to redraw before the label colour is read again.
            Thread.sleep(250);
        }
        // Fails the test if seven presses did not reach the slot.
        waitPixel(150, 390, SLOT[slot]);
        settle();
    }

    @Test
    public void a_startAsksForSoundThenShowsSplashLoadingAndMenu() throws Exception {
        waitState(5);
        waitPixel(180, 430, 0x303060);
        // The left soft key turns sound on, and the first tune is already playing before the logo
        // appears.
        canvas.keyPressed(GameCanvas.keySoftLeft);
        assertTrue(GameCanvas.soundOn);
        assertEquals("/Music/sound1.mid", GameCanvas.soundPlayer.midiPath);
        assertEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());
        waitState(0);
        waitPixel(100, 240, 0x202060); // the logo
        waitState(1);
        waitState(2);
        assertTrue(MenuCanvas.musicOn);
        waitPixel(150, 390, SLOT[0]);
        waitPixel(65, 365, DIALOG);
    }

    @Test
    public void b_leftAndRightWalkTheRingAndShowTheHeldArrow() throws Exception {
        // The slots in the order right presses visit them, starting from slot 0 and ending back on
        // it.
        int[] ring = {1, 6, 2, 3, 4, 5, 0};
        for (int slot : ring) {
            settle();
            canvas.keyPressed(GameCanvas.keyRight);
            // While the key is held, the right arrow shows lit; on release that point returns to
            // the dialog colour.
            waitPixel(268, 385, 0x20c080);
            canvas.keyReleased(GameCanvas.keyRight);
            waitPixel(268, 385, DIALOG);
            waitPixel(150, 390, SLOT[slot]);
        }
        // Walks the ring backwards: i from 5 down to -1 gives slots 5, 4, 3, 2, 6, 1 and, at -1,
        // slot 0.
        for (int i = ring.length - 2; i >= -1; i--) {
            settle();
            canvas.keyPressed(GameCanvas.keyLeft);
            waitPixel(90, 385, 0xc08020);
            canvas.keyReleased(GameCanvas.keyLeft);
            waitPixel(150, 390, SLOT[i < 0 ? 0 : ring[i]]);
        }
    }

    @Test(timeout = 60000)
    public void c_helpShowsTheTextPagesItAndGoesBack() throws Exception {
        walkTo(2);
        press(GameCanvas.keyFire);
        assertEquals(MenuCanvas.STATE_HELP, table().state);
        waitFor("yellow help text", MenuJobsTest::yellowOnFirstHelpLine);
        press(GameCanvas.keyRight);
        // A right press pages forward by one screenful, rowsVisible lines, and a left press goes
        // back to the top.
        assertEquals(GameCanvas.helpPanel.rowsVisible, GameCanvas.helpPanel.topLine);
        press(GameCanvas.keyLeft);
        assertEquals(0, GameCanvas.helpPanel.topLine);
        press(GameCanvas.keySoftRight);
        assertEquals(MenuCanvas.STATE_MAIN, table().state);
        // A width narrower than one character still lays the text out, a character a line.
        ScrollingText narrow = new ScrollingText(1);
        narrow.layout("ab^c", 0, 100, Font.getDefaultFont());
        assertEquals(3, narrow.lineCount);
    }

    /** Yellow anywhere on the first line of the help popup (the glyphs are smoothed). */
    static boolean yellowOnFirstHelpLine() {
        int[] row = new int[300];
        // One 300-pixel row from x 20, through the middle of the first help line.
        paint().getRGB(row, 0, 300, 20, 40 + GameCanvas.helpPanel.lineHeight / 2, 300, 1);
        for (int c : row) {
            // A range rather than one colour: 0xe0d020 counts, since red and green are above 0xc0
            // and blue is below 0x40.
            if ((c >> 16 & 0xff) > 0xc0 && (c >> 8 & 0xff) > 0xc0 && (c & 0xff) < 0x40) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void d_aboutShowsTheInformationAndGoesBack() throws Exception {
        walkTo(4);
        press(GameCanvas.keyFire);
        assertEquals(MenuCanvas.STATE_ABOUT, table().state);
        // The about popup covers this point in black; going back shows the dialog colour there
        // again.
        waitPixel(65, 365, 0x000000);
        press(GameCanvas.keySoftRight);
        assertEquals(MenuCanvas.STATE_MAIN, table().state);
        waitPixel(65, 365, DIALOG);
    }

    @Test
    public void e_soundSlotTogglesTheMusicAndItsHalf() throws Exception {
        walkTo(3);
        // The sound label has two halves: with music on, the left one shows the slot colour and
        // the right one the dialog colour.
        waitPixel(200, 390, SLOT[3]);
        waitPixel(240, 390, DIALOG);
        press(GameCanvas.keyFire);
        assertFalse(MenuCanvas.musicOn);
        // Turning the music off drops the player entirely; the next press makes a new one for the
        // menu tune.
        assertNull(GameCanvas.soundPlayer.player);
        waitPixel(200, 390, DIALOG);
        waitPixel(240, 390, SLOT[3]);
        press(GameCanvas.keyFire);
        assertTrue(MenuCanvas.musicOn);
        assertEquals("/Music/menu.mid", GameCanvas.soundPlayer.midiPath);
        assertEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());
    }

    @Test
    public void f_newGameShowsTwoButtonsThatToggleAndGoBack() throws Exception {
        walkTo(0);
        press(GameCanvas.keyFire);
        waitState(22);
        // The two buttons' colours show which one is selected; a right press changes both, and a
        // left press restores them.
        waitPixel(30, 190, 0x804000);
        waitPixel(330, 190, 0x808000);
        press(GameCanvas.keyRight);
        waitPixel(30, 190, 0x400080);
        waitPixel(330, 190, 0x008040);
        press(GameCanvas.keyLeft);
        waitPixel(30, 190, 0x804000);
        press(GameCanvas.keySoftRight);
        waitState(2);
        assertEquals(MenuCanvas.STATE_MAIN, table().state);
    }

    @Test
    public void g_modePanelsUnrollSwitchAndStartTheirMode() throws Exception {
        walkTo(0);
        press(GameCanvas.keyFire);
        waitState(22);
        press(GameCanvas.keyRight);
        press(GameCanvas.keyFire);
        waitState(222);
        // The scroll value of a fully unrolled panel.
        int max = GameCanvas.layoutValues[6];
        waitFor("unrolled", () -> max == (Integer) field(canvas, "scrollY"));
        press(GameCanvas.keyRight);
        // Switching panels first rolls the current one up, scrollDir 1, then unrolls the next once
        // lastCursor has moved.
        assertEquals(1, field(canvas, "scrollDir"));
        waitFor("rolled up and switched", () -> 1 == (Integer) field(canvas, "lastCursor"));
        waitFor("unrolled again", () -> max == (Integer) field(canvas, "scrollY"));
        press(GameCanvas.keySoftRight);
        waitState(22);
        press(GameCanvas.keyFire);
        waitState(222);
        press(GameCanvas.keyRight);
        // Back out and in again, the panels start from mode 0, so two right presses choose mode 2;
        // a game started from a panel sets lastMode 3.
        press(GameCanvas.keyRight);
        press(GameCanvas.keyFire);
        waitState(3);
        assertEquals(3, GameCanvas.lastMode);
        assertEquals(2, ((GameScreen) field(canvas, "gameScreen")).gameMode);
    }
}
