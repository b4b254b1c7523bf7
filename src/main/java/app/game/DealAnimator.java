/*
 * Plays short clips from one sprite animation set loaded from /DataGame, each with its own frame
 * counter, anchor and reset or start method. A caller resets or starts a clip, then on each tick
 * calls its draw method and its advance method. The advance methods report progress: most return
 * -1 while playing, 0 once on passing the middle frame and 1 while held on the last frame, while
 * the B and C clips only return -1 and then 0. loadFrames must run before any draw, and several
 * anchors read LayoutData and CardRenderer statics, so those must be loaded as well.
 */
package app.game;

import engine.graphics.sprite.Animation;
import javax.microedition.lcdui.Graphics;

public class DealAnimator {

    /**
     * Holds the frame tables for every clip. After releaseFrames it is null, so draw calls throw
     * NullPointerException until loadFrames runs again.
     */
    private Animation sprite;

    private final int phaseIdle = 0;
    private final int phaseSlide = 1;
    private final int phaseMove = 2;
    private final int phaseReturn = 3;
    private final int phaseSequence = 3;
    private final int phaseFinal = 4;

    private final int frameTotalA = 3;
    private final int frameTotalB = 4;
    private final int frameTotalC = 5;

    /**
     * Public so callers can read which frame of animation 0 is showing. resetFrameA sets it back
     * to 0.
     */
    public int frameA;
    private int sequenceTimer;
    public int midFrameA;

    private int frameB;
    public int frameD;
    private int frameCountA;
    private int frameCountB;
    private int frameCountC;
    private int frameCountE;

    public int frameCountD;
    private int midFrameD;
    private int midFrameE;

    private int slideIndex;
    private int slideX;
    private int slideY;

    private int moveIndex;
    private int moveCount;
    private int moveMid;
    private int moveX;
    private int moveY;

    private int returnIndex;
    private int returnCount;
    private int returnMid;
    private int returnX;
    private int returnY;

    private int sequenceState;
    private int sequenceIndex;
    private int sequenceCount;
    private int sequenceStartX;
    private int sequenceStartY;
    private int sequenceMid;
    private int sequenceExtra;

    /**
     * Upper bound for the travel tick count in the sequence. loadFrames sets it to 8 again.
     */
    private int sequenceMax = 8;
    private int sequenceDX;
    private int sequenceDY;
    private int frameC;

    public void loadFrames() {
        Main.GameCanvas.dataLoader.open("/DataGame");
        sprite = new Animation(Main.GameCanvas.dataLoader, 23);
        sprite.loadData(Main.GameCanvas.dataLoader.loadEntry(29));
        Main.GameCanvas.dataLoader.close();

        // Each count is the length of one animation's frame table. Each midpoint is that count
        // halved with integer division, so both 7 frames and 6 frames give a midpoint of 3.
        frameCountA = sprite.tiles[0].length;
        midFrameA = frameCountA / 2;

        frameCountB = sprite.tiles[1].length;
        frameCountC = sprite.tiles[2].length;

        frameCountD = sprite.tiles[3].length;
        midFrameD = frameCountD / 2;

        // drawSlide uses animation 3 as well, so this count and midpoint equal frameCountD and
        // midFrameD.
        frameCountE = sprite.tiles[3].length;
        midFrameE = frameCountE / 2;

        moveCount = sprite.tiles[4].length;
        moveMid = moveCount / 2;

        // drawReturn also uses animation 3, so this count also comes from tiles[3].
        returnCount = sprite.tiles[3].length;
        returnMid = returnCount / 2;

        // The sequence plays animation 4 in its first and last states, so it shares moveCount's
        // table.
        sequenceCount = sprite.tiles[4].length;
        sequenceMid = sequenceCount / 2;
        sequenceMax = 8;
    }

    public void releaseFrames() {
        sprite = null;
    }

    public void resetFrameA() {
        frameA = 0;
    }

    public void drawFrameA(Graphics g) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        // Needs LayoutData loaded, because the position comes from handY[0].
        sprite.drawFrame(Main.GameCanvas.screenWidth / 2, LayoutData.handY[0] + CardRenderer.layoutHeight, 0, frameA, 0, g);
    }

    public int advanceFrameA() {
        // With 7 frames and a midpoint of 3, calls at frames 0, 1 and 2 step forward and return
        // -1. The call at frame 3 steps to 4 and returns 0, and frames 4 and 5 return -1. From
        // frame 6 on, each call returns 1 without moving, so the last frame stays on screen.
        if (frameA == midFrameA) {
            frameA++;
            return 0;
        } else if (frameA >= frameCountA - 1) {
            return 1;
        } else {
            frameA++;
            return -1;
        }
    }

    public void resetFrameB() {
        frameB = 0;
    }

    public void drawFrameB(Graphics g) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        sprite.drawFrame(LayoutData.drawnX[0] + CardRenderer.tileSpacing / 2, LayoutData.handY[0] + CardRenderer.layoutHeight, 1, frameB, 0, g);
    }

    public int advanceFrameB() {
        // Once the last frame is reached, every call returns 0 and the frame stays put. This clip
        // gives no midpoint signal.
        if (frameB >= frameCountB - 1) {
            return 0;
        } else {
            frameB++;
            return -1;
        }
    }

    public void resetFrameC() {
        frameC = 0;
    }

    public void drawFrameC(Graphics g) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        sprite.drawFrame(Main.GameCanvas.screenWidth / 2, LayoutData.handY[0] + CardRenderer.layoutHeight, 2, frameC, 0, g);
    }

    public int advanceFrameC() {
        if (frameC >= frameCountC - 1) {
            return 0;
        } else {
            frameC++;
            return -1;
        }
    }

    public void resetFrameD() {
        frameD = 0;
    }

    public void drawFrameD(Graphics g) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        // Draws half a tile spacing right of drawnX[1] and half a layout height below drawnY[1].
        sprite.drawFrame(LayoutData.drawnX[1] + CardRenderer.tileSpacing / 2, LayoutData.drawnY[1] + CardRenderer.layoutHeight / 2, 3, frameD, 0, g);
    }

    public int advanceFrameD() {
        if (frameD == midFrameD) {
            frameD++;
            return 0;
        } else if (frameD >= frameCountD - 1) {
            return 1;
        } else {
            frameD++;
            return -1;
        }
    }

    /**
     * Restarts the slide at frame 0 and sets where it is drawn. It must be called before
     * drawSlide, which reads slideX and slideY.
     */
    public void startSlide(int x, int y) {
        slideIndex = 0;
        slideX = x;
        slideY = y;
    }

    public void drawSlide(Graphics g) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        sprite.drawFrame(slideX, slideY, 3, slideIndex, 0, g);
    }

    /**
     * Same progression as advanceFrameA, counted over frameCountE and midFrameE.
     */
    public int advanceSlide() {
        if (slideIndex == midFrameE) {
            slideIndex++;
            return 0;
        } else if (slideIndex >= frameCountE - 1) {
            return 1;
        } else {
            slideIndex++;
            return -1;
        }
    }

    public void startMove(int x, int y) {
        moveIndex = 0;
        moveX = x;
        moveY = y;
    }

    public void drawMove(Graphics g) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        sprite.drawFrame(moveX, moveY, 4, moveIndex, 0, g);
    }

    public int advanceMove() {
        if (moveIndex == moveMid) {
            moveIndex++;
            return 0;
        } else if (moveIndex >= moveCount - 1) {
            return 1;
        } else {
            moveIndex++;
            return -1;
        }
    }

    public void startReturn(int x, int y) {
        returnIndex = 0;
        returnX = x;
        returnY = y;
    }

    public void drawReturn(Graphics g) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        sprite.drawFrame(returnX, returnY, 3, returnIndex, 0, g);
    }

    public int advanceReturn() {
        if (returnIndex == returnMid) {
            returnIndex++;
            return 0;
        } else if (returnIndex >= returnCount - 1) {
            return 1;
        } else {
            returnIndex++;
            return -1;
        }
    }

    /**
     * dx and dy are movement per travel tick in thousandths of a pixel.
     */
    public void startSequence(int x, int y, int dx, int dy) {
        sequenceState = 0;
        sequenceIndex = 0;
        // start position is kept in thousandths for sub-pixel movement
        sequenceStartX = x * 1000;
        sequenceStartY = y * 1000;
        sequenceDX = dx;
        sequenceDY = dy;
    }

    public void drawSequence(Graphics g) {
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        switch (sequenceState) {
            case 0:
                sprite.drawFrame(sequenceStartX / 1000, sequenceStartY / 1000, 4, sequenceIndex, 0, g);
                return;
            case 1:
                // The position is the start plus delta times ticks, divided back to pixels. For
                // example, x 50 with dx 1500 is 50000 + 1500 * 8 = 62000 at tick 8, which is drawn
                // at 62.
                sprite.drawFrame((sequenceStartX + sequenceDX * sequenceTimer) / 1000, (sequenceStartY + sequenceDY * sequenceTimer) / 1000, 5, sequenceExtra, 0, g);
                return;
            case 2:
                // The final state ignores the start position. It replays animation 4 at half a
                // tile right of drawnX[0] and half a layout height below drawnY[0].
                sprite.drawFrame(LayoutData.drawnX[0] + CardRenderer.tileSpacing / 2, LayoutData.drawnY[0] + CardRenderer.layoutHeight / 2, 4, sequenceIndex, 0, g);
                return;
            default:
        }
    }

    public int advanceSequence() {
        switch (sequenceState) {
            case 0:
                // The call that finds the last frame switches to travel without advancing. It
                // resets the tick count and the animation 5 frame to 0.
                if (sequenceIndex >= sequenceCount - 1) {
                    sequenceState = 1;
                    sequenceTimer = 0;
                    sequenceExtra = 0;
                    break;
                } else {
                    sequenceIndex++;
                    break;
                }
            case 1:
                // The tick count reaches every value from 0 to sequenceMax before the final state
                // begins. sequenceExtra grows on every call, including the one that leaves, and
                // picks animation 5's frame.
                if (sequenceTimer >= sequenceMax) {
                    sequenceState = 2;
                    sequenceIndex = 0;
                } else {
                    sequenceTimer++;
                }
                sequenceExtra++;
                break;
            case 2:
                if (sequenceIndex == sequenceMid) {
                    sequenceIndex++;
                    return 0;
                } else if (sequenceIndex >= sequenceCount - 1) {
                    return 1;
                } else {
                    sequenceIndex++;
                    return -1;
                }
        }
        // States 0 and 1 end here, so -1 is returned until the final state reports its midpoint
        // and then its end.
        return -1;
    }
}
