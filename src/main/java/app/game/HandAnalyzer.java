package app.game;

import app.sprite.ArrayUtil;

/**
 * Lists the actions open to the hand as three parallel arrays: [0] an action code, [1] its
 * argument, [2] the tile. The codes are the ones Hand.applyAction takes.
 */
public class HandAnalyzer {
    private Hand hand;

    public HandAnalyzer(Hand h) {
        hand = h;
    }

    /**
     * With onlyDraw set, codes 0 and 1, which test the drawn tile, are not checked. If a check
     * throws, whatever was gathered before it is returned.
     */
    public byte[][] analyze(boolean onlyDraw) {
        byte[][] arrayOfByte = new byte[][]{new byte[0], new byte[0], new byte[0]};
        try {
            if (!onlyDraw) {
                checkWinningTriplet(arrayOfByte);
                checkPairs(arrayOfByte);
                checkTriplets(arrayOfByte);
                checkChows(arrayOfByte);
            } else {
                checkTriplets(arrayOfByte);
                checkChows(arrayOfByte);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayOfByte;
    }

    /**
     * Code 0 needs exactly three copies of the drawn tile already in the hand.
     */
    private void checkWinningTriplet(byte[][] param) {
        byte[] arrayOfByte = hand.getHandTiles();
        byte b = 0;
        for (byte b2 = 0; b2 < arrayOfByte.length; b2 = (byte) (b2 + 1)) {
            if (arrayOfByte[b2] == hand.getDrawnTile()) {
                b = (byte) (b + 1);
            }
        }
        if (b == 3) {
            param[0] = ArrayUtil.appendByte(param[0], (byte) 0);
            param[1] = ArrayUtil.appendByte(param[1], hand.getDrawnTile());
            param[2] = ArrayUtil.appendByte(param[2], hand.getDrawnTile());
        }
    }

    private void checkPairs(byte[][] param) {
        for (byte b = 0; b < hand.handKindCount(); b = (byte) (b + 1)) {
            if ((hand.handKindAt(b) == 13) && (hand.handIdAt(b) == hand.getDrawnTile())) {
                param[0] = ArrayUtil.appendByte(param[0], (byte) 1);
                param[1] = ArrayUtil.appendByte(param[1], b);
                param[2] = ArrayUtil.appendByte(param[2], hand.getDrawnTile());
            }
        }
    }

    private void checkTriplets(byte[][] param) {
        byte[] arrayOfByte = hand.getHandTiles();
        byte b2;
        // Equal tiles must sit together, so handTiles is expected sorted. Four in a row give code
        // 2; for example, [5,5,5,5,7] reports 5 once, and b1 then jumps past the run. The bound
        // keeps b1 + 3 inside the array.
        for (byte b1 = 0; b1 < (arrayOfByte.length - 3); b1 = b2) {
            for (b2 = (byte) (b1 + 1); (b2 < (b1 + 4)) && (arrayOfByte[b1] == arrayOfByte[b2]); b2++) {
                if ((b2 - b1) == 3) {
                    param[0] = ArrayUtil.appendByte(param[0], (byte) 2);
                    param[1] = ArrayUtil.appendByte(param[1], arrayOfByte[b1]);
                    param[2] = ArrayUtil.appendByte(param[2], arrayOfByte[b1]);
                }
            }
        }
    }

    /**
     * Code 3 is offered for each kind-13 meld whose tile is still in the hand, with the meld index
     * as the argument.
     */
    private void checkChows(byte[][] param) {
        byte b2;
        for (byte b1 = 0; b1 < hand.handKindCount(); b1 = (byte) (b1 + 1)) {
            if (hand.handKindAt(b1) == 13) {
                b2 = 0;
                while ((b2 < hand.handLength()) && (hand.handTileAt(b2) != hand.handIdAt(b1))) {
                    b2 = (byte) (b2 + 1);
                }
                if (b2 < hand.handLength()) {
                    param[0] = ArrayUtil.appendByte(param[0], (byte) 3);
                    param[1] = ArrayUtil.appendByte(param[1], b1);
                    param[2] = ArrayUtil.appendByte(param[2], hand.handIdAt(b1));
                }
            }
        }
    }
}
