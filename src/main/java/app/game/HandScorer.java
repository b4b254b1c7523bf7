package app.game;

import app.sprite.ArrayUtil;

public class HandScorer extends WaitingHandAnalyzer {
    private Hand hand2;
    private boolean hasFourOfV;
    private boolean allSameSuit;
    private boolean hasSequences;
    private boolean hasHonors;
    private boolean hasFourOfD;
    private boolean noSimples;
    private boolean noHonorsOnly;
    private boolean allSimples;
    private int countV;
    private int countSequenceV;
    private int totalV;
    private int countD;
    private byte[] tilesV;
    private byte[] tilesD;
    private byte[] tilesW;
    private byte[] allTiles;
    private byte winTile;
    private byte[] patternTiles;
    private byte patternSize;
    private byte[] resultTiles;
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
    public final static byte code44 = 44;
    public static char[] scoreText;
    private boolean hasBonusScore;
    public static int flowerCount = 0;
    private int tableType;
    
    private void resetCounts() {
        countV = 0;
        countSequenceV = 0;
        totalV = 0;
        countD = 0;
        tilesV = new byte[0];
        tilesD = new byte[0];
        tilesW = new byte[0];
    }

    /**
     * Sorts meld rows into three lists: meld kind 1 goes to D, kind 2 and 22 go to V, kind 3 goes
     * to W. With flag 0, kind 2 counts as countSequenceV; with flag 1, kind 2 counts as countV and
     * kind 22 as countSequenceV.
     */
    private void classifyTiles() {
        resetCounts();
        for (int i = 0; i < melds.length; i++) {
            switch (melds[i][2]) {
                case 0:
                    switch (melds[i][0]) {
                        case 1:
                        	countD++;
                            tilesD = ArrayUtil.appendByte(tilesD, melds[i][1]);
                            break;
                        case 2:
                        	countSequenceV++;
                            tilesV = ArrayUtil.appendByte(tilesV, melds[i][1]);
                            break;
                        case 3:
                            tilesW = ArrayUtil.appendByte(tilesW, melds[i][1]);
                            break;
                        default:
                    }
                    break;
                case 1:
                    switch (melds[i][0]) {
                        case 1:
                            countD++;
                            tilesD = ArrayUtil.appendByte(tilesD, melds[i][1]);
                            break;
                        case 2:
                            countV++;
                            tilesV = ArrayUtil.appendByte(tilesV, melds[i][1]);
                            break;
                        case 22:
                            countSequenceV++;
                            tilesV = ArrayUtil.appendByte(tilesV, melds[i][1]);
                            break;
                        default:
                    }
                    break;
                default:
            }
        }
        totalV = countV + countSequenceV;
        // The lists are sorted so the checks below can compare fixed neighbouring indices.
        ArrayUtil.sortBytes(tilesV);
        ArrayUtil.sortBytes(tilesD);
        ArrayUtil.sortBytes(tilesW);
    }

    public void buildPattern() {
        melds = new byte[0][];
        // The || short-circuits, so a later decomposition runs only when every earlier one
        // returned false. If all fail, only a message is printed and classifyTiles is not called,
        // so the counts and lists keep their earlier values.
        if (decomposeTriplesFirst(allTiles, true) || decomposeRunsFirst(allTiles, true) || decomposeTopRunFirst(allTiles, true) || decomposeBottomRunFirst(allTiles, true) || sevenPairs || isThirteenOrphans(allTiles)) {
            // Declared melds from hand2 become rows {kind, tile, 1}. Kinds 10, 11 and 12 give a
            // run whose start is the id, id - 1 or id - 2, so a kind-11 id of 5 gives the run 4,
            // 5, 6. Kinds 13 and 14 give meld kind 2 with three or four copies, and kind 15 gives
            // meld kind 22 with four copies.
            for (byte i = 0; i < hand2.meldCount(); i++) {
                switch (hand2.meldKindAt(i)) {
                    case 10:
                        melds = ArrayUtil.appendRow(melds, new byte[]{1, hand2.meldTileAt(i), 1});
                        // patternTiles is only appended to and never reset, so each call adds
                        // these tiles again.
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand2.meldTileAt(i) + 1));
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand2.meldTileAt(i) + 2));
                        break;
                    case 11:
                        melds = ArrayUtil.appendRow(melds, new byte[]{1, (byte) (hand2.meldTileAt(i) - 1), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand2.meldTileAt(i) - 1));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand2.meldTileAt(i) + 1));
                        break;
                    case 12:
                        melds = ArrayUtil.appendRow(melds, new byte[]{1, (byte) (hand2.meldTileAt(i) - 2), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand2.meldTileAt(i) - 2));
                        patternTiles = ArrayUtil.appendByte(patternTiles, (byte) (hand2.meldTileAt(i) - 1));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        break;
                    case 13:
                        melds = ArrayUtil.appendRow(melds, new byte[]{2, hand2.meldTileAt(i), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        break;
                    case 14:
                        melds = ArrayUtil.appendRow(melds, new byte[]{2, hand2.meldTileAt(i), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        break;
                    case 15:
                        melds = ArrayUtil.appendRow(melds, new byte[]{22, hand2.meldTileAt(i), 1});
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        patternTiles = ArrayUtil.appendByte(patternTiles, hand2.meldTileAt(i));
                        break;
                }
            }
            ArrayUtil.sortRowsByColumn(melds, (byte) 0);
            classifyTiles();
        } else {
            System.out.println("番数计算有误");
        }
    }

    private void buildScoreText() {
        // The text is LayoutData.pileGaps[44] times LayoutData.animationSpeed times flowerCount, as
        // characters.
        scoreText = String.valueOf(LayoutData.pileGaps[44] * LayoutData.animationSpeed * flowerCount).toCharArray();
    }

    /**
     * Order matters: checkSevenPairs must run before buildPattern, which reads sevenPairs, and
     * buildPattern must run before the flag checks, which read the tile lists and counts it fills.
     * checkSequenceFlags must come before checkFourOfD, checkSimples and checkDigitFlags because
     * all three read hasHonors.
     */
    public byte[] calculateScore() {
        checkSevenPairs(allTiles);
        buildPattern();
        resultTiles = new byte[0];

        hasBonusScore = false;
        checkFourOfV();
        checkSameSuit();
        checkSequenceFlags();
        checkFourOfD();
        checkSimples();
        checkDigitFlags();

        if (hand2.matchesCode34) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code34);
            hasBonusScore = true;
        }
        if (hand2.matchesCode35) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code35);
            hasBonusScore = true;
        }
        if (hand2.matchesCode36) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code36);
            hasBonusScore = true;
        }

        // Codes 29 to 32 return at once, so the result holds only that code plus any of 34 to 36
        // already added.
        if (checkSpecialPattern()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code29);
            return resultTiles;
        }

        if (checkAllTriplets()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code30);
            return resultTiles;
        }

        if (isThirteenOrphans(allTiles)) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code31);
            return resultTiles;
        }

        if (checkThirteenOrphans()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code32);
            return resultTiles;
        }

        if (hasRedDragon()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code19);
            hasBonusScore = true;
        }

        if (hasTwoThreeSequence()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code20);
            hasBonusScore = true;
        }

        if (hasSameSuitGap()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code21);
            hasBonusScore = true;
        }

        if (hasFourTiles()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code22);
            hasBonusScore = true;
        }

        if (checkFullFlush()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code23);
            hasBonusScore = true;
        }

        if (checkOnlyHonors()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code24);
            hasBonusScore = true;
        }

        if (checkGreenFlush()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code25);
            hasBonusScore = true;
        }

        if (checkHonorFlush()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code26);
            hasBonusScore = true;
        }

        if (checkPointThreshold()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code27);
            hasBonusScore = true;
        }

        if (checkFourFlowers()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code28);
            hasBonusScore = true;
        }

        // Any of codes 19 to 28, or 34 to 36, sets hasBonusScore, and then none of the ordinary
        // codes below are added.
        if (hasBonusScore) {
            return resultTiles;
        }
        flowerCount = 0;
        try {
            // Scans TileWall.tiles from index 135 down to 135 - deadCount inclusive. Each match
            // against each patternTiles entry counts, so a tile value held twice in patternTiles
            // counts twice per match.
            for (int i = 0; i <= TileWall.deadCount; i++) {
                for (int j = 0; j < patternTiles.length; j++) {
                    if (TileWall.tiles[135 - i] == patternTiles[j]) {
                        flowerCount++;
                    }
                }
            }
        }catch(Exception e){
            System.out.println("计算花牌有误");
        }
        if (flowerCount > 0) {
            buildScoreText();
            resultTiles = ArrayUtil.appendByte(resultTiles, code44);
        }
        if (hasFourOfD) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code0);
        }
        if (hand.matchesCode38()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code38);
            if (hand.matchesCode39()) {
                resultTiles = ArrayUtil.appendByte(resultTiles, code39);
            }
            if (hand.matchesCode40) {
                resultTiles = ArrayUtil.appendByte(resultTiles, code40);
            }
        }
        if (noSimples) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code1);
        }
        if (!sevenPairs && hasPairInD()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code2);
        }
        if (!sevenPairs && hasFourOfKindD()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code3);
        }
        if (hasStepSequenceD()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code4);
        }
        if (hasFourOfV) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code5);
        }
        if (hasThreeSequenceV()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code6);
        }
        if (hasStepSequenceV()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code7);
        }
        if (hasTripletV()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code8);
        }
        if (hasStepSequenceD3()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code9);
        }
        if (hasSequenceMixed()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code10);
        }
        if (hasOnlyPairsD()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code11);
        }
        if (noHonorsOnly) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code12);
        }
        if (allSimples) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code13);
        }
        if (checkHalfFlush()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code14);
        }
        if (checkSmallDragon()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code15);
        }
        if (checkMixedTerminals()) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code16);
        }
        if (sevenPairs) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code17);
        }
        if (countMatching(allTiles, winTile)) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code18);
        }
        if (hand.matchesCode37) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code37);
        }
        if (hand.matchesCode43) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code43);
        }
        if (hand.matchesCode41) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code41);
        }
        if (hand.matchesCode42) {
            resultTiles = ArrayUtil.appendByte(resultTiles, code42);
        }
        // The result is never empty: with no other code it is {33}.
        if (resultTiles.length == 0) {
            resultTiles = new byte[]{code33};
        }
        return resultTiles;
    }

    // sets value for hasSequences and hasHonors
    private void checkSequenceFlags() {
        hasSequences = false;
        hasHonors = false;
        for (int j = 0; j < tilesW.length; j++) {
            if (tilesW[j] > 30) {
                hasHonors = true;
            } else {
                hasSequences = true;
            }
        }
        for (int j = 0; j < tilesV.length; j++) {
            if (tilesV[j] > 30) {
                hasHonors = true;
            } else {
                hasSequences = true;
            }
        }
        // Any D run sets hasSequences, whatever its value.
        if (tilesD.length > 0) {
            hasSequences = true;
        }
    }

    // sets value for allSameSuit
    private void checkSameSuit() {
        allSameSuit = true;
        int l1 = tilesV.length;
        int l2 = tilesD.length;
        int l3 = tilesW.length;
        byte[] b1 = new byte[l1 + l2 + l3];
        int bi = 0;
        for (int i = 0; i < l1; i++) {
            b1[bi] = tilesV[i];
            bi++;
        }
        for (int i = 0; i < l2; i++) {
            b1[bi] = tilesD[i];
            bi++;
        }
        for (int i = 0; i < l3; i++) {
            b1[bi] = tilesW[i];
            bi++;
        }
        ArrayUtil.sortBytes(b1);
        try {
            // The merged values are sorted, so the scan stops at the first value of 30 or more.
            // Only values below 30 must share the tens digit of the smallest: {12, 15, 31} keeps
            // true, {12, 25} gives false. If the smallest is 30 or more, it stays true.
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

    // requires totalV at this step
    // sets value for hasFourOfV
    private void checkFourOfV() {
        // True when countV plus countSequenceV is 4.
        hasFourOfV = (totalV == 4);
    }

    // requires countD at this step
    // requires hasHonors
    // sets value for hasFourOfD
    private void checkFourOfD() {
        // Four D runs with no honor among the V and W values.
        hasFourOfD = (countD == 4 && !hasHonors);
    }

    // sets value for noSimples
    private void checkSimples() {
        // A D entry is a run's starting tile, so a run starting at digit 1 or 7 covers a 1 or a 9.
        // V and W entries are tested directly for 1 and 9.
        noSimples = true;
        if (hasHonors) {
            noSimples = false;
            return;
        }
        if (!hasNoDigits(tilesV, 1, 9)) {
            return;
        }
        if (!hasNoDigits(tilesW, 1, 9)) {
            return;
        }
        if (!hasNoDigits(tilesD, 1, 7)) {
            return;
        }
    }

    /**
     * Clears noSimples as a side effect on the first tile ending in d1 or d2.
     */
    private boolean hasNoDigits(byte[] sa, int d1, int d2) {
        int mod;
        int end = sa.length;
        for (int i = 0; i < end; i++) {
            mod = sa[i] % 10;
            if (mod == d1 || mod == d2) {
                noSimples = false;
                return false;
            }
        }
        return true;
    }

    // requires countD
    private boolean hasPairInD() {
        // tilesD is sorted, so equal runs sit next to each other and only neighbours need
        // comparing.
        switch (countD) {
            case 2:
                return tilesD[0] == tilesD[1];
            case 3:
                return tilesD[0] == tilesD[1] || tilesD[1] == tilesD[2];
            case 4:
                return tilesD[0] == tilesD[1] || tilesD[1] == tilesD[2] || tilesD[2] == tilesD[3];
            default:
                return false;
        }
    }

    // requires countD
    private boolean hasFourOfKindD() {
        switch (countD) {
            case 4:
                // True for two pairs of equal runs, for example {12, 12, 25, 25}.
                return tilesD[0] == tilesD[1] && tilesD[2] == tilesD[3];
            default:
                return false;
        }
    }

    // requires countD
    private boolean hasStepSequenceD() {
        switch (countD) {
            case 3:
                // Runs whose starts differ by 10 and 20, for example {3, 13, 23}. With four runs
                // all four choices of three are tested.
                return tilesD[0] == tilesD[1] - 10 && tilesD[0] == tilesD[2] - 20;
            case 4:
                return tilesD[0] == tilesD[1] - 10 && tilesD[0] == tilesD[2] - 20 || tilesD[0] == tilesD[1] - 10 && tilesD[0] == tilesD[3] - 20 || tilesD[0] == tilesD[2] - 10 && tilesD[0] == tilesD[3] - 20 || tilesD[1] == tilesD[2] - 10 && tilesD[1] == tilesD[3] - 20;
            default:
                return false;
        }
    }

    // requires countSequenceV
    private boolean hasThreeSequenceV() {
        return countSequenceV == 3;
    }

    private boolean hasStepSequenceV() {
        switch (totalV) {
            case 3:
                // Three V values in a row, for example {5, 6, 7}. With four values only the
                // windows 0..2 and 1..3 are tested.
                return tilesV[0] == tilesV[1] - 1 && tilesV[0] == tilesV[2] - 2;
            case 4:
                return tilesV[0] == tilesV[1] - 1 && tilesV[0] == tilesV[2] - 2 || tilesV[1] == tilesV[2] - 1 && tilesV[1] == tilesV[3] - 2;
            default:
                return false;
        }
    }

    // requires totalV
    private boolean hasTripletV() {
        switch (totalV) {
            case 3:
                // Three V values below 30 with the same last digit, for example {4, 14, 24}. With
                // four values all four choices of three are tested; an honour keeps its whole value,
                // so it matches no other.
                return tilesV[2] < 30 && tilesV[0] % 10 == tilesV[1] % 10 && tilesV[1] % 10 == tilesV[2] % 10;
            case 4:
                int a = tilesV[0] < 30 ? tilesV[0] % 10 : tilesV[0];
                int b = tilesV[1] < 30 ? tilesV[1] % 10 : tilesV[1];
                int c = tilesV[2] < 30 ? tilesV[2] % 10 : tilesV[2];
                int d = tilesV[3] < 30 ? tilesV[3] % 10 : tilesV[3];
                return (a == b && b == c || a == b && b == d || a == c && c == d || b == c && c == d);
            default:
                return false;
        }
    }

    // requires countD
    private boolean hasStepSequenceD3() {
        switch (countD) {
            case 3:
                // Run starts x, x + 3 and x + 6, for example {1, 4, 7}. With four runs all four
                // choices of three are tested.
                return tilesD[0] == tilesD[1] - 3 && tilesD[0] == tilesD[2] - 6;
            case 4:
                return tilesD[0] == tilesD[1] - 3 && tilesD[0] == tilesD[2] - 6 || tilesD[0] == tilesD[1] - 3 && tilesD[0] == tilesD[3] - 6 || tilesD[0] == tilesD[2] - 3 && tilesD[0] == tilesD[3] - 6 || tilesD[1] == tilesD[2] - 3 && tilesD[1] == tilesD[3] - 6;
            default:
                return false;
        }
    }

    // requires hasSequences, hasHonors, allSameSuit
    private boolean hasSequenceMixed() {
        return hasSequences && hasHonors && allSameSuit;
    }

    // requires hasSequences, hasHonors, allSameSuit
    private boolean hasOnlyPairsD() {
        return hasSequences && !hasHonors && allSameSuit;
    }

    // clears allSimples and noHonorsOnly on a mismatch
    private boolean allDigitsMatch(byte[] sa, int d1, int d2) {
        int mod;
        int end = sa.length;
        for (int i = 0; i < end; i++) {
            if (sa[i] < 30) {
                mod = sa[i] % 10;
                if (mod != d1 && mod != d2) {
                    allSimples = false;
                    noHonorsOnly = false;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Both flags start true. If any list fails, both end false; if all pass, exactly one stays
     * true: noHonorsOnly when there are honors, allSimples when there are none.
     */
    private void checkDigitFlags() {
        allSimples = true;
        noHonorsOnly = true;
        if (!allDigitsMatch(tilesW, 1, 9)) {
            return;
        }
        if (!allDigitsMatch(tilesV, 1, 9)) {
            return;
        }
        if (!allDigitsMatch(tilesD, 1, 7)) {
            return;
        }
        if (hasHonors) {
            allSimples = false;
        } else {
            noHonorsOnly = false;
        }
    }

    /**
     * Values of 30 or more pass without a digit check.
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

    // requires hasFourOfV, hasHonors, hasSequences
    private boolean checkHalfFlush() {
        if (hasFourOfV && hasHonors && hasSequences) {
            if (!onlyOneAndNine(tilesW)) {
                return false;
            }
            return onlyOneAndNine(tilesV);
        }
        return false;
    }

    // requires totalV at this step
    private boolean checkSmallDragon() {
        // A hand scored as seven pairs may leave W empty. Sorted V values above 40 sit at the
        // end, so with totalV 4 only the last two must be above 40.
        if (tilesW.length > 0 && tilesW[0] > 40) {
            switch (totalV) {
                case 2:
                    return tilesV[0] > 40;
                case 3:
                    return tilesV[1] > 40;
                case 4:
                    return tilesV[2] > 40;
            }
        }
        return false;
    }

    private boolean checkMixedTerminals() {
        switch (totalV) {
            case 3:
                // With V sorted, tilesV[0] above 30 and tilesV[2] below 40 put the three lowest
                // values in 31 to 39; W must be in the same range.
                return tilesV[0] > 30 && tilesV[2] < 40 && tilesW[0] > 30 && tilesW[0] < 40;
            case 4:
                return (tilesV[0] > 30 && tilesV[2] < 40 || tilesV[1] > 30 && tilesV[3] < 40) && tilesW[0] > 30 && tilesW[0] < 40;
            default:
                return false;
        }
    }

    // requires sevenPairs
    private boolean countMatching(byte[] bytes, byte b) {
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

    // requires sevenPairs, noSimples, hasOnlyPairsD
    private boolean checkAllTriplets() {
        return sevenPairs && noSimples && hasOnlyPairsD();
    }

    // requires hasOnlyPairsD();
    private boolean checkThirteenOrphans() {
        // Called melds leave fewer than 14 tiles, and those hands cannot be nine gates.
        if (allTiles.length == 14 && hasOnlyPairsD()) {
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

    // requires countSequenceV
    private boolean hasFourTiles() {
        return (countSequenceV == 4);
    }

    // requires totalV
    private boolean hasSameSuitGap() {
        switch (totalV) {
            case 4:
                // Four sorted values whose first and last differ by 3, for example {31, 32, 33,
                // 34}.
                return tilesV[0] == tilesV[3] - 3;
            default:
                return false;
        }
    }

    // requires totalV
    private boolean hasRedDragon() {
        // Value 41 is expected at index 0 with three V values and at index 1 with four.
        switch (totalV) {
            case 3:
                return tilesV[0] == 41;
            case 4:
                return tilesV[1] == 41;
            default:
                return false;
        }
    }

    // requires totalV
    private boolean hasTwoThreeSequence() {
        if (totalV == 4) {
            return tilesV[0] == 31 && tilesV[3] == 34;
        }
        return false;
    }

    /**
     * Unlike onlyOneAndNine, values of 30 or more are not skipped and are tested only by their
     * last digit.
     */
    private boolean onlyTerminals(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            if (b[i] % 10 != 1 && b[i] % 10 != 9) {
                return false;
            }
        }
        return true;
    }

    private boolean checkFullFlush() {
        if (hasFourOfV && !hasHonors) {
            if (!onlyTerminals(tilesW)) {
                return false;
            }
            return onlyTerminals(tilesV);
        }
        return false;
    }

    // requires hasFourOfV, hasSequences
    private boolean checkOnlyHonors() {
        return hasFourOfV && !hasSequences;
    }

    private boolean onlyHonorTiles(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            if (b[i] != 21 && b[i] != 25 && b[i] != 27 && b[i] != 29 && b[i] != 41) {
                return false;
            }
        }
        return true;
    }

    // requires hasFourOfV, hasHonors, allSameSuit
    private boolean checkHonorFlush() {
        if (hasFourOfV && allSameSuit && hasHonors) {
            if (tilesV[0] / 10 == 2) {
                if (!onlyHonorTiles(tilesV)) {
                    return false;
                }
                return onlyHonorTiles(tilesW);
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

    // requires hasFourOfV, allSameSuit
    private boolean checkGreenFlush() {
        if (hasFourOfV && allSameSuit) {
            if (tilesV[0] / 10 == 2) {
                if (!onlyGreenTiles(tilesV)) {
                    return false;
                }
                return onlyGreenTiles(tilesW);
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean allInSuit(int leadingDigit, byte[] sa) {
        int end = sa.length;
        for (int ii = 0; ii < end; ii++) {
            if (sa[ii] / 10 != leadingDigit) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every list must hold values below 10 only. The sum adds the last digits of allTiles plus
     * each declared meld: a run adds its middle digit times 3, so a kind-10 run at 7 adds 8 * 3 =
     * 24, and a four-copy meld adds digit times 4. True at 100 or more.
     */
    private boolean checkPointThreshold() {
        if (allSameSuit && !hasHonors) {
            if (!allInSuit(0, tilesW)) {
                return false;
            }
            if (!allInSuit(0, tilesV)) {
                return false;
            }
            if (!allInSuit(0, tilesD)) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < allTiles.length; i++) {
                sum += allTiles[i] % 10;
            }
            for (byte i = 0; i < hand2.meldCount(); i++) {
                switch (hand2.meldKindAt(i)) {
                    case 10:
                        sum += ((hand2.meldTileAt(i) + 1) % 10) * 3;
                        break;
                    case 11:
                    case 13:
                        sum += (hand2.meldTileAt(i) % 10) * 3;
                        break;
                    case 12:
                        sum += ((hand2.meldTileAt(i) - 1) % 10) * 3;
                        break;
                    case 14:
                    case 15:
                        sum += (hand2.meldTileAt(i) % 10) * 4;
                        break;
                }
            }
            return sum >= 100;
        } else {
            return false;
        }
    }

    private boolean checkFourFlowers() {
        // tableType is copied from hand2.kongCount in the constructor.
        return tableType == 4;
    }

    private boolean checkSpecialPattern() {
        // Three D runs at x, x + 3 and x + 6 plus one V-type meld, with the V value and W value
        // being 31 and 34 in either order.
        if (countD == 3 && totalV == 1) {
            if (tilesD[0] == tilesD[1] - 3 && tilesD[0] == tilesD[2] - 6) {
                return tilesV[0] == 31 && tilesW[0] == 34 ||
                        tilesV[0] == 34 && tilesW[0] == 31;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * allTiles is the hand plus winTile, sorted. patternTiles holds the same tiles unsorted, and
     * patternSize counts how many were written.
     */
    public HandScorer(Hand hand2, byte winTile) {
        super(hand2);
        this.hand2 = hand2;
        tableType = this.hand2.kongCount;
        melds = new byte[0][];
        int end = this.hand2.handTiles.length;
        allTiles = new byte[end + 1];
        patternTiles = new byte[end + 1];
        patternSize = 0;
        for (int i = 0; i < end; i++) {
            allTiles[i] = this.hand2.handTiles[i];
            patternTiles[patternSize] = this.hand2.handTiles[i];
            patternSize++;
        }
        allTiles[end] = winTile;
        this.winTile = winTile;
        patternTiles[patternSize] = winTile;
        patternSize++;
        ArrayUtil.sortBytes(allTiles);
    }
}
