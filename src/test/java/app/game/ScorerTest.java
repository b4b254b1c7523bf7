package app.game;

import static app.game.HandRulesTest.hand;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** HandScorer on hands built for its codes, and the game's flags reaching them. */
public class ScorerTest {

    @Before
    public void noFlowers() {
        TileWall.tiles = new byte[136];
        TileWall.deadCount = 0;
    }

    /** 123m 456p 789s with a called pon of east; the pair of 42 completes it. */
    static Hand called() {
        Hand hand = hand(1, 2, 3, 14, 15, 16, 27, 28, 29, 42, 31, 31, 43);
        hand.removeMeld((byte) 13, (byte) 31);
        return hand;
    }

    static byte[] score(Hand hand, int tile) {
        return new HandScorer(hand, (byte) tile).calculateScore();
    }

    @Test
    public void aPlainHandIsPushedDownAloneAndAConcealedOneIsMenQing() {
        assertArrayEquals(new byte[] {33}, score(called(), 42));
        assertArrayEquals(new byte[] {38}, score(hand(1, 2, 3, 14, 15, 16, 27, 28, 29, 31, 31, 31, 42), 42));
    }

    @Test
    public void aLimitHandReturnsAlone() {
        assertArrayEquals(new byte[] {19}, score(hand(41, 41, 41, 42, 42, 42, 43, 43, 43, 1, 2, 3, 5), 5));
    }

    @Test
    public void allGreenAndRedPeacockAreBambooLimitHands() {
        Hand green = hand(22, 22, 23, 23, 23, 24, 24, 24, 26, 26, 26, 28, 43);
        green.removeMeld((byte) 13, (byte) 22);
        assertArrayEquals(new byte[] {25}, score(green, 28));
        Hand peacock = hand(21, 21, 25, 25, 25, 27, 27, 27, 41, 41, 41, 29, 43);
        peacock.removeMeld((byte) 13, (byte) 21);
        assertArrayEquals(new byte[] {26}, score(peacock, 29));
    }

    @Test
    public void ordinaryCodesReadTheMeldsTheyName() {
        // 一气通贯 with a fourth run between its 1, 4 and 7 runs.
        assertArrayEquals(new byte[] {0, 38, 9}, score(hand(1, 2, 3, 2, 3, 4, 4, 5, 6, 7, 8, 9, 15), 15));
        // An honour triplet ending in 1 is no third suit for 三色同刻; three suits are.
        assertArrayEquals(new byte[] {38, 6}, score(hand(1, 1, 1, 11, 11, 11, 31, 31, 31, 5, 6, 7, 9), 9));
        assertArrayEquals(new byte[] {38, 6, 8}, score(hand(1, 1, 1, 11, 11, 11, 21, 21, 21, 5, 6, 7, 9), 9));
        // Seven pairs whose four 43s leave no pair entry: 龙七对.
        assertArrayEquals(new byte[] {38, 12, 17, 18}, score(hand(1, 1, 9, 9, 11, 11, 19, 19, 21, 21, 43, 43, 43), 43));
    }

    @Test
    public void aOneSuitHandWithACalledRunIsAFullFlush() {
        Hand hand = hand(1, 1, 1, 2, 3, 4, 5, 6, 7, 9, 8, 9, 43);
        hand.removeMeld((byte) 10, (byte) 7);
        assertArrayEquals(new byte[] {11}, score(hand, 9));
    }

    @Test
    public void flowerTilesCountOncePerCopyHeld() {
        TileWall.tiles[135] = 5;
        Hand hand = hand(1, 2, 3, 14, 15, 16, 27, 28, 29, 5, 31, 31, 43);
        hand.removeMeld((byte) 13, (byte) 31);
        assertArrayEquals(new byte[] {44}, score(hand, 5));
        assertEquals(2, HandScorer.flowerCount);
    }

    @Test
    public void theGamesFlagsBecomeTheirCodes() {
        Hand hand = hand(1, 2, 3, 14, 15, 16, 27, 28, 29, 31, 31, 31, 42);
        hand.matchesCode37 = hand.matchesCode40 = hand.matchesCode41 = hand.matchesCode42 = hand.matchesCode43 = true;
        hand.markReady();
        assertArrayEquals(new byte[] {38, 39, 40, 37, 43, 41, 42}, score(hand, 42));
        // The limit flags, and four kongs declared (十八罗汉), each return alone.
        for (int code = 34; code <= 36; code++) {
            Hand limit = hand(1, 2, 3, 14, 15, 16, 27, 28, 29, 31, 31, 31, 42);
            limit.matchesCode34 = code == 34;
            limit.matchesCode35 = code == 35;
            limit.matchesCode36 = code == 36;
            assertArrayEquals(new byte[] {(byte) code}, score(limit, 42));
        }
        Hand kongs = hand(1, 2, 3, 14, 15, 16, 27, 28, 29, 31, 31, 31, 42);
        kongs.kongCount = 4;
        assertArrayEquals(new byte[] {28}, score(kongs, 42));
    }
}
