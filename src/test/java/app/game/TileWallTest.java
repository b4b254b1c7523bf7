/*
 * Tests TileWall through its static tiles array, slot tables, deadCount and drawIndex, which each
 * test refills by building a new wall. Sorted copies of all 136 tiles, taken before and after
 * buildHand or dealWithDeadTile, show that those calls only rearrange tiles. A hand-filled wall
 * checks that findFirstOf and replaceTileOfSuit skip the tiles before drawIndex and the dead tiles
 * at the end.
 */
package app.game;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The wall's tiles, its dealing slots and the methods the items use. */
public class TileWallTest {

    static final int[] NONE = {0};
    static final int[] ALWAYS = {128};

    static TileWall wall(int melds) {
        return new TileWall(new int[] {melds}, ALWAYS, new int[] {melds}, ALWAYS);
    }

    /**
     * Sorting a clone leaves the static tiles untouched for later reads.
     */
    static byte[] sorted(byte[] tiles) {
        byte[] copy = tiles.clone();
        Arrays.sort(copy);
        return copy;
    }

    @Test
    public void aNewWallHoldsFourOfEachKindAndDealsFromTheFirst27Slots() {
        wall(4);
        byte[] all = sorted(TileWall.tiles);
        byte[] kinds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 25, 26, 27,
            28, 29, 31, 32, 33, 34, 41, 42, 43};
        for (int i = 0; i < 136; i++) {
            // Four copies of each of the 34 kinds put kinds[i / 4] at sorted position i, for
            // example 11 at positions 36 to 39.
            assertEquals(kinds[i / 4], all[i]);
        }
        boolean[] seen = new boolean[27];
        for (int slot : TileWall.slotsGroupA) {
            seen[slot] = true;
        }
        // No B slot may repeat an A slot, and with 14 plus 13 entries the loop after this shows
        // they cover slots 0 to 26 exactly once.
        for (int slot : TileWall.slotsGroupB) {
            assertFalse(seen[slot]);
            seen[slot] = true;
        }
        assertEquals(14, TileWall.slotsGroupA.length);
        assertEquals(13, TileWall.slotsGroupB.length);
        for (boolean s : seen) {
            assertTrue(s);
        }
    }

    @Test
    public void buildHandGivesTheDealerAWinningHandAndLeavesTheRest() {
        TileWall wall = wall(0);
        byte[] before = sorted(TileWall.tiles);
        byte[] other = new byte[13];
        for (int i = 0; i < 13; i++) {
            other[i] = TileWall.tiles[TileWall.slotsGroupB[i]];
        }
        byte last = TileWall.tiles[135];
        wall.buildHand();
        Hand dealer = new Hand(true);
        for (int i = 0; i < 13; i++) {
            dealer.addHandTile(TileWall.tiles[TileWall.slotsGroupA[i]]);
        }
        dealer.sortHand();
        // The 14th A slot acts as the dealer's drawn tile.
        assertTrue(new WaitingHandAnalyzer(dealer).isWinningWith(TileWall.tiles[TileWall.slotsGroupA[13]]));
        for (int i = 0; i < 13; i++) {
            assertEquals(other[i], TileWall.tiles[TileWall.slotsGroupB[i]]);
        }
        assertEquals(last, TileWall.tiles[135]);
        // Unchanged sorted contents, B slots and slot 135 mean buildHand only rearranged tiles,
        // leaving the other hand and slot 135 alone.
        assertArrayEquals(before, sorted(TileWall.tiles));
    }

    @Test
    public void dealWithDeadTileKeepsSlot135AndStartsOver() {
        TileWall wall = wall(2);
        // The draw moves drawIndex off 0, so the later check shows the reset.
        wall.drawTile();
        TileWall.deadCount = 2;
        byte dead = TileWall.tiles[135];
        byte[] before = sorted(TileWall.tiles);
        wall.dealWithDeadTile(new int[] {3}, ALWAYS, NONE, ALWAYS);
        assertEquals(dead, TileWall.tiles[135]);
        assertArrayEquals(before, sorted(TileWall.tiles));
        assertEquals(0, wall.drawIndex);
        assertEquals(0, TileWall.deadCount);
    }

    @Test
    public void findFirstOfAndReplaceTileOfSuitStayInTheLiveWall() {
        TileWall wall = wall(0);
        Arrays.fill(TileWall.tiles, (byte) 31);
        wall.drawIndex = 10;
        TileWall.deadCount = 1;
        TileWall.tiles[9] = 5;      // drawn already
        TileWall.tiles[134] = 5;    // turned up with 135
        TileWall.tiles[135] = 6;
        // Both 5 and 6 lie only before drawIndex or in the dead slots, so nothing is found.
        assertEquals(-1, wall.findFirstOf(new int[] {5, 6}));
        assertEquals(31, wall.replaceTileOfSuit(0, (byte) 31));
        TileWall.tiles[50] = 6;
        TileWall.tiles[60] = 7;
        assertEquals(6, wall.findFirstOf(new int[] {6, 7}));
        // The swap returned the 7 and put 42 in its slot 60, leaving the dead 5 at 134.
        assertEquals(7, wall.replaceTileOfSuit(0, (byte) 42));
        assertEquals(42, TileWall.tiles[60]);
        assertEquals(5, TileWall.tiles[134]);
    }
}
