package app.game;

import Main.GameCanvas;
import app.sprite.ArrayUtil;
import app.sprite.ExternalSprite;
import app.sprite.PagedText;
import app.sprite.ResourceLoader;
import app.sprite.ResourceReader;
import app.sprite.SpriteController;
import engine.graphics.sprite.Animation;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game itself: its own loading, the deal, both turns with their calls, kongs and riichi, the
 * scoring of a win, the next hand and the end of the match. hands[0] is the player, drawn at the
 * bottom, and hands[1] the computer. GameCanvas makes a new one on every menu load, so the
 * constructor does nothing and state 0 loads everything. Keys arrive on the event thread while
 * update runs on the loop's, so a new state is written after the fields it reads.
 */
public class GameScreen {

    // 0 and 21 are fixed by GameCanvas.hideNotify, which does not pause in them. 10 to 12 are the
    // items'.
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
    private static final int STATE_ITEM = 10;    // prompt offering the items whose moment it is
    private static final int STATE_REWIND = 11;  // 时光倒转: the cursor walks the computer's discards
    private static final int STATE_PICK = 12;    // the pick scene after a hand the player won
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
    /**
     * The item names are text ids 72 to 79; 18 is 使用道具 and 85 the pick scene's title.
     */
    private static final byte OPT_ITEM = 72;

    public static int state;
    public static boolean returnToPanels;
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

    // The prompt's options as rows of label text ids, codes and arguments. A prompt is built in
    // pending and shown whole with its state, so a paint never meets one half made.
    private byte[][] options = new byte[3][0];
    private byte[][] pending;
    private int optCursor;

    /**
     * 0 none, 1 the player's call (DealAnimator B), 2 a win (C), 3 the computer's call (D).
     */
    private int effect;
    private String[] resultLines;

    private int dialogCursor;
    private boolean helpShown;
    private int helpScroll;

    /**
     * The moment an item prompt stands at, named by its first item: 0 the deal, 1 the ready
     * player's draw, 3 the computer's win, 4 the end of the deal, 5 the computer's call, 6 the
     * player's win.
     */
    private int itemMoment;
    private boolean winSelf;
    private byte winTile;
    private byte callKind;
    /**
     * Hands in a row the player has dealt, this one included.
     */
    private int dealerRun;
    private boolean readyOffered;
    private boolean renewed;

    private ExternalSprite pickMap;
    private Image pickBack;
    private Animation pickCursor;
    private SpriteController pick;
    private PagedText pickText;
    /**
     * 0 while the player picks, 4 while the item's text shows, 5 once it is done.
     */
    private int stage;

    public void setPanelMode(int mode) {
        state = mode;
        loadStep = 0;
        dialogOpen = false;
        hands = null;
        dealerRun = 0;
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
            case STATE_PICK:
                if (stage == 5 || stage == 4 && pickText.advance() < 0) {
                    startHand();
                }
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
                pickCursor = new Animation(GameCanvas.dataLoader, 38);
                pickCursor.loadData(GameCanvas.dataLoader.loadEntry(43));
                pickBack = GameCanvas.dataLoader.getImage(44);
                GameCanvas.dataLoader.close();
                // The pick scene's tile map comes through the other reader, closed the same way.
                pickMap = new ExternalSprite(GameCanvas.GAME_PATH, 32);
                byte[] png = ResourceReader.readResource(GameCanvas.GAME_PATH, 37);
                pickMap.setImage(Image.createImage(png, 0, png.length));
                ResourceReader.readResource(GameCanvas.GAME_PATH, -1);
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
     * 天上人间 (the 4th hand in a row the player deals) is offered before the deal.
     */
    private void startHand() {
        wall = new TileWall(half(0, 0), half(0, 1), half(1, 0), half(1, 1));
        newHands();
        riichiPending = false;
        readyOffered = false;
        renewed = false;
        effect = 0;
        dealerRun = dealer == 0 ? dealerRun + 1 : 0;
        if (!offer(0, dealerRun > 3 ? 0 : -1, -1)) {
            state = STATE_DEAL;
        }
        // A track already playing would keep playing, so the player is closed first.
        GameCanvas.soundPlayer.stopMusic(true);
        GameCanvas.soundPlayer.play(GameCanvas.soundNames[1], -1);
    }

    private void newHands() {
        hands = new Hand[] {new Hand(true), new Hand(false)};
        playerRow = new Hand[] {hands[0]};
        computerRow = new Hand[] {hands[1]};
        dealt = 0;
        anim.resetFrameA();
    }

    /**
     * Rows 2 * mode and 2 * mode + 1 of the luck tables are the player's and the computer's;
     * TileWall takes the dealer's (side 0) first. A row holds the values (part 0), then as many
     * cumulative weights (part 1).
     */
    private int[] half(int side, int part) {
        short[] row = luck[2 * (gameMode & 3) + (side == 0 ? dealer : 1 - dealer)];
        int[] r = new int[row.length / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = row[part * r.length + i];
        }
        return r;
    }

    /**
     * Four tiles a tick in wall order. Slots of slotsGroupA go to the dealer, whose last one is
     * its first drawn tile; the rest go to the other side. Once the player sees the dealt tiles,
     * 焕然一新 is offered, unless it made this deal.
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
        if (anim.advanceFrameA() == 1 && dealt == 27 && !offer(4, renewed ? -1 : 4, -1)) {
            firstTurn();
        }
    }

    private void firstTurn() {
        kongDraw = false;
        if (dealer == 0) {
            playerOptions(true);
        } else {
            computerTurn(false, true);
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
        h.kongCount++;
        h.setDrawnTile(wall.drawTile());
        TileWall.deadCount++;
        freshTile = true;
        kongDraw = true;
        startEffect(fx);
    }

    private void clearOptions() {
        pending = new byte[3][0];
    }

    private void addOption(byte text, byte code, byte arg) {
        pending[0] = ArrayUtil.appendByte(pending[0], text);
        pending[1] = ArrayUtil.appendByte(pending[1], code);
        pending[2] = ArrayUtil.appendByte(pending[2], arg);
    }

    /**
     * Closes the prompt built since clearOptions with 过 and shows it in state s.
     */
    private void showOptions(byte passCode, int s) {
        addOption(OPT_PASS, passCode, (byte) 0);
        optCursor = 0;
        options = pending;
        state = s;
    }

    // ── The player ────────────────────────────────────────────────────────

    /**
     * 心想事成 is offered at the first draw after riichi, while a winning tile is left in the wall.
     */
    private void playerDraw() {
        if (liveCount() <= 0) {
            drawGame();
            return;
        }
        if (hands[0].isReady() && !readyOffered && items[1] > 0 && wall.findFirstOf(waits()) > 0) {
            readyOffered = true;
            offer(1, 1, -1);
            return;
        }
        drawForPlayer();
    }

    private void drawForPlayer() {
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
        if (pending[0].length > 0) {
            showOptions((byte) 0, STATE_CHOOSE);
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
        byte code = options[1][i];
        if (state == STATE_ITEM) {
            useItem(code);
            return;
        }
        switch (options[0][i]) {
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
            case OPT_ITEM + 2:
                hands[1].discardCursor = rewindTarget();
                hands[1].pickingDiscard = true;
                state = STATE_REWIND;
                break;
            default:
                if (state == STATE_CALL) {
                    // removeMeld leaves a chi or pon with a tile to discard; a kong draws one.
                    h.removeMeld(code, lastDiscard);
                    hands[1].removeLastDiscard();
                    if (code == 14) {
                        kong(h, 1);
                    } else {
                        startEffect(1);
                    }
                    playerOptions(code == 14);
                } else {
                    h.applyAction(code, options[2][i]);
                    kong(h, 1);
                    playerOptions(true);
                }
                break;
        }
    }

    private void pass() {
        if (state == STATE_ITEM) {
            useItem(-1);
        } else if (state == STATE_CALL) {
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
            h.matchesCode37 = h.actionCount == 0 && h.meldCount() == 0;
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
        lastDiscard = hands[side].lastDiscard();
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
        if (items[2] > 0 && rewindTarget() >= 0) {
            addOption((byte) (OPT_ITEM + 2), (byte) 0, (byte) 0);
        }
        if (!h.isReady()) {
            byte[] p = w.listCalls(lastDiscard, true);
            for (int i = 0; i < p.length; i++) {
                if (p[i] != 14 || liveCount() > 1) {
                    addOption(p[i] == 14 ? OPT_KONG : p[i] == 13 ? OPT_PON : OPT_CHI, p[i], (byte) 0);
                }
            }
        }
        if (pending[0].length > 0) {
            showOptions((byte) 0, STATE_CALL);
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
        int i = new WaitingHandAnalyzer(c).pickBestDiscard(c.drawnTile, hands[0].discards, hands[0].meldTiles, null);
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
        byte[] p = w.listCalls(lastDiscard, true);
        // A kong needs a replacement tile, and 14 always comes first.
        if (p.length > 0 && p[0] == 14 && liveCount() < 2) {
            byte[] q = new byte[p.length - 1];
            System.arraycopy(p, 1, q, 0, q.length);
            p = q;
        }
        byte k = p.length > 0 ? w.pickCall(lastDiscard, hands[0].discards, p, null) : -1;
        if (k < 0) {
            computerTurn(true, false);
            return;
        }
        callKind = k;
        // 偷天换日 stops a chi or a pon, not a kong.
        if (!offer(5, k == 14 ? -1 : 5, -1)) {
            computerTakes(k);
        }
    }

    private void computerTakes(byte k) {
        Hand c = hands[1];
        c.removeMeld(k, lastDiscard);
        hands[0].removeLastDiscard();
        computerTurn(false, false);
        if (k == 14) {
            kong(c, 3);
        } else {
            startEffect(3);
        }
    }

    // ── The end of a hand ─────────────────────────────────────────────────

    /**
     * 落井下石 is offered on the player's win, 瞒天过海 and 金光护体 on the computer's; useItem
     * goes on to score.
     */
    private void win(int side, boolean selfDraw, byte tile) {
        winSelf = selfDraw;
        winTile = tile;
        if (!offer(6 - 3 * side, 6 - 3 * side, side == 0 ? -1 : 7)) {
            score(side, 2);
        }
    }

    /**
     * Sets the winner's flags for this moment, scores with HandScorer and moves the points, times
     * factor / 2. A limit hand counts 16 fan alone; flowers count once each.
     */
    private void score(int side, int factor) {
        boolean selfDraw = winSelf;
        byte tile = winTile;
        Hand w = hands[side];
        Hand o = hands[1 - side];
        boolean first = w.actionCount == 0 && w.meldCount() == 0;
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
        byte[] codes = new HandScorer(w, tile).calculateScore();
        if (!selfDraw) {
            // The discard leaves the pool and shows as the winner's tile.
            o.removeLastDiscard();
            w.setDrawnTile(tile);
        }
        resultLines = new String[codes.length + 2];
        resultLines[0] = texts[side == 0 ? 11 : 12] + (selfDraw ? " " + texts[13] : "");
        int fan = 0;
        boolean limit = false;
        for (int i = 0; i < codes.length; i++) {
            int c = codes[i];
            int f = LayoutData.fans[c] * (c == HandScorer.code44 ? HandScorer.flowerCount : 1);
            limit |= (c >= 19 && c <= 32) || (c >= 34 && c <= 36);
            fan += f;
            resultLines[i + 1] = texts[27 + c] + "  " + f + texts[14];
        }
        if (limit) {
            fan = 16;
        }
        int points = fan * LayoutData.pointsPerFan * factor / 2;
        resultLines[codes.length + 1] = fan + texts[14] + "  " + points + texts[15]
                + (factor == 2 ? "" : " " + texts[OPT_ITEM + 6 + side]);
        scores[side] += points;
        scores[1 - side] -= points;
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
        state = next;
        roundCount++;
        GameCanvas.settings.mode = gameMode;
        GameCanvas.settings.round = roundCount;
        GameCanvas.settings.save();
    }

    private void nextHand() {
        if (scores[0] <= 0 || scores[1] <= 0) {
            state = STATE_OVER;
        } else if (state == STATE_WIN && winner == 0) {
            pick = new SpriteController(pickBack, GameCanvas.screenWidth, GameCanvas.screenHeight, pickMap, this);
            pick.start(pickCursor, 1, 8);
            stage = 0;
            state = STATE_PICK;
        } else {
            startHand();
        }
    }

    private int leave() {
        returnToPanels = GameCanvas.lastMode == 3;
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
            case STATE_ITEM:
                int n = options[0].length;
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
            case STATE_REWIND:
                rewindKey(key, left, right, fire);
                break;
            case STATE_PICK:
                // The scene reads the keypad's own codes, which mapKeyCode leaves as they are.
                if (stage == 0) {
                    pick.onKey(key);
                } else if (stage == 4 && pickText.onKey(key) < 0) {
                    stage = 5;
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
                    leave();
                    return 2;
            }
        }
        return 0;
    }

    public void handleKeyUp(int keyCode) {
        helpScroll = 0;
        if (state == STATE_PICK) {
            pick.cancelKey();
        }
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
                for (int i = 0; i < loadStep * GameCanvas.blockCount / 100; i++) {
                    g.drawImage(GameCanvas.backImages[1], GameCanvas.blockWidth * i, h / 6 * 5, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            return;
        }
        int fh = font.getHeight();
        if (state == STATE_PICK) {
            paintPick(g, w, h, fh);
            return;
        }
        boolean reveal = state == STATE_WIN || state == STATE_DRAWN || state == STATE_OVER;
        if (hands != null) {
            board.drawWall(g, wall);
            board.drawDiscards(g, hands);
            board.drawMelds(g, hands);
            board.drawHandWithSelection(g, playerRow, (byte) 0);
            board.drawDrawnTileHighlighted(g, playerRow);
            if (reveal) {
                board.drawHand(g, computerRow);
                board.drawDrawnTileBack(g, computerRow);
            } else {
                board.drawHandBacks(g, computerRow);
                board.drawDrawnTileHighlighted(g, computerRow);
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
        text(g, texts[81] + " " + scores[1] + texts[15] + (dealer == 1 ? " " + texts[82] : ""), 6, 242, Graphics.TOP | Graphics.LEFT, 0xffffff);
        text(g, texts[16] + (roundCount + 1) + texts[17], w - 6, 242, Graphics.TOP | Graphics.RIGHT, 0xffff00);
        text(g, texts[80] + " " + scores[0] + texts[15] + (dealer == 0 ? " " + texts[82] : "")
                + (hands != null && (hands[0].isReady() || riichiPending) ? " " + texts[OPT_READY] : ""),
                6, 296, Graphics.BOTTOM | Graphics.LEFT, 0xffffff);
        if (state == STATE_CHOOSE || state == STATE_CALL || state == STATE_ITEM) {
            paintPrompt(g, w, fh);
        } else {
            paintItems(g, w, fh);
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
        byte[][] o = options;
        int n = o[0].length;
        int bw = Math.min(64, (w - 12) / n);
        int x = (w - n * bw) / 2;
        for (int i = 0; i < n; i++) {
            String s = texts[o[0][i]];
            if (o[0][i] == OPT_CHI) {
                int low = lastDiscard - (o[1][i] - 10);
                s += (low % 10) + "" + (low % 10 + 1) + (low % 10 + 2);
            } else if (o[0][i] >= OPT_ITEM) {
                text(g, texts[18], w / 2, 242, Graphics.TOP | Graphics.HCENTER, 0xffff00);
            }
            g.setColor(i == optCursor ? 0xffff00 : 0x330000);
            g.fillRect(x + i * bw + 2, 256, bw - 4, 26);
            g.setColor(i == optCursor ? 0x330000 : 0xffff00);
            g.drawString(s, x + i * bw + bw / 2, 256 + (26 - fh) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * The held items, by name and count, in the band's middle line; shorter names when they do not
     * fit. During 时光倒转 its name stands there instead.
     */
    private void paintItems(Graphics g, int w, int fh) {
        String s = "";
        String t = "";
        for (int i = 0; i < 8; i++) {
            if (items[i] > 0) {
                s += texts[OPT_ITEM + i] + items[i] + " ";
                t += texts[OPT_ITEM + i].substring(0, 2) + items[i] + " ";
            }
        }
        if (state == STATE_REWIND) {
            s = texts[OPT_ITEM + 2];
        } else if (font.stringWidth(s) > w - 12) {
            s = t;
        }
        text(g, s.trim(), w / 2, 269 - fh / 2, Graphics.TOP | Graphics.HCENTER, 0x80ff80);
    }

    /**
     * The scene draws itself and moves its cursor, once a paint; it is only drawn still while the
     * pause dialog is open. The gained item's text shows in a panel.
     */
    private void paintPick(Graphics g, int w, int h, int fh) {
        if (dialogOpen) {
            pick.drawBackground(g);
        } else {
            pick.render(g);
        }
        GameCanvas.resetClip(g);
        g.setFont(font);
        if (stage == 0) {
            text(g, texts[85], w / 2, 20, Graphics.TOP | Graphics.HCENTER, 0xffff00);
        } else {
            g.setColor(0x330000);
            g.fillRect(30, 190, w - 60, 100);
            g.setColor(0xffff00);
            g.drawRect(30, 190, w - 61, 99);
            pickText.paint(g, 0x330000, 0xffffff);
            GameCanvas.resetClip(g);
        }
        if (dialogOpen) {
            paintDialog(g, w, h, fh);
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

    // ── Items ─────────────────────────────────────────────────────────────

    /**
     * Puts up the prompt for items a and b (-1 for none) as far as the player holds them, then 过.
     * Returns false, and leaves the state alone, when none is held.
     */
    private boolean offer(int moment, int a, int b) {
        clearOptions();
        if (a >= 0 && items[a] > 0) {
            addOption((byte) (OPT_ITEM + a), (byte) a, (byte) 0);
        }
        if (b >= 0 && items[b] > 0) {
            addOption((byte) (OPT_ITEM + b), (byte) b, (byte) 0);
        }
        if (pending[0].length == 0) {
            return false;
        }
        itemMoment = moment;
        showOptions((byte) -1, STATE_ITEM);
        return true;
    }

    /**
     * Takes the item chosen in the prompt (-1 for 过) and goes on from its moment.
     */
    private void useItem(int item) {
        if (item >= 0) {
            items[item]--;
        }
        switch (itemMoment) {
            case 0:
                if (item == 0) {
                    wall.buildHand();
                }
                state = STATE_DEAL;
                break;
            case 1:
                if (item == 1) {
                    // The winning tile changes places with the next draw, so no kind gains a copy.
                    byte t = wall.findFirstOf(waits());
                    int j = 134 - TileWall.deadCount;
                    while (TileWall.tiles[j] != t) {
                        j--;
                    }
                    TileWall.tiles[j] = TileWall.tiles[wall.drawIndex];
                    wall.placeTile(t);
                }
                drawForPlayer();
                break;
            case 3:
                if (item == 3) {
                    dodge();
                } else {
                    score(1, item == 7 ? 1 : 2);
                }
                break;
            case 4:
                if (item == 4) {
                    // The dealt tiles go back into a wall built anew around slot 135.
                    wall.dealWithDeadTile(half(0, 0), half(0, 1), half(1, 0), half(1, 1));
                    newHands();
                    renewed = true;
                    state = STATE_DEAL;
                } else {
                    firstTurn();
                }
                break;
            case 5:
                if (item == 5) {
                    computerTurn(true, false);
                } else {
                    computerTakes(callKind);
                }
                break;
            default:
                score(0, item == 6 ? 3 : 2);
                break;
        }
    }

    /**
     * 瞒天过海: the computer's winning tile goes into the live wall for a tile of another suit,
     * until the one it gets does not win either; then it goes on with its drawn tile or weighs
     * the player's changed discard.
     */
    private void dodge() {
        WaitingHandAnalyzer w = new WaitingHandAnalyzer(hands[1]);
        byte t = winTile;
        for (int s = 0; s < 5 && w.isWinningWith(t); s++) {
            if (s != t / 10) {
                t = wall.replaceTileOfSuit(s, t);
            }
        }
        timer = DELAY;
        if (winSelf) {
            hands[1].setDrawnTile(t);
            state = STATE_CPU;
        } else {
            hands[0].discards[hands[0].discards.length - 1] = t;
            lastDiscard = t;
            state = STATE_CPU_CALL;
        }
    }

    /**
     * The tiles that complete the player's hand: 1-9, 11-19, 21-29, 31-34 and 41-43.
     */
    private int[] waits() {
        WaitingHandAnalyzer w = new WaitingHandAnalyzer(hands[0]);
        int[] r = new int[0];
        for (int t = 1; t < 44; t++) {
            if (t % 10 != 0 && (t < 35 || t > 40) && w.isWinningWith((byte) t)) {
                r = ArrayUtil.appendInt(r, t);
            }
        }
        return r;
    }

    /**
     * The first of the computer's discards that completes the player's hand, or -1. Its last
     * discard is left out: 胡 takes that one without an item.
     */
    private int rewindTarget() {
        WaitingHandAnalyzer w = new WaitingHandAnalyzer(hands[0]);
        byte[] d = hands[1].discards;
        for (int i = 0; i < d.length - 1; i++) {
            if (w.isWinningWith(d[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * BoardRenderer draws the cursor at discardCursor while pickingDiscard is set; the computer's
     * pool runs from right to left. Only a winning tile is taken; it goes to the end of the pool,
     * where win takes the discard from.
     */
    private void rewindKey(int key, boolean left, boolean right, boolean fire) {
        Hand c = hands[1];
        int n = c.discards.length;
        if (left || right) {
            c.discardCursor = (c.discardCursor + (left ? 1 : n - 1)) % n;
        } else if (fire) {
            byte t = c.discards[c.discardCursor];
            if (new WaitingHandAnalyzer(hands[0]).isWinningWith(t)) {
                items[2]--;
                c.pickingDiscard = false;
                c.removeDiscardAt(c.discardCursor);
                c.addDiscard(t);
                win(0, false, t);
            }
        } else if (key == GameCanvas.keySoftRight) {
            c.pickingDiscard = false;
            afterDiscard(1);
        }
    }

    // The pick scene's SpriteController calls these when the picked box lands.

    public static void collectItem(int item) {
        items[item]++;
    }

    public void layoutTextById(int id) {
        PagedText p = new PagedText();
        p.setup(texts[id], font, 40, 200, 280, 80, 30, 0xffffff);
        pickText = p;
    }

    /**
     * Stage 4 shows the gained item's text while "dialog0" plays; keys no longer reach the
     * scene, so only one box is picked.
     */
    public void setStage(int stage) {
        if (stage == 4) {
            pick.cancelKey();
            GameCanvas.soundPlayer.stopMusic(true);
            GameCanvas.soundPlayer.play(GameCanvas.soundNames[0], -1);
        }
        this.stage = stage;
    }
}
