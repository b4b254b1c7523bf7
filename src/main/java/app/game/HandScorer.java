/*
 * Scores a completed hand as a list of byte codes. The constructor merges the hand's tiles with
 * the winning tile into a sorted allTiles and an unsorted patternTiles. calculateScore runs
 * checkSevenPairs, then buildPattern, which splits the tiles into meld rows through the inherited
 * decomposition methods, appends the hand's declared melds, and has classifyTiles sort the rows
 * into triplet, run and pair lists with counts. Flag methods derive booleans from those lists, and
 * a long chain of predicates appends one code per match to resultCodes, where some codes end
 * scoring at once and any limit code skips the ordinary ones. Lists, counts and flags are instance
 * fields reused across steps, so the call order in calculateScore matters, while scoreText and
 * flowerCount are static and shared by all instances.
 */
package app.game;

import app.sprite.ArrayUtil;

/**
 * Reads melds, hand, sevenPairs and the decomposition and lookup methods from WaitingHandAnalyzer,
 * since this class declares none of them.
 */
public class HandScorer extends WaitingHandAnalyzer {
    /**
     * The flags from here to pureOutside are written by the check methods that calculateScore
     * calls, and they hold meaningful values only after those calls.
     */
    private boolean allTriplets;
    private boolean allSameSuit;
    private boolean hasSuits;
    private boolean hasHonors;
    private boolean allRuns;
    private boolean allSimples;
    private boolean mixedOutside;
    private boolean pureOutside;
    /**
     * Filled by classifyTiles; tripletCount is the sum of openTriplets and concealedTriplets.
     */
    private int openTriplets;
    private int concealedTriplets;
    private int tripletCount;
    private int runCount;
    /**
     * One sorted tile id per triplet, whether open or concealed.
     */
    private byte[] tripletTiles;
    /**
     * The sorted lowest tile id of each run, so the run 4, 5, 6 is stored as 4.
     */
    private byte[] runStarts;
    /**
     * The sorted tile id of each pair row whose flag is 0.
     */
    private byte[] pairTiles;
    /**
     * Hand tiles plus the winning tile, sorted in the constructor; its length is handTiles.length
     * + 1.
     */
    private byte[] allTiles;
    private byte winTile;
    /**
     * Starts as the hand tiles plus winTile in hand order; buildPattern appends each declared
     * meld's tiles, and calculateScore matches every entry against TileWall.tiles.
     */
    private byte[] patternTiles;
    /**
     * Number of entries written to patternTiles in the constructor; buildPattern does not update
     * it.
     */
    private byte patternSize;
    /**
     * Codes collected by calculateScore in the order its checks run, and also its return value.
     */
    private byte[] resultCodes;
    /**
     * Each constant equals the number in its name and is appended to resultCodes when its check
     * matches.
     */
    private final byte code0 = 0;
    private final byte code1 = 1;
    private final byte code2 = 2;
    private final byte code3 = 3;
    private final byte code4 = 4;
    private final byte code5 = 5;
    private final byte code6 = 6;
    private final byte code7 = 7;
    private final byte code8 = 8;
    private final byte code9 = 9;
    private final byte code10 = 10;
    private final byte code11 = 11;
    private final byte code12 = 12;
    private final byte code13 = 13;
    private final byte code14 = 14;
    private final byte code15 = 15;
    private final byte code16 = 16;
    private final byte code17 = 17;
    private final byte code18 = 18;
    private final byte code19 = 19;
    private final byte code20 = 20;
    private final byte code21 = 21;
    private final byte code22 = 22;
    private final byte code23 = 23;
    private final byte code24 = 24;
    private final byte code25 = 25;
    private final byte code26 = 26;
    private final byte code27 = 27;
    private final byte code28 = 28;
    private final byte code29 = 29;
    private final byte code30 = 30;
    private final byte code31 = 31;
    private final byte code32 = 32;
    private final byte code33 = 33;
    private final byte code34 = 34;
    private final byte code35 = 35;
    private final byte code36 = 36;
    private final byte code37 = 37;
    private final byte code38 = 38;
    private final byte code39 = 39;
    private final byte code40 = 40;
    private final byte code41 = 41;
    private final byte code42 = 42;
    private final byte code43 = 43;
    /**
     * Public and static, unlike the other codes, so other classes can refer to the code appended
     * for a positive flowerCount.
     */
    public final static byte code44 = 44;
    /**
     * Digits of the value computed by buildScoreText; being static, it is replaced by the latest
     * call from any instance.
     */
    public static char[] scoreText;
    /**
     * Set by any limit check in calculateScore; when it is true, the ordinary checks are skipped.
     */
    private boolean limitHand;
    /**
     * Static count written by calculateScore and read by buildScoreText; it is reset to 0 only
     * when calculateScore reaches its counting step.
     */
    public static int flowerCount = 0;
    /**
     * Because it is copied once, changes to hand.kongCount after construction are not seen here.
     */
    private int kongCount;
    
    /**
     * Called at the start of classifyTiles so that counts and lists never carry over from an
     * earlier call; the empty arrays keep later length checks and loops working.
     */
    private void resetCounts() {
        openTriplets = 0;
        concealedTriplets = 0;
        tripletCount = 0;
        runCount = 0;
        tripletTiles = new byte[0];
        runStarts = new byte[0];
        pairTiles = new byte[0];
    }

    /**
     * Sorts meld rows into three lists: meld kind 1 goes to runStarts, kind 2 and 22 go to
     * tripletTiles, kind 3 goes to pairTiles. With flag 0, kind 2 counts as concealedTriplets; with
     * flag 1, kind 2 counts as openTriplets and kind 22 as concealedTriplets.
     */
    private void classifyTiles() {
        resetCounts();
        for (int i = 0; i < melds.length; i++) {
            // Each row is {kind, tile, flag}. Rows with flag 0 and flag 1 are handled separately,
            // and rows with any other flag are skipped.
            switch (melds[i][2]) {
                case 0:
                    switch (melds[i][0]) {
                        case 1:
                        	runCount++;
                            runStarts = ArrayUtil.appendByte(runStarts, melds[i][1]);
                            break;
                        case 2:
                        	concealedTriplets++;
                            tripletTiles = ArrayUtil.appendByte(tripletTiles, melds[i][1]);
                            break;
                        // Pairs are recorded only for flag-0 rows; a flag-1 row of kind 3 falls
                        // through to default and is ignored.
                        case 3:
                            pairTiles = ArrayUtil.appendByte(pairTiles, melds[i][1]);
                            break;
                        default:
                    }
                    break;
                case 1:
                    switch (melds[i][0]) {
                        case 1:
                            runCount++;
                            runStarts = ArrayUtil.appendByte(runStarts, melds[i][1]);
                            break;
                        case 2:
                            openTriplets++;
                            tripletTiles = ArrayUtil.appendByte(tripletTiles, melds[i][1]);
                            break;
                        // Kind 22 is read only on flag-1 rows, which buildPattern adds for hand
                        // meld kind 15.
                        case 22:
                            concealedTriplets++;
                            tripletTiles = ArrayUtil.appendByte(tripletTiles, melds[i][1]);
                            break;
                        default:
                    }
                    break;
                default:
            }
        }
        // Computed once here so later checks need not add the two counts.
        tripletCount = openTriplets + concealedTriplets;
        // Predicates read these lists by index and compare neighbours, for example hasTwinRuns
        // needs equal starts to be adjacent, so the sorting must follow all the appends.
        ArrayUtil.sortBytes(tripletTiles);
        ArrayUtil.sortBytes(runStarts);
        ArrayUtil.sortBytes(pairTiles);
    }

    /**
     * Rebuilds melds from allTiles and the hand's declared melds, then refreshes the tile lists;
     * calculateScore calls it after checkSevenPairs because the condition reads sevenPairs.
     */
    public void buildPattern() {
        melds = new byte[0][];
        // The || stops at the first true operand, so a later decomposition order runs only when
        // every earlier one returns false; sevenPairs and isThirteenOrphans accept the hand when
        // no decomposition does.
        if (decomposeTriplesFirst(allTiles, true) || decomposeRunsFirst(allTiles, true) || decomposeTriplesFirstFromTop(allTiles, true) || decomposeRunsFirstFromTop(allTiles, true) || sevenPairs || isThirteenOrphans(allTiles)) {
            // Declared melds from hand become rows {kind, tile, 1}. Kinds 10, 11 and 12 give a
            // run whose start is the id, id - 1 or id - 2, so a kind-11 id of 5 gives the run 4,
            // 5, 6. Kinds 13 and 14 give meld kind 2 with three or four copies, and kind 15 gives
            // meld kind 22 with four copies.
            for (byte i = 0; i < hand.meldCount(); i++) {
                switch (hand.meldKindAt(i)) {
                    case 10:
                        melds = ArrayUtil.appendRow(melds, new byte[]{1, hand.meldTileAt(i), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand.meldTileAt(i) + 1));
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand.meldTileAt(i) + 2));
                        break;
                    case 11:
                        melds = ArrayUtil.appendRow(melds, new byte[]{1, (byte) (hand.meldTileAt(i) - 1), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand.meldTileAt(i) - 1));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand.meldTileAt(i) + 1));
                        break;
                    case 12:
                        melds = ArrayUtil.appendRow(melds, new byte[]{1, (byte) (hand.meldTileAt(i) - 2), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand.meldTileAt(i) - 2));
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand.meldTileAt(i) - 1));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        break;
                    case 13:
                        melds = ArrayUtil.appendRow(melds, new byte[]{2, hand.meldTileAt(i), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        break;
                    case 14:
                        melds = ArrayUtil.appendRow(melds, new byte[]{2, hand.meldTileAt(i), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        break;
                    case 15:
                        melds = ArrayUtil.appendRow(melds, new byte[]{22, hand.meldTileAt(i), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand.meldTileAt(i));
                        break;
                }
            }
            // Orders rows by kind so that rows of the same kind are grouped before classifyTiles
            // reads them.
            ArrayUtil.sortRowsByColumn(melds, (byte) 0);
            classifyTiles();
        } else {
            // When no shape is accepted, melds stays empty and classifyTiles is not called, so the
            // tile lists and counts are not refreshed.
            System.out.println("番数计算有误");
        }
    }

    /**
     * Called only when flowerCount is above zero; for example, with fans[44] = 1, pointsPerFan = 2
     * and flowerCount = 3 the text is "6".
     */
    private void buildScoreText() {
        // The text is LayoutData.fans[44] times LayoutData.pointsPerFan times flowerCount, as
        // characters.
        scoreText = String.valueOf(LayoutData.fans[44] * LayoutData.pointsPerFan * flowerCount).toCharArray();
    }

    /**
     * Order matters: checkSevenPairs must run before buildPattern, which reads sevenPairs, and
     * buildPattern must run before the flag checks, which read the tile lists and counts it fills.
     * checkSuitFlags must come before checkAllRuns, checkAllSimples and checkOutsideFlags because
     * all three read hasHonors.
     */
    public byte[] calculateScore() {
        // sevenPairs must be set here before the condition in buildPattern reads it.
        checkSevenPairs(allTiles);
        buildPattern();
        // Cleared on each call so codes from an earlier call on this object are not kept.
        resultCodes = new byte[0];

        limitHand = false;
        // These two read only the lists and counts, so they may run before checkSuitFlags.
        checkAllTriplets();
        checkSameSuit();
        checkSuitFlags();
        checkAllRuns();
        checkAllSimples();
        checkOutsideFlags();

        // The hand's own flags are tested first, so their codes lead the result, and they mark the
        // hand as a limit hand before any pattern check.
        if (hand.matchesCode34) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code34);
            limitHand = true;
        }
        if (hand.matchesCode35) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code35);
            limitHand = true;
        }
        if (hand.matchesCode36) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code36);
            limitHand = true;
        }

        // Codes 29 to 32 return at once; the result then holds only that code and any of 34 to 36
        // already added, and no later check runs.
        if (checkSpecialPattern()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code29);
            return resultCodes;
        }

        if (checkBigWheels()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code30);
            return resultCodes;
        }

        // isThirteenOrphans may already have run in buildPattern; it is evaluated again here on
        // the same sorted allTiles.
        if (isThirteenOrphans(allTiles)) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code31);
            return resultCodes;
        }

        if (checkNineGates()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code32);
            return resultCodes;
        }

        // Unlike 29 to 32, codes 19 to 28 do not return at once, so several can be collected
        // together, for example 19 and 22 when both match.
        if (hasBigDragons()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code19);
            limitHand = true;
        }

        if (hasBigWinds()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code20);
            limitHand = true;
        }

        if (hasFourStepTriplets()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code21);
            limitHand = true;
        }

        if (hasFourConcealedTriplets()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code22);
            limitHand = true;
        }

        if (checkAllTerminals()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code23);
            limitHand = true;
        }

        if (checkOnlyHonors()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code24);
            limitHand = true;
        }

        if (checkAllGreen()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code25);
            limitHand = true;
        }

        if (checkRedPeacock()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code26);
            limitHand = true;
        }

        if (checkPointThreshold()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code27);
            limitHand = true;
        }

        if (checkFourKongs()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code28);
            limitHand = true;
        }

        // Any of codes 19 to 28, or 34 to 36, sets limitHand, and then none of the ordinary
        // codes below are added.
        if (limitHand) {
            return resultCodes;
        }
        // Reset before counting so the static value does not add to a count left by an earlier
        // call.
        flowerCount = 0;
        // Any exception inside the loop prints a message and leaves flowerCount at the count
        // reached so far.
        try {
            // Scans TileWall.tiles from index 135 down to 135 - deadCount inclusive. Each match
            // against each patternTiles entry counts, so a tile value held twice in patternTiles
            // counts twice per match.
            for (int i = 0; i <= TileWall.deadCount; i++) {
                for (int j = 0; j < patternTiles.length; j++) {
                    // With deadCount 2, indices 135, 134 and 133 are checked, and if patternTiles
                    // holds 15 three times, a 15 at index 134 adds 3.
                    if (TileWall.tiles[135 - i] == patternTiles[j]) {
                        flowerCount++;
                    }
                }
            }
        }catch(Exception e){
            System.out.println("计算花牌有误");
        }
        // The text is built only for a positive count, so otherwise scoreText keeps its previous
        // value.
        if (flowerCount > 0) {
            buildScoreText();
            resultCodes = ArrayUtil.appendByte(resultCodes, code44);
        }
        if (allRuns) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code0);
        }
        // Codes 39 and 40 are tested only when code 38 matches.
        if (hand.matchesCode38()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code38);
            if (hand.matchesCode39()) {
                resultCodes = ArrayUtil.appendByte(resultCodes, code39);
            }
            if (hand.matchesCode40) {
                resultCodes = ArrayUtil.appendByte(resultCodes, code40);
            }
        }
        if (allSimples) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code1);
        }
        // Both twin-run checks are skipped when sevenPairs is true, whatever runStarts holds.
        if (!sevenPairs && hasTwinRuns()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code2);
        }
        if (!sevenPairs && hasTwoTwinRuns()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code3);
        }
        if (hasMixedTripleRun()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code4);
        }
        if (allTriplets) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code5);
        }
        if (hasThreeConcealedTriplets()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code6);
        }
        if (hasThreeStepTriplets()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code7);
        }
        if (hasMixedTripleTriplet()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code8);
        }
        if (hasStraight()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code9);
        }
        if (isHalfFlush()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code10);
        }
        if (isFullFlush()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code11);
        }
        if (mixedOutside) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code12);
        }
        if (pureOutside) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code13);
        }
        if (checkTerminalsAndHonors()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code14);
        }
        if (checkLittleDragons()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code15);
        }
        if (checkLittleWinds()) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code16);
        }
        if (sevenPairs) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code17);
        }
        // Matches only when sevenPairs is set and allTiles holds exactly four copies of winTile.
        if (checkDragonSevenPairs(allTiles, winTile)) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code18);
        }
        if (hand.matchesCode37) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code37);
        }
        if (hand.matchesCode43) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code43);
        }
        if (hand.matchesCode41) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code41);
        }
        if (hand.matchesCode42) {
            resultCodes = ArrayUtil.appendByte(resultCodes, code42);
        }
        // A hand that matched nothing still gets one code; since every earlier return follows an
        // append, calculateScore never returns an empty array.
        if (resultCodes.length == 0) {
            resultCodes = new byte[]{code33};
        }
        return resultCodes;
    }

    // sets value for hasSuits and hasHonors
    private void checkSuitFlags() {
        hasSuits = false;
        hasHonors = false;
        for (int j = 0; j < pairTiles.length; j++) {
            // Values above 30 count as honors, so a value of 30 or below counts as suited.
            if (pairTiles[j] > 30) {
                hasHonors = true;
            } else {
                hasSuits = true;
            }
        }
        for (int j = 0; j < tripletTiles.length; j++) {
            if (tripletTiles[j] > 30) {
                hasHonors = true;
            } else {
                hasSuits = true;
            }
        }
        // Any run sets hasSuits, whatever its value.
        if (runStarts.length > 0) {
            hasSuits = true;
        }
    }

    // sets value for allSameSuit
    private void checkSameSuit() {
        // Starts true and stays true when every merged value is 30 or above, because the loop runs
        // only if the lowest value is below 30.
        allSameSuit = true;
        int l1 = tripletTiles.length;
        int l2 = runStarts.length;
        int l3 = pairTiles.length;
        byte[] b1 = new byte[l1 + l2 + l3];
        int bi = 0;
        for (int i = 0; i < l1; i++) {
            b1[bi] = tripletTiles[i];
            bi++;
        }
        for (int i = 0; i < l2; i++) {
            b1[bi] = runStarts[i];
            bi++;
        }
        for (int i = 0; i < l3; i++) {
            b1[bi] = pairTiles[i];
            bi++;
        }
        // After sorting, the suited values come first, so the loop can stop at the first value of
        // 30 or more; {12, 15, 17, 41} keeps tens digit 1 throughout and stays true, while {12,
        // 23} sets false.
        ArrayUtil.sortBytes(b1);
        // If all three lists are empty, b1[0] throws, the handler prints a message, and
        // allSameSuit stays true.
        try {
            if (b1[0] < 30) {
                for (int i = 1; i < b1.length; i++) {
                    if (b1[i] < 30) {
                        if (b1[i] / 10 != b1[0] / 10) {
                            allSameSuit = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }catch(Exception e){
            System.out.println("判断“序数牌一色”出错");
        }
    }

    // requires tripletCount at this step
    // sets value for allTriplets
    private void checkAllTriplets() {
        // True when openTriplets plus concealedTriplets is 4.
        allTriplets = (tripletCount == 4);
    }

    // requires runCount at this step
    // requires hasHonors
    // sets value for allRuns
    private void checkAllRuns() {
        // Four runs with no honor among the triplet and pair tiles.
        allRuns = (runCount == 4 && !hasHonors);
    }

    // sets value for allSimples
    private void checkAllSimples() {
        // A runStarts entry is a run's starting tile, so a run starting at digit 1 or 7 covers a 1
        // or a 9. Triplet and pair tiles are tested directly for 1 and 9.
        allSimples = true;
        // With honors present, the digit tests are skipped. Each hasNoDigits call clears
        // allSimples itself on a match, so the returns only stop the remaining tests; for example,
        // run starts {2, 13} pass, but a start of 17 covers 19 and clears the flag.
        if (hasHonors) {
            allSimples = false;
            return;
        }
        if (!hasNoDigits(tripletTiles, 1, 9)) {
            return;
        }
        if (!hasNoDigits(pairTiles, 1, 9)) {
            return;
        }
        if (!hasNoDigits(runStarts, 1, 7)) {
            return;
        }
    }

    /**
     * Clears allSimples as a side effect on the first tile ending in d1 or d2.
     */
    private boolean hasNoDigits(byte[] sa, int d1, int d2) {
        // Uses the last decimal digit, so 19 % 10 = 9 and 21 % 10 = 1.
        int mod;
        int end = sa.length;
        for (int i = 0; i < end; i++) {
            mod = sa[i] % 10;
            if (mod == d1 || mod == d2) {
                allSimples = false;
                return false;
            }
        }
        return true;
    }

    // requires runCount
    private boolean hasTwinRuns() {
        // runStarts is sorted, so equal runs sit next to each other and only neighbours need
        // comparing.
        switch (runCount) {
            // For example, {3, 3, 15} matches through its first two entries.
            case 2:
                return runStarts[0] == runStarts[1];
            case 3:
                return runStarts[0] == runStarts[1] || runStarts[1] == runStarts[2];
            case 4:
                return runStarts[0] == runStarts[1] || runStarts[1] == runStarts[2] || runStarts[2] == runStarts[3];
            default:
                return false;
        }
    }

    // requires runCount
    private boolean hasTwoTwinRuns() {
        switch (runCount) {
            // Because runStarts is sorted, two pairs of equal starts must sit at positions 0-1 and
            // 2-3, as in {2, 2, 14, 14}; four equal starts also match.
            case 4:
                return runStarts[0] == runStarts[1] && runStarts[2] == runStarts[3];
            default:
                return false;
        }
    }

    // requires runCount
    private boolean hasMixedTripleRun() {
        switch (runCount) {
            // Starts x, x + 10 and x + 20, such as {3, 13, 23}, place the same run in three tens
            // ranges. With four runs, every choice of three is tried in sorted order, leaving out
            // index 3, 2, 1 and 0 in turn.
            case 3:
                return runStarts[0] == runStarts[1] - 10 && runStarts[0] == runStarts[2] - 20;
            case 4:
                return runStarts[0] == runStarts[1] - 10 && runStarts[0] == runStarts[2] - 20 || runStarts[0] == runStarts[1] - 10 && runStarts[0] == runStarts[3] - 20 || runStarts[0] == runStarts[2] - 10 && runStarts[0] == runStarts[3] - 20 || runStarts[1] == runStarts[2] - 10 && runStarts[1] == runStarts[3] - 20;
            default:
                return false;
        }
    }

    // requires concealedTriplets
    private boolean hasThreeConcealedTriplets() {
        // Exactly three; four concealed triplets give code 22 and end scoring before this check is
        // reached.
        return concealedTriplets == 3;
    }

    /**
     * Relies on tripletTiles being sorted and on tripletCount from classifyTiles.
     */
    private boolean hasThreeStepTriplets() {
        switch (tripletCount) {
            case 3:
                // Three triplet tiles in a row, for example {5, 6, 7}. With four values only the
                // windows 0..2 and 1..3 are tested.
                return tripletTiles[0] == tripletTiles[1] - 1 && tripletTiles[0] == tripletTiles[2] - 2;
            case 4:
                return tripletTiles[0] == tripletTiles[1] - 1 && tripletTiles[0] == tripletTiles[2] - 2 || tripletTiles[1] == tripletTiles[2] - 1 && tripletTiles[1] == tripletTiles[3] - 2;
            default:
                return false;
        }
    }

    // requires tripletCount
    private boolean hasMixedTripleTriplet() {
        switch (tripletCount) {
            case 3:
                // Three triplet tiles below 30 with the same last digit, for example {4, 14, 24}.
                // With four values all four choices of three are tested; an honour keeps its whole
                // value, so it matches no other.
                return tripletTiles[2] < 30 && tripletTiles[0] % 10 == tripletTiles[1] % 10 && tripletTiles[1] % 10 == tripletTiles[2] % 10;
            case 4:
                int a = tripletTiles[0] < 30 ? tripletTiles[0] % 10 : tripletTiles[0];
                int b = tripletTiles[1] < 30 ? tripletTiles[1] % 10 : tripletTiles[1];
                int c = tripletTiles[2] < 30 ? tripletTiles[2] % 10 : tripletTiles[2];
                int d = tripletTiles[3] < 30 ? tripletTiles[3] % 10 : tripletTiles[3];
                // Each of the four groups of three is tested; for example, {7, 17, 27, 41} maps to
                // 7, 7, 7, 41 and matches through a, b and c.
                return (a == b && b == c || a == b && b == d || a == c && c == d || b == c && c == d);
            default:
                return false;
        }
    }

    // requires runCount
    private boolean hasStraight() {
        // Relies on runStarts being sorted; for example, {1, 4, 5, 7} fails the first choice but
        // matches through indices 0, 1 and 3.
        switch (runCount) {
            case 3:
                // Run starts x, x + 3 and x + 6, for example {1, 4, 7}. With four runs all four
                // choices of three are tested.
                return runStarts[0] == runStarts[1] - 3 && runStarts[0] == runStarts[2] - 6;
            case 4:
                return runStarts[0] == runStarts[1] - 3 && runStarts[0] == runStarts[2] - 6 || runStarts[0] == runStarts[1] - 3 && runStarts[0] == runStarts[3] - 6 || runStarts[0] == runStarts[2] - 3 && runStarts[0] == runStarts[3] - 6 || runStarts[1] == runStarts[2] - 3 && runStarts[1] == runStarts[3] - 6;
            default:
                return false;
        }
    }

    // requires hasSuits, hasHonors, allSameSuit
    private boolean isHalfFlush() {
        // allSameSuit is also true when no suited value is present, so hasSuits is needed to
        // exclude an all-honor hand; triplets {12, 14, 41} with pair {17} give a half flush.
        return hasSuits && hasHonors && allSameSuit;
    }

    // requires hasSuits, hasHonors, allSameSuit
    private boolean isFullFlush() {
        // The same test with no honors, for example triplets {22, 25}, run starts {21, 26} and
        // pair {29}.
        return hasSuits && !hasHonors && allSameSuit;
    }

    // clears pureOutside and mixedOutside on a mismatch
    private boolean allDigitsMatch(byte[] sa, int d1, int d2) {
        int mod;
        int end = sa.length;
        for (int i = 0; i < end; i++) {
            // Values of 30 and above are skipped, so honors never fail this test.
            if (sa[i] < 30) {
                mod = sa[i] % 10;
                if (mod != d1 && mod != d2) {
                    pureOutside = false;
                    mixedOutside = false;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Both flags start true. If any list fails, both end false; if all pass, exactly one stays
     * true: mixedOutside when there are honors, pureOutside when there are none.
     */
    private void checkOutsideFlags() {
        pureOutside = true;
        mixedOutside = true;
        if (!allDigitsMatch(pairTiles, 1, 9)) {
            return;
        }
        if (!allDigitsMatch(tripletTiles, 1, 9)) {
            return;
        }
        // A run start of 1 or 7 puts a 1 or a 9 in the run, since 7 gives 7, 8, 9.
        if (!allDigitsMatch(runStarts, 1, 7)) {
            return;
        }
        if (hasHonors) {
            pureOutside = false;
        } else {
            mixedOutside = false;
        }
    }

    /**
     * Values of 30 and above pass, so only suited values must end in 1 or 9.
     */
    private boolean onlyOneAndNine(byte[] b) {
        int end = b.length;
        for (int i = 0; i < end; i++) {
            if (b[i] < 30 && b[i] % 10 != 1 && b[i] % 10 != 9) {
                return false;
            }
        }
        return true;
    }

    // requires allTriplets, hasHonors, hasSuits
    private boolean checkTerminalsAndHonors() {
        // Needs every meld to be a triplet and both honors and suited tiles to be present; suited
        // values such as 11 and 29 then pass the digit test.
        if (allTriplets && hasHonors && hasSuits) {
            if (!onlyOneAndNine(pairTiles)) {
                return false;
            }
            return onlyOneAndNine(tripletTiles);
        }
        return false;
    }

    // requires tripletCount at this step
    private boolean checkLittleDragons() {
        // A hand scored as seven pairs may leave pairTiles empty. Sorted triplet tiles above 40
        // sit at the end, so with tripletCount 4 only the last two must be above 40.
        if (pairTiles.length > 0 && pairTiles[0] > 40) {
            // For example, pair 42 with triplets {5, 41, 43} reads index 1, which holds 41 and is
            // above 40.
            switch (tripletCount) {
                case 2:
                    return tripletTiles[0] > 40;
                case 3:
                    return tripletTiles[1] > 40;
                case 4:
                    return tripletTiles[2] > 40;
            }
        }
        return false;
    }

    private boolean checkLittleWinds() {
        switch (tripletCount) {
            case 3:
                // With tripletTiles sorted, tripletTiles[0] above 30 and tripletTiles[2] below 40
                // put the three lowest values in 31 to 39; the pair must be in the same range.
                return tripletTiles[0] > 30 && tripletTiles[2] < 40 && pairTiles[0] > 30 && pairTiles[0] < 40;
            case 4:
                // For example, sorted triplets {5, 31, 32, 33} fail the first window but pass the
                // second, and pair 34 lies in range.
                return (tripletTiles[0] > 30 && tripletTiles[2] < 40 || tripletTiles[1] > 30 && tripletTiles[3] < 40) && pairTiles[0] > 30 && pairTiles[0] < 40;
            default:
                return false;
        }
    }

    // requires sevenPairs
    private boolean checkDragonSevenPairs(byte[] bytes, byte b) {
        // Counts copies of b in bytes; calculateScore passes allTiles and winTile, so a winTile of
        // 15 held four times in allTiles gives true.
        int sum;
        if (sevenPairs) {
            sum = 0;
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == b) {
                    sum++;
                }
            }
            return sum == 4;
        } else {
            return false;
        }
    }

    // requires sevenPairs, allSimples, isFullFlush
    private boolean checkBigWheels() {
        // Reads allSimples and, through isFullFlush, hasSuits, hasHonors and allSameSuit, so the
        // flag checks must already have run.
        return sevenPairs && allSimples && isFullFlush();
    }

    // requires isFullFlush();
    private boolean checkNineGates() {
        // Called melds leave fewer than 14 tiles, and those hands cannot be nine gates.
        if (allTiles.length == 14 && isFullFlush()) {
            // The tens digit of the lowest tile, 1 for 11. With allTiles sorted, indices 0 to 2
            // are the three lowest and 11 to 13 the three highest tiles, and each digit from 2 to
            // 8 of that tens range must appear at least once.
            byte leadingByte = (byte) (allTiles[0] / 10);
            return allTiles[0] % 10 == 1 && allTiles[1] % 10 == 1 && allTiles[2] % 10 == 1
                    && allTiles[11] % 10 == 9 && allTiles[12] % 10 == 9 && allTiles[13] % 10 == 9
                    && contains((byte) (leadingByte * 10 + 2), allTiles)
                    && contains((byte) (leadingByte * 10 + 3), allTiles)
                    && contains((byte) (leadingByte * 10 + 4), allTiles)
                    && contains((byte) (leadingByte * 10 + 5), allTiles)
                    && contains((byte) (leadingByte * 10 + 6), allTiles)
                    && contains((byte) (leadingByte * 10 + 7), allTiles)
                    && contains((byte) (leadingByte * 10 + 8), allTiles);
        } else {
            return false;
        }
    }

    // requires concealedTriplets
    private boolean hasFourConcealedTriplets() {
        return (concealedTriplets == 4);
    }

    // requires tripletCount
    private boolean hasFourStepTriplets() {
        switch (tripletCount) {
            case 4:
                // If the four values are distinct, a span of 3 across the sorted list makes them
                // consecutive, as in {4, 5, 6, 7}.
                return tripletTiles[0] == tripletTiles[3] - 3;
            default:
                return false;
        }
    }

    // requires tripletCount
    private boolean hasBigDragons() {
        // Value 41 is expected at index 0 with three triplet tiles and at index 1 with four.
        switch (tripletCount) {
            case 3:
                return tripletTiles[0] == 41;
            case 4:
                return tripletTiles[1] == 41;
            default:
                return false;
        }
    }

    // requires tripletCount
    private boolean hasBigWinds() {
        if (tripletCount == 4) {
            // The list is sorted, so with four distinct values these two bounds leave only 31, 32,
            // 33 and 34.
            return tripletTiles[0] == 31 && tripletTiles[3] == 34;
        }
        return false;
    }

    private boolean onlyTerminals(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            // Unlike onlyOneAndNine, no value is skipped; checkAllTerminals calls this only when
            // hasHonors is false, so no value above 30 reaches it.
            if (b[i] % 10 != 1 && b[i] % 10 != 9) {
                return false;
            }
        }
        return true;
    }

    private boolean checkAllTerminals() {
        if (allTriplets && !hasHonors) {
            if (!onlyTerminals(pairTiles)) {
                return false;
            }
            return onlyTerminals(tripletTiles);
        }
        return false;
    }

    // requires allTriplets, hasSuits
    private boolean checkOnlyHonors() {
        // Needs four triplets and hasSuits false, which means no runs and no pair or triplet value
        // at or below 30.
        return allTriplets && !hasSuits;
    }

    private boolean onlyRedPeacockTiles(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            // Only the five listed values pass.
            if (b[i] != 21 && b[i] != 25 && b[i] != 27 && b[i] != 29 && b[i] != 41) {
                return false;
            }
        }
        return true;
    }

    // requires allTriplets, hasHonors, allSameSuit
    private boolean checkRedPeacock() {
        if (allTriplets && allSameSuit && hasHonors) {
            // tripletTiles is sorted, so index 0 is the lowest triplet, and its tens digit must be
            // 2 before the value lists are checked.
            if (tripletTiles[0] / 10 == 2) {
                if (!onlyRedPeacockTiles(tripletTiles)) {
                    return false;
                }
                return onlyRedPeacockTiles(pairTiles);
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean onlyGreenTiles(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            if (b[i] != 22 && b[i] != 23 && b[i] != 24 && b[i] != 26 && b[i] != 28 && b[i] != 42) {
                return false;
            }
        }
        return true;
    }

    // requires allTriplets, allSameSuit
    private boolean checkAllGreen() {
        if (allTriplets && allSameSuit) {
            // Same structure as checkRedPeacock but without the honor requirement, so a hand with
            // no 42 can still pass.
            if (tripletTiles[0] / 10 == 2) {
                if (!onlyGreenTiles(tripletTiles)) {
                    return false;
                }
                return onlyGreenTiles(pairTiles);
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Compares the tens digit, so 7 / 10 = 0 and 17 / 10 = 1.
     */
    private boolean allInSuit(int leadingDigit, byte[] sa) {
        int end = sa.length;
        for (int ii = 0; ii < end; ii++) {
            if (sa[ii] / 10 != leadingDigit) {
                return false;
            }
        }
        return true;
    }

    private boolean checkPointThreshold() {
        // With leadingDigit 0, each list may hold only values below 10.
        if (allSameSuit && !hasHonors) {
            if (!allInSuit(0, pairTiles)) {
                return false;
            }
            if (!allInSuit(0, tripletTiles)) {
                return false;
            }
            if (!allInSuit(0, runStarts)) {
                return false;
            }
            // Sums the last digits of allTiles, then adds each declared meld. For kind 10 with id
            // 4 the run is 4, 5, 6, and (4 + 1) % 10 * 3 = 15 = 4 + 5 + 6; kind 11 treats the id
            // as the middle tile and kind 12 uses id - 1, so each run adds three times its middle
            // digit. Kinds 13, 14 and 15 add the digit times their copy count.
            int sum = 0;
            for (int i = 0; i < allTiles.length; i++) {
                sum += allTiles[i] % 10;
            }
            for (byte i = 0; i < hand.meldCount(); i++) {
                switch (hand.meldKindAt(i)) {
                    case 10:
                        sum += ((hand.meldTileAt(i) + 1) % 10) * 3;
                        break;
                    case 11:
                    case 13:
                        sum += (hand.meldTileAt(i) % 10) * 3;
                        break;
                    case 12:
                        sum += ((hand.meldTileAt(i) - 1) % 10) * 3;
                        break;
                    case 14:
                    case 15:
                        sum += (hand.meldTileAt(i) % 10) * 4;
                        break;
                }
            }
            return sum >= 100;
        } else {
            return false;
        }
    }

    private boolean checkFourKongs() {
        // kongCount is copied from hand.kongCount in the constructor.
        return kongCount == 4;
    }

    private boolean checkSpecialPattern() {
        // Three runs at x, x + 3 and x + 6 plus one triplet, with the triplet tile and pair tile
        // being 31 and 34 in either order.
        if (runCount == 3 && tripletCount == 1) {
            // For example, run starts {2, 5, 8} with triplet 34 and pair 31 match.
            if (runStarts[0] == runStarts[1] - 3 && runStarts[0] == runStarts[2] - 6) {
                return tripletTiles[0] == 31 && pairTiles[0] == 34 ||
                        tripletTiles[0] == 34 && pairTiles[0] == 31;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * allTiles and patternTiles are both sized for the hand tiles plus one, so patternSize ends at
     * end + 1; patternTiles keeps hand order, while allTiles is sorted, which the fixed indexes in
     * checkNineGates need.
     */
    public HandScorer(Hand hand, byte winTile) {
        super(hand);
        kongCount = this.hand.kongCount;
        melds = new byte[0][];
        int end = this.hand.handTiles.length;
        allTiles = new byte[end + 1];
        patternTiles = new byte[end + 1];
        patternSize = 0;
        for (int i = 0; i < end; i++) {
            allTiles[i] = this.hand.handTiles[i];
            patternTiles[patternSize] = this.hand.handTiles[i];
            patternSize++;
        }
        allTiles[end] = winTile;
        this.winTile = winTile;
        patternTiles[patternSize] = winTile;
        patternSize++;
        // Sorting after winTile is placed puts the winning tile at its ordered position rather
        // than last.
        ArrayUtil.sortBytes(allTiles);
    }
}
