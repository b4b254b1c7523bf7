/*
 * Runs a pick-an-item scene. A cursor animation is steered over a backdrop image with tiles
 * painted from tileMap, and confirming over a tile moves it to the screen centre and drops it
 * until it passes the bottom edge, which tells the GameScreen about the item. start must run
 * before onKey and render do anything. onKey only records the key, and each render call draws,
 * advances the cursor states (idle, active, hold, release, drag) and then applies movement.
 */
package app.sprite;

import Main.GameCanvas;
import app.game.GameScreen;
import engine.graphics.sprite.Animation;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteController {

    private Animation animator;
    private ExternalSprite tileMap;
    private ExternalSprite backTileMap;
    private byte[] hitFlags;
    private Image image;

    private int state;
    private int frameIndex;

    /**
     * Filled by animator.computeBounds in start; curX is kept from -margins[0] to width -
     * margins[2] and curY from -margins[1] to height - margins[3].
     */
    private int[] margins = new int[4];

    /**
     * These values also index animator.tiles, so every state needs a sequence of its own.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_HOLD = 2;
    private static final int STATE_RELEASE = 3;
    private static final int STATE_DRAG = 4;
    private byte[] done;
    public int tileCount;
    public int activeCount;
    private int[][] bounds;
    private int hoverIndex = -1;

    // position of the picked tile in 24.8 fixed point while it moves to the centre
    private int posXFixed;
    private int posYFixed;
    /**
     * Per-step 24.8 increments for the ten-step move; steps keeps counting below zero to time a
     * pause before the fall.
     */
    private int stepX;
    private int stepY;
    private int steps;
    private static final int ITEM_WAITING = 0;
    private static final int ITEM_MOVING = 1;
    private static final int ITEM_FALLING = 2;

    private int curX;
    private int curY;
    private int speed;
    private int accel;
    private int limit;

    private int width;
    private int height;

    private int halfWidth;
    private int halfHeight;

    /**
     * Bit 0 stays set until start clears it; while the value is nonzero, onKey and render return
     * at once.
     */
    private int disabled = 1;
    GameScreen game;
    private boolean pressed;
    private int keyCode;

    public SpriteController(Image image, int width, int height, ExternalSprite tileMap, GameScreen game) {
        this.game = game;
        this.image = image;
        this.width = width;
        this.height = height;
        this.halfWidth = this.width >> 1;
        this.halfHeight = this.height >> 1;
        this.tileMap = tileMap;
        // Holds one value per tile; it is passed to readBox, and tiles with a positive value are
        // counted in activeCount.
        byte[] counts = this.tileMap.tiles[0];
        this.tileCount = counts.length;
        this.done = new byte[this.tileCount];
        this.bounds = new int[this.tileCount][4];
        this.activeCount = 0;
        int x = this.tileCount;
        while (--x >= 0) {
            this.tileMap.readBox(bounds[x], false, counts[x], false);
            // Shifted by half the screen size to match tiles painted at the centre, so boxes
            // compare directly with curX and curY.
            bounds[x][0] += this.halfWidth;
            bounds[x][1] += this.halfHeight;
            bounds[x][2] += this.halfWidth;
            bounds[x][3] += this.halfHeight;
            if (counts[x] > 0) {
                ++this.activeCount;
            }
        }
    }

    public void start(Animation animator, int accel, int limit) {
        this.animator = animator;
        this.accel = accel;
        this.limit = limit;
        this.curX = this.halfWidth;
        this.curY = this.halfHeight;
        this.animator.computeBounds(this.margins, this.animator.getTile(state, frameIndex++), this.animator.tiles[0][0], 0);
        this.disabled &= 0xfe;
    }

    private void updateHover() {
        int x = this.tileCount;
        // Scans from the highest index, so where boxes overlap the later tile wins; the test is
        // strict, so a cursor on an edge is outside.
        while (--x >= 0) {
            if (done[x] != 0) {
                continue;
            }
            int[] box = bounds[x];
            if (curX > box[0] && curY > box[1] && curX < box[2] && curY < box[3]) {
                if (hoverIndex != x) {
                    hoverIndex = x;
                    state = STATE_ACTIVE;
                    frameIndex = 0;
                }
                return;
            }
        }
        hoverIndex = -1;
        // Leaving every tile plays RELEASE only from ACTIVE or HOLD; IDLE stays as it is.
        if (state == STATE_HOLD || state == STATE_ACTIVE) {
            state = STATE_RELEASE;
            frameIndex = 0;
        }
    }

    private void updateMovement() {
        if (pressed) {
            // While the held key matches mask 0x19e, speed grows by accel each frame up to limit.
            if ((keyCode & 0x19e) != 0) {
                speed += accel;
                if (speed > limit) {
                    speed = limit;
                }
            }
            switch (state) {
            case STATE_IDLE:
            case STATE_ACTIVE:
            case STATE_HOLD:
            case STATE_RELEASE:
                // keypad digits move diagonally and fall through to the straight moves
                switch (keyCode) {
                case GameCanvas.key3Code:
                    curY -= speed;
                case GameCanvas.keyRight:
                case GameCanvas.key6Code:
                    curX += speed;
                    break;
                case GameCanvas.key7Code:
                    curY += speed;
                case GameCanvas.keyLeft:
                case GameCanvas.key4Code:
                    curX -= speed;
                    break;
                case GameCanvas.key9Code:
                    curX += speed;
                case GameCanvas.keyDown:
                case GameCanvas.key8Code:
                    curY += speed;
                    break;
                case GameCanvas.key1Code:
                    curX -= speed;
                case GameCanvas.keyUp:
                case GameCanvas.key2Code:
                    curY -= speed;
                    break;
                default:
                    break;
                }
                if (curX < -margins[0]) {
                    curX = -margins[0];
                } else if (curX > width - margins[2]) {
                    curX = width - margins[2];
                }
                if (curY < -margins[1]) {
                    curY = -margins[1];
                } else if (curY > height - margins[3]) {
                    curY = height - margins[3];
                }
                updateHover();
                break;
            default:
                break;
            }
        } else if (state != STATE_DRAG) {
            // speed is kept during DRAG because the falling tile reuses it as its fall speed.
            speed = 0;
        }
    }

    public void cancelKey() {
        if (pressed) {
            pressed = false;
        }
    }

    public void onKey(int keyCode) {
        if (disabled > 0) {
            return;
        }
        switch (state) {
        case STATE_IDLE:
        case STATE_ACTIVE:
        case STATE_RELEASE:
            break;
        case STATE_HOLD:
            // Confirming while holding over a tile starts DRAG and a ten-step move from the box's
            // top-left corner to the centre. Example: box left 40 and halfWidth 60 give posXFixed
            // 10240, target 15360 and stepX 512, two pixels per step.
            if (keyCode == GameCanvas.key5Code || keyCode == GameCanvas.keyFire) {
                state = STATE_DRAG;
                frameIndex = 0;
                if (hoverIndex >= 0) {
                    steps = 10;
                    posXFixed = bounds[hoverIndex][0] << 8;
                    posYFixed = bounds[hoverIndex][1] << 8;
                    stepX = ((halfWidth << 8) - posXFixed) / steps;
                    stepY = ((halfHeight << 8) - posYFixed) / steps;
                    done[hoverIndex] = 1;
                }
                // The confirm key is not stored as a held key, so it never moves the cursor.
                return;
            }
            break;
        default:
            return;
        }
        // pressed stays true until cancelKey, so updateMovement repeats this key every frame.
        pressed = true;
        this.keyCode = keyCode;
    }

    public void drawBackground(Graphics graphics) {
        graphics.setClip(0, 0, width, height);
        graphics.drawImage(image, halfWidth, halfHeight, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void render(Graphics graphics) {
        if (disabled > 0) {
            return;
        }
        drawBackground(graphics);
        int x = this.tileCount;
        while (--x >= 0) {
            if (done[x] != 0) {
                continue;
            }
            tileMap.paintTile(halfWidth, halfHeight, 0, x, false, graphics);
        }
        Animation.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        // Each render call advances frameIndex by one, so the animation and the drag run at the
        // render rate.
        animator.drawFrame(curX, curY, state, frameIndex++, 0, graphics);
        int length = animator.tiles[state].length;
        if (frameIndex >= length) {
            // When a sequence ends, ACTIVE moves on to HOLD, RELEASE returns to IDLE, and DRAG
            // stays on its last frame.
            switch (state) {
            case STATE_ACTIVE:
                state = STATE_HOLD;
                frameIndex = 0;
                break;
            case STATE_DRAG:
                frameIndex--;
                break;
            case STATE_RELEASE:
                state = STATE_IDLE;
                frameIndex = 0;
                break;
            }
        }
        // The picked tile is drawn only in the second half of the DRAG sequence.
        if (state == STATE_DRAG && frameIndex > length / 2 && hoverIndex >= 0) {
            int left = halfWidth;
            int top = halfHeight;
            switch (done[hoverIndex]) {
            case 1:
                // The tile stays at its box until the last frame, then takes ten steps to the
                // centre and rests there until steps drops below -10.
                if (frameIndex < length - 1) {
                    left = posXFixed >> 8;
                    top = posYFixed >> 8;
                } else if (--steps >= 0) {
                    posXFixed += stepX;
                    posYFixed += stepY;
                    left = posXFixed >> 8;
                    top = posYFixed >> 8;
                } else if (steps < -10) {
                    done[hoverIndex] = 2;
                    posXFixed = halfWidth;
                    posYFixed = halfHeight;
                }
                break;
            case 2:
                speed += accel;
                // The fall accelerates: speed gains accel each frame and the tile drops four times
                // speed pixels.
                posYFixed += speed << 2;
                top = posYFixed;
                int index = (tileMap.tiles[1][hoverIndex] << 3) + 1;
                // Stops once top plus entry 1 of the tile's eight-value record in tileMap.boxes,
                // picked by tiles[1], passes the bottom; state returns to IDLE and GameScreen gets
                // the item.
                if (top + tileMap.boxes[index] > height) {
                    speed = 0;
                    state = STATE_IDLE;
                    GameScreen.collectItem(hoverIndex - 2);
                    game.layoutTextById(hoverIndex - 2 + 19);
                    game.setStage(4);
                    if (tileMap.tiles[0][hoverIndex] > 0) {
                        this.activeCount--;
                    }
                }
            }
            tileMap.paintTile(left, top, 1, hoverIndex, false, graphics);
        }
        // Movement runs after drawing, so a new cursor position shows on the next frame.
        updateMovement();
    }
}
