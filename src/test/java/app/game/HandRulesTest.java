/*
 * Checks hand logic on small hand-built cases. hand() builds and sorts a Hand, and each test
 * passes it to WaitingHandAnalyzer, HandAnalyzer or Hand's meld methods, then compares the codes,
 * indices or tiles they return. The meld kinds 10 to 14 that removeMeld records come back as the
 * call codes from listCalls and pickCall, and as the kind that applyAction leaves. computeWaits
 * reports its result through the static candidateIndices and the hand's waitGroups.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The hand rules the game rests on: the winning check, the computer's choices, melds and waits. */
public class HandRulesTest {

    /**
     * Sorting after all the adds lets callers list tiles in any order.
     */
    static Hand hand(int... tiles) {
        Hand hand = new Hand(true);
        for (int t : tiles) {
            hand.addHandTile((byte) t);
        }
        hand.sortHand();
        return hand;
    }

    static boolean wins(Hand hand, int tile) {
        return new WaitingHandAnalyzer(hand).isWinningWith((byte) tile);
    }

    @Test
    public void winningCheckTakesRunsTripletsSevenPairsAndOrphansButNotAShortHand() {
        // Three runs of 1 to 9, the run 11 to 13, and the drawn 21 pairing the held 21.
        assertTrue(wins(hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 21), 21));
        assertTrue(wins(hand(5, 5, 5, 15, 15, 15, 25, 25, 25, 31, 31, 31, 41), 41));
        assertTrue(wins(hand(1, 1, 3, 3, 5, 5, 7, 7, 9, 9, 11, 11, 13), 13));
        // Thirteen distinct tiles, and the drawn 1 duplicates the held 1.
        assertTrue(wins(hand(1, 9, 11, 19, 21, 29, 31, 32, 33, 34, 41, 42, 43), 1));
        // With 22 drawn, 21 and 22 stay unpaired, so the same hand fails.
        assertFalse(wins(hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 21), 22));
    }

    @Test
    public void computerDiscardsItsLeastUsefulTileAndCallsOnlyWhatHelps() {
        // The lone honour scores below the lone simple, so the drawn 41 (index 13) goes.
        assertEquals(13, new WaitingHandAnalyzer(hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 25))
                .pickBestDiscard((byte) 41, new byte[0], new byte[0], null));
        WaitingHandAnalyzer pair = new WaitingHandAnalyzer(hand(1, 2, 3, 4, 5, 6, 14, 14, 27, 28, 31, 32, 43));
        // The offered 14 meets the held pair and is reported as 13, the value removeMeld uses for
        // a pon.
        byte[] pon = pair.listCalls((byte) 14, true);
        assertArrayEquals(new byte[] {13}, pon);
        assertEquals(13, pair.pickCall((byte) 14, new byte[0], pon, null));
        // 27 and 28 with 29 give 12, the value removeMeld uses when the called tile tops the run.
        assertArrayEquals(new byte[] {12}, pair.listCalls((byte) 29, true));
        assertEquals(0, pair.listCalls((byte) 33, true).length);
        // Every held tile is in a set, so the chi tile would be the least useful: declined.
        WaitingHandAnalyzer sets = new WaitingHandAnalyzer(hand(11, 11, 11, 12, 12, 12, 21, 21, 22, 22, 31, 31, 31));
        // 13 runs with the held 11 and 12, so a chi is listed even though pickCall then returns
        // -1.
        byte[] chi = sets.listCalls((byte) 13, true);
        assertEquals(-1, sets.pickCall((byte) 13, new byte[0], chi, null));
    }

    @Test
    public void meldRemovalsTakeTheRightTilesForEachKind() {
        Hand chi = hand(14, 14, 16, 21, 22);
        // 15 is called as the middle tile, so one 14 and the 16 go, leaving 14, 21 and 22, of
        // which 22 becomes drawnTile.
        chi.removeMeld((byte) 11, (byte) 15);
        assertArrayEquals(new byte[] {14, 21}, chi.handTiles);
        assertEquals(22, chi.drawnTile);
        Hand low = hand(3, 4, 7, 8, 9);
        low.removeMeld((byte) 10, (byte) 2);
        assertArrayEquals(new byte[] {7, 8}, low.handTiles);
        Hand high = hand(3, 4, 7, 8, 9);
        high.removeMeld((byte) 12, (byte) 5);
        assertArrayEquals(new byte[] {7, 8}, high.handTiles);
        Hand pon = hand(5, 5, 5, 7, 9);
        // A pon takes two held 5s, leaving 5, 7 and 9.
        pon.removeMeld((byte) 13, (byte) 5);
        assertArrayEquals(new byte[] {5, 7}, pon.handTiles);
        assertEquals(9, pon.drawnTile);
        Hand kong = hand(5, 5, 5, 7, 9);
        // A kong takes all three 5s, and both tiles left stay in handTiles.
        kong.removeMeld((byte) 14, (byte) 5);
        assertArrayEquals(new byte[] {7, 9}, kong.handTiles);
        assertArrayEquals(new byte[] {10, 12, 11, 13, 14}, new byte[] {low.meldKinds[0], high.meldKinds[0],
                chi.meldKinds[0], pon.meldKinds[0], kong.meldKinds[0]});
        assertFalse(kong.isFresh());
    }

    @Test
    public void analyzerOffersTheFourKongCodes() {
        Hand hand = hand(5, 5, 5, 7, 8, 9, 14, 14, 14, 14, 21, 22, 23);
        hand.setDrawnTile((byte) 5);
        byte[][] found = new HandAnalyzer(hand).analyze(false);
        // Codes in found[0] pair with tiles in found[1]: three held 5s plus the drawn 5 give 0,
        // and four held 14s give 2.
        assertArrayEquals(new byte[] {0, 2}, found[0]);
        assertArrayEquals(new byte[] {5, 14}, found[1]);
        // A pon of 31 whose fourth copy is drawn (1) or held (3).
        Hand pon = hand(31, 31, 31, 7, 8, 9, 21);
        pon.removeMeld((byte) 13, (byte) 31);
        pon.addHandTile((byte) 31);
        pon.sortHand();
        pon.setDrawnTile((byte) 31);
        found = new HandAnalyzer(pon).analyze(false);
        assertArrayEquals(new byte[] {1, 3}, found[0]);
        pon.setDrawnTile((byte) 22);
        // Code 3 turns meld 0 from kind 13 into 14, and the drawn 22 joins handTiles.
        pon.applyAction((byte) 3, found[1][1]);
        assertEquals(14, pon.meldKindAt((byte) 0));
        assertArrayEquals(new byte[] {7, 8, 9, 21, 22}, pon.handTiles);
    }

    @Test
    public void waitsListTheDiscardsThatLeaveTenpaiAndTheirWinningTiles() {
        Hand hand = hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 21);
        assertTrue(new WaitingHandAnalyzer(hand).computeWaits((byte) 22));
        // Discarding index 12, the 21, waits on 22; discarding the drawn 22 at index 13 waits on
        // 21.
        assertArrayEquals(new int[] {12, 13}, WaitingHandAnalyzer.candidateIndices);
        assertArrayEquals(new int[][] {{22}, {21}}, hand.waitGroups);
        assertFalse(new WaitingHandAnalyzer(hand(1, 4, 7, 11, 14, 17, 21, 24, 27, 31, 32, 33, 34))
                .computeWaits((byte) 41));
    }
}
