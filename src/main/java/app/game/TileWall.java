/*
 * Keeps a 136-tile wall in static arrays, so every TileWall shares one wall, with drawIndex as the
 * next tile to draw. replaceTileOfSuit and findFirstOf search from position 134 - deadCount down
 * to drawIndex. The constructor fills and shuffles the wall, then setup may plant random melds
 * into two fixed sets of positions, group A with 14 and group B with 13. tryFormHand picks meld
 * tiles while claimedCounts keeps each kind within its four copies; markTaken then swaps matching
 * tiles into the group's positions, and taken marks positions that later swaps must skip.
 * dealWithDeadTile and buildHand redo this planting but leave the tile at 135 in place, and
 * buildHand also leaves group B in place.
 */
package app.game;

import app.sprite.ArrayUtil;
import java.util.Random;

public class TileWall {
    /**
     * Index of the tile that drawTile returns next and placeTile overwrites; shuffle resets it to
     * 0.
     */
    public short drawIndex;
    Random random = new Random();
    private int suitIndex;
    private int valueIndex;
    private byte[] meldTiles;
    private int meldCount;
    /**
     * Meld types that buildHand forms in order: 0 a run, 1 a triplet, 3 a pair. That gives
     * 3+3+3+3+2 = 14 tiles, one per group A slot.
     */
    private int[] meldPriorities = {0, 0, 1, 1, 3};
    /**
     * Wall positions whose tiles anchored each buildHand meld.
     */
    private int[] meldSlots;
    /**
     * claimedCounts[tile / 10][tile % 10 - 1] counts the copies of a kind already claimed. The rows
     * hold 9, 9, 9, 4 and 3 kinds to match the tile encoding.
     */
    public static byte[][] claimedCounts;
    /**
     * 1 marks a position that markTaken must not take a tile from.
     */
    public static byte[] taken;
    /**
     * Count of positions at the end kept out of the searched range, in addition to position 135;
     * only shuffle writes it in this class.
     */
    public static byte deadCount;
    public static byte[] tiles;
    /**
     * Group A has 14 positions and group B has 13, matching the tile limits tryFormHand uses for
     * dealer and non-dealer.
     */
    public static int[] slotsGroupA = {0, 1, 2, 3, 8, 9, 10, 11, 16, 17, 18, 19, 24, 26};
    public static int[] slotsGroupB = {4, 5, 6, 7, 12, 13, 14, 15, 20, 21, 22, 23, 25};

    public void placeTile(byte tile) {
        // Overwrites the tile at the draw position without adjusting any other position or count.
        tiles[drawIndex] = tile;
    }

    public byte replaceTileOfSuit(int suit, byte tile) {
        // The search starts at 134 - deadCount, so the last deadCount + 1 positions are never
        // touched, and it stops at drawIndex. The first tile whose suit, tile / 10, matches is
        // swapped for tile and returned; with no match, tile itself comes back unchanged.
        for (int i = (tiles.length - 1) - 1 - deadCount; i >= drawIndex; i--) {
            if ((tiles[i] / 10) == suit) {
                byte b = tiles[i];
                tiles[i] = tile;
                return b;
            }
        }
        return tile;
    }

    /**
     * wanted is tried entry by entry, so an earlier entry wins over any later one wherever it
     * lies. The result is -1 when no wanted tile is in range.
     */
    public byte findFirstOf(int[] wanted) {
        for (int i = 0; i < wanted.length; i++) {
            for (int j = (tiles.length - 1) - 1 - deadCount; j >= drawIndex; j--) {
                if (tiles[j] == wanted[i]) {
                    return tiles[j];
                }
            }
        }
        return -1;
    }

    private void markTaken(int index, byte tile) {
        // Scans from the end for a free position still holding tile, swaps it into index and marks
        // index taken. The source position stays free and now holds the displaced tile. If no free
        // copy exists nothing moves, yet callers still mark index taken.
        for (int i = taken.length - 1; i >= 0; i--) {
            if ((taken[i] == 1) || (tiles[i] != tile)) continue;
            byte b = tiles[index];
            tiles[index] = tiles[i];
            tiles[i] = b;
            taken[index] = 1;
            break;
        }
    }

    public TileWall(int[] values, int[] weights, int[] values2, int[] weights2) {
        try {
            tiles = new byte[136];
            // Each tile is encoded as suit * 10 + rank, four copies per kind.
            for (short s1 = 0; s1 < 136; s1++) {
                // Positions 0 to 107 give ranks 1 to 9 in suits 0 to 2; for example, 40 gives 1 +
                // 10 + 1 = 12. Positions 108 to 123 give 31 to 34, and 124 to 135 give 41 to 43.
                tiles[s1] = (byte) (s1 <= 123 ? s1 <= 107 ? 1 + (10 * (s1 / 36) + s1 % 36 / 4) : 4 + s1 / 4 : 10 + s1 / 4);
            }
            shuffle(true);
            setup(values, weights, values2, weights2);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public byte drawTile() {
        // drawIndex must stay below 136; there is no bound check.
        return tiles[drawIndex++];
    }

    public byte tileAt(short i) {
        return tiles[i];
    }

    public byte getDeadCount() {
        return deadCount;
    }

    /**
     * With whole false the range is 0..134, so the tile at 135 stays put; dealWithDeadTile
     * relies on this. Both the draw position and deadCount start over.
     */
    public void shuffle(boolean whole) {
        int i = whole ? tiles.length : tiles.length - 1;
        for (int j = 0; j < i; j++) {
            short k = (short) (Math.abs(this.random.nextInt()) % i);
            byte b = tiles[j];
            tiles[j] = tiles[k];
            tiles[k] = b;
        }
        deadCount = 0;
        drawIndex = 0;
    }

    public int pickWeighted(int[] values, int[] weights) {
        // i falls in 0 to 127, and weights act as rising thresholds: the first weight above i
        // picks its value. With weights 64,128 and values 0,2, i = 70 gives 2. When no weight
        // exceeds i the result is 0, which tryFormHand treats as no melds.
        int i = random.nextInt() & 0x7F;
        for (int j = 0; j < weights.length; j++) {
            if (i < weights[j]) {
                return values[j];
            }
        }
        return 0;
    }

    /**
     * hint is not read. The result is 0, 1 or 3, each about a third of the time.
     */
    public int randomMeldType(int hint) {
        switch (Math.abs(random.nextInt() % 3)) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 3;
        }
        return 0;
    }

    public int remainingOf(int tile) {
        return freeCopiesOf((byte) tile);
    }

    /**
     * Returns the copies still free, 4 minus those claimed. It also leaves suitIndex and
     * valueIndex pointing at this tile, and callers update claimedCounts through them.
     */
    public int freeCopiesOf(byte tile) {
        suitIndex = tile / 10;
        valueIndex = (tile % 10) - 1;
        return 4 - claimedCounts[suitIndex][valueIndex];
    }

    /**
     * Group A is filled first. taken is not cleared before group B, so B cannot pull tiles A has
     * reserved, and claimedCounts still holds A's picks.
     */
    public void setup(int[] values, int[] weights, int[] values2, int[] weights2) {
        resetCounts();
        if (tryFormHand(values, weights, true)) {
            // Positions are filled only after every group A meld is chosen, so tryFormHand's own
            // marks no longer matter here.
            taken = new byte[136];
            for (int i = 0; i < meldTiles.length; i++) {
                // Tile i of the melds goes to the i-th group A slot; a dealer hand stays within 14
                // tiles, so the slots suffice.
                markTaken(slotsGroupA[i], meldTiles[i]);
                taken[slotsGroupA[i]] = 1;
            }
            // Tiles are shuffled only among group A's positions, and each taken flag moves with
            // its tile so the marks stay on the reserved tiles.
            for (int j = 0; j < slotsGroupA.length; j++) {
                int k = Math.abs(random.nextInt() % slotsGroupA.length);
                byte b = tiles[slotsGroupA[j]];
                tiles[slotsGroupA[j]] = tiles[slotsGroupA[k]];
                tiles[slotsGroupA[k]] = b;
                b = taken[slotsGroupA[j]];
                taken[slotsGroupA[j]] = taken[slotsGroupA[k]];
                taken[slotsGroupA[k]] = b;
            }
        }
        if (tryFormHand(values2, weights2, false)) {
            for (int i = 0; i < meldTiles.length; i++) {
                markTaken(slotsGroupB[i], meldTiles[i]);
                taken[slotsGroupB[i]] = 1;
            }
            for (int j = 0; j < slotsGroupB.length; j++) {
                int k = Math.abs(random.nextInt() % slotsGroupB.length);
                byte b = tiles[slotsGroupB[j]];
                tiles[slotsGroupB[j]] = tiles[slotsGroupB[k]];
                tiles[slotsGroupB[k]] = b;
                b = taken[slotsGroupB[j]];
                taken[slotsGroupB[j]] = taken[slotsGroupB[k]];
                taken[slotsGroupB[k]] = b;
            }
        }
    }

    private void resetCounts() {
        claimedCounts = new byte[5][];
        claimedCounts[0] = new byte[9];
        claimedCounts[1] = new byte[9];
        claimedCounts[2] = new byte[9];
        claimedCounts[3] = new byte[4];
        claimedCounts[4] = new byte[3];
        taken = new byte[136];
    }

    public void dealWithDeadTile(int[] values, int[] weights, int[] values2, int[] weights2) {
        resetCounts();
        // The tile at 135 counts as claimed and taken, and shuffle(false) leaves it where it is,
        // so no planted meld can use that copy.
        claimedCounts[(tiles[135] / 10)][((tiles[135] % 10) - 1)]++;
        taken[135] = 1;
        shuffle(false);
        if (tryFormHand(values, weights, true)) {
            taken = new byte[136];
            // This mark is set again after taken is renewed, so markTaken never swaps the tile at
            // 135 away.
            taken[135] = 1;
            for (int i = 0; i < meldTiles.length; i++) {
                markTaken(slotsGroupA[i], meldTiles[i]);
                taken[slotsGroupA[i]] = 1;
            }
            for (int j = 0; j < slotsGroupA.length; j++) {
                int k = Math.abs(random.nextInt() % slotsGroupA.length);
                byte b = tiles[slotsGroupA[j]];
                tiles[slotsGroupA[j]] = tiles[slotsGroupA[k]];
                tiles[slotsGroupA[k]] = b;
                b = taken[slotsGroupA[j]];
                taken[slotsGroupA[j]] = taken[slotsGroupA[k]];
                taken[slotsGroupA[k]] = b;
            }
        }
        if (tryFormHand(values2, weights2, false)) {
            for (int i = 0; i < meldTiles.length; i++) {
                markTaken(slotsGroupB[i], meldTiles[i]);
                taken[slotsGroupB[i]] = 1;
            }
            for (int j = 0; j < slotsGroupB.length; j++) {
                int k = Math.abs(random.nextInt() % slotsGroupB.length);
                byte b = tiles[slotsGroupB[j]];
                tiles[slotsGroupB[j]] = tiles[slotsGroupB[k]];
                tiles[slotsGroupB[k]] = b;
                b = taken[slotsGroupB[j]];
                taken[slotsGroupB[j]] = taken[slotsGroupB[k]];
                taken[slotsGroupB[k]] = b;
            }
        }
    }

    public void buildHand() {
        meldTiles = new byte[0];
        resetCounts();
        // Group B's tiles and the tile at 135 count as claimed and are marked taken, so group A is
        // built only from the rest. No shuffle runs here, and drawIndex and deadCount stay as they
        // were.
        for (int i = 0; i < slotsGroupB.length; i++) {
            claimedCounts[(tiles[slotsGroupB[i]] / 10)][((tiles[slotsGroupB[i]] % 10) - 1)]++;
            taken[slotsGroupB[i]] = 1;
        }
        claimedCounts[(tiles[135] / 10)][((tiles[135] % 10) - 1)]++;
        taken[135] = 1;
        meldSlots = new int[5];
        // Unlike tryFormHand, no random count is drawn: the types come from meldPriorities, and
        // each search that finds no fit adds nothing.
        for (int j = 0; j < meldPriorities.length; j++) {
            int k;
            switch (meldPriorities[j]) {
                case 0:
                    for (k = 0; k < 136; k++) {
                        // As in tryFormHand, the lookups leave the indexes on tile + 2, so these
                        // three increments cover the whole run.
                        if ((taken[k] == 0) && (tiles[k] < 30) && ((tiles[k] % 10) < 8) && (freeCopiesOf(tiles[k]) > 0) && (remainingOf(tiles[k] + 1) > 0) && (remainingOf(tiles[k] + 2) > 0)) {
                            claimedCounts[suitIndex][valueIndex]++;
                            claimedCounts[suitIndex][(valueIndex - 1)]++;
                            claimedCounts[suitIndex][(valueIndex - 2)]++;
                            meldTiles = ArrayUtil.appendByte(meldTiles, tiles[k]);
                            meldTiles = ArrayUtil.appendByte(meldTiles, (byte) (tiles[k] + 1));
                            meldTiles = ArrayUtil.appendByte(meldTiles, (byte) (tiles[k] + 2));
                            taken[k] = 1;
                            meldSlots[j] = k;
                            break;
                        }
                    }
                    break;
                case 1:
                    for (k = 0; k < 136; k++) {
                        if ((taken[k] == 0) && (freeCopiesOf(tiles[k]) >= 3)) {
                            claimedCounts[suitIndex][valueIndex] = (byte) (claimedCounts[suitIndex][valueIndex] + 3);
                            meldTiles = ArrayUtil.appendByte(meldTiles, tiles[k]);
                            meldTiles = ArrayUtil.appendByte(meldTiles, tiles[k]);
                            meldTiles = ArrayUtil.appendByte(meldTiles, tiles[k]);
                            taken[k] = 1;
                            meldSlots[j] = k;
                            break;
                        }
                    }
                    break;
                case 3:
                    for (k = 0; k < 136; k++) {
                        if ((taken[k] == 0) && (freeCopiesOf(tiles[k]) >= 2)) {
                            claimedCounts[suitIndex][valueIndex] = (byte) (claimedCounts[suitIndex][valueIndex] + 2);
                            meldTiles = ArrayUtil.appendByte(meldTiles, tiles[k]);
                            meldTiles = ArrayUtil.appendByte(meldTiles, tiles[k]);
                            taken[k] = 1;
                            meldSlots[j] = k;
                            break;
                        }
                    }
                    break;
            }
        }
        // The anchor positions are freed so markTaken can pull their tiles into group A.
        for (int i = 0; i < meldSlots.length; i++) {
            taken[meldSlots[i]] = 0;
        }
        for (int i = 0; i < meldTiles.length; i++) {
            markTaken(slotsGroupA[i], meldTiles[i]);
            taken[slotsGroupA[i]] = 1;
        }
        for (int i = 0; i < slotsGroupA.length; i++) {
            int j = Math.abs(random.nextInt() % slotsGroupA.length);
            byte b = tiles[slotsGroupA[i]];
            tiles[slotsGroupA[i]] = tiles[slotsGroupA[j]];
            tiles[slotsGroupA[j]] = b;
            b = taken[slotsGroupA[i]];
            taken[slotsGroupA[i]] = taken[slotsGroupA[j]];
            taken[slotsGroupA[j]] = b;
        }
    }

    /**
     * Draws a meld count j and makes j attempts, keeping the total within 14 tiles for the dealer
     * and 13 otherwise. An attempt that finds no slot or would pass the limit adds nothing
     * but still counts. Returns false only when j is 0; on true, meldTiles may be short or empty.
     */
    public boolean tryFormHand(int[] values, int[] weights, boolean dealer) {
        int[] anchorSlots = new int[0];
        meldTiles = new byte[0];
        // meldCount counts tiles, not melds.
        meldCount = 0;
        int j = pickWeighted(values, weights);
        int i1 = 0;
        if (j == 0) {
            return false;
        }
        // k is the tile limit. For example, a non-dealer at 11 tiles skips a run, since 14 > 13,
        // but a pair still fits at exactly 13.
        int k = dealer ? 14 : 13;
        for (int m = 0; (m < j) && (meldCount < k); m++) {
            int n = j <= 3 ? randomMeldType(0) : randomMeldType(1);
            switch (n) {
                case 0:
                    if (meldCount + 3 <= k) {
                        for (i1 = 0; i1 < 136; i1++) {
                            // The three lookups run in order, so suitIndex and valueIndex end on
                            // tile + 2, and the increments below hit that rank and the two under
                            // it. For tile 13 the indexes end at rank 5, so ranks 5, 4 and 3 go
                            // up. tiles < 30 keeps to suits 0 to 2, and a rank below 8 keeps tile
                            // + 2 in the same suit.
                            if ((taken[i1] == 0) && (tiles[i1] < 30) && ((tiles[i1] % 10) < 8) && (freeCopiesOf(tiles[i1]) > 0) && (remainingOf(tiles[i1] + 1) > 0) && (remainingOf(tiles[i1] + 2) > 0)) {
                                claimedCounts[suitIndex][valueIndex]++;
                                claimedCounts[suitIndex][(valueIndex - 1)]++;
                                claimedCounts[suitIndex][(valueIndex - 2)]++;
                                meldTiles = ArrayUtil.appendByte(meldTiles, tiles[i1]);
                                meldTiles = ArrayUtil.appendByte(meldTiles, (byte) (tiles[i1] + 1));
                                meldTiles = ArrayUtil.appendByte(meldTiles, (byte) (tiles[i1] + 2));
                                meldCount += 3;
                                // Only the anchor position is marked, so later searches in this
                                // call skip it; the run's other two tiles are held back only
                                // through claimedCounts.
                                taken[i1] = 1;
                                anchorSlots = ArrayUtil.appendInt(anchorSlots, i1);
                                break;
                            }
                        }
                    }
                    break;
                case 1:
                    if (meldCount + 3 <= k) {
                        for (i1 = 0; i1 < 136; i1++) {
                            // A triplet needs three unclaimed copies of the kind at this position
                            // and claims all three at once.
                            if ((taken[i1] == 0) && (freeCopiesOf(tiles[i1]) >= 3)) {
                                claimedCounts[suitIndex][valueIndex] = (byte) (claimedCounts[suitIndex][valueIndex] + 3);
                                meldTiles = ArrayUtil.appendByte(meldTiles, tiles[i1]);
                                meldTiles = ArrayUtil.appendByte(meldTiles, tiles[i1]);
                                meldTiles = ArrayUtil.appendByte(meldTiles, tiles[i1]);
                                meldCount += 3;
                                taken[i1] = 1;
                                anchorSlots = ArrayUtil.appendInt(anchorSlots, i1);
                                break;
                            }
                        }
                    }
                    break;
                case 2:
                    if (meldCount + 4 <= k) {
                        for (i1 = 0; i1 < 136; i1++) {
                            if ((taken[i1] == 0) && (freeCopiesOf(tiles[i1]) == 4)) {
                                claimedCounts[suitIndex][valueIndex] = (byte) (claimedCounts[suitIndex][valueIndex] + 4);
                                meldTiles = ArrayUtil.appendByte(meldTiles, tiles[i1]);
                                meldTiles = ArrayUtil.appendByte(meldTiles, tiles[i1]);
                                meldTiles = ArrayUtil.appendByte(meldTiles, tiles[i1]);
                                meldTiles = ArrayUtil.appendByte(meldTiles, tiles[i1]);
                                meldCount += 4;
                                taken[i1] = 1;
                                anchorSlots = ArrayUtil.appendInt(anchorSlots, i1);
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                    if (meldCount + 2 <= k) {
                        for (i1 = 0; i1 < 136; i1++) {
                            // A pair needs two unclaimed copies and claims both.
                            if ((taken[i1] == 0) && (freeCopiesOf(tiles[i1]) >= 2)) {
                                claimedCounts[suitIndex][valueIndex] = (byte) (claimedCounts[suitIndex][valueIndex] + 2);
                                meldTiles = ArrayUtil.appendByte(meldTiles, tiles[i1]);
                                meldTiles = ArrayUtil.appendByte(meldTiles, tiles[i1]);
                                meldCount += 2;
                                taken[i1] = 1;
                                anchorSlots = ArrayUtil.appendInt(anchorSlots, i1);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
        // Anchors are freed at the end so the caller's markTaken can pull those tiles into the
        // group's slots.
        for (int n = 0; n < anchorSlots.length; n++) {
            taken[anchorSlots[n]] = 0;
        }
        return true;
    }
}
