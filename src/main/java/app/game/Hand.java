/*
 * Holds one seat's tiles: the concealed hand, a drawn tile kept apart from it, the discard row,
 * and parallel arrays of meld kinds and meld tiles. A cursor ranges over 0 to handTiles.length,
 * and the last value stands for the drawn tile; discardDrawn uses the cursor to choose which tile
 * leaves. applyAction carries out the action codes that HandAnalyzer.analyze returns, while
 * removeMeld takes tiles out for a called meld and records it. fresh stays true through draws,
 * discards and concealed kongs, and is cleared by a called meld or an added kong.
 */
package app.game;

import app.sprite.ArrayUtil;

public class Hand {
    /**
     * True after construction or reset until removeMeld runs or applyAction gets code 1 or 3;
     * codes 0 and 2 keep it.
     */
    private boolean fresh;
    /**
     * Set by setDrawnTile and setHandFromArray, cleared by discardDrawn and clearDrawn;
     * applyAction leaves it unchanged.
     */
    private boolean hasDrawn;
    private boolean declaredReady;
    /**
     * Index into handTiles, or handTiles.length for the drawn tile; it starts at 13, which is the
     * drawn position of a 13-tile hand.
     */
    public byte cursor;
    public byte[] discards;
    public byte[] handTiles;
    /**
     * meldKinds and meldTiles run in parallel: entry i gives a meld's kind and the tile it was
     * recorded with.
     */
    public byte[] meldKinds;
    public byte[] meldTiles;
    private boolean playerHand;
    public byte drawnTile;
    public int[][] waitGroups;
    public int[] meldBuffer;
    public boolean pickingDiscard;
    public int discardCursor;
    public int kongCount = 0;

    public boolean dealt = false;
    public boolean locked = false;
    public boolean dirty = false;
    public boolean open = false;

    public boolean kanFlag = false;

    public boolean selected = false;
    public boolean called = false;
    public boolean declared = false;
    public boolean chiFlag = false;

    public int actionCount;

    /**
     * Set by the game when a hand's moment happens, for HandScorer: 34 dealer wins on its first
     * 14, 35 non-dealer wins on the dealer's first discard, 36 non-dealer wins on its own first
     * draw, 37 riichi with the first discard, 40 self-drawn win while fresh, 41 self-draw on the
     * last live tile, 42 win on the last discard, 43 self-draw on a kong's replacement.
     */
    public boolean matchesCode34, matchesCode35, matchesCode36, matchesCode37;
    public boolean matchesCode40, matchesCode41, matchesCode42, matchesCode43;

    public Hand(boolean player) {
        playerHand = player;
        fresh = true;
        hasDrawn = false;
        declaredReady = false;
        cursor = 13;
        discards = new byte[0];
        handTiles = new byte[0];
        meldKinds = new byte[0];
        meldTiles = new byte[0];
    }

    public void reset() {
        discards = new byte[0];
        handTiles = new byte[0];
        meldKinds = new byte[0];
        meldTiles = new byte[0];
        fresh = true;
        hasDrawn = false;
        declaredReady = false;
        cursor = 13;
    }

    /**
     * arg is the value from analyze's second array: a tile for codes 0 and 2, and a meld index for
     * codes 1 and 3. Code 0 ignores it and uses drawnTile.
     */
    public void applyAction(byte action, byte arg) {
        // Only codes 0 and 2 keep a fresh hand fresh; once false, nothing here sets it back.
        if (fresh)
            fresh = (action == 0 || action == 2);
        switch (action) {
            case 0:
                // The hand must hold exactly three copies of drawnTile, because the new array has
                // room for exactly three removals. The drawn tile is not added to the hand, and it
                // is recorded once as the kind-15 meld's tile.
                byte b1 = 0;
                byte[] withoutThree = new byte[handTiles.length - 3];
                for (byte b = 0; b < handTiles.length; b++) {
                    if (handTiles[b] != drawnTile)
                        withoutThree[b1++] = handTiles[b];
                }
                meldKinds = ArrayUtil.appendByte(meldKinds, (byte) 15);
                meldTiles = ArrayUtil.appendByte(meldTiles, drawnTile);
                handTiles = withoutThree;
                break;
            case 1:
                // Turns the kind-13 meld at arg into kind 14.
                meldKinds[arg] = 14;
                break;
            case 2:
                // Four copies of arg leave the hand as a kind-15 meld. The drawn tile joins the
                // hand, which is sorted again.
                byte b2 = 0;
                byte[] withoutFour = new byte[handTiles.length - 4];
                for (byte b = 0; b < handTiles.length; b++) {
                    if (handTiles[b] != arg)
                        withoutFour[b2++] = handTiles[b];
                }
                meldKinds = ArrayUtil.appendByte(meldKinds, (byte) 15);
                meldTiles = ArrayUtil.appendByte(meldTiles, arg);
                handTiles = ArrayUtil.appendByte(withoutFour, drawnTile);
                ArrayUtil.sortBytes(handTiles);
                break;
            case 3:
                // The hand must hold exactly one copy of the meld's tile, since the array has room
                // for one removal; the drawn tile then takes that place before the sort.
                meldKinds[arg] = 14;
                byte b3 = 0;
                byte[] withoutOne = new byte[handTiles.length - 1];
                for (byte b = 0; b < handTiles.length; b++) {
                    if (handTiles[b] != meldTiles[arg])
                        withoutOne[b3++] = handTiles[b];
                }
                handTiles = ArrayUtil.appendByte(withoutOne, drawnTile);
                ArrayUtil.sortBytes(handTiles);
                break;
        }
    }

    /**
     * Kinds 10, 11 and 12 are runs with tile in the low, middle or high place, and the other
     * two tiles leave the hand. For example, kind 11 with 15 removes one 14 and one 16.
     */
    public void removeMeld(byte kind, byte tile) {
        // A called meld ends freshness until reset.
        fresh = false;
        byte b = 0;
        if (kind == 10 || kind == 11 || kind == 12) {
            // Only the first copy of each partner tile leaves, because indexOfTile gives the first
            // index and later duplicates fail the second test. With hand 14,14,16 and kind 11 on
            // 15, index 0 and index 2 leave, and the second 14 stays.
            byte[] rest = new byte[handTiles.length - 2];
            for (byte b1 = 0; b1 < handTiles.length; b1++) {
                if ((handTiles[b1] != tile + ((kind == 10) ? 1 : ((kind == 11) ? -1 : -2)) &&
                        handTiles[b1] != tile + ((kind == 10) ? 2 : ((kind == 11) ? 1 : -1))) || indexOfTile(handTiles[b1]) != b1)
                    rest[b++] = handTiles[b1];
            }
            // setHandFromArray lifts the last remaining tile into the drawn slot, so a 13-tile
            // hand less two leaves 10 in hand plus 1 drawn, ready for discardDrawn.
            setHandFromArray(rest);
        } else if (kind == 13) {
            // Kind 13 removes exactly two copies of tile.
            byte b2 = 0;
            byte[] rest = new byte[handTiles.length - 2];
            for (byte b3 = 0; b3 < handTiles.length; b3++) {
                if (handTiles[b3] != tile || b2 >= 2)
                    rest[b++] = handTiles[b3];
                else
                    b2++;
            }
            setHandFromArray(rest);
        } else {
            // Any other kind removes every copy of tile and needs exactly three copies, the array
            // size. No tile is lifted into the drawn slot here, and hasDrawn keeps its value.
            byte[] rest = new byte[handTiles.length - 3];
            for (byte b3 = 0; b3 < handTiles.length; b3++) {
                if (handTiles[b3] != tile)
                    rest[b++] = handTiles[b3];
            }
            handTiles = rest;
            cursor = (byte) handTiles.length;
        }
        recordMeld(kind, tile);
    }

    /**
     * At the drawn position, the drawn tile goes to discards. Otherwise the tile under the cursor
     * goes there, and the drawn tile takes its place before the hand is resorted.
     */
    public void discardDrawn() {
        // actionCount rises once per discard.
        actionCount++;
        hasDrawn = false;
        if (cursor == handTiles.length) {
            discards = ArrayUtil.appendByte(discards, drawnTile);
        } else {
            discards = ArrayUtil.appendByte(discards, handTiles[cursor]);
            handTiles[cursor] = drawnTile;
            ArrayUtil.sortBytes(handTiles);
        }
        // Both branches keep the hand length, so the cursor returns to the drawn position.
        cursor = (byte) handTiles.length;
    }

    public void removeDiscardAt(int index) {
        // index must lie within discards, because the new array has room for exactly one removal.
        byte[] rest = new byte[discards.length - 1];
        for (int i = 0, j = 0; i < discards.length; i++) {
            if (i != index)
                rest[j++] = discards[i];
        }
        discards = rest;
    }

    public void clearDrawn() {
        hasDrawn = false;
        cursor = (byte) handTiles.length;
    }

    public void setDrawnTile(byte tile) {
        hasDrawn = true;
        drawnTile = tile;
        cursor = (byte) handTiles.length;
    }

    public void addHandTile(byte tile) {
        handTiles = ArrayUtil.appendByte(handTiles, tile);
    }

    public void sortHand() {
        ArrayUtil.sortBytes(handTiles);
    }

    private void recordMeld(byte kind, byte tile) {
        meldKinds = ArrayUtil.appendByte(meldKinds, kind);
        meldTiles = ArrayUtil.appendByte(meldTiles, tile);
    }

    private void setHandFromArray(byte[] tiles) {
        // tiles must be non-empty. Its last element becomes the drawn tile, which is the highest
        // one when the hand was sorted.
        hasDrawn = true;
        drawnTile = tiles[tiles.length - 1];
        handTiles = ArrayUtil.removeLast(tiles);
        cursor = (byte) handTiles.length;
    }

    public byte meldCount() {
        return (byte) meldKinds.length;
    }

    public byte meldKindAt(byte i) {
        return meldKinds[i];
    }

    public byte meldTileAt(byte i) {
        return meldTiles[i];
    }

    /**
     * Returns the first index holding tile, or handTiles.length when tile is absent. The hand must
     * be non-empty, since index 0 is read before the bound test.
     */
    public byte indexOfTile(byte tile) {
        byte b = 0;
        while (tile != handTiles[b]) {
            b++;
            if (b >= handTiles.length)
                break;
        }
        return b;
    }

    /**
     * Drops the last discard.
     */
    public void removeLastDiscard() {
        discards = ArrayUtil.removeLast(discards);
    }

    public void addDiscard(byte tile) {
        discards = ArrayUtil.appendByte(discards, tile);
    }

    public byte lastDiscard() {
        return discards[discards.length - 1];
    }

    public void setCursor(byte position) {
        cursor = position;
    }

    public byte discardAt(byte i) {
        return discards[i];
    }

    public byte discardCount() {
        return (byte) discards.length;
    }

    /**
     * The cursor cycles through handTiles.length + 1 positions. With 13 tiles, back from 0 goes to
     * 13, the drawn slot, and forward from 13 wraps to 0.
     */
    public void cursorBack() {
        cursor = (byte) ((cursor != 0) ? (cursor - 1) : handTiles.length);
    }

    public void cursorForward() {
        cursor = (byte) ((cursor != handTiles.length) ? (cursor + 1) : 0);
    }

    public byte[] getHandTiles() {
        return handTiles;
    }

    public byte handLength() {
        return (byte) ((handTiles != null) ? handTiles.length : 0);
    }

    public byte handTileAt(byte i) {
        return handTiles[i];
    }

    public byte getCursor() {
        return cursor;
    }

    public byte getDrawnTile() {
        return drawnTile;
    }

    public boolean isFresh() {
        return fresh;
    }

    public boolean hasDrawnTile() {
        return hasDrawn;
    }

    public boolean isPlayer() {
        return playerHand;
    }

    public void markReady() {
        declaredReady = true;
    }

    public boolean isReady() {
        return declaredReady;
    }

    public boolean matchesCode38() {
        return isFresh();
    }

    public boolean matchesCode39() {
        return isFresh() && isReady();
    }
}
