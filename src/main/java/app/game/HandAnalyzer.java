/*
 * Lists the kong moves open to one Hand as three parallel arrays: action codes in actions[0], the
 * argument Hand.applyAction takes in actions[1], and the tile concerned in actions[2]. Codes 0 and
 * 1 involve the drawn tile: code 0 when the hand holds three copies of it, and code 1 when a
 * kind-13 meld has it as its tile. Codes 2 and 3 use hand tiles alone: four copies in hand, or a
 * hand copy of a kind-13 meld's tile. Each check appends one entry per match, in code order.
 */
package app.game;

import app.sprite.ArrayUtil;

public class HandAnalyzer {
    private Hand hand;

    public HandAnalyzer(Hand h) {
        hand = h;
    }

    /**
     * With withoutDrawn set, codes 0 and 1, which test the drawn tile, are not checked. If a check
     * throws, whatever was gathered before it is returned.
     */
    public byte[][] analyze(boolean withoutDrawn) {
        byte[][] actions = new byte[][]{new byte[0], new byte[0], new byte[0]};
        try {
            if (!withoutDrawn) {
                checkConcealedKongWithDrawn(actions);
                checkAddedKongWithDrawn(actions);
                checkConcealedKongs(actions);
                checkAddedKongs(actions);
            } else {
                checkConcealedKongs(actions);
                checkAddedKongs(actions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actions;
    }

    private void checkConcealedKongWithDrawn(byte[][] actions) {
        byte[] tiles = hand.getHandTiles();
        byte copies = 0;
        for (byte b2 = 0; b2 < tiles.length; b2 = (byte) (b2 + 1)) {
            if (tiles[b2] == hand.getDrawnTile()) {
                copies = (byte) (copies + 1);
            }
        }
        // Three copies in hand plus the drawn one give four; any other count adds nothing.
        if (copies == 3) {
            actions[0] = ArrayUtil.appendByte(actions[0], (byte) 0);
            actions[1] = ArrayUtil.appendByte(actions[1], hand.getDrawnTile());
            actions[2] = ArrayUtil.appendByte(actions[2], hand.getDrawnTile());
        }
    }

    private void checkAddedKongWithDrawn(byte[][] actions) {
        for (byte b = 0; b < hand.meldCount(); b = (byte) (b + 1)) {
            if ((hand.meldKindAt(b) == 13) && (hand.meldTileAt(b) == hand.getDrawnTile())) {
                actions[0] = ArrayUtil.appendByte(actions[0], (byte) 1);
                actions[1] = ArrayUtil.appendByte(actions[1], b);
                actions[2] = ArrayUtil.appendByte(actions[2], hand.getDrawnTile());
            }
        }
    }

    private void checkConcealedKongs(byte[][] actions) {
        byte[] tiles = hand.getHandTiles();
        byte b2;
        // The hand must be sorted so copies sit together. b1 jumps to where the run of equal tiles
        // ended, at most four ahead. With 5,5,5,5,7, 5 is recorded when b2 reaches 3; b1 then
        // becomes 4, and the loop ends because 4 is not below 2.
        for (byte b1 = 0; b1 < (tiles.length - 3); b1 = b2) {
            for (b2 = (byte) (b1 + 1); (b2 < (b1 + 4)) && (tiles[b1] == tiles[b2]); b2++) {
                if ((b2 - b1) == 3) {
                    actions[0] = ArrayUtil.appendByte(actions[0], (byte) 2);
                    actions[1] = ArrayUtil.appendByte(actions[1], tiles[b1]);
                    actions[2] = ArrayUtil.appendByte(actions[2], tiles[b1]);
                }
            }
        }
    }

    private void checkAddedKongs(byte[][] actions) {
        byte b2;
        for (byte b1 = 0; b1 < hand.meldCount(); b1 = (byte) (b1 + 1)) {
            if (hand.meldKindAt(b1) == 13) {
                b2 = 0;
                // The search stops at the first hand copy, so each kind-13 meld is offered at most
                // once.
                while ((b2 < hand.handLength()) && (hand.handTileAt(b2) != hand.meldTileAt(b1))) {
                    b2 = (byte) (b2 + 1);
                }
                if (b2 < hand.handLength()) {
                    actions[0] = ArrayUtil.appendByte(actions[0], (byte) 3);
                    actions[1] = ArrayUtil.appendByte(actions[1], b1);
                    actions[2] = ArrayUtil.appendByte(actions[2], hand.meldTileAt(b1));
                }
            }
        }
    }
}
