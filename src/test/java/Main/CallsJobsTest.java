package Main;

import static Main.Emulator.*;
import static Main.Table.*;
import static org.junit.Assert.*;

import app.game.GameScreen;
import app.game.TileWall;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Calls, kongs, riichi and the scorer's flags, each on a wall the test arranges. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CallsJobsTest {

    /** Three 5s with 4 and 6, a pair of 27, 22-23, junk (42 goes after each call); first draw JUNK. */
    static final int[] CALLER = {1, 4, 5, 5, 5, 6, 22, 23, 27, 27, 41, 42, 42, JUNK};

    /** Tenpai on 25 once JUNK goes. */
    static final int[] RIICHI = {1, 2, 3, 4, 5, 6, 7, 8, 9, 21, 22, 23, 25, JUNK};

    @BeforeClass
    public static void boot() throws Exception {
        Table.boot(false);
    }

    static byte[] bytes(int... tiles) {
        byte[] b = new byte[tiles.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) tiles[i];
        }
        return b;
    }

    // The computer's discards offer 杠/碰/吃; right soft passes, left/right choose, fire takes the meld.
    @Test
    public void a_playerCallsTheComputersDiscards() throws Exception {
        byte[] w = wall(CALLER, CPU);
        w[27] = 5; // the computer's draws, each thrown away
        w[29] = 27;
        w[30] = 24;
        w[31] = 5;
        GameScreen g = play(-1, w);
        discard();
        waitGame(4);
        assertArrayEquals(bytes(7, 6, 5, 9), options()); // 杠 碰 吃 过
        press(GameCanvas.keySoftRight);
        discard(); // the player drew slot 28 instead
        waitGame(4);
        assertArrayEquals(bytes(6, 9), options());
        press(GameCanvas.keyRight);
        press(GameCanvas.keyLeft);
        press(GameCanvas.keyFire); // 碰 27
        assertArrayEquals(bytes(5), g.hands[1].discards);
        discard(); // the highest tile left, 42
        waitGame(4);
        assertArrayEquals(bytes(5, 9), options());
        press(GameCanvas.keyFire); // 吃 22-23-24
        discard(); // 42 again
        waitGame(4);
        press(GameCanvas.keyLeft);
        press(GameCanvas.keyRight);
        press(GameCanvas.keyFire); // 杠 5, then its replacement
        assertArrayEquals(bytes(13, 12, 14), g.hands[0].meldKinds);
        assertArrayEquals(bytes(27, 24, 5), g.hands[0].meldTiles);
        assertArrayEquals(bytes(1, 4, 6, 41), g.hands[0].handTiles);
        assertArrayEquals(bytes(5), g.hands[1].discards);
        assertArrayEquals(bytes(JUNK, JUNK, 42, 42), g.hands[0].discards);
        assertEquals(1, TileWall.deadCount);
        assertEquals(33, g.wall.drawIndex);
        waitGame(3);
        press(GameCanvas.keyFire);
        assertEquals(JUNK, g.hands[0].discards[4]);
    }

    // The computer pons the player's discard that completes its pair, then discards without drawing.
    @Test
    public void b_computerCallsADiscardThatHelpsIt() throws Exception {
        GameScreen g = play(-1, wall(CALLER, CPU));
        waitGame(3);
        cursorTo(41);
        press(GameCanvas.keyFire);
        waitGame(5);
        assertArrayEquals(bytes(13), g.hands[1].meldKinds);
        assertArrayEquals(bytes(41), g.hands[1].meldTiles);
        assertEquals(0, g.hands[0].discards.length);
        waitFor("the computer's discard", () -> g.hands[1].discards.length == 1);
        assertEquals(10, g.hands[1].handTiles.length);
        assertTrue(g.wall.drawIndex <= 28); // it took no tile from the wall
    }

    // With flag 43 杠上开花: a concealed kong, then an added kong whose replacement wins.
    @Test
    public void c_concealedAndAddedKongsDrawReplacements() throws Exception {
        byte[] w = wall(new int[] {1, 2, 3, 5, 5, 5, 5, 11, 12, 13, 21, 27, 27, 42}, CPU);
        w[28] = 27; // the computer throws it, the player pons
        w[30] = 27; // the player's draw: the fourth
        w[31] = 21; // the second replacement wins
        GameScreen g = play(-1, w);
        waitGame(2);
        assertArrayEquals(bytes(7, 9), options());
        press(GameCanvas.keyFire);
        assertArrayEquals(bytes(15), g.hands[0].meldKinds);
        assertEquals(1, TileWall.deadCount);
        assertEquals(28, g.wall.drawIndex);
        waitPixel(96, 215, FACE); // a second wall tile turned up
        discard();
        waitGame(4);
        press(GameCanvas.keyFire); // 碰 27
        discard();
        waitGame(2);
        assertArrayEquals(bytes(7, 8, 9), options()); // 杠 听 过
        press(GameCanvas.keyFire);
        assertArrayEquals(bytes(15, 14), g.hands[0].meldKinds);
        assertEquals(2, TileWall.deadCount);
        assertEquals(21, g.hands[0].drawnTile);
        waitGame(2);
        assertEquals(4, options()[0]);
        press(GameCanvas.keyFire);
        waitGame(8);
        assertTrue(scored(43));
    }

    // With flags 37 天听, 38-40 门清…, 41 河底捞月: 听 limits the discard to the candidates; then the game discards alone until the win.
    @Test
    public void d_riichiDiscardsForThePlayerUntilTheWin() throws Exception {
        byte[] w = wall(RIICHI, CPU);
        w[134] = 25; // the player's last draw
        GameScreen g = play(-1, w);
        waitGame(2);
        assertArrayEquals(bytes(8, 9), options());
        press(GameCanvas.keyFire);
        waitGame(3);
        int[] candidates = (int[]) get("candidates");
        List<Integer> allowed = new ArrayList<>();
        for (int c : candidates) {
            allowed.add(c);
        }
        assertTrue(allowed.contains(13));
        for (int i = 0; i <= candidates.length && g.hands[0].cursor != 13; i++) {
            press(GameCanvas.keyRight);
            assertTrue(allowed.contains((int) g.hands[0].cursor));
        }
        skipTo(129);
        press(GameCanvas.keyFire);
        assertTrue(g.hands[0].isReady());
        Set<Integer> seen = new HashSet<>();
        while (GameScreen.state != 2) {
            seen.add(GameScreen.state);
            Thread.sleep(5);
            assertTrue(g.wall.drawIndex <= 135);
        }
        assertTrue(seen.contains(7));
        assertFalse(seen.contains(3));
        assertEquals(135, g.wall.drawIndex);
        assertArrayEquals(bytes(4, 9), options());
        press(GameCanvas.keyFire);
        waitGame(8);
        for (int code : new int[] {37, 38, 39, 40, 41}) {
            assertTrue("code " + code, scored(code));
        }
    }
}
