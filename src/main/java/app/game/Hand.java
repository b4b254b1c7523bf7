package app.game;

import app.sprite.ArrayUtil;

public class Hand {
    private boolean fresh;
    private boolean hasDrawn;
    private boolean discardMode;
    /**
     * Indexes handTiles. A value equal to handTiles.length selects the drawn tile.
     */
    public byte cursor;
    public byte[] closedIds;
    public byte[] handTiles;
    public byte[] handKinds;
    public byte[] handIds;
    private boolean hasDrawnFlag;
    public byte drawnTile;
    public int[][] meldTable;
    public int[] meldBuffer;
    public boolean ready;
    public int meldCountValue;
    public int index = 0;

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

    public Hand(boolean hand) {
        hasDrawnFlag = hand;
        fresh = true;
        hasDrawn = false;
        discardMode = false;
        cursor = 13;
        closedIds = new byte[0];
        handTiles = new byte[0];
        handKinds = new byte[0];
        handIds = new byte[0];
    }

    public void reset() {
        closedIds = new byte[0];
        handTiles = new byte[0];
        handKinds = new byte[0];
        handIds = new byte[0];
        fresh = true;
        hasDrawn = false;
        discardMode = false;
        cursor = 13;
    }

    /**
     * Takes the codes HandAnalyzer produces. fresh stays true only while every action is 0 or 2,
     * and once false it stays false until reset.
     */
    public void applyAction(byte param1byte, byte param2byte) {
        if (fresh)
            fresh = (param1byte == 0 || param1byte == 2);
        switch (param1byte) {
            case 0:
                // Removes every copy of drawnTile, and the array is sized for exactly three. The
                // drawn tile goes into the new kind-15 meld, not the hand.
                byte b1 = 0;
                byte[] arrayOfByte3 = new byte[handTiles.length - 3];
                for (byte b = 0; b < handTiles.length; b++) {
                    if (handTiles[b] != drawnTile)
                        arrayOfByte3[b1++] = handTiles[b];
                }
                handKinds = ArrayUtil.appendByte(handKinds, (byte) 15);
                handIds = ArrayUtil.appendByte(handIds, drawnTile);
                handTiles = arrayOfByte3;
                break;
            case 1:
                // Turns the kind-13 meld at param2byte into kind 14.
                handKinds[param2byte] = 14;
                break;
            case 2:
                // Four copies of param2byte leave the hand as a kind-15 meld. The drawn tile joins
                // the hand, which is sorted again.
                byte b2 = 0;
                byte[] arrayOfByte2 = new byte[handTiles.length - 4];
                for (byte b = 0; b < handTiles.length; b++) {
                    if (handTiles[b] != param2byte)
                        arrayOfByte2[b2++] = handTiles[b];
                }
                handKinds = ArrayUtil.appendByte(handKinds, (byte) 15);
                handIds = ArrayUtil.appendByte(handIds, param2byte);
                handTiles = ArrayUtil.appendByte(arrayOfByte2, drawnTile);
                ArrayUtil.sortBytes(handTiles);
                break;
            case 3:
                // The drawn tile replaces the single copy of that meld's tile, hence length - 1.
                handKinds[param2byte] = 14;
                byte b3 = 0;
                byte[] arrayOfByte1 = new byte[handTiles.length - 1];
                for (byte b = 0; b < handTiles.length; b++) {
                    if (handTiles[b] != handIds[param2byte])
                        arrayOfByte1[b3++] = handTiles[b];
                }
                handTiles = ArrayUtil.appendByte(arrayOfByte1, drawnTile);
                ArrayUtil.sortBytes(handTiles);
                break;
        }
    }

    /**
     * Kinds 10, 11 and 12 are runs with param2byte in the low, middle or high place, and the other
     * two tiles leave the hand. For example, kind 11 with 15 removes one 14 and one 16.
     */
    public void removeMeld(byte param1byte, byte param2byte) {
        fresh = false;
        byte b = 0;
        if (param1byte == 10 || param1byte == 11 || param1byte == 12) {
            byte[] arrayOfByte = new byte[handTiles.length - 2];
            for (byte b1 = 0; b1 < handTiles.length; b1++) {
                // indexOfTile(...) != b1 keeps every copy after the first, so a hand holding 14,
                // 14, 16 loses only one 14.
                if ((handTiles[b1] != param2byte + ((param1byte == 10) ? 1 : ((param1byte == 11) ? -1 : -2)) &&
                        handTiles[b1] != param2byte + ((param1byte == 10) ? 2 : ((param1byte == 11) ? 1 : -1))) || indexOfTile(handTiles[b1]) != b1)
                    arrayOfByte[b++] = handTiles[b1];
            }
            // The last remaining tile becomes drawnTile and leaves handTiles, so the hand shrinks
            // by three in all.
            setHandFromArray(arrayOfByte);
        } else if (param1byte == 13) {
            // Kind 13 removes exactly two copies of param2byte.
            byte b2 = 0;
            byte[] arrayOfByte = new byte[handTiles.length - 2];
            for (byte b3 = 0; b3 < handTiles.length; b3++) {
                if (handTiles[b3] != param2byte || b2 >= 2)
                    arrayOfByte[b++] = handTiles[b3];
                else
                    b2++;
            }
            setHandFromArray(arrayOfByte);
        } else {
            // Any other kind removes every copy, and the array is sized for three. drawnTile keeps
            // its value.
            byte[] arrayOfByte = new byte[handTiles.length - 3];
            for (byte b3 = 0; b3 < handTiles.length; b3++) {
                if (handTiles[b3] != param2byte)
                    arrayOfByte[b++] = handTiles[b3];
            }
            handTiles = arrayOfByte;
            cursor = (byte) handTiles.length;
        }
        recordKind(param1byte, param2byte);
    }

    /**
     * At the drawn position, the drawn tile goes to closedIds. Otherwise the tile under the cursor
     * goes there, and the drawn tile takes its place before the hand is resorted.
     */
    public void discardDrawn() {
        actionCount++;
        hasDrawn = false;
        if (cursor == handTiles.length) {
            closedIds = ArrayUtil.appendByte(closedIds, drawnTile);
        } else {
            closedIds = ArrayUtil.appendByte(closedIds, handTiles[cursor]);
            handTiles[cursor] = drawnTile;
            ArrayUtil.sortBytes(handTiles);
        }
        cursor = (byte) handTiles.length;
    }

    public void removeClosedAt(int paramInt) {
        byte[] arrayOfByte = new byte[closedIds.length - 1];
        for (int i = 0, j = 0; i < closedIds.length; i++) {
            if (i != paramInt)
                arrayOfByte[j++] = closedIds[i];
        }
        closedIds = arrayOfByte;
    }

    public void clearDrawn() {
        hasDrawn = false;
        cursor = (byte) handTiles.length;
    }

    public void setDrawnTile(byte paramByte) {
        hasDrawn = true;
        drawnTile = paramByte;
        cursor = (byte) handTiles.length;
    }

    public void addHandTile(byte paramByte) {
        handTiles = ArrayUtil.appendByte(handTiles, paramByte);
    }

    public void sortHand() {
        ArrayUtil.sortBytes(handTiles);
    }

    private void recordKind(byte paramByte1, byte paramByte2) {
        handKinds = ArrayUtil.appendByte(handKinds, paramByte1);
        handIds = ArrayUtil.appendByte(handIds, paramByte2);
    }

    /**
     * Needs a non-empty array, since its last element becomes drawnTile.
     */
    private void setHandFromArray(byte[] paramArrayOfbyte) {
        hasDrawn = true;
        drawnTile = paramArrayOfbyte[paramArrayOfbyte.length - 1];
        handTiles = ArrayUtil.removeLast(paramArrayOfbyte);
        cursor = (byte) handTiles.length;
    }

    public byte handKindCount() {
        return (byte) handKinds.length;
    }

    public byte handKindAt(byte paramByte) {
        return handKinds[paramByte];
    }

    public byte handIdAt(byte paramByte) {
        return handIds[paramByte];
    }

    /**
     * Returns handTiles.length when the tile is absent. handTiles must not be empty.
     */
    public byte indexOfTile(byte paramByte) {
        byte b = 0;
        while (paramByte != handTiles[b]) {
            b++;
            if (b >= handTiles.length)
                break;
        }
        return b;
    }

    /**
     * Drops the last closedIds entry; nothing is sorted.
     */
    public void sortClosed() {
        closedIds = ArrayUtil.removeLast(closedIds);
    }

    public void addClosedTile(byte paramByte) {
        closedIds = ArrayUtil.appendByte(closedIds, paramByte);
    }

    public byte lastClosedTile() {
        return closedIds[closedIds.length - 1];
    }

    public void setCursor(byte paramByte) {
        cursor = paramByte;
    }

    public byte closedTileAt(byte paramByte) {
        return closedIds[paramByte];
    }

    public byte closedCount() {
        return (byte) closedIds.length;
    }

    /**
     * The cursor wraps over 0..handTiles.length, the last position being the drawn tile. For
     * example, 13 tiles give 14 positions.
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

    public byte handTileAt(byte paramByte) {
        return handTiles[paramByte];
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

    public boolean getHandFlag() {
        return hasDrawnFlag;
    }

    public void markReady() {
        discardMode = true;
    }

    public boolean isReady() {
        return discardMode;
    }

    public boolean matchesCode38() {
        return isFresh();
    }

    public boolean matchesCode39() {
        return isFresh() && isReady();
    }
}
