package app.game;

import engine.graphics.sprite.Animation;
import javax.microedition.lcdui.Graphics;

/**
 * Renders board elements: pieces, highlights, piles and the selection cursor.
 */
public class BoardRenderer {

    // ── Data ──────────────────────────────────────────────────────────────
    private CardRenderer canvas;
    private Animation cursorSprite;
    private int frameIndex;

    public void init(CardRenderer canvas) {
        this.canvas = canvas;
        // The sprite must be loaded between open and close, since it reads through the shared
        // dataLoader.
        Main.GameCanvas.dataLoader.open("/DataGame");
        (this.cursorSprite = new Animation(Main.GameCanvas.dataLoader, 15)).loadData(Main.GameCanvas.dataLoader.loadEntry(21));
        Main.GameCanvas.dataLoader.close();
    }

    /**
     * After this, init must run again before any drawing, because drawing uses canvas and the
     * cursor sprite.
     */
    public void release() {
        this.cursorSprite = null;
        this.canvas = null;
    }

    // ── First piece drawn card (various modes) ────────────────────────────

    public void drawFirstPiece(Graphics g, Hand[] pieces) {
        // Only the first piece holding a drawn tile is drawn; the return skips the rest.
        for (byte i = 0; i < pieces.length; i++) {
            if (pieces[i].hasDrawnTile()) {
                // Slot 0 is used when the hand flag is set and slot 1 otherwise, the same indexing
                // as every Layout array here.
                int n = pieces[i].isPlayer() ? 0 : 1;
                canvas.drawStackedCard(g, !pieces[i].isPlayer(), false, pieces[i].getDrawnTile(), LayoutData.slotX[n], LayoutData.slotY[n], false, -1, !pieces[i].isPlayer());
                return;
            }
        }
    }

    public void drawFirstPieceMirrored(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            if (pieces[i].hasDrawnTile()) {
                int n = pieces[i].isPlayer() ? 0 : 1;
                canvas.drawStackedCard(g, false, !pieces[i].isPlayer(), pieces[i].getDrawnTile(), LayoutData.slotX[n], LayoutData.slotY[n], false, -1, !pieces[i].isPlayer());
                return;
            }
        }
    }

    public void drawFirstPieceHighlighted(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            if (pieces[i].hasDrawnTile()) {
                int n = pieces[i].isPlayer() ? 0 : 1;
                // The drawn tile counts as selected when the cursor is one past the last hand
                // slot.
                canvas.drawStackedCard(g, false, !pieces[i].isPlayer(), pieces[i].getDrawnTile(), LayoutData.slotX[n], LayoutData.slotY[n], pieces[i].getCursor() == pieces[i].handLength(), n, !pieces[i].isPlayer());
                return;
            }
        }
    }

    public void drawFirstPieceFlipped(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            if (pieces[i].hasDrawnTile()) {
                int n = pieces[i].isPlayer() ? 0 : 1;
                canvas.drawStackedCard(g, true, false, pieces[i].getDrawnTile(), LayoutData.slotX[n], LayoutData.slotY[n], false, n, !pieces[i].isPlayer());
                return;
            }
        }
    }

    public void drawFirstPieceBack(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            if (pieces[i].hasDrawnTile()) {
                int n = pieces[i].isPlayer() ? 0 : 1;
                canvas.drawStackedCard(g, !pieces[i].isPlayer(), false, pieces[i].getDrawnTile(), LayoutData.slotX[n], LayoutData.slotY[n], false, n, !pieces[i].isPlayer());
                return;
            }
        }
    }

    public void drawFirstPieceHighlightedBack(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            if (pieces[i].hasDrawnTile()) {
                int n = pieces[i].isPlayer() ? 0 : 1;
                canvas.drawStackedCard(g, false, !pieces[i].isPlayer(), pieces[i].getDrawnTile(), LayoutData.slotX[n], LayoutData.slotY[n], pieces[i].getCursor() == pieces[i].handLength(), n, !pieces[i].isPlayer());
                return;
            }
        }
    }

    // ── Piece rows ────────────────────────────────────────────────────────

    public void drawPieceRows(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            int n2 = pieces[i].isPlayer() ? 0 : 1;
            int n3 = pieces[i].isPlayer() ? 1 : -1;
            for (byte j = 0; j < pieces[i].meldCount(); j++) {
                switch (pieces[i].meldKindAt(j)) {
                    case 13: case 14: case 15: {
                        for (byte k = 0; k < 3; k++) {
                            // Each group takes three hand steps plus one pile gap. For group 2,
                            // tile 1 the offset is n3 * (2*3+1) * handX + n3 * 2 * pileX, i.e. 7
                            // hand steps and 2 gaps.
                            canvas.drawStackedCard(g, true, pieces[i].meldKindAt(j) == 15, pieces[i].meldTileAt(j), LayoutData.discardX[n2] + n3 * (j * 3 + k) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2], false, -1, !pieces[i].isPlayer());
                        }
                        // Kinds 14 and 15 add a fourth tile, raised by handY above the middle one.
                        // Kind 13 keeps three.
                        if (pieces[i].meldKindAt(j) != 13) {
                            canvas.drawStackedCard(g, true, !pieces[i].isPlayer() && pieces[i].meldKindAt(j) != 14, pieces[i].meldTileAt(j), LayoutData.discardX[n2] + n3 * (j * 3 + 1) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2] - LayoutData.handY[n2], false, -1, !pieces[i].isPlayer());
                            // Inside the switch this continue only moves to the next group, the
                            // same as the break below.
                            continue;
                        }
                        break;
                    }
                    // Kinds 10, 11 and 12 draw a run of three ids. The stored id is the first,
                    // middle or last of them, so kind 11 with id 5 draws 4, 5, 6. Any other kind
                    // draws nothing.
                    case 10: {
                        canvas.drawStackedCard(g, true, false, pieces[i].meldTileAt(j), LayoutData.discardX[n2] + n3 * (j * 3) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2], false, -1, !pieces[i].isPlayer());
                        canvas.drawStackedCard(g, true, false, (byte) (pieces[i].meldTileAt(j) + 1), LayoutData.discardX[n2] + n3 * (j * 3 + 1) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2], false, -1, !pieces[i].isPlayer());
                        canvas.drawStackedCard(g, true, false, (byte) (pieces[i].meldTileAt(j) + 2), LayoutData.discardX[n2] + n3 * (j * 3 + 2) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2], false, -1, !pieces[i].isPlayer());
                        break;
                    }
                    case 11: {
                        canvas.drawStackedCard(g, true, false, (byte) (pieces[i].meldTileAt(j) - 1), LayoutData.discardX[n2] + n3 * (j * 3) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2], false, -1, !pieces[i].isPlayer());
                        canvas.drawStackedCard(g, true, false, pieces[i].meldTileAt(j), LayoutData.discardX[n2] + n3 * (j * 3 + 1) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2], false, -1, !pieces[i].isPlayer());
                        canvas.drawStackedCard(g, true, false, (byte) (pieces[i].meldTileAt(j) + 1), LayoutData.discardX[n2] + n3 * (j * 3 + 2) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2], false, -1, !pieces[i].isPlayer());
                        break;
                    }
                    case 12: {
                        canvas.drawStackedCard(g, true, false, (byte) (pieces[i].meldTileAt(j) - 2), LayoutData.discardX[n2] + n3 * (j * 3) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2], false, -1, !pieces[i].isPlayer());
                        canvas.drawStackedCard(g, true, false, (byte) (pieces[i].meldTileAt(j) - 1), LayoutData.discardX[n2] + n3 * (j * 3 + 1) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2], false, -1, !pieces[i].isPlayer());
                        canvas.drawStackedCard(g, true, false, pieces[i].meldTileAt(j), LayoutData.discardX[n2] + n3 * (j * 3 + 2) * LayoutData.handX[n2] + n3 * j * LayoutData.pileX[n2], LayoutData.discardY[n2], false, -1, !pieces[i].isPlayer());
                        break;
                    }
                }
            }
        }
    }

    // ── Piece slots ───────────────────────────────────────────────────────

    public void drawPieceSlots(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            int n2 = pieces[i].isPlayer() ? 0 : 1;
            int n3 = pieces[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < pieces[i].handLength(); j++) {
                // The last tile (j = handLength - 1) sits at tableauX, and earlier ones step
                // outward. With 5 tiles, j = 0 is 4 foundationX steps away, leftward when the hand
                // flag is set.
                canvas.drawStackedCard(g, true, false, pieces[i].handTileAt(j), LayoutData.tableauX[n2] + n3 * (pieces[i].handLength() - 1 - j) * LayoutData.foundationX[n2], LayoutData.tableauY[n2], false, -1, !pieces[i].isPlayer());
            }
        }
    }

    public void drawPieceSlotsMirrored(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            int n2 = pieces[i].isPlayer() ? 0 : 1;
            int n3 = pieces[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < pieces[i].handLength(); j++) {
                canvas.drawStackedCard(g, !pieces[i].isPlayer(), false, pieces[i].handTileAt(j), LayoutData.tableauX[n2] + n3 * (pieces[i].handLength() - 1 - j) * LayoutData.foundationX[n2], LayoutData.tableauY[n2], false, -1, !pieces[i].isPlayer());
            }
        }
    }

    public void drawPieceSlotsBack(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            int n2 = pieces[i].isPlayer() ? 0 : 1;
            int n3 = pieces[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < pieces[i].handLength(); j++) {
                canvas.drawStackedCard(g, !pieces[i].isPlayer(), false, pieces[i].handTileAt(j), LayoutData.tableauX[n2] + n3 * (pieces[i].handLength() - 1 - j) * LayoutData.foundationX[n2], LayoutData.tableauY[n2], false, -1, !pieces[i].isPlayer());
            }
        }
    }

    public void drawPieceSlotsReverse(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            int n2 = pieces[i].isPlayer() ? 0 : 1;
            int n3 = pieces[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < pieces[i].handLength(); j++) {
                canvas.drawStackedCard(g, false, !pieces[i].isPlayer(), pieces[i].handTileAt(j), LayoutData.tableauX[n2] + n3 * (pieces[i].handLength() - 1 - j) * LayoutData.foundationX[n2], LayoutData.tableauY[n2], false, -1, !pieces[i].isPlayer());
            }
        }
    }

    public void drawSlotsHighlight(Graphics g, Hand[] pieces, byte turn) {
        for (byte i = 0; i < pieces.length; i++) {
            int n2 = pieces[i].isPlayer() ? 0 : 1;
            int n3 = pieces[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < pieces[i].handLength(); j++) {
                // turn % 2 picks the active piece, so pieces needs at least two entries on odd
                // turns. Only the active piece's row can show the highlight.
                canvas.drawStackedCard(g, false, !pieces[i].isPlayer(), pieces[i].handTileAt(j), LayoutData.tableauX[n2] + n3 * (pieces[i].handLength() - 1 - j) * LayoutData.foundationX[n2], LayoutData.tableauY[n2], pieces[turn % 2].getCursor() == j && turn % 2 == i, n2, !pieces[i].isPlayer());
            }
        }
    }

    public void drawPieceSlotsWithSelection(Graphics g, Hand[] pieces, byte turn) {
        for (byte i = 0; i < pieces.length; i++) {
            int n2 = pieces[i].isPlayer() ? 0 : 1;
            int n3 = pieces[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < pieces[i].handLength(); j++) {
                // The tile under the active piece's cursor is raised by foundationY and highlighted.
                canvas.drawStackedCard(g, false, !pieces[i].isPlayer(), pieces[i].handTileAt(j), LayoutData.tableauX[n2] + n3 * (pieces[i].handLength() - 1 - j) * LayoutData.foundationX[n2], LayoutData.tableauY[n2] - ((turn % 2 == i && pieces[turn % 2].getCursor() == j) ? LayoutData.foundationY[n2] : 0), turn % 2 == i && pieces[turn % 2].getCursor() == j, n2, !pieces[i].isPlayer());
            }
        }
    }

    // ── First piece (simple) ──────────────────────────────────────────────

    public void drawFirstPieceSimple(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            if (pieces[i].hasDrawnTile()) {
                int n = pieces[i].isPlayer() ? 0 : 1;
                // Draws only a tile back, so the drawn tile's face stays hidden.
                canvas.drawCard(g, pieces[i].isPlayer(), LayoutData.slotX[n], LayoutData.slotY[n]);
                return;
            }
        }
    }

    // ── Piece counters ────────────────────────────────────────────────────

    public void drawPieceCounters(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            int drawPileX = pieces[i].isPlayer() ? 0 : 1;
            int tableauStep = pieces[i].isPlayer() ? -1 : 1;
            for (byte j = 0; j < pieces[i].handLength(); j++) {
                // Same placement as drawPieceSlots, but with backs instead of faces.
                canvas.drawCard(g, pieces[i].isPlayer(), LayoutData.tableauX[drawPileX] + tableauStep * (pieces[i].handLength() - 1 - j) * LayoutData.foundationX[drawPileX], LayoutData.tableauY[drawPileX]);
            }
        }
    }

    // ── Progress bar ──────────────────────────────────────────────────────

    public void drawProgressBar(Graphics g, TileWall stats) {
        for (int i = 0; i < LayoutData.cardCount; i++) {
            // The first pass lays backs along the row; the second draws over them one pileSpacing
            // higher.
            canvas.drawSmallCard(g, true, (byte) 0, LayoutData.wasteX + i * LayoutData.stackCount, LayoutData.columnCount);
        }
        for (int i = 0; i < LayoutData.cardCount; i++) {
            // Tiles are read from the end of stats downward: i = 0 reads 135, i = 1 reads 134.
            // cardCount above 136 would make the index negative.
            canvas.drawSmallCard(g, stats.getDeadCount() < i, stats.tileAt((short) (135 - i)), LayoutData.wasteX + i * LayoutData.stackCount, LayoutData.columnCount - LayoutData.pileSpacing);
        }
    }

    // ── All pieces ────────────────────────────────────────────────────────

    public void drawAllPieces(Graphics g, Hand[] pieces) {
        for (byte i = 0; i < pieces.length; i++) {
            for (byte j = 0; j < pieces[i].discardCount(); j++) {
                int placedSuit = pieces[i].isPlayer() ? 0 : 1;
                // Without the hand flag the index runs backwards, so those placed tiles are drawn
                // from the last to the first.
                byte byValue = pieces[i].isPlayer() ? j : (byte) (pieces[i].discardCount() - j - 1);
                int direction = pieces[i].isPlayer() ? 1 : -1;
                // Java groups this as (direction * byValue) % reserveColumns and truncates toward
                // zero, so a negative direction mirrors both column and row. With 4 columns,
                // byValue 5 and direction -1: -5 % 4 = -1 and -5 / 4 = -1, one cell left and one
                // row up.
                canvas.drawOverlaidCard(g, pieces[i].discardAt(byValue), LayoutData.reserveX[placedSuit] + direction * byValue % LayoutData.rowCount * LayoutData.drawX[placedSuit], LayoutData.reserveY[placedSuit] + direction * byValue / LayoutData.rowCount * LayoutData.drawY[placedSuit], !pieces[i].isPlayer());
            }
        }
        // The cursor is drawn last so it stays on top of the placed tiles.
        drawSelectionCursor(g, pieces);
    }

    // Resets the clip to the whole screen, then draws the cursor over the first ready piece.
    private void drawSelectionCursor(Graphics g, Hand[] pieces) {
        // Animation.setClip is static, so the whole screen is set before the cursor is drawn over
        // the tiles.
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        for (byte i = 0; i < pieces.length; i++) {
            // Only the first ready piece gets the cursor.
            if (pieces[i].pickingDiscard) {
                int placedSuit = pieces[i].isPlayer() ? 0 : 1;
                int n3 = pieces[i].isPlayer() ? 1 : -1;
                // Uses the same mirrored grid as the placed tiles, at slot discardCursor, shifted
                // by half a tile to centre the sprite. frameIndex advances once per call, so the
                // animation steps once per frame drawn.
                this.cursorSprite.drawFrame(LayoutData.reserveX[placedSuit] + n3 * pieces[i].discardCursor % LayoutData.rowCount * LayoutData.drawX[placedSuit] + CardRenderer.cardWidth / 2, LayoutData.reserveY[placedSuit] + n3 * pieces[i].discardCursor / LayoutData.rowCount * LayoutData.drawY[placedSuit] + CardRenderer.cardHeight / 2, 0, this.frameIndex++, 0, g);
                break;
            }
        }
    }
}
