package app.game;

import engine.graphics.sprite.Animation;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws tiles from two sprites loaded from /DataGame. The tile size is read from the sprite, and
 * these static sizes feed LayoutData.
 */
public class CardRenderer {

    private Animation backLayer;
    private Animation frontLayer;
    private Image cardsImage;
    public static int tileWidth;
    public static int tileHeight;
    public static int tileSpacing;
    public static int layoutHeight;
    public static int stackOffset = 0;
    private boolean isFlower = false;
    private int faceFrame;


    /**
     * Must run before LayoutData.load(), which reads the static sizes set here.
     */
    public void loadResources() {
        Main.GameCanvas.dataLoader.open("/DataGame");
        backLayer = new Animation(Main.GameCanvas.dataLoader, 0);
        backLayer.loadData(Main.GameCanvas.dataLoader.loadEntry(6));
        int[] bounds = new int[4];
        backLayer.getFrameRect(bounds, 0, 0, 0);
        // The bounds hold left, top, right, bottom. For example, {-12, -16, 12, 16} gives a 24 by
        // 32 tile.
        tileWidth = bounds[2] - bounds[0];
        tileSpacing = tileWidth;
        tileHeight = bounds[3] - bounds[1];
        layoutHeight = tileHeight;
        frontLayer = new Animation(Main.GameCanvas.dataLoader, 7);
        frontLayer.loadData(Main.GameCanvas.dataLoader.loadEntry(13));

        // If the image fails to load, the exception is ignored, cardsImage stays null, and the
        // loader is still closed.
        try {
            cardsImage = Image.createImage("/IMG_CardsBTM.png");
        } catch (Exception e) {
        }
        Main.GameCanvas.dataLoader.close();
    }

    public void releaseResources() {
        cardsImage = null;
        frontLayer = null;
        backLayer = null;
    }

    public void drawBack(Graphics g, boolean isFaceUp, int x, int y) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        backLayer.drawFrame(x, y, 2, isFaceUp ? 2 : 1, 0, g);
    }

    public void drawTile(Graphics g, boolean isFaceUp, boolean isEmpty, byte tileId, int x, int y, boolean flipOffset, int offsetIndex, boolean isSelected) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        if (isFaceUp) {
            if (isEmpty) {
                backLayer.drawFrame(x, y, 2, 0, 0, g);
            } else {
                // checkFlower must run before isFlower is read. isFlower is a field holding
                // the result for the last tile checked.
                checkFlower(tileId);
                setFaceFrame(tileId);
                backLayer.drawFrame(x, y, isSelected ? 3 : 0, faceFrame, 0, g);
                if (isFlower) {
                    backLayer.drawFrame(x, y, isSelected ? 6 : 4, 0, 0, g);
                }
            }
        } else if (isEmpty) {
            // flipOffset lifts the tile by raiseY[offsetIndex], so offsetIndex must be 0 or
            // 1. The frontLayer frame below is drawn at the unshifted y.
            backLayer.drawFrame(x, y - (flipOffset ? LayoutData.raiseY[offsetIndex] : 0), 2, 1, 0, g);
        } else {
            checkFlower(tileId);
            setFaceFrame(tileId);
            backLayer.drawFrame(x, y - (flipOffset ? LayoutData.raiseY[offsetIndex] : 0), 1, faceFrame, 0, g);
            if (isFlower) {
                backLayer.drawFrame(x, y - (flipOffset ? LayoutData.raiseY[offsetIndex] : 0), 5, 0, 0, g);
            }
            if (flipOffset) {
                frontLayer.drawFrame(x + tileSpacing / 2, y, 0, stackOffset, 0, g);
            }
        }
    }

    public void drawTileWithClip(Graphics g, boolean isFaceUp, boolean isEmpty, byte tileId, int x, int y, boolean flipOffset, int offsetIndex, boolean applyClip, boolean isSelected) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        if (isFaceUp) {
            if (isEmpty) {
                backLayer.drawFrame(x, y, 2, 0, 0, g);
            } else {
                checkFlower(tileId);
                setFaceFrame(tileId);
                if (backLayer != null) {
                    backLayer.drawFrame(x, y, isSelected ? 3 : 0, faceFrame, 0, g);
                }
                if (isFlower) {
                    backLayer.drawFrame(x, y, isSelected ? 6 : 4, 0, 0, g);
                }
            }
        } else if (isEmpty) {
            backLayer.drawFrame(x, y - (flipOffset ? LayoutData.raiseY[offsetIndex] : 0), 2, 1, 0, g);
        } else {
            checkFlower(tileId);
            setFaceFrame(tileId);
            backLayer.drawFrame(x, y - (flipOffset ? LayoutData.raiseY[offsetIndex] : 0), 1, faceFrame, 0, g);
            if (isFlower) {
                backLayer.drawFrame(x, y - (flipOffset ? LayoutData.raiseY[offsetIndex] : 0), 5, 0, 0, g);
            }
            if (flipOffset) {
                frontLayer.drawFrame(x + tileSpacing / 2, y, 0, stackOffset, 0, g);
            }
            if (applyClip) {
                // Resets the Graphics clip to the full screen. Anchor 0 places the image's
                // top-left corner at x, y.
                g.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
                g.drawImage(cardsImage, x, y, 0);
            }
        }
    }

    /**
     * Face-up draws the same frame as an empty face-up tile. Otherwise the tile frame is drawn
     * without the overlay check.
     */
    public void drawSmallTile(Graphics g, boolean isFaceUp, byte tileId, int x, int y) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        if (isFaceUp) {
            backLayer.drawFrame(x, y, 2, 0, 0, g);
        } else {
            setFaceFrame(tileId);
            backLayer.drawFrame(x, y, 0, faceFrame, 0, g);
        }
    }

    public void drawPlacedTile(Graphics g, byte tileId, int x, int y, boolean isSelected) {
        checkFlower(tileId);
        setFaceFrame(tileId);
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        backLayer.drawFrame(x, y, isSelected ? 3 : 0, faceFrame, 0, g);
        if (isFlower) {
            backLayer.drawFrame(x, y, isSelected ? 6 : 4, 0, 0, g);
        }
    }

    // looks for the tile among the last entries of the tile array
    private void checkFlower(byte tileId) {
        // Checks deadCount + 1 entries, indices 135 - deadCount through 135; deadCount 13 covers
        // 122 to 135. This needs tiles to hold at least 136 entries and deadCount to be at most
        // 135.
        isFlower = false;
        for (int i = 0; i <= TileWall.deadCount; i++) {
            if (TileWall.tiles[135 - i] == tileId) {
                isFlower = true;
                break;
            }
        }
    }

    // maps a tile id to its frame index in the sprite
    private void setFaceFrame(int tileId) {
        // Ids 1 to 9 give frames 0 to 8, 15 gives 13, and 42 gives 32. Ids of 50 or more leave
        // faceFrame at its previous value.
        if (tileId < 10) {
            faceFrame = tileId - 1;
        } else if (tileId < 20) {
            faceFrame = tileId - 2;
        } else if (tileId < 30) {
            faceFrame = tileId - 3;
        } else if (tileId < 40) {
            faceFrame = tileId - 4;
        } else if (tileId < 50) {
            faceFrame = tileId - 10;
        }
    }
}
