package app.game;

import engine.graphics.sprite.Animation;
import javax.microedition.lcdui.Graphics;

/**
 * Renders the table: the wall, the hands, their drawn tiles, melds and discards, and the cursor
 * over the discards.
 */
public class BoardRenderer {

    // ── Data ──────────────────────────────────────────────────────────────
    private CardRenderer cards;
    private Animation cursorSprite;
    private int frameIndex;

    public void init(CardRenderer cards) {
        this.cards = cards;
        // The sprite must be loaded between open and close, since it reads through the shared
        // dataLoader.
        Main.GameCanvas.dataLoader.open("/DataGame");
        (this.cursorSprite = new Animation(Main.GameCanvas.dataLoader, 15)).loadData(Main.GameCanvas.dataLoader.loadEntry(21));
        Main.GameCanvas.dataLoader.close();
    }

    /**
     * After this, init must run again before any drawing, because drawing uses cards and the
     * cursor sprite.
     */
    public void release() {
        this.cursorSprite = null;
        this.cards = null;
    }

    // ── The drawn tile (various modes) ────────────────────────────────────

    public void drawDrawnTile(Graphics g, Hand[] hands) {
        // Only the first hand holding a drawn tile is drawn; the return skips the rest.
        for (byte i = 0; i < hands.length; i++) {
            if (hands[i].hasDrawnTile()) {
                // Side 0 is the player's and side 1 the other's, the same indexing as every
                // LayoutData array here.
                int side = hands[i].isPlayer() ? 0 : 1;
                cards.drawTile(g, !hands[i].isPlayer(), false, hands[i].getDrawnTile(), LayoutData.drawnX[side], LayoutData.drawnY[side], false, -1, !hands[i].isPlayer());
                return;
            }
        }
    }

    public void drawDrawnTileMirrored(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            if (hands[i].hasDrawnTile()) {
                int side = hands[i].isPlayer() ? 0 : 1;
                cards.drawTile(g, false, !hands[i].isPlayer(), hands[i].getDrawnTile(), LayoutData.drawnX[side], LayoutData.drawnY[side], false, -1, !hands[i].isPlayer());
                return;
            }
        }
    }

    public void drawDrawnTileHighlighted(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            if (hands[i].hasDrawnTile()) {
                int side = hands[i].isPlayer() ? 0 : 1;
                // The drawn tile counts as selected when the cursor is one past the last hand
                // slot.
                cards.drawTile(g, false, !hands[i].isPlayer(), hands[i].getDrawnTile(), LayoutData.drawnX[side], LayoutData.drawnY[side], hands[i].getCursor() == hands[i].handLength(), side, !hands[i].isPlayer());
                return;
            }
        }
    }

    public void drawDrawnTileFlipped(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            if (hands[i].hasDrawnTile()) {
                int side = hands[i].isPlayer() ? 0 : 1;
                cards.drawTile(g, true, false, hands[i].getDrawnTile(), LayoutData.drawnX[side], LayoutData.drawnY[side], false, side, !hands[i].isPlayer());
                return;
            }
        }
    }

    public void drawDrawnTileBack(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            if (hands[i].hasDrawnTile()) {
                int side = hands[i].isPlayer() ? 0 : 1;
                cards.drawTile(g, !hands[i].isPlayer(), false, hands[i].getDrawnTile(), LayoutData.drawnX[side], LayoutData.drawnY[side], false, side, !hands[i].isPlayer());
                return;
            }
        }
    }

    public void drawDrawnTileHighlightedBack(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            if (hands[i].hasDrawnTile()) {
                int side = hands[i].isPlayer() ? 0 : 1;
                cards.drawTile(g, false, !hands[i].isPlayer(), hands[i].getDrawnTile(), LayoutData.drawnX[side], LayoutData.drawnY[side], hands[i].getCursor() == hands[i].handLength(), side, !hands[i].isPlayer());
                return;
            }
        }
    }

    // ── Melds ─────────────────────────────────────────────────────────────

    public void drawMelds(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            int side = hands[i].isPlayer() ? 0 : 1;
            int direction = hands[i].isPlayer() ? 1 : -1;
            for (byte j = 0; j < hands[i].meldCount(); j++) {
                switch (hands[i].meldKindAt(j)) {
                    case 13: case 14: case 15: {
                        for (byte k = 0; k < 3; k++) {
                            // Each meld takes three tile steps plus one gap. For meld 2, tile 1
                            // the offset is direction * (2*3+1) * meldStepX + direction * 2 *
                            // meldGapX, i.e. 7 tile steps and 2 gaps.
                            cards.drawTile(g, true, hands[i].meldKindAt(j) == 15, hands[i].meldTileAt(j), LayoutData.meldX[side] + direction * (j * 3 + k) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side], false, -1, !hands[i].isPlayer());
                        }
                        // Kinds 14 and 15 add a fourth tile, raised by kongRaiseY above the middle
                        // one.
                        // Kind 13 keeps three.
                        if (hands[i].meldKindAt(j) != 13) {
                            cards.drawTile(g, true, !hands[i].isPlayer() && hands[i].meldKindAt(j) != 14, hands[i].meldTileAt(j), LayoutData.meldX[side] + direction * (j * 3 + 1) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side] - LayoutData.kongRaiseY[side], false, -1, !hands[i].isPlayer());
                            // Inside the switch this continue only moves to the next meld, the
                            // same as the break below.
                            continue;
                        }
                        break;
                    }
                    // Kinds 10, 11 and 12 draw a run of three ids. The stored id is the first,
                    // middle or last of them, so kind 11 with id 5 draws 4, 5, 6. Any other kind
                    // draws nothing.
                    case 10: {
                        cards.drawTile(g, true, false, hands[i].meldTileAt(j), LayoutData.meldX[side] + direction * (j * 3) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side], false, -1, !hands[i].isPlayer());
                        cards.drawTile(g, true, false, (byte) (hands[i].meldTileAt(j) + 1), LayoutData.meldX[side] + direction * (j * 3 + 1) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side], false, -1, !hands[i].isPlayer());
                        cards.drawTile(g, true, false, (byte) (hands[i].meldTileAt(j) + 2), LayoutData.meldX[side] + direction * (j * 3 + 2) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side], false, -1, !hands[i].isPlayer());
                        break;
                    }
                    case 11: {
                        cards.drawTile(g, true, false, (byte) (hands[i].meldTileAt(j) - 1), LayoutData.meldX[side] + direction * (j * 3) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side], false, -1, !hands[i].isPlayer());
                        cards.drawTile(g, true, false, hands[i].meldTileAt(j), LayoutData.meldX[side] + direction * (j * 3 + 1) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side], false, -1, !hands[i].isPlayer());
                        cards.drawTile(g, true, false, (byte) (hands[i].meldTileAt(j) + 1), LayoutData.meldX[side] + direction * (j * 3 + 2) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side], false, -1, !hands[i].isPlayer());
                        break;
                    }
                    case 12: {
                        cards.drawTile(g, true, false, (byte) (hands[i].meldTileAt(j) - 2), LayoutData.meldX[side] + direction * (j * 3) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side], false, -1, !hands[i].isPlayer());
                        cards.drawTile(g, true, false, (byte) (hands[i].meldTileAt(j) - 1), LayoutData.meldX[side] + direction * (j * 3 + 1) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side], false, -1, !hands[i].isPlayer());
                        cards.drawTile(g, true, false, hands[i].meldTileAt(j), LayoutData.meldX[side] + direction * (j * 3 + 2) * LayoutData.meldStepX[side] + direction * j * LayoutData.meldGapX[side], LayoutData.meldY[side], false, -1, !hands[i].isPlayer());
                        break;
                    }
                }
            }
        }
    }

    // ── The hand ──────────────────────────────────────────────────────────

    public void drawHand(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            int side = hands[i].isPlayer() ? 0 : 1;
            int direction = hands[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < hands[i].handLength(); j++) {
                // The last tile (j = handLength - 1) sits at handX, and earlier ones step outward.
                // With 5 tiles, j = 0 is 4 handStepX steps away, leftward for the player.
                cards.drawTile(g, true, false, hands[i].handTileAt(j), LayoutData.handX[side] + direction * (hands[i].handLength() - 1 - j) * LayoutData.handStepX[side], LayoutData.handY[side], false, -1, !hands[i].isPlayer());
            }
        }
    }

    public void drawHandMirrored(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            int side = hands[i].isPlayer() ? 0 : 1;
            int direction = hands[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < hands[i].handLength(); j++) {
                cards.drawTile(g, !hands[i].isPlayer(), false, hands[i].handTileAt(j), LayoutData.handX[side] + direction * (hands[i].handLength() - 1 - j) * LayoutData.handStepX[side], LayoutData.handY[side], false, -1, !hands[i].isPlayer());
            }
        }
    }

    public void drawHandBack(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            int side = hands[i].isPlayer() ? 0 : 1;
            int direction = hands[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < hands[i].handLength(); j++) {
                cards.drawTile(g, !hands[i].isPlayer(), false, hands[i].handTileAt(j), LayoutData.handX[side] + direction * (hands[i].handLength() - 1 - j) * LayoutData.handStepX[side], LayoutData.handY[side], false, -1, !hands[i].isPlayer());
            }
        }
    }

    public void drawHandReverse(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            int side = hands[i].isPlayer() ? 0 : 1;
            int direction = hands[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < hands[i].handLength(); j++) {
                cards.drawTile(g, false, !hands[i].isPlayer(), hands[i].handTileAt(j), LayoutData.handX[side] + direction * (hands[i].handLength() - 1 - j) * LayoutData.handStepX[side], LayoutData.handY[side], false, -1, !hands[i].isPlayer());
            }
        }
    }

    public void drawHandHighlight(Graphics g, Hand[] hands, byte turn) {
        for (byte i = 0; i < hands.length; i++) {
            int side = hands[i].isPlayer() ? 0 : 1;
            int direction = hands[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < hands[i].handLength(); j++) {
                // turn % 2 picks the active hand, so hands needs at least two entries on odd
                // turns. Only the active hand's row can show the highlight.
                cards.drawTile(g, false, !hands[i].isPlayer(), hands[i].handTileAt(j), LayoutData.handX[side] + direction * (hands[i].handLength() - 1 - j) * LayoutData.handStepX[side], LayoutData.handY[side], hands[turn % 2].getCursor() == j && turn % 2 == i, side, !hands[i].isPlayer());
            }
        }
    }

    public void drawHandWithSelection(Graphics g, Hand[] hands, byte turn) {
        for (byte i = 0; i < hands.length; i++) {
            int side = hands[i].isPlayer() ? 0 : 1;
            int direction = hands[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < hands[i].handLength(); j++) {
                // The tile under the active hand's cursor is raised by raiseY and highlighted.
                cards.drawTile(g, false, !hands[i].isPlayer(), hands[i].handTileAt(j), LayoutData.handX[side] + direction * (hands[i].handLength() - 1 - j) * LayoutData.handStepX[side], LayoutData.handY[side] - ((turn % 2 == i && hands[turn % 2].getCursor() == j) ? LayoutData.raiseY[side] : 0), turn % 2 == i && hands[turn % 2].getCursor() == j, side, !hands[i].isPlayer());
            }
        }
    }

    // ── The drawn tile, hidden ────────────────────────────────────────────

    public void drawDrawnTileHidden(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            if (hands[i].hasDrawnTile()) {
                int side = hands[i].isPlayer() ? 0 : 1;
                // Draws only a tile back, so the drawn tile's face stays hidden.
                cards.drawBack(g, hands[i].isPlayer(), LayoutData.drawnX[side], LayoutData.drawnY[side]);
                return;
            }
        }
    }

    // ── The hand, hidden ──────────────────────────────────────────────────

    public void drawHandBacks(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            int side = hands[i].isPlayer() ? 0 : 1;
            int direction = hands[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < hands[i].handLength(); j++) {
                // Same placement as drawHand, but with backs instead of faces.
                cards.drawBack(g, hands[i].isPlayer(), LayoutData.handX[side] + direction * (hands[i].handLength() - 1 - j) * LayoutData.handStepX[side], LayoutData.handY[side]);
            }
        }
    }

    // ── The wall ──────────────────────────────────────────────────────────

    public void drawWall(Graphics g, TileWall wall) {
        for (int i = 0; i < LayoutData.wallCount; i++) {
            // The first pass lays backs along the row; the second draws over them one wallRaiseY
            // higher.
            cards.drawSmallTile(g, true, (byte) 0, LayoutData.wallX + i * LayoutData.wallStepX, LayoutData.wallY);
        }
        for (int i = 0; i < LayoutData.wallCount; i++) {
            // Tiles are read from the end of the wall downward: i = 0 reads 135, i = 1 reads 134.
            // wallCount above 136 would make the index negative.
            cards.drawSmallTile(g, wall.getDeadCount() < i, wall.tileAt((short) (135 - i)), LayoutData.wallX + i * LayoutData.wallStepX, LayoutData.wallY - LayoutData.wallRaiseY);
        }
    }

    // ── Discards ──────────────────────────────────────────────────────────

    public void drawDiscards(Graphics g, Hand[] hands) {
        for (byte i = 0; i < hands.length; i++) {
            for (byte j = 0; j < hands[i].discardCount(); j++) {
                int side = hands[i].isPlayer() ? 0 : 1;
                // For the other side the index runs backwards, so its discards are drawn from the
                // last to the first.
                byte index = hands[i].isPlayer() ? j : (byte) (hands[i].discardCount() - j - 1);
                int direction = hands[i].isPlayer() ? 1 : -1;
                // Java groups this as (direction * index) % discardsPerRow and truncates toward
                // zero, so a negative direction mirrors both column and row. With 4 columns,
                // index 5 and direction -1: -5 % 4 = -1 and -5 / 4 = -1, one cell left and one
                // row up.
                cards.drawPlacedTile(g, hands[i].discardAt(index), LayoutData.discardX[side] + direction * index % LayoutData.discardsPerRow * LayoutData.discardStepX[side], LayoutData.discardY[side] + direction * index / LayoutData.discardsPerRow * LayoutData.discardStepY[side], !hands[i].isPlayer());
            }
        }
        // The cursor is drawn last so it stays on top of the discards.
        drawSelectionCursor(g, hands);
    }

    // Resets the clip to the whole screen, then draws the cursor over the first hand whose
    // discards are being picked from.
    private void drawSelectionCursor(Graphics g, Hand[] hands) {
        // Animation.setClip is static, so the whole screen is set before the cursor is drawn over
        // the tiles.
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        for (byte i = 0; i < hands.length; i++) {
            // Only the first such hand gets the cursor.
            if (hands[i].pickingDiscard) {
                int side = hands[i].isPlayer() ? 0 : 1;
                int direction = hands[i].isPlayer() ? 1 : -1;
                // Uses the same mirrored grid as the discards, at slot discardCursor, shifted
                // by half a tile to centre the sprite. frameIndex advances once per call, so the
                // animation steps once per frame drawn.
                this.cursorSprite.drawFrame(LayoutData.discardX[side] + direction * hands[i].discardCursor % LayoutData.discardsPerRow * LayoutData.discardStepX[side] + CardRenderer.tileWidth / 2, LayoutData.discardY[side] + direction * hands[i].discardCursor / LayoutData.discardsPerRow * LayoutData.discardStepY[side] + CardRenderer.tileHeight / 2, 0, this.frameIndex++, 0, g);
                break;
            }
        }
    }
}
