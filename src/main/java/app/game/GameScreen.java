package app.game;

import Main.GameCanvas;
import app.sprite.ArrayUtil;
import app.sprite.ResourceLoader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game itself: its own loading, the deal, both turns with their calls, kongs and riichi, the
 * scoring of a win, the next hand and the end of the match. hands[0] is the player, drawn at the
 * bottom, and hands[1] the computer. GameCanvas makes a new one on every menu load, so the
 * constructor does nothing and state 0 loads everything. Keys arrive on the event thread while
 * update runs on the loop's, so a new state is written after the fields it reads.
 */
public class GameScreen {

    // 0 and 21 are fixed by GameCanvas.hideNotify, which does not pause in them. 10 to 20 are left
    // for the items' scenes.
    private static final int STATE_LOAD = 0;     // the game's data, one step per tick
    private static final int STATE_DEAL = 1;     // 27 tiles go out while DealAnimator plays
    private static final int STATE_CHOOSE = 2;   // prompt after the player's draw or call
    private static final int STATE_DISCARD = 3;  // the player picks a discard with the cursor
    private static final int STATE_CALL = 4;     // prompt on the computer's discard
    private static final int STATE_CPU = 5;      // the computer's turn
    private static final int STATE_CPU_CALL = 6; // the computer weighs the player's discard
    private static final int STATE_AUTO = 7;     // after riichi the game discards for the player
    private static final int STATE_WIN = 8;      // the result of a win
    private static final int STATE_DRAWN = 9;    // 流局, the live wall ran out
    private static final int STATE_OVER = 21;    // one side has no points left

    /**
     * Ticks the computer waits before each move, so a user sees it happen.
     */
    private static final int DELAY = 5;
    private static final int START_POINTS = 1000;

    // Prompt labels are the text ids of 胡, 吃, 碰, 杠, 听 and 过.
    private static final byte OPT_WIN = 4;
    private static final byte OPT_CHI = 5;
    private static final byte OPT_PON = 6;
    private static final byte OPT_KONG = 7;
    private static final byte OPT_READY = 8;
    private static final byte OPT_PASS = 9;

    public static int state;
    public static boolean ready;
    /**
     * Counts of the eight items, in help order.
     */
    public static int[] items = new int[8];

    public int gameMode;
    public int roundCount;
    public boolean dialogOpen;

    public TileWall wall;
    public Hand[] hands;
    public int[] scores;
    /**
     * 0 the player deals, 1 the computer.
     */
    public int dealer;
    /**
     * The codes HandScorer gave the last win.
     */
    public byte[] winCodes;
    public int winner;

    private Hand[] playerRow;
    private Hand[] computerRow;
    private CardRenderer cards;
    private BoardRenderer board;
    private DealAnimator anim;
    private String[] texts;
    private short[][] luck;
    private Font font;
    private int loadStep;

    private int timer;
    private int dealt;
    private byte lastDiscard;
    /**
     * The computer must draw before it acts.
     */
    private boolean mustDraw;
    /**
     * The computer holds a tile from the wall or a kong's replacement, so it may win on it or
     * declare a kong. The player's turn gets the same as an argument.
     */
    private boolean freshTile;
    private boolean kongDraw;
    private boolean riichiPending;
    private int[] candidates;

    // The prompt's options as three parallel arrays: label text id, code, argument.
    private byte[] optText = new byte[0];
    private byte[] optCode;
    private byte[] optArg;
    private int optCursor;

    /**
     * 0 none, 1 the player's call (DealAnimator B), 2 a win (C), 3 the computer's call (D).
     */
    private int effect;
    private String[] resultLines;

    private int dialogCursor;
    private boolean helpShown;
    private int helpScroll;

    private int stage;
    private int textId;

    public void setPanelMode(int mode) {
        state = mode;
        loadStep = 0;
        dialogOpen = false;
        hands = null;
    }

    public int update() {
        if (state == STATE_LOAD) {
            loadNext();
            return 0;
        }
        if (dialogOpen) {
            // A held up or down key keeps the help text moving until handleKeyUp.
            if (helpShown && helpScroll != 0) {
                GameCanvas.helpPanel.scroll(helpScroll);
            }
            return 0;
        }
        if (effect != 0 && advanceEffect()) {
            effect = 0;
        }
        if (timer > 0) {
            timer--;
            return 0;
        }
        switch (state) {
            case STATE_DEAL:
                deal();
                break;
            case STATE_CPU:
                computerStep();
                break;
            case STATE_CPU_CALL:
                computerCall();
                break;
            case STATE_AUTO:
                hands[0].cursor = hands[0].handLength();
                hands[0].discardDrawn();
                afterDiscard(0);
                break;
        }
        return 0;
    }

    /**
     * CardRenderer must load before LayoutData, which reads the card size, and BoardRenderer
     * needs both.
     */
    private void loadNext() {
        switch (loadStep) {
            case 0:
                GameCanvas.loadBackImages();
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                loadStep = 20;
                break;
            case 20:
                cards = new CardRenderer();
                cards.loadResources();
                loadStep = 40;
                break;
            case 40:
                new LayoutData().load();
                board = new BoardRenderer();
                board.init(cards);
                loadStep = 60;
                break;
            case 60:
                anim = new DealAnimator();
                anim.loadFrames();
                loadStep = 80;
                break;
            case 80:
                GameCanvas.dataLoader.open(GameCanvas.GAME_PATH);
                texts = GameCanvas.dataLoader.getStrings(30);
                luck = ResourceLoader.readShortArrays(GameCanvas.GAME_PATH, 31);
                GameCanvas.dataLoader.close();
                loadStep = 100;
                break;
            default:
                scores = new int[] {START_POINTS, START_POINTS};
                dealer = 0;
                startHand();
                break;
        }
    }

    /**
     * Rows 2 * mode and 2 * mode + 1 of the luck tables are the player's and the computer's;
     * TileWall takes the dealer's first.
     */
    private void startHand() {
        short[] a = luck[2 * (gameMode & 3) + dealer];
        short[] b = luck[2 * (gameMode & 3) + 1 - dealer];
        wall = new TileWall(half(a, 0), half(a, 1), half(b, 0), half(b, 1));
        hands = new Hand[] {new Hand(true), new Hand(false)};
        playerRow = new Hand[] {hands[0]};
        computerRow = new Hand[] {hands[1]};
        dealt = 0;
        riichiPending = false;
        effect = 0;
        optText = new byte[0];
        anim.resetFrameA();
        state = STATE_DEAL;
        // A track already playing would keep playing, so the player is closed first.
        GameCanvas.soundPlayer.stopMusic(true);
        GameCanvas.soundPlayer.play(GameCanvas.soundNames[1], -1);
    }

    /**
     * A luck row holds the values, then as many cumulative weights.
     */
    private static int[] half(short[] row, int part) {
        int[] r = new int[row.length / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = row[part * r.length + i];
        }
        return r;
    }

    /**
     * Four tiles a tick in wall order. Slots of slotsGroupA go to the dealer, whose last one is
     * its first drawn tile; the rest go to the other side.
     */
    private void deal() {
        for (int n = 0; n < 4 && dealt < 27; n++, dealt++) {
            byte tile = wall.drawTile();
            boolean a = false;
            for (int i = 0; i < TileWall.slotsGroupA.length; i++) {
                a |= TileWall.slotsGroupA[i] == dealt;
            }
            Hand h = hands[a ? dealer : 1 - dealer];
            if (dealt == TileWall.slotsGroupA[TileWall.slotsGroupA.length - 1]) {
                h.setDrawnTile(tile);
            } else {
                h.addHandTile(tile);
                h.sortHand();
            }
        }
        if (anim.advanceFrameA() == 1 && dealt == 27) {
            kongDraw = false;
            if (dealer == 0) {
                playerOptions(true);
            } else {
                computerTurn(false, true);
            }
        }
    }

    /**
     * Tiles left between drawIndex and 134 - deadCount.
     */
    private int liveCount() {
        return 135 - TileWall.deadCount - wall.drawIndex;
    }

    /**
     * After a kong the replacement comes from the live wall, and one more flower tile turns up.
     */
    private void kong(Hand h, int fx) {
        h.index++;
        h.setDrawnTile(wall.drawTile());
        TileWall.deadCount++;
        freshTile = true;
        kongDraw = true;
        startEffect(fx);
    }

    private void clearOptions() {
        optText = new byte[0];
        optCode = new byte[0];
        optArg = new byte[0];
        optCursor = 0;
    }

    private void addOption(byte text, byte code, byte arg) {
        optText = ArrayUtil.appendByte(optText, text);
        optCode = ArrayUtil.appendByte(optCode, code);
        optArg = ArrayUtil.appendByte(optArg, arg);
    }

    // ── The player ────────────────────────────────────────────────────────

    private void playerDraw() {
        if (liveCount() <= 0) {
            drawGame();
            return;
        }
        hands[0].setDrawnTile(wall.drawTile());
        kongDraw = false;
        playerOptions(true);
    }

    /**
     * Offers what the player's tiles allow: a win and kongs only on a drawn tile, riichi when some
     * discard leaves the hand waiting. After riichi only a win is asked for.
     */
    private void playerOptions(boolean drew) {
        Hand h = hands[0];
        clearOptions();
        WaitingHandAnalyzer w = new WaitingHandAnalyzer(h);
        if (drew && w.isWinningWith(h.drawnTile)) {
            addOption(OPT_WIN, (byte) 0, (byte) 0);
        }
        if (!h.isReady()) {
            if (drew && liveCount() > 1) {
                byte[][] k = new HandAnalyzer(h).analyze(false);
                for (int i = 0; i < k[0].length; i++) {
                    addOption(OPT_KONG, k[0][i], k[1][i]);
                }
            }
            if (w.computeWaits(h.drawnTile)) {
                candidates = WaitingHandAnalyzer.candidateIndices;
                addOption(OPT_READY, (byte) 0, (byte) 0);
            }
        }
        if (optText.length > 0) {
            addOption(OPT_PASS, (byte) 0, (byte) 0);
            state = STATE_CHOOSE;
        } else {
            toDiscard();
        }
    }

    private void toDiscard() {
        if (hands[0].isReady()) {
            timer = DELAY;
            state = STATE_AUTO;
        } else {
            state = STATE_DISCARD;
        }
    }

    private void take(int i) {
        Hand h = hands[0];
        byte code = optCode[i];
        switch (optText[i]) {
            case OPT_WIN:
                if (state == STATE_CALL) {
                    win(0, false, lastDiscard);
                } else {
                    win(0, true, h.drawnTile);
                }
                break;
            case OPT_READY:
                // The discard must be one of the positions computeWaits found.
                riichiPending = true;
                h.cursor = (byte) candidates[0];
                state = STATE_DISCARD;
                break;
            case OPT_PASS:
                pass();
                break;
            default:
                if (state == STATE_CALL) {
                    // removeMeld leaves a chi or pon with a tile to discard; a kong draws one.
                    h.removeMeld(code, lastDiscard);
                    hands[1].sortClosed();
                    if (code == 14) {
                        kong(h, 1);
                    } else {
                        startEffect(1);
                    }
                    playerOptions(code == 14);
                } else {
                    h.applyAction(code, optArg[i]);
                    kong(h, 1);
                    playerOptions(true);
                }
                break;
        }
    }

    private void pass() {
        if (state == STATE_CALL) {
            playerDraw();
        } else {
            toDiscard();
        }
    }

    private void moveCursor(boolean forward) {
        Hand h = hands[0];
        if (!riichiPending) {
            if (forward) {
                h.cursorForward();
            } else {
                h.cursorBack();
            }
            return;
        }
        int i = candidates.length;
        while (--i > 0 && candidates[i] != h.cursor) {
        }
        i = (i + (forward ? 1 : candidates.length - 1)) % candidates.length;
        h.cursor = (byte) candidates[i];
    }

    private void discard() {
        Hand h = hands[0];
        if (riichiPending) {
            riichiPending = false;
            h.matchesCode37 = h.actionCount == 0 && h.handKindCount() == 0;
            h.markReady();
        }
        h.discardDrawn();
        afterDiscard(0);
    }

    /**
     * The other side may win on the discard or call it. The player is asked; the computer
     * thinks for a moment first.
     */
    private void afterDiscard(int side) {
        lastDiscard = hands[side].lastClosedTile();
        if (side == 0) {
            timer = DELAY;
            state = STATE_CPU_CALL;
            return;
        }
        Hand h = hands[0];
        clearOptions();
        WaitingHandAnalyzer w = new WaitingHandAnalyzer(h);
        if (w.isWinningWith(lastDiscard)) {
            addOption(OPT_WIN, (byte) 0, (byte) 0);
        }
        if (!h.isReady()) {
            byte[] p = w.listSpecialPatterns(lastDiscard, true);
            for (int i = 0; i < p.length; i++) {
                if (p[i] != 14 || liveCount() > 1) {
                    addOption(p[i] == 14 ? OPT_KONG : p[i] == 13 ? OPT_PON : OPT_CHI, p[i], (byte) 0);
                }
            }
        }
        if (optText.length > 0) {
            addOption(OPT_PASS, (byte) 0, (byte) 0);
            state = STATE_CALL;
        } else {
            playerDraw();
        }
    }

    // ── The computer ──────────────────────────────────────────────────────

    private void computerTurn(boolean draw, boolean fresh) {
        mustDraw = draw;
        freshTile = fresh;
        timer = draw ? 0 : DELAY;
        state = STATE_CPU;
    }

    /**
     * One move per call: draw, then win, kong or discard.
     */
    private void computerStep() {
        Hand c = hands[1];
        if (mustDraw) {
            if (liveCount() <= 0) {
                drawGame();
                return;
            }
            c.setDrawnTile(wall.drawTile());
            mustDraw = false;
            freshTile = true;
            kongDraw = false;
            timer = DELAY;
            return;
        }
        if (freshTile) {
            if (new WaitingHandAnalyzer(c).isWinningWith(c.drawnTile)) {
                win(1, true, c.drawnTile);
                return;
            }
            byte[][] k = new HandAnalyzer(c).analyze(false);
            if (k[0].length > 0 && liveCount() > 1) {
                c.applyAction(k[0][0], k[1][0]);
                kong(c, 3);
                timer = DELAY;
                return;
            }
        }
        // The index runs over the hand then the drawn tile, as the cursor does.
        int i = new WaitingHandAnalyzer(c).pickBestDiscard(c.drawnTile, hands[0].closedIds, hands[0].handIds, null);
        c.cursor = (byte) (i < 0 ? c.handLength() : i);
        c.discardDrawn();
        afterDiscard(1);
    }

    private void computerCall() {
        Hand c = hands[1];
        WaitingHandAnalyzer w = new WaitingHandAnalyzer(c);
        if (w.isWinningWith(lastDiscard)) {
            win(1, false, lastDiscard);
            return;
        }
        byte[] p = w.listSpecialPatterns(lastDiscard, true);
        // A kong needs a replacement tile, and 14 always comes first.
        if (p.length > 0 && p[0] == 14 && liveCount() < 2) {
            byte[] q = new byte[p.length - 1];
            System.arraycopy(p, 1, q, 0, q.length);
            p = q;
        }
        byte k = p.length > 0 ? w.pickBestTile(lastDiscard, hands[0].closedIds, p, null) : -1;
        if (k < 0) {
            computerTurn(true, false);
            return;
        }
        c.removeMeld(k, lastDiscard);
        hands[0].sortClosed();
        computerTurn(false, false);
        if (k == 14) {
            kong(c, 3);
        } else {
            startEffect(3);
        }
    }

    // ── The end of a hand ─────────────────────────────────────────────────

    /**
     * Sets the winner's flags for this moment, scores with HandScorer and moves the points. A
     * limit hand counts 16 fan alone; flowers count once each.
     */
    private void win(int side, boolean selfDraw, byte tile) {
        Hand w = hands[side];
        Hand o = hands[1 - side];
        boolean first = w.actionCount == 0 && w.handKindCount() == 0;
        if (selfDraw) {
            w.matchesCode34 = first && side == dealer;
            w.matchesCode36 = first && side != dealer;
            w.matchesCode40 = w.isFresh();
            w.matchesCode41 = liveCount() <= 0;
            w.matchesCode43 = kongDraw;
        } else {
            w.matchesCode35 = first && side != dealer && o.actionCount == 1;
            w.matchesCode42 = liveCount() <= 0;
        }
        byte[] codes;
        try {
            codes = new HandScorer(w, tile).calculateScore();
        } catch (Exception e) {
            e.printStackTrace();
            codes = new byte[] {33};
        }
        if (!selfDraw) {
            // The discard leaves the pool and shows as the winner's tile.
            o.sortClosed();
            w.setDrawnTile(tile);
        }
        resultLines = new String[codes.length + 2];
        resultLines[0] = texts[side == 0 ? 11 : 12] + (selfDraw ? " " + texts[13] : "");
        int fan = 0;
        boolean limit = false;
        for (int i = 0; i < codes.length; i++) {
            int c = codes[i];
            int f = LayoutData.pileGaps[c] * (c == HandScorer.code44 ? HandScorer.flowerCount : 1);
            limit |= (c >= 19 && c <= 32) || (c >= 34 && c <= 36);
            fan += f;
            resultLines[i + 1] = texts[27 + c] + "  " + f + texts[14];
        }
        if (limit) {
            fan = 16;
        }
        int points = fan * LayoutData.animationSpeed;
        resultLines[codes.length + 1] = fan + texts[14] + "  " + points + texts[15];
        scores[side] += points;
        scores[1 - side] -= points;
        winCodes = codes;
        winner = side;
        dealer = side;
        GameCanvas.soundPlayer.stopMusic(true);
        GameCanvas.soundPlayer.play(GameCanvas.soundNames[2], 1);
        startEffect(2);
        endHand(STATE_WIN);
    }

    private void drawGame() {
        resultLines = new String[] {texts[10]};
        endHand(STATE_DRAWN);
    }

    /**
     * Continue resumes at the saved mode and hand number.
     */
    private void endHand(int next) {
        timer = DELAY;
        optText = new byte[0];
        state = next;
        roundCount++;
        GameCanvas.settings.mode = gameMode;
        GameCanvas.settings.round = roundCount;
        GameCanvas.settings.save();
    }

    private void nextHand() {
        if (scores[0] <= 0 || scores[1] <= 0) {
            state = STATE_OVER;
        } else {
            startHand();
        }
    }

    private int leave() {
        ready = GameCanvas.lastMode == 3;
        return 1;
    }

    // ── Effects ───────────────────────────────────────────────────────────

    private void startEffect(int fx) {
        effect = fx;
        anim.resetFrameB();
        anim.resetFrameC();
        anim.resetFrameD();
    }

    private boolean advanceEffect() {
        switch (effect) {
            case 1:
                return anim.advanceFrameB() == 0;
            case 2:
                return anim.advanceFrameC() == 0;
            default:
                return anim.advanceFrameD() == 1;
        }
    }

    // ── Keys ──────────────────────────────────────────────────────────────

    public int handleKey(int keyCode) {
        int key = GameCanvas.mapKeyCode(keyCode);
        if (state == STATE_LOAD) {
            return 0;
        }
        if (state == STATE_OVER) {
            return leave();
        }
        boolean left = key == GameCanvas.keyLeft || key == GameCanvas.key4Code;
        boolean right = key == GameCanvas.keyRight || key == GameCanvas.key6Code;
        boolean fire = key == GameCanvas.keyFire || key == GameCanvas.key5Code;
        if (dialogOpen) {
            return dialogKey(key, left, right, fire);
        }
        if (key == GameCanvas.keySoftLeft) {
            GameCanvas.soundPlayer.stopMusic(false);
            resetDialog();
            return 0;
        }
        switch (state) {
            case STATE_CHOOSE:
            case STATE_CALL:
                int n = optText.length;
                if (left || right) {
                    optCursor = (optCursor + (right ? 1 : n - 1)) % n;
                } else if (fire) {
                    take(optCursor);
                } else if (key == GameCanvas.keySoftRight) {
                    pass();
                }
                break;
            case STATE_DISCARD:
                if (left || right) {
                    moveCursor(right);
                } else if (fire) {
                    discard();
                } else if (key == GameCanvas.keySoftRight && riichiPending) {
                    riichiPending = false;
                    hands[0].cursor = hands[0].handLength();
                }
                break;
            case STATE_WIN:
            case STATE_DRAWN:
                if (timer == 0) {
                    nextHand();
                }
                break;
        }
        return 0;
    }

    private int dialogKey(int key, boolean left, boolean right, boolean fire) {
        boolean up = key == GameCanvas.keyUp || key == GameCanvas.key2Code;
        boolean down = key == GameCanvas.keyDown || key == GameCanvas.key8Code;
        if (helpShown) {
            if (key == GameCanvas.keySoftRight) {
                helpShown = false;
            } else if (up || down) {
                // scroll moves at most one line per call.
                helpScroll = (down ? 1 : -1) * Math.max(1, GameCanvas.helpPanel.lineHeight / 2);
                GameCanvas.helpPanel.scroll(helpScroll);
            }
            return 0;
        }
        if (up || left || down || right) {
            dialogCursor = (dialogCursor + (down || right ? 1 : 3)) % 4;
        } else if (key == GameCanvas.keySoftRight || (fire && dialogCursor == 0)) {
            dialogOpen = false;
            GameCanvas.soundPlayer.resume();
        } else if (fire) {
            switch (dialogCursor) {
                case 1:
                    helpShown = true;
                    GameCanvas.helpPanel.topLine = GameCanvas.helpPanel.scrollOffset = 0;
                    break;
                case 2:
                    return leave();
                default:
                    ready = GameCanvas.lastMode == 3;
                    return 2;
            }
        }
        return 0;
    }

    public void handleKeyUp(int keyCode) {
        helpScroll = 0;
    }

    /**
     * Opens the pause dialog on its first option.
     */
    public void resetDialog() {
        dialogOpen = true;
        dialogCursor = 0;
        helpShown = false;
        helpScroll = 0;
    }

    // ── Painting ──────────────────────────────────────────────────────────

    public void paintScreen(Graphics g) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        GameCanvas.clearScreen(g, state == STATE_LOAD ? 0x000000 : 0x0b4a2c);
        if (state == STATE_LOAD) {
            // The same bar the menu's loading draws, loadStep being a percentage.
            if (GameCanvas.backImages != null) {
                g.drawImage(GameCanvas.backImages[0], w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
                for (int i = 0; i < loadStep * GameCanvas.pageCount / 100; i++) {
                    g.drawImage(GameCanvas.backImages[1], GameCanvas.imageWidth * i, h / 6 * 5, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            return;
        }
        boolean reveal = state == STATE_WIN || state == STATE_DRAWN || state == STATE_OVER;
        if (hands != null) {
            board.drawProgressBar(g, wall);
            board.drawAllPieces(g, hands);
            board.drawPieceRows(g, hands);
            board.drawPieceSlotsWithSelection(g, playerRow, (byte) 0);
            board.drawFirstPieceHighlighted(g, playerRow);
            if (reveal) {
                board.drawPieceSlots(g, computerRow);
                board.drawFirstPieceBack(g, computerRow);
            } else {
                board.drawPieceCounters(g, computerRow);
                board.drawFirstPieceHighlighted(g, computerRow);
            }
        }
        switch (effect) {
            case 1:
                anim.drawFrameB(g);
                break;
            case 2:
                anim.drawFrameC(g);
                break;
            case 3:
                anim.drawFrameD(g);
                break;
        }
        if (state == STATE_DEAL) {
            anim.drawFrameA(g);
        }
        GameCanvas.resetClip(g);
        g.setFont(font);
        int fh = font.getHeight();
        text(g, texts[81] + " " + scores[1] + texts[15] + (dealer == 1 ? " " + texts[82] : ""), 6, 242, Graphics.TOP | Graphics.LEFT, 0xffffff);
        text(g, texts[16] + (roundCount + 1) + texts[17], w - 6, 242, Graphics.TOP | Graphics.RIGHT, 0xffff00);
        text(g, texts[80] + " " + scores[0] + texts[15] + (dealer == 0 ? " " + texts[82] : "")
                + (hands != null && (hands[0].isReady() || riichiPending) ? " " + texts[OPT_READY] : ""),
                6, 296, Graphics.BOTTOM | Graphics.LEFT, 0xffffff);
        if (state == STATE_CHOOSE || state == STATE_CALL) {
            paintPrompt(g, w, fh);
        }
        if (state == STATE_WIN || state == STATE_DRAWN) {
            paintPanel(g, resultLines, w, h, fh);
        } else if (state == STATE_OVER) {
            paintPanel(g, new String[] {texts[83], texts[scores[0] > 0 ? 11 : 12],
                    texts[80] + " " + scores[0] + texts[15], texts[81] + " " + scores[1] + texts[15], texts[84]}, w, h, fh);
        }
        if (dialogOpen) {
            paintDialog(g, w, h, fh);
        }
    }

    /**
     * Option boxes in the band between the wall and the player's discards. A chi shows the ranks
     * of its run, since one discard can make up to three.
     */
    private void paintPrompt(Graphics g, int w, int fh) {
        int n = optText.length;
        int bw = Math.min(64, (w - 12) / n);
        int x = (w - n * bw) / 2;
        for (int i = 0; i < n; i++) {
            String s = texts[optText[i]];
            if (optText[i] == OPT_CHI) {
                int low = lastDiscard - (optCode[i] - 10);
                s += (low % 10) + "" + (low % 10 + 1) + (low % 10 + 2);
            }
            g.setColor(i == optCursor ? 0xffff00 : 0x330000);
            g.fillRect(x + i * bw + 2, 256, bw - 4, 26);
            g.setColor(i == optCursor ? 0x330000 : 0xffff00);
            g.drawString(s, x + i * bw + bw / 2, 256 + (26 - fh) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void paintPanel(Graphics g, String[] lines, int w, int h, int fh) {
        int lh = fh + 4;
        int ph = lines.length * lh + 16;
        int y = (h - ph) / 2;
        g.setColor(0x330000);
        g.fillRect(30, y, w - 60, ph);
        g.setColor(0xffff00);
        g.drawRect(30, y, w - 61, ph - 1);
        for (int i = 0; i < lines.length; i++) {
            text(g, lines[i], w / 2, y + 8 + i * lh, Graphics.TOP | Graphics.HCENTER, i == 0 ? 0xffff00 : 0xffffff);
        }
    }

    private void paintDialog(Graphics g, int w, int h, int fh) {
        if (helpShown) {
            GameCanvas.clearScreen(g, 0x000000);
            short[] l = GameCanvas.layoutValues;
            GameCanvas.helpPanel.paint(g, l[1], l[2], 0, 0xffff00);
            GameCanvas.resetClip(g);
            g.setFont(font);
            text(g, "返回", w - 4, h - 4, Graphics.RIGHT | Graphics.BOTTOM, 0xffff00);
            return;
        }
        int lh = fh + 12;
        int y = (h - 4 * lh) / 2;
        g.setColor(0x330000);
        g.fillRect(80, y - 8, w - 160, 4 * lh + 16);
        g.setColor(0xffff00);
        g.drawRect(80, y - 8, w - 161, 4 * lh + 15);
        for (int i = 0; i < 4; i++) {
            if (i == dialogCursor) {
                g.setColor(0xffff00);
                g.fillRect(90, y + i * lh, w - 180, lh - 4);
            }
            g.setColor(i == dialogCursor ? 0x330000 : 0xffff00);
            g.drawString(texts[i], w / 2, y + i * lh + (lh - 4 - fh) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Outlined text, as the menu draws it.
     */
    private static void text(Graphics g, String s, int x, int y, int anchor, int color) {
        g.setColor(0x330000);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    // ── Items (the pick scene calls these; the scenes come later) ─────────

    public static void collectItem(int item) {
        items[item]++;
    }

    public void layoutTextById(int id) {
        textId = id;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }
}
