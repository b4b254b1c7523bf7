package Main;

import static Main.Emulator.*;
import static Main.Table.*;
import static org.junit.Assert.*;

import app.game.GameScreen;
import app.game.TileWall;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game's jobs, each through the running MIDlet with sound on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    static final int HIDDEN = 0xa0a0a0, PANEL = 0x330000;
    /** The player's junk hand (no wait, no kong), holding 16 and 41; its first draw is JUNK. */
    static final int[] JUNK_HAND = {1, 3, 4, 7, 9, 16, 22, 25, 28, 32, 34, 41, 42, JUNK};
    /** Tenpai on 25 for the player, with 天和 when the first draw is 25. */
    static final int[] WAIT_25 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 21, 22, 23, 25, JUNK};

    @BeforeClass
    public static void boot() throws Exception {
        Table.boot(true);
    }

    static void waitTurn() throws Exception {
        waitFor("the player's turn", () -> GameScreen.state == 2 || GameScreen.state == 3);
    }

    /** An x inside the prompt's box i (GameScreen.paintPrompt). */
    static int box(int i) throws Exception {
        int n = options().length, bw = Math.min(64, 348 / n);
        return (360 - n * bw) / 2 + i * bw + 4;
    }

    // State 0 shows its progress bar, then the table with hands and the wall's flower; game music plays.
    @Test
    public void a_loadingShowsABarThenTheTableAndPlaysTheGameMusic() throws Exception {
        Table.toMenu();
        pressInMenu(GameCanvas.keyFire);
        waitState(22);
        press(GameCanvas.keyFire);
        waitFor("the game's loading bar",
                () -> GameScreen.state == 0 && pixel(180, 240) == 0x102030 && pixel(25, 390) == 0x40a040);
        waitTurn();
        assertEquals(0, TileWall.deadCount);
        waitPixel(72, 215, FACE); // slot 135 turned up
        assertEquals(HIDDEN, pixel(150, 215));
        assertEquals(0x2a7a3a, pixel(50, 25)); // the computer's backs
        assertEquals(0xe0e0d0, pixel(180, 450)); // the player's tiles
        assertEquals("/Music/majiang0.mid", GameCanvas.soundPlayer.midiPath);
        assertEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());
    }

    // The deal gives the dealer (the player) slotsGroupA, its last as the drawn tile, the computer slotsGroupB.
    @Test
    public void b_dealGivesEachSideItsWallSlots() throws Exception {
        GameScreen g = play(-1, null);
        byte[] wall = TileWall.tiles.clone();
        waitTurn();
        byte[] dealer = new byte[13], other = new byte[13];
        for (int i = 0; i < 13; i++) {
            dealer[i] = wall[TileWall.slotsGroupA[i]];
            other[i] = wall[TileWall.slotsGroupB[i]];
        }
        Arrays.sort(dealer);
        Arrays.sort(other);
        assertArrayEquals(dealer, g.hands[0].handTiles);
        assertEquals(wall[26], g.hands[0].drawnTile);
        assertTrue(g.hands[0].hasDrawnTile());
        assertArrayEquals(other, g.hands[1].handTiles);
        assertFalse(g.hands[1].hasDrawnTile());
        assertEquals(27, g.wall.drawIndex);
    }

    // Left/right move the cursor (wrapping past the drawn tile), fire discards the tile under it.
    @Test
    public void c_playerMovesTheCursorAndDiscards() throws Exception {
        GameScreen g = play(-1, wall(JUNK_HAND, CPU));
        waitGame(3);
        assertEquals(13, g.hands[0].cursor);
        press(GameCanvas.keyLeft);
        assertEquals(12, g.hands[0].cursor);
        waitPixel(309, 428, 0xe0e0d0); // the raised tile
        assertEquals(FELT, pixel(339, 428));
        press(GameCanvas.keyRight);
        press(GameCanvas.keyRight);
        assertEquals(0, g.hands[0].cursor);
        press(GameCanvas.keyRight);
        press(GameCanvas.keyFire);
        assertArrayEquals(new byte[] {3}, g.hands[0].discards);
        assertArrayEquals(new byte[] {1, 4, 7, 9, 16, 22, 25, 28, 32, 34, 41, 42, JUNK}, g.hands[0].handTiles);
        waitPixel(50, 317, FACE); // the discard row
    }

    // The computer draws, pauses, discards, and the turn comes back.
    @Test
    public void d_computerDrawsAndDiscardsAfterAPause() throws Exception {
        GameScreen g = play(-1, wall(JUNK_HAND, CPU));
        waitGame(3);
        long t0 = System.currentTimeMillis();
        press(GameCanvas.keyFire);
        waitFor("the computer's draw", () -> g.wall.drawIndex == 28);
        assertEquals(5, GameScreen.state);
        assertEquals(0, g.hands[1].discards.length);
        assertEquals(JUNK, g.hands[1].drawnTile);
        waitFor("the computer's discard", () -> g.hands[1].discards.length == 1);
        assertTrue(System.currentTimeMillis() - t0 >= 800);
        assertEquals(JUNK, g.hands[1].discards[0]);
        waitGame(3);
        assertEquals(29, g.wall.drawIndex);
        waitPixel(310, 150, 0xf0e070); // its discard, highlighted
    }

    // Flags 34 and 42: 天和 self-draw on the dealer's first 14; then ron on the computer's last discard.
    @Test
    public void e_playerWinsBySelfDrawAndOnADiscard() throws Exception {
        int[] hand = WAIT_25.clone();
        hand[13] = 25;
        GameScreen g = play(-1, wall(hand, CPU));
        waitGame(2);
        assertEquals(4, options()[0]);
        waitPixel(box(0), 260, 0xffff00); // the first box, selected
        press(GameCanvas.keyFire);
        waitGame(8);
        assertTrue(scored(34));
        assertEquals(0, g.winner);
        String[] lines = (String[]) get("resultLines");
        assertEquals("你赢了 自摸", lines[0]);
        assertTrue(lines[lines.length - 1].startsWith("16番  1600分"));
        assertArrayEquals(new int[] {2600, -600}, g.scores);
        waitPixel(40, 240, PANEL);

        byte[] w = wall(WAIT_25, CPU);
        w[134] = 25; // the computer's last draw
        g = play(-1, w);
        waitTurn();
        press(GameCanvas.keySoftRight); // no riichi
        waitGame(3);
        skipTo(134);
        press(GameCanvas.keyFire);
        waitGame(4);
        assertEquals(4, options()[0]);
        press(GameCanvas.keyFire);
        waitGame(8);
        assertTrue(scored(42));
        int fan = fan();
        assertArrayEquals(new int[] {1000 + fan * 100, 1000 - fan * 100}, g.scores);
        lines = (String[]) get("resultLines");
        assertEquals("你赢了", lines[0]);
        assertTrue(lines[lines.length - 1].startsWith(fan + "番  " + fan * 100 + "分"));
        assertEquals(0, g.hands[1].discards.length); // the discard left its pool
        assertEquals(25, g.hands[0].drawnTile);
    }

    // The live wall runs out → 流局, no points move; the next hand the player deals again.
    @Test
    public void f_emptyWallIsADrawAndTheDealerStays() throws Exception {
        GameScreen g = play(-1, wall(JUNK_HAND, CPU));
        waitGame(3);
        skipTo(131);
        long end = System.currentTimeMillis() + 15000;
        while (GameScreen.state != 9 && System.currentTimeMillis() < end) {
            if (GameScreen.state == 3) {
                press(GameCanvas.keyFire);
            }
            Thread.sleep(20);
        }
        assertEquals(9, GameScreen.state);
        assertEquals(135, g.wall.drawIndex);
        assertArrayEquals(new String[] {"流局"}, (String[]) get("resultLines"));
        assertArrayEquals(new int[] {1000, 1000}, g.scores);
        assertEquals(1, g.roundCount);
        waitFor("the result's pause", () -> (Integer) get("timer") == 0);
        press(GameCanvas.keyFire);
        waitTurn();
        assertEquals(0, g.dealer);
        assertEquals(13, g.hands[0].handTiles.length);
        assertTrue(g.hands[0].hasDrawnTile());
    }

    // The computer wins on the player's second discard, deals the next hand; mode and round saved.
    @Test
    public void g_winnerDealsTheNextHandAndTheRoundIsSaved() throws Exception {
        GameScreen g = play(2, wall(JUNK_HAND, CPU));
        discard();
        waitGame(3);
        cursorTo(16);
        press(GameCanvas.keyFire);
        waitGame(8);
        assertEquals(1, g.winner);
        assertEquals(1000 + fan() * 100, g.scores[1]);
        sprite.Stats saved = new sprite.Stats();
        assertEquals(2, saved.mode);
        assertEquals(1, saved.round);
        waitFor("the result's pause", () -> (Integer) get("timer") == 0);
        press(GameCanvas.keyFire);
        waitGame(5);
        assertEquals(1, g.dealer);
        assertEquals(13, g.hands[1].handTiles.length);
        assertTrue(g.hands[1].hasDrawnTile());
        assertEquals(13, g.hands[0].handTiles.length);
        assertFalse(g.hands[0].hasDrawnTile());
    }

    /** How far the help text has scrolled, in pixels. */
    static int helpPosition() {
        return GameCanvas.helpPanel.topLine * GameCanvas.helpPanel.lineHeight - GameCanvas.helpPanel.scrollOffset;
    }

    /** The computer wins on the player's first discard, 16: 地和, a limit hand of 1600 points. */
    static void loseTheMatch(int mode) throws Exception {
        GameScreen g = play(mode, wall(JUNK_HAND, CPU));
        waitGame(3);
        cursorTo(16);
        press(GameCanvas.keyFire);
        waitGame(8);
        assertTrue(scored(35));
        assertEquals(-600, g.scores[0]);
        waitFor("the result's pause", () -> (Integer) get("timer") == 0);
        press(GameCanvas.keyFire);
        waitGame(21);
        waitPixel(40, 240, PANEL);
        press(GameCanvas.keyFire);
    }

    // With flag 35 地和: a side without points ends the match (state 21); a key leaves to the menu, or to the mode panels.
    @Test
    public void h_matchEndsAtZeroPointsAndReturnsWhereItBegan() throws Exception {
        loseTheMatch(-1);
        waitState(2);
        assertFalse(GameScreen.returnToPanels);
        loseTheMatch(1);
        waitState(222);
        assertTrue(GameScreen.returnToPanels);
    }

    // The pause dialog from left soft or hideNotify: resume (music back), help scrolling, main menu, quit.
    @Test
    public void z_pauseDialogResumesHelpsLeavesAndQuits() throws Exception {
        GameScreen g = play(-1, wall(JUNK_HAND, CPU));
        waitGame(3);
        press(GameCanvas.keyFire); // the computer now thinks
        press(GameCanvas.keySoftLeft);
        assertTrue(g.dialogOpen);
        assertNotEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());
        waitPixel(85, 240, PANEL);
        Thread.sleep(1200);
        assertEquals(6, GameScreen.state); // frozen
        assertEquals(27, g.wall.drawIndex);
        press(GameCanvas.keyFire); // resume
        assertFalse(g.dialogOpen);
        assertEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());
        waitFor("the game to go on", () -> g.wall.drawIndex > 27);

        canvas.hideNotify();
        assertTrue(g.dialogOpen);
        press(GameCanvas.keySoftRight); // resume again, the music rebuilt
        assertFalse(g.dialogOpen);
        assertEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());

        press(GameCanvas.keySoftLeft);
        press(GameCanvas.keyDown);
        press(GameCanvas.keyFire); // help
        assertTrue((Boolean) get("helpShown"));
        waitPixel(5, 5, 0x000000);
        canvas.keyPressed(GameCanvas.keyDown); // held, it keeps scrolling
        Thread.sleep(600);
        canvas.keyReleased(GameCanvas.keyDown);
        assertTrue(GameCanvas.helpPanel.topLine > 0);
        int scrolled = helpPosition();
        press(GameCanvas.keyUp);
        assertTrue(helpPosition() < scrolled);
        press(GameCanvas.keySoftRight);
        assertFalse((Boolean) get("helpShown"));
        assertTrue(g.dialogOpen);
        press(GameCanvas.keyDown);
        press(GameCanvas.keyFire); // main menu
        waitState(2);
        assertFalse(GameScreen.returnToPanels);

        play(-1, null);
        waitTurn();
        press(GameCanvas.keySoftLeft);
        press(GameCanvas.keyUp); // wraps to quit
        press(GameCanvas.keyFire);
        waitExit();
    }
}
