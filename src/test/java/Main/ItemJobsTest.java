package Main;

import static Main.Emulator.*;
import static Main.Table.*;
import static org.junit.Assert.*;

import app.game.CardRenderer;
import app.game.GameScreen;
import app.game.Hand;
import app.game.LayoutData;
import app.game.TileWall;
import app.game.WaitingHandAnalyzer;
import app.sprite.PagedText;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The eight items and the pick scene that hands them out, each in a quick-start game
 * whose wall the test lays (Table). A test gives the player its items by setting GameScreen.items.
 */
public class ItemJobsTest {

    // The game's states the tests wait on.
    static final int CHOOSE = 2, DISCARD = 3, CALL = 4, CPU = 5, WIN = 8, ITEM = 10, REWIND = 11, PICK = 12;

    /** Thirteen tiles of four sets less one: with 21 they win, and so they wait on it. */
    static final int[] PLAYER = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 21};
    /** Four sets and a lone 31, on which the computer waits. */
    static final int[] COMPUTER = {14, 15, 16, 17, 18, 19, 22, 23, 24, 26, 27, 28, 31};

    @BeforeClass
    public static void boot() throws Exception {
        Table.boot(false);
    }

    /** A quick game started with one each of the held items, for those offered before the deal. */
    static GameScreen newGame(int... held) throws Exception {
        Table.toMenu();
        Arrays.fill(GameScreen.items, 0);
        for (int item : held) {
            GameScreen.items[item] = 1;
        }
        pressInMenu(GameCanvas.keyFire);
        waitState(22);
        press(GameCanvas.keyFire);
        waitState(3);
        return game();
    }

    /** The player's 13 and first draw, the computer's 13 and the draws from slot 27 on, then JUNK. */
    static byte[] wall(int[] hand, int drawn, int[] computer, int... next) {
        int[] player = Arrays.copyOf(hand, 14);
        player[13] = drawn;
        byte[] w = Table.wall(player, computer);
        for (int i = 0; i < next.length; i++) {
            w[27 + i] = (byte) next[i];
        }
        return w;
    }

    /** Starts a game on the wall, then gives the player one each of the held items. */
    static GameScreen play(byte[] wall, int... held) throws Exception {
        GameScreen game = Table.play(-1, wall);
        for (int item : held) {
            GameScreen.items[item] = 1;
        }
        return game;
    }

    static boolean wins(Hand hand, byte tile) {
        return new WaitingHandAnalyzer(hand).isWinningWith(tile);
    }

    static byte[] sorted(byte[] tiles) {
        byte[] copy = tiles.clone();
        Arrays.sort(copy);
        return copy;
    }

    @Test
    public void renewalDealsTheHandsAgainFromAFreshWallKeepingTheDeadTile() throws Exception {
        GameScreen game = newGame(4);
        waitGame(ITEM);
        assertArrayEquals(new byte[] {76, 9}, options()); // 焕然一新, 过
        // Offered once the deal has ended, with the dealt tiles on the table.
        Hand dealt = game.hands[0];
        assertEquals(13, dealt.handLength());
        assertTrue(dealt.hasDrawnTile());
        waitPixel(180, 450, 0xe0e0d0); // the player's tiles
        waitPixel(120, 258, 0xffff00); // the option under the cursor
        byte[] before = TileWall.tiles.clone();
        press(GameCanvas.keyFire);
        assertEquals(0, GameScreen.items[4]);
        assertEquals(before[135], TileWall.tiles[135]);
        assertFalse(Arrays.equals(before, TileWall.tiles));
        assertArrayEquals(sorted(before), sorted(TileWall.tiles));
        // Dealt again from the new wall, and then the player's turn.
        waitFor("the player's turn", () -> GameScreen.state == CHOOSE || GameScreen.state == DISCARD);
        Hand player = game.hands[0];
        byte[] held = Arrays.copyOf(player.handTiles, 14), wall = new byte[14];
        held[13] = player.drawnTile;
        for (int i = 0; i < 14; i++) {
            wall[i] = TileWall.tiles[TileWall.slotsGroupA[i]];
        }
        assertArrayEquals(sorted(wall), sorted(held));
    }

    @Test
    public void heavenDealsTheDealerAWinningHandOnItsFourthDealInARow() throws Exception {
        GameScreen game = newGame(0);
        java.lang.reflect.Field run = GameScreen.class.getDeclaredField("dealerRun");
        run.setAccessible(true);
        run.setInt(game, 3); // three hands dealt in a row before this one
        waitGame(ITEM);
        assertArrayEquals(new byte[] {72, 9}, options()); // 天上人间, 过
        press(GameCanvas.keyFire);
        assertEquals(0, GameScreen.items[0]);
        waitGame(CHOOSE);
        Hand player = game.hands[0];
        assertTrue(wins(player, player.drawnTile));
        assertEquals(4, options()[0]); // 胡
        press(GameCanvas.keyFire);
        waitGame(WIN);
        assertEquals(0, game.winner);
    }

    @Test
    public void wishMakesTheReadyPlayersNextDrawAWinningTile() throws Exception {
        // The player discards the 21 for riichi and waits on 41, which lies deep in the wall; the
        // next draw would be 42.
        byte[] wall = wall(PLAYER, 41, new int[] {14, 15, 16, 17, 18, 19, 25, 26, 27, 28, 29, 32, 33}, 34, 42);
        wall[100] = 41;
        GameScreen game = play(wall, 1);
        waitGame(CHOOSE);
        assertEquals(8, options()[0]); // 听
        press(GameCanvas.keyFire);
        waitGame(DISCARD);
        press(GameCanvas.keyFire);
        assertTrue(game.hands[0].isReady());
        waitGame(ITEM);
        assertArrayEquals(new byte[] {73, 9}, options()); // 心想事成, 过
        byte[] before = sorted(TileWall.tiles);
        press(GameCanvas.keyFire);
        assertEquals(0, GameScreen.items[1]);
        Hand player = game.hands[0];
        assertNotEquals(42, player.drawnTile);
        assertTrue(wins(player, player.drawnTile));
        assertArrayEquals(before, sorted(TileWall.tiles));
        waitGame(CHOOSE);
        assertEquals(4, options()[0]); // 胡
    }

    @Test
    public void rewindTakesAWinningTileFromTheComputersDiscards() throws Exception {
        // The player waits on 31. The computer draws 28 and discards its lone 31, the player lets
        // it go, then the computer discards JUNK.
        int[] player = PLAYER.clone();
        player[12] = 31;
        GameScreen game = play(wall(player, 42, new int[] {14, 15, 16, 17, 18, 19, 22, 23, 24, 26, 27, 29, 31}, 28), 2);
        discard();
        waitGame(CALL);
        assertArrayEquals(new byte[] {4, 9}, options()); // 胡 on the last discard needs no item
        press(GameCanvas.keySoftRight);
        discard();
        waitGame(CALL);
        assertArrayEquals(new byte[] {74, 9}, options()); // 时光倒转, 过
        Hand computer = game.hands[1];
        assertArrayEquals(new byte[] {31, 43}, computer.discards);
        press(GameCanvas.keyFire);
        assertEquals(REWIND, GameScreen.state);
        assertTrue(computer.pickingDiscard);
        assertEquals(0, computer.discardCursor);
        // The cursor over the first discard, then over the second, left of it.
        int x = LayoutData.discardX[1] + CardRenderer.tileWidth / 2, y = LayoutData.discardY[1] + CardRenderer.tileHeight / 2;
        waitPixel(x, y, 0xff4040);
        press(GameCanvas.keyLeft);
        assertEquals(1, computer.discardCursor);
        waitPixel(x - LayoutData.discardStepX[1], y, 0xff4040);
        press(GameCanvas.keyFire); // 43 does not win: refused
        assertEquals(REWIND, GameScreen.state);
        press(GameCanvas.keyRight);
        press(GameCanvas.keyFire);
        waitGame(WIN);
        assertEquals(0, GameScreen.items[2]);
        assertEquals(0, game.winner);
        assertEquals(31, game.hands[0].drawnTile);
        assertArrayEquals(new byte[] {43}, computer.discards);
        assertFalse(computer.pickingDiscard);
    }

    /** The player discards its drawn 42; the computer then draws the 31 it waits on. */
    static GameScreen computerAboutToWin(int... held) throws Exception {
        GameScreen game = play(wall(PLAYER, 42, COMPUTER, 31), held);
        discard();
        waitGame(ITEM);
        return game;
    }

    static int liveCopies(GameScreen game, int tile) {
        int n = 0;
        for (int i = game.wall.drawIndex; i < 135 - TileWall.deadCount; i++) {
            n += TileWall.tiles[i] == tile ? 1 : 0;
        }
        return n;
    }

    @Test
    public void deceptionSwapsTheComputersWinningTileIntoTheWall() throws Exception {
        GameScreen game = computerAboutToWin(3);
        assertArrayEquals(new byte[] {75, 9}, options()); // 瞒天过海, 过
        int live = liveCopies(game, 31);
        press(GameCanvas.keyFire);
        assertEquals(0, GameScreen.items[3]);
        Hand computer = game.hands[1];
        assertEquals(CPU, GameScreen.state);
        assertNotEquals(31, computer.drawnTile);
        assertFalse(wins(computer, computer.drawnTile));
        assertEquals(live + 1, liveCopies(game, 31));
        waitFor("the player's turn", () -> GameScreen.state == CHOOSE || GameScreen.state == CALL);
        assertArrayEquals(new int[] {1000, 1000}, game.scores);
    }

    @Test
    public void shieldHalvesWhatThePlayerPaysTheComputer() throws Exception {
        GameScreen game = computerAboutToWin(7);
        assertArrayEquals(new byte[] {79, 9}, options()); // 金光护体, 过
        press(GameCanvas.keyFire);
        waitGame(WIN);
        assertEquals(0, GameScreen.items[7]);
        assertEquals(1, game.winner);
        int half = fan() * 50;
        assertArrayEquals(new int[] {1000 - half, 1000 + half}, game.scores);
    }

    @Test
    public void theftRefusesTheComputersCall() throws Exception {
        // The computer holds two 31s and the player discards its drawn 31.
        GameScreen game = play(wall(PLAYER, 31, new int[] {14, 15, 16, 17, 18, 19, 22, 23, 24, 26, 27, 31, 31}), 5);
        discard();
        waitGame(ITEM);
        assertArrayEquals(new byte[] {77, 9}, options()); // 偷天换日, 过
        press(GameCanvas.keyFire);
        assertEquals(0, GameScreen.items[5]);
        assertEquals(CPU, GameScreen.state);
        assertEquals(0, game.hands[1].meldCount());
        assertArrayEquals(new byte[] {31}, game.hands[0].discards);
        assertEquals(13, game.hands[1].handLength());
        // A kong of the discard is neither: it goes ahead and the item is kept. The computer,
        // holding three, picks pon or kong at random; the hand is played again until it kongs.
        Hand computer;
        do {
            Hand c = computer = play(wall(PLAYER, 31, Table.CPU), 5).hands[1];
            discard();
            waitFor("the computer's call", () -> GameScreen.state == ITEM || c.meldCount() == 1);
            if (GameScreen.state == ITEM) {
                assertEquals(13, ((Byte) get("callKind")).intValue()); // offered on its pon
            }
        } while (GameScreen.state == ITEM);
        assertArrayEquals(new byte[] {14}, computer.meldKinds);
        assertEquals(1, GameScreen.items[5]);
    }

    @Test
    public void stoneAddsHalfToThePlayersWin() throws Exception {
        GameScreen game = play(wall(PLAYER, 21, COMPUTER), 6);
        waitGame(CHOOSE);
        press(GameCanvas.keyFire); // 胡
        assertArrayEquals(new byte[] {78, 9}, options()); // 落井下石, 过
        press(GameCanvas.keyFire);
        waitGame(WIN);
        assertEquals(0, GameScreen.items[6]);
        int points = fan() * 150;
        assertArrayEquals(new int[] {1000 + points, 1000 - points}, game.scores);
    }

    @Test
    public void aWinLeadsToThePickSceneWhereOneBoxGivesItsItem() throws Exception {
        // The computer draws a 16 and discards its lone 21, on which the player wins: a hand
        // small enough that the match goes on.
        GameScreen game = play(wall(PLAYER, 42, new int[] {14, 15, 16, 17, 18, 19, 21, 24, 25, 26, 27, 28, 29}, 16));
        discard();
        waitGame(CALL);
        press(GameCanvas.keyFire); // 胡
        waitGame(WIN);
        waitFor("the result's pause", () -> (Integer) field(game, "timer") == 0);
        press(GameCanvas.keyFire);
        waitGame(PICK);
        Object scene = field(game, "pick");
        waitPixel(180, 240, 0xffffff); // the cursor, at the centre
        waitPixel(130, 150, 0xc04040); // the second box, up and left
        waitPixel(5, 470, 0x203040); // the background
        canvas.keyPressed(GameCanvas.key1Code); // up and left
        waitFor("a box under the cursor", () -> (Integer) field(scene, "hoverIndex") >= 0);
        canvas.keyReleased(GameCanvas.key1Code);
        int item = (Integer) field(scene, "hoverIndex") - 2;
        assertEquals(1, item);
        waitFor("the hold", () -> (Integer) field(scene, "state") == 2);
        press(GameCanvas.keyFire);
        waitFor("the item's text", () -> (Integer) field(game, "stage") == 4);
        assertArrayEquals(new int[] {0, 1, 0, 0, 0, 0, 0, 0}, GameScreen.items);
        assertEquals("/Music/dialog0.mid", GameCanvas.soundPlayer.midiPath);
        assertTrue(((PagedText) field(game, "pickText")).active);
        waitPixel(130, 150, 0x203040); // the picked box is gone
        // Only one pick: the keys no longer move the cursor.
        int x = (Integer) field(scene, "curX");
        canvas.keyPressed(GameCanvas.key9Code);
        Thread.sleep(300);
        canvas.keyReleased(GameCanvas.key9Code);
        assertEquals(x, field(scene, "curX"));
        press(GameCanvas.keyFire); // the whole text
        press(GameCanvas.keyFire); // done
        waitGame(1); // the next hand's deal
        assertEquals(1, GameScreen.items[1]);
    }
}
