/*
 * Decides whether a hand of byte tile codes is complete, and uses one tile-scoring scheme to
 * choose a call or a discard. Codes 1–9, 11–19 and 21–29 form three groups that can make runs,
 * while 31–34 and 41–43 never do. isWinningHand is the core test, and every check works on a
 * sorted copy. It accepts thirteen orphans, seven pairs, or any of four greedy split orders that
 * leaves only runs, triplets and one pair. computeWaits and isWinningWith run that test on trial
 * hands; pickCall and pickBestDiscard rank tiles by neighbours, copies and unseen completions, and
 * listCalls reports which call codes an offered tile allows.
 */
package app.game;

import app.sprite.ArrayUtil;
import java.util.Random;

/**
 * terminalsOnly and sevenPairs are scratch results that each hand check overwrites and then reads
 * within the same check, so they carry no meaning between calls.
 */
public class WaitingHandAnalyzer {

  /**
   * The Hand being analysed; pickCall and pickBestDiscard also read its discards, and computeWaits
   * writes its waitGroups.
   */
  protected Hand hand;
  /**
   * Taken once from getHandTiles; computeWaits, isWinningWith, pickCall, pickBestDiscard and
   * listCalls all read this array rather than asking the hand again.
   */
  private byte[] tiles;
  /**
   * Completing codes for the slot computeWaits is currently testing; reset for each slot.
   */
  private int[] waitTiles;
  /**
   * One row per candidate slot, in the same order as candidateIndices, listing the codes that
   * complete the hand at that slot.
   */
  private int [][] waitGroups;

  /**
   * Slots of hand-plus-discard, where index tiles.length is the discard, whose replacement can
   * complete the hand; static, so shared by every analyzer and overwritten by each computeWaits
   * call.
   */
  public static int[] candidateIndices;

  public static int tileCounter;

  /**
   * Set by checkTerminalsOnly: true when every code below 30 met before the first code of 30 or
   * more ends in 1 or 9.
   */
  private boolean terminalsOnly;
  /**
   * Set by checkSevenPairs during isWinningHand, then read in that same call's result expression.
   */
  protected boolean sevenPairs;

  /**
   * Breaks ties among equally low tiles in pickBestDiscard.
   */
  Random random = new Random ();

  public WaitingHandAnalyzer (Hand hand) {
    this.hand = hand;
    this.tiles = this.hand.getHandTiles();
  }

  /**
   * Tries every tile value at every position of the hand plus discard. A position whose
   * replacement completes the hand goes into candidateIndices, and its completing values become
   * one row of waitGroups, which is handed to hand.waitGroups. Returns true when any position
   * works.
   */
  public boolean computeWaits (byte discard) {
    // candidateIndices must be cleared first, because isDuplicateTile reads it while this loop
    // fills it.
    candidateIndices = new int[0];
    waitTiles = new int[0];
    waitGroups = new int[0][0];
    // The discard goes in the last slot, so a 13-tile hand gives 14 slots to try.
    byte[] testHand = new byte[tiles.length+1];
    for (int i = 0; i < tiles.length; testHand[i] = tiles[i], i++);
    testHand[tiles.length] = discard;
    for (int i = 0; i < testHand.length; i++) {
      // A slot holding the same code as a slot already found is skipped, since replacing either
      // copy builds the same trial hands; for two 5s where the first is a candidate, the second is
      // passed over.
      if (! isDuplicateTile (testHand[i])) {
        waitTiles = new int [0];
        // The original code is saved so the slot can be restored after the trial values have been
        // tried.
        byte oneTile = testHand[i];
        // The five loops try the 34 codes 1–9, 11–19, 21–29, 31–34 and 41–43; gap values such as
        // 10 or 35 are never tried.
        for (int nextTile = 1; nextTile <= 9; nextTile++) {
          testHand[i] = (byte) nextTile;
          if (isComplete(testHand)) {
            // The slot is added exactly when waitTiles gets its first entry, so each slot appears
            // once, and rows of waitGroups line up one to one with candidateIndices.
            if (notInList (candidateIndices, i))
              candidateIndices = ArrayUtil.appendInt (candidateIndices, i);
            waitTiles = ArrayUtil.appendInt(waitTiles, nextTile);
          }
        }
        for (int nextTile = 11; nextTile <= 19; nextTile++) {
          testHand[i] = (byte) nextTile;
          if (isComplete(testHand)) {
            if (notInList (candidateIndices, i))
              candidateIndices = ArrayUtil.appendInt (candidateIndices, i);
            waitTiles = ArrayUtil.appendInt(waitTiles, nextTile);
          }
        }
        for (int nextTile = 21; nextTile <= 29; nextTile++) {
          testHand[i] = (byte) nextTile;
          if (isComplete(testHand)) {
            if (notInList (candidateIndices, i))
              candidateIndices = ArrayUtil.appendInt (candidateIndices, i);
            waitTiles = ArrayUtil.appendInt(waitTiles, nextTile);
          }
        }
        for (int nextTile = 31; nextTile <= 34; nextTile++) {
          testHand[i] = (byte) nextTile;
          if (isComplete(testHand)) {
            if (notInList (candidateIndices, i))
              candidateIndices = ArrayUtil.appendInt (candidateIndices, i);
            waitTiles = ArrayUtil.appendInt(waitTiles, nextTile);
          }
        }
        for (int nextTile = 41; nextTile <= 43; nextTile++) {
          testHand[i] = (byte) nextTile;
          if (isComplete(testHand)) {
            if (notInList (candidateIndices, i))
              candidateIndices = ArrayUtil.appendInt (candidateIndices, i);
            waitTiles = ArrayUtil.appendInt(waitTiles, nextTile);
          }
        }
        // A row is added only for slots that had a completing code, which keeps the match with
        // candidateIndices.
        if (waitTiles.length > 0)
          waitGroups = ArrayUtil.appendIntRow(waitGroups, waitTiles);
        // Later slots must be tested against the original tiles, not against the last code tried
        // here.
        testHand[i] = oneTile;
      }
    }
    // The wait lists are published through hand.waitGroups; the return value only says whether any
    // slot worked.
    hand.waitGroups = waitGroups;
    tileCounter = 0;
    return (candidateIndices.length > 0);
  }

  /**
   * Compares thisTile with the hand tile, discard excluded, at each position already in
   * candidateIndices.
   */
  private boolean isDuplicateTile (byte thisTile) {
    for (int tileIndex = 0; tileIndex < candidateIndices.length; tileIndex++) {
      if (thisTile == tiles[candidateIndices[tileIndex]])
        return true;
    }
    return false;
  }

  private boolean isComplete (byte[] testHand) {
    return isWinningHand (testHand);
  }

  /**
   * Works on a copy so that sorting does not reorder the caller's array; computeWaits depends on
   * slot i staying slot i between trials.
   */
  private boolean isWinningHand(byte[] handTiles) {
    byte[] testHand = new byte[handTiles.length];
    for (int i = 0; i < handTiles.length; testHand[i] = handTiles[i], i++);
    ArrayUtil.sortBytes(testHand);
    // When the thirteen-orphans test matches, the method returns true at once and checkSevenPairs
    // does not run.
    if (! isThirteenOrphans(testHand)) {
      // Must run before the return below, which reads the sevenPairs field this call sets.
      checkSevenPairs(testHand);
      // Each split is greedy, so one order can fail where another works: for 1 1 2 2 3 3 5 5,
      // triples-first claims four pairs and fails, while runs-first takes 1 2 3 twice and then the
      // pair 5 5.
      return (decomposeTriplesFirst(testHand, false) || decomposeRunsFirst(testHand, false)
              || decomposeTriplesFirstFromTop(testHand, false) || decomposeRunsFirstFromTop(testHand, false)
              || sevenPairs);
    }
    return true;
  }

  /**
   * Needs exactly 14 tiles, all terminals or codes of 30 and up, holding each of the 13 listed
   * codes. The input must be sorted, because checkTerminalsOnly stops at the first code of 30 or
   * more.
   */
  protected boolean isThirteenOrphans (byte[] testHand) {
    checkTerminalsOnly(testHand);
    if (! terminalsOnly || testHand.length != 14)
      return false;
    else if ((contains ((byte) 1, testHand) && contains ((byte) 9, testHand)
        && contains ((byte) 11, testHand) && contains ((byte) 19, testHand)
        && contains ((byte) 21, testHand) && contains ((byte) 29, testHand)
        && contains ((byte) 31, testHand) && contains ((byte) 32, testHand)
        && contains ((byte) 33, testHand) && contains ((byte) 34, testHand)
        && contains ((byte) 41, testHand) && contains ((byte) 42, testHand)
        && contains ((byte) 43, testHand))) {
      return true;
    }
    else
      return false;
  }

  /**
   * Codes of 30 or more end the scan rather than being skipped. For 1 9 11 19 … the flag stays
   * true, while 1 5 … sets it false as soon as the scan reaches 5.
   */
  private void checkTerminalsOnly(byte[] testHand) {
    terminalsOnly = true;
    for (int index = 0; index < testHand.length && testHand[index] < 30; index++) {
      int units = testHand[index] % 10;
      if (units != 1 && units != 9) {
        terminalsOnly = false;
        break;
      }
    }
  }

  protected boolean contains(byte target, byte[] testHand) {
    for (int index = 0; index < testHand.length; index++) {
      if (testHand[index] == target)
        return true;
    }
    return false;
  }

  /**
   * On sorted input, compares positions 0 with 1, 2 with 3 and so on up to 12 with 13. Any length
   * other than 14 sets the flag false.
   */
  protected void checkSevenPairs(byte[] testHand) {
    if (testHand.length == 14) {
      for (int index = 0; index < testHand.length; index += 2) {
        if (testHand[index] != testHand[index + 1]) {
          sevenPairs = false;
          return;
        }
      }
      sevenPairs = true;
    }
    else
      sevenPairs = false;
  }


  /**
   * Returns true when integer is absent, the reverse of a contains test.
   */
  private boolean notInList(int[] intArray, int integer) {
    for (int index = 0; index < intArray.length; index++) {
      if (intArray[index] == integer)
        return false;
    }
    return true;
  }

  /**
   * Checks the stored hand plus one extra tile without touching candidateIndices or waitGroups.
   */
  public boolean isWinningWith (byte discard) {
    return isWinningHand(ArrayUtil.appendByte(tiles,discard));
  }

  /**
   * Higher scores mark more useful tiles, so the lowest-scoring tile is the least useful. Returns
   * -1 to decline when the offered code is among the lowest, otherwise one code from declTable;
   * specialTable is not read.
   */
  public byte pickCall(byte offeredTile, byte[] discardPool, byte[] declTable,
                                byte[] specialTable) {
    // Holds the neighbour code last credited, so further copies of that neighbour are not counted
    // again. This works because sorted kTiles keeps copies next to each other.
    byte lastTile = -100;
    byte[] kTiles = ArrayUtil.appendByte(tiles,offeredTile);
    ArrayUtil.sortBytes(kTiles);
    // These three arrays run parallel to the sorted kTiles.
    int[] kTileScores = new int[kTiles.length];
    int[] kTileLoneliness = new int[kTiles.length];
    int[] kTileFDResc=new int[kTiles.length];
    // Each suited tile earns 3 per distinct neighbour one or two ranks away in the same suit.
    // kTileFDResc adds how many copies of the tile that would finish the shape are still unseen: 4
    // minus those in the hand, discards and discardPool. For 13 beside 14 it counts 12 and 15.
    for(byte i=0;i<kTiles.length;i++){
      // Codes of 30 and up get no neighbour credit, since they cannot form runs.
      if(kTiles[i]<30){
        for(int j=i+1;j<kTiles.length;j++)
          if(kTiles[i]/10==kTiles[j]/10){
            if(kTiles[i]==kTiles[j]-1){
              if(lastTile!=kTiles[j]){
                kTileScores[i]+=3;
                if(kTiles[i]%10>1)
                  kTileFDResc[i]+=4-countOccurrences(kTiles[i]-1,kTiles)
                      -countOccurrences(kTiles[i]-1,hand.discards)
                      -countOccurrences(kTiles[i]-1,discardPool);
                if(kTiles[i]%10<8)
                  kTileFDResc[i]+=4-countOccurrences(kTiles[i]+2,kTiles)
                      -countOccurrences(kTiles[i]+2,hand.discards)
                      -countOccurrences(kTiles[i]+2,discardPool);
                lastTile=kTiles[j];}}
            else if(kTiles[i]==kTiles[j]-2){
              if(lastTile!=kTiles[j]){
                kTileScores[i]+=3;
                kTileFDResc[i]+=4-countOccurrences(kTiles[i]+1,kTiles)
                 -countOccurrences(kTiles[i]+1,hand.discards)
                 -countOccurrences(kTiles[i]+1,discardPool);
                lastTile=kTiles[j];}}}
        // Reset before the downward scan, so a neighbour credited above does not block one below.
        lastTile=-100;
        // Mirror of the upward scan: 14 beside 13 counts unseen 12 and 15, and 14 beside 12 counts
        // unseen 13.
        for(int j=i-1;j>=0;j--)
          if(kTiles[i]/10==kTiles[j]/10){
            if(kTiles[i]==kTiles[j]+1){
              if(lastTile!=kTiles[j]){
                kTileScores[i]+=3;
                // For 12 beside 11 no code 10 can finish the shape, so only 13 is counted.
                if(kTiles[i]%10>2)
                  kTileFDResc[i]+=4-countOccurrences(kTiles[i]-2,kTiles)
                   -countOccurrences(kTiles[i]-2,hand.discards)
                   -countOccurrences(kTiles[i]-2,discardPool);
                if(kTiles[i]%10<9)
                  kTileFDResc[i]+=4-countOccurrences(kTiles[i]+1,kTiles)
                   -countOccurrences(kTiles[i]+1,hand.discards)
                   -countOccurrences(kTiles[i]+1,discardPool);
                lastTile=kTiles[j];}}
            else if(kTiles[i]==kTiles[j]+2){
              if(lastTile!=kTiles[j]){
                kTileScores[i]+=3;
                kTileFDResc[i]+=4-countOccurrences(kTiles[i]-1,kTiles)
                 -countOccurrences(kTiles[i]-1,hand.discards)
                 -countOccurrences(kTiles[i]-1,discardPool);
                lastTile=kTiles[j];}}}}}
    // After both passes each entry equals the number of copies of its code; this pass counts the
    // tile itself and later copies, and the next pass adds earlier ones.
    for(int i=0;i<kTiles.length;i++){
      kTileLoneliness[i]++;
      for(int j=i+1;j<kTiles.length;j++)
        if(kTiles[i]==kTiles[j])
          kTileLoneliness[i]++;}
    for(int i=kTiles.length-1;i>=0;i--){
      for(int j=i-1;j>=0;j--)
        if(kTiles[i]==kTiles[j])
          kTileLoneliness[i]++;
      // Cubing makes copies weigh heavily: one copy gives 1, a pair 8 and three copies 27, against
      // 3 for each neighbour.
      kTileLoneliness[i]=kTileLoneliness[i]*kTileLoneliness[i]*kTileLoneliness[i];}
    // Terminals and codes above 30 lose one point, which makes them more likely to score lowest.
    for(int i=0;i<kTiles.length;i++)
      if(kTiles[i]>30 || kTiles[i]%10==1 || kTiles[i]%10==9)
        kTileFDResc[i]--;
    for(int i=0;i<kTiles.length;i++)
    {
      kTileScores[i] += kTileLoneliness[i];
      kTileScores[i] += kTileFDResc[i];
    }
    // Starts above any score this method can produce, so the first tile always sets lowest.
    int lowest = 1000000;
    for(int i=0;i<kTiles.length;i++)
      if(lowest>kTileScores[i])
        lowest=kTileScores[i];
    byte[] tileIndices = new byte[0];
    for(int i=0;i<kTiles.length;i++)
      if(lowest==kTileScores[i])
        tileIndices = ArrayUtil.appendByte (tileIndices, (byte) i);
    // The match is by value, so a held copy of the offered code that scores lowest also declines
    // the call.
    for(int i=0;i<tileIndices.length;i++)
      if(kTiles[tileIndices[i]]==offeredTile)
        return -1;
    // Codes 10, 11 and 12 are the run options from listCalls. Each scores the sum of the
    // three tiles it would use, taking the first matching copy. Any other code keeps a score of 0.
    int[] declTScores=new int[declTable.length];
    for(int i=0;i<declTable.length;i++)
      switch(declTable[i])
      {
        // The offered tile is itself in kTiles, so its score is always found. For offer 15 with 16
        // and 17 held, the sum adds the scores of the first 15, 16 and 17.
        case 10:
          int scoreSum=0;
          for(int j=0;j<kTiles.length;j++)
            if(kTiles[j]==offeredTile)
            {
              scoreSum+=kTileScores[j];
              break;
            }
          for(int j=0;j<kTiles.length;j++)
            if(kTiles[j]==offeredTile+1)
            {
              scoreSum+=kTileScores[j];
              break;
            }
          for(int j=0;j<kTiles.length;j++)
            if(kTiles[j]==offeredTile+2)
            {
              scoreSum+=kTileScores[j];
              break;
            }
          declTScores[i]=scoreSum;
          break;
        case 11:
          scoreSum=0;
          for(byte j=0;j<kTiles.length;j++)
            if(kTiles[j]==offeredTile-1)
            {
              scoreSum+=kTileScores[j];
              break;
            }
          for(byte j=0;j<kTiles.length;j++)
            if(kTiles[j]==offeredTile)
            {
              scoreSum+=kTileScores[j];
              break;
            }
          for(byte j=0;j<kTiles.length;j++)
            if(kTiles[j]==offeredTile+1)
            {
              scoreSum+=kTileScores[j];
              break;
            }
          declTScores[i]=scoreSum;
          break;
        case 12:
          scoreSum=0;
          for(int j=0;j<kTiles.length;j++)
            if(kTiles[j]==offeredTile-2)
            {
              scoreSum+=kTileScores[j];
              break;
            }
          for(int j=0;j<kTiles.length;j++)
            if(kTiles[j]==offeredTile-1)
            {
              scoreSum+=kTileScores[j];
              break;
            }
          for(int j=0;j<kTiles.length;j++)
            if(kTiles[j]==offeredTile)
            {
              scoreSum+=kTileScores[j];
              break;
            }
          declTScores[i]=scoreSum;
      }
    // The lowest total wins, so the call that uses up the least useful tiles is preferred. Codes
    // other than 10 to 12 keep 0, so they win whenever every run sum is positive.
    int lw=1000000;
    for(int i=0;i<declTScores.length;i++)
      if(lw>declTScores[i])
        lw=declTScores[i];
    byte[] lwIndices = new byte[0];
    for(int i=0;i<declTScores.length;i++)
      if(lw==declTScores[i])
        lwIndices = ArrayUtil.appendByte (lwIndices, (byte) i);
    // Ties are broken at random: Math.abs of nextInt() % length gives 0 to length-1. An empty
    // declTable leaves lwIndices empty, and the modulo then throws ArithmeticException.
    return declTable[lwIndices[Math.abs(new Random().nextInt()%lwIndices.length)]];
  }


  /**
   * Scores every tile of the hand plus offeredTile and returns the position of a least useful one.
   * Unlike pickCall, tiles in declTable also count as seen. specialTable is not read.
   */
  public byte pickBestDiscard(byte offeredTile, byte[] discardPool, byte[] declTable,
                                byte[] specialTable) {
    byte lastTile = -100;
    // sortedKT is copied before kTiles is sorted, so it keeps the hand-then-offer order, and the
    // returned position refers to that order.
    byte[] kTiles = ArrayUtil.appendByte(tiles,offeredTile), sortedKT;
    sortedKT=new byte[kTiles.length];
    for(int i=0;i<sortedKT.length;i++)
      sortedKT[i]=kTiles[i];
    ArrayUtil.sortBytes(kTiles);
    int[] kTileScores = new int[kTiles.length];
    int[] kTileLoneliness = new int[kTiles.length];
    int[] kTileFDResc=new int[kTiles.length];
    // Same neighbour, copy-count and unseen-completion scoring as in pickCall, step for step.
    for(byte i=0;i<kTiles.length;i++){
      if(kTiles[i]<30){
        for(int j=i+1;j<kTiles.length;j++)
          if(kTiles[i]/10==kTiles[j]/10){
            if(kTiles[i]==kTiles[j]-1){
              if(lastTile!=kTiles[j]){
                kTileScores[i]+=3;
                if(kTiles[i]%10>1)
                  kTileFDResc[i]+=4-countOccurrences(kTiles[i]-1,kTiles)
                      -countOccurrences(kTiles[i]-1,hand.discards)
                      -countOccurrences(kTiles[i]-1,discardPool)
                      -countOccurrences(kTiles[i]-1,declTable);
                if(kTiles[i]%10<8)
                  kTileFDResc[i]+=4-countOccurrences(kTiles[i]+2,kTiles)
                      -countOccurrences(kTiles[i]+2,hand.discards)
                      -countOccurrences(kTiles[i]+2,discardPool)
                      -countOccurrences(kTiles[i]+2,declTable);
                lastTile=kTiles[j];}}
            else if(kTiles[i]==kTiles[j]-2){
              if(lastTile!=kTiles[j]){
                kTileScores[i]+=3;
                kTileFDResc[i]+=4-countOccurrences(kTiles[i]+1,kTiles)
                    -countOccurrences(kTiles[i]+1,hand.discards)
                    -countOccurrences(kTiles[i]+1,discardPool)
                    -countOccurrences(kTiles[i]+1,declTable);
                lastTile=kTiles[j];}}}
        lastTile=-100;
        for(int j=i-1;j>=0;j--)
          if(kTiles[i]/10==kTiles[j]/10){
            if(kTiles[i]==kTiles[j]+1){
              if(lastTile!=kTiles[j]){
                kTileScores[i]+=3;
                if(kTiles[i]%10>2)
                  kTileFDResc[i]+=4-countOccurrences(kTiles[i]-2,kTiles)
                      -countOccurrences(kTiles[i]-2,hand.discards)
                      -countOccurrences(kTiles[i]-2,discardPool)
                      -countOccurrences(kTiles[i]-2,declTable);
                if(kTiles[i]%10<9)
                  kTileFDResc[i]+=4-countOccurrences(kTiles[i]+1,kTiles)
                      -countOccurrences(kTiles[i]+1,hand.discards)
                      -countOccurrences(kTiles[i]+1,discardPool)
                      -countOccurrences(kTiles[i]+1,declTable);
                lastTile=kTiles[j];}}
            else if(kTiles[i]==kTiles[j]+2){
              if(lastTile!=kTiles[j]){
                kTileScores[i]+=3;
                kTileFDResc[i]+=4-countOccurrences(kTiles[i]-1,kTiles)
                    -countOccurrences(kTiles[i]-1,hand.discards)
                    -countOccurrences(kTiles[i]-1,discardPool)
                    -countOccurrences(kTiles[i]-1,declTable);
                lastTile=kTiles[j];}}}}}
    for(int i=0;i<kTiles.length;i++){
      kTileLoneliness[i]++;
      for(int j=i+1;j<kTiles.length;j++)
        if(kTiles[i]==kTiles[j])
          kTileLoneliness[i]++;}
    for(int i=kTiles.length-1;i>=0;i--){
      for(int j=i-1;j>=0;j--)
        if(kTiles[i]==kTiles[j])
          kTileLoneliness[i]++;
      kTileLoneliness[i]=kTileLoneliness[i]*kTileLoneliness[i]*kTileLoneliness[i];}
    for(int i=0;i<kTiles.length;i++)
      if(kTiles[i]>30|| kTiles[i]%10==1 || kTiles[i]%10==9)
        kTileFDResc[i]--;
    for(int i=0;i<kTiles.length;i++){
      kTileScores[i] += kTileLoneliness[i];
      kTileScores[i] += kTileFDResc[i];
    }
    int lowest = 1000000;
    for(int i=0;i<kTiles.length;i++)
      if(lowest>kTileScores[i])
        lowest=kTileScores[i];
    byte[] tileIndices = new byte[0];
    for(int i=0;i<kTiles.length;i++)
      if(lowest==kTileScores[i])
        tileIndices = ArrayUtil.appendByte(tileIndices, (byte) i);
    ArrayUtil.sortBytes(tileIndices);
    // Picks one of the equally lowest-scoring tiles at random.
    int thisTile = Math.abs(random.nextInt() % tileIndices.length);
    // Maps the chosen code back to the first position holding it. If the offer duplicates a held
    // tile, the held position is returned; a result of tiles.length means the offered tile itself.
    for (int i = 0; i < sortedKT.length; i++)
      if (sortedKT[i] == kTiles[tileIndices[thisTile]]) {
        return (byte) i;
      }
    return -1;
  }

  /**
   * Used alike on the hand, own discards, discardPool and declTable; the parameter is simply the
   * array that is searched.
   */
  private int countOccurrences(int tile, byte[] discardPool) {
    int count=0;
    for(int i=0;i<discardPool.length;i++)
      if(discardPool[i]==tile)
        count++;
    return count;
  }



  /**
   * Walks from the lowest unused tile, claiming a triplet, else a pair, else a run starting there.
   * A tile that fits none is marked 4, which ends the loop. The input must be sorted, because
   * findNextIndex relies on ascending order.
   */
  protected boolean decomposeTriplesFirst(byte[] tiles,boolean derived) {
    if (derived) {
      this.melds = new byte[0][];
    }
    // marker values: 0 unused, 1 sequence, 2 triplet, 3 pair, 4 unmatched
    byte[] markers = new byte[tiles.length];
    // Each pass claims or rejects at least the start tile, so the loop runs at most once per tile.
    while (countUnmatched(markers) == 0 && countUnused(markers) != 0) {
      byte startIdx = firstUnusedIndex(markers);
      if (tryTriplet(tiles, markers, startIdx,derived)
          || tryPair(tiles, markers, startIdx, derived)
          || trySequenceForward(tiles, markers, startIdx, derived)) {
      } else {
        markers[startIdx] = (byte) 4;
      }
    }
    return isFullyDecomposed(markers);
  }


  /**
   * Same walk as decomposeTriplesFirst, but a run is tried before a triplet or pair, so 1 1 1 2 3
   * can take 1 2 3 and leave 1 1 as the pair.
   */
  protected boolean decomposeRunsFirst(byte[] tiles,boolean derived) {
    if (derived) {
      this.melds = new byte[0][];
    }
    byte[] markers = new byte[tiles.length];
    while (countUnmatched(markers) == 0 && countUnused(markers) != 0) {
      byte startIdx = firstUnusedIndex(markers);
      if (trySequenceForward(tiles, markers, startIdx, derived)
          || tryTriplet(tiles, markers, startIdx, derived)
          || tryPair(tiles, markers, startIdx,derived)) {
      } else {
        markers[startIdx] = (byte) 4;
      }
    }
    return isFullyDecomposed(markers);
  }


  /**
   * Mirrors decomposeTriplesFirst from the highest unused tile downward, matching it with lower
   * copies or with a run that ends at it.
   */
  protected boolean decomposeTriplesFirstFromTop(byte[] tiles,boolean derived) {
    if (derived) {
      this.melds = new byte[0][];
    }
    byte[] markers = new byte[tiles.length];
    while (countUnmatched(markers) == 0 && countUnused(markers) != 0) {
      byte endIdx = lastUnusedIndex(markers);
      if (tryTripletBackward(tiles, markers, endIdx, derived)
          || tryPairBackward(tiles, markers, endIdx, derived)
          || trySequenceBackward(tiles, markers, endIdx, derived)) {
      } else {
        markers[endIdx] = (byte) 4;
      }
    }

    return isFullyDecomposed(markers);
  }


  /**
   * For 2 3 4 4 4, triples-from-top takes 4 4 4 and strands 2 3, while this order takes 2 3 4 and
   * pairs the remaining 4 4.
   */
  protected boolean decomposeRunsFirstFromTop(byte[] tiles,boolean derived) {
    if (derived) {
      this.melds = new byte[0][];
    }
    byte[] markers = new byte[tiles.length];
    while (countUnmatched(markers) == 0 && countUnused(markers) != 0) {
      byte endIdx = lastUnusedIndex(markers);
      if (trySequenceBackward(tiles, markers, endIdx, derived)
          || tryTripletBackward(tiles, markers, endIdx, derived)
          || tryPairBackward(tiles, markers, endIdx,derived)) {
      } else {
        markers[endIdx] = (byte) 4;
      }
    }
    return isFullyDecomposed(markers);
  }

  private byte countUnmatched(byte[] markers) {
    return countValue(markers, (byte) 4);
  }

  private byte countUnused(byte[] markers) {
    return countValue(markers, (byte) 0);
  }


  /**
   * Returns markers.length when nothing is unused; callers use it only while countUnused is
   * nonzero, so a real index comes back.
   */
  private byte firstUnusedIndex(byte[] markers) {
    byte i = 0;
    while (i < markers.length && markers[i] != 0) {
      i++;
    }
    return i;
  }

  /**
   * Returns -1 when nothing is unused; like firstUnusedIndex, it is called only while an unused
   * tile remains.
   */
  private byte lastUnusedIndex(byte[] markers) {
    byte i = (byte) (markers.length - 1);
    while (i >= 0 && markers[i] != 0) {
      i--;
    }
    return i;
  }

  /**
   * Needs two more unused copies after startIdx. Sorted order keeps copies adjacent, and
   * findNextIndex stops once codes pass the target. With derived set, it appends the row {2, code,
   * 0}.
   */
  private boolean tryTriplet(byte[] tiles, byte[] markers, byte startIdx, boolean derived) {
    boolean result = false;

    byte nextIdx = findNextIndex(tiles, tiles[startIdx], markers, (byte) (startIdx + 1));
    byte next2Idx;

    if (nextIdx != -1) {
      next2Idx = findNextIndex(tiles, tiles[startIdx], markers, (byte) (nextIdx + 1));
      if (next2Idx != -1) {
        markers[startIdx] = (byte) 2;
        markers[nextIdx] = (byte) 2;
        markers[next2Idx] = (byte) 2;
        result = true;
        if (derived) {
          byte[] triple = new byte[3];
          triple[0] = (byte) 2;
          triple[1] = tiles[startIdx];
          triple[2] = 0;
          this.melds = ArrayUtil.appendRow(this.melds, triple);
        }
      }
    }

    return result;
  }


  /**
   * Claims the next unused copy; with derived set, it appends the row {3, code, 0}.
   */
  private boolean tryPair(byte[] tiles, byte[] markers, byte startIdx, boolean derived) {
    boolean result = false;

    byte nextIdx = findNextIndex(tiles, tiles[startIdx], markers, (byte) (startIdx + 1));
    if (nextIdx != -1) {
      markers[startIdx] = (byte) 3;
      markers[nextIdx] = (byte) 3;
      result = true;
      if (derived) {
        byte[] pairRow = new byte[3];
        pairRow[0] = (byte) 3;
        pairRow[1] = tiles[startIdx];
        pairRow[2] = 0;
        this.melds = ArrayUtil.appendRow(this.melds, pairRow);
      }
    }

    return result;
  }


  /**
   * Only codes up to 30 whose units digit is 7 or less can start a run: 18 and 19 cannot, and 31
   * and up are excluded. The row records the run's lowest code.
   */
  private boolean trySequenceForward(byte[] tiles, byte[] markers, byte startIdx, boolean derived) {
    boolean result = false;
    byte next1Idx, next2Idx;

    if (tiles[startIdx] <= 30 && tiles[startIdx] % 10 <= 7) {
      next1Idx = findNextIndex(tiles, (byte) (tiles[startIdx] + 1), markers, (byte) (startIdx + 1));
      if (next1Idx != -1) {
        next2Idx = findNextIndex(tiles, (byte) (tiles[startIdx] + 2), markers, (byte) (next1Idx + 1));
        if (next2Idx != -1) {
          markers[startIdx] = (byte) 1;
          markers[next1Idx] = (byte) 1;
          markers[next2Idx] = (byte) 1;
          result = true;
          if (derived) {
            byte[] runRow = new byte[3];
            runRow[0] = (byte) 1;
            runRow[1] = tiles[startIdx];
            runRow[2] = 0;
            this.melds = ArrayUtil.appendRow(this.melds, runRow);
          }
        }
      }
    }

    return result;
  }


  /**
   * Mirror of tryTriplet, searching for two unused copies below endIdx.
   */
  private boolean tryTripletBackward(byte[] tiles, byte[] markers, byte endIdx, boolean derived) {
    boolean result = false;

    byte nextIdx = findPrevIndex(tiles, tiles[endIdx], markers, (byte) (endIdx - 1));
    byte next2Idx;

    if (nextIdx != -1) {
      next2Idx = findPrevIndex(tiles, tiles[endIdx], markers, (byte) (nextIdx - 1));
      if (next2Idx != -1) {
        markers[endIdx] = (byte) 2;
        markers[nextIdx] = (byte) 2;
        markers[next2Idx] = (byte) 2;
        result = true;
        if (derived) {
          byte[] tripletRow = new byte[3];
          tripletRow[0] = (byte) 2;
          tripletRow[1] = tiles[endIdx];
          tripletRow[2] = 0;
          this.melds = ArrayUtil.appendRow(this.melds, tripletRow);
        }
      }
    }

    return result;
  }


  private boolean tryPairBackward(byte[] tiles, byte[] markers, byte endIdx, boolean derived) {
    boolean result = false;
    byte nextIdx = findPrevIndex(tiles, tiles[endIdx], markers, (byte) (endIdx - 1));

    if (nextIdx != -1) {
      markers[endIdx] = (byte) 3;
      markers[nextIdx] = (byte) 3;
      result = true;
      if (derived) {
        byte[] pairRow = new byte[3];
        pairRow[0] = (byte) 3;
        pairRow[1] = tiles[endIdx];
        pairRow[2] = 0;
        this.melds = ArrayUtil.appendRow(this.melds, pairRow);
      }
    }

    return result;
  }


  /**
   * Only units 3 and up can end a run. The row records tiles[next2Idx], the run's lowest code, so
   * rows have the same form as those from trySequenceForward.
   */
  private boolean trySequenceBackward(byte[] tiles, byte[] markers, byte endIdx, boolean derived) {
    boolean result = false;
    byte next1Idx, next2Idx;

    if (tiles[endIdx] <= 30 && tiles[endIdx] % 10 >= 3) {
      next1Idx = findPrevIndex(tiles, (byte) (tiles[endIdx] - 1), markers, (byte) (endIdx - 1));
      if (next1Idx != -1) {
        next2Idx = findPrevIndex(tiles, (byte) (tiles[endIdx] - 2), markers, (byte) (next1Idx - 1));
        if (next2Idx != -1) {
          markers[endIdx] = (byte) 1;
          markers[next1Idx] = (byte) 1;
          markers[next2Idx] = (byte) 1;
          result = true;
          if (derived) {
            byte[] sequenceRow = new byte[3];
            sequenceRow[0] = (byte) 1;
            sequenceRow[1] = tiles[next2Idx];
            sequenceRow[2] = 0;
            this.melds = ArrayUtil.appendRow(this.melds, sequenceRow);
          }
        }
      }
    }

    return result;
  }

  /**
   * Scans upward for an unused copy of targetTile and stops as soon as a code exceeds it, which is
   * correct only on sorted input; returns -1 when none is found.
   */
  private byte findNextIndex(byte[] handTiles, byte targetTile, byte[] markers, byte startFrom) {
    byte index = -1;
    while( index == -1 && startFrom < handTiles.length && handTiles[startFrom] <= targetTile ){
      if( handTiles[startFrom] == targetTile && markers[startFrom] == 0 )
        index = startFrom;
      startFrom++;
    }
    return index;
  }


  /**
   * Downward mirror of findNextIndex; when pos starts at -1 the loop does not run and -1 is
   * returned.
   */
  private byte findPrevIndex(byte[] handTiles, byte targetTile, byte[] markers, byte pos) {
    byte index = -1;
    while( index == -1 && pos >= 0 && handTiles[pos] >= targetTile ){
      if( handTiles[pos] == targetTile && markers[pos] == 0 )
        index = pos;
      pos--;
    }
    return index;
  }


  /**
   * Counts tiles, not pairs: one pair marks two tiles with 3, so numPairs == 2 means exactly one
   * pair, and two pairs (a count of 4) fail.
   */
  private boolean isFullyDecomposed(byte[] markers) {
    boolean result = false;
    byte numUnmatched = countUnmatched(markers);
    byte numPairs = countPairs(markers);
    if (numUnmatched == 0)
      result = (numPairs == 2);
    return result;
  }

  private byte countPairs(byte[] markers) {
    return countValue(markers, (byte) 3);
  }


  private byte countValue(byte[] markers, byte marker) {
    byte count = 0;
    for (int i = 0; i < markers.length; i++) {
      if (markers[i] == marker) {
        count++;
      }
    }
    return count;
  }

  /**
   * Rows of {kind, lowest code, 0}, with kind 1 for a run, 2 for a triplet and 3 for a pair. Rows
   * are written only when a decompose method runs with derived true, which also starts a fresh
   * list; isWinningHand passes false.
   */
  protected byte[][] melds;

  /**
   * Codes are appended in the order 14, 13, 12, 11, 10. 14 means three copies held (only when
   * allowKong), 13 at least two copies, 12 a run ending at offeredTile, 11 offeredTile in the
   * middle of a run, 10 a run starting at it.
   */
  public byte[] listCalls(byte offeredTile, boolean allowKong) {
    byte[] calls;
    calls = new byte[0];
    if (allowKong && hasThreeCopies(offeredTile)) {
      calls = ArrayUtil.appendByte(calls, (byte) 14);

    }
    if (hasMultipleCopies(offeredTile)) {
      calls = ArrayUtil.appendByte(calls, (byte) 13);

    }
    if (hasRunEndingAt(offeredTile)) {
      calls = ArrayUtil.appendByte(calls, (byte) 12);

    }
    if (hasMiddleRun(offeredTile)) {
      calls = ArrayUtil.appendByte(calls, (byte) 11);

    }
    if (hasRunStartingAt(offeredTile)) {
      calls = ArrayUtil.appendByte(calls, (byte) 10);

    }
    return calls;
  }


  /**
   * Exactly three held copies; any other count fails.
   */
  private boolean hasThreeCopies(byte tile) {
    return countTile (tiles, tile) == 3;
  }

  private boolean hasMultipleCopies(byte tile) {
    return (countTile (tiles, tile) > 1);
  }

  /**
   * The units digit must be below 8: 17 needs 18 and 19 held, while 18 cannot start a run.
   */
  private boolean hasRunStartingAt(byte tile) {
    return (tile < 30 && tile % 10 < 8 &&  containsTile (tiles, (byte) (tile + 1))
        && containsTile (tiles, (byte) (tile + 2)));
  }


  /**
   * The units digit must be 2 to 8, so that both 14 and 16 exist for an offered 15.
   */
  private boolean hasMiddleRun(byte offeredTile) {
    return (offeredTile < 30 && offeredTile % 10 > 1 && offeredTile % 10 < 9
        && containsTile (tiles, (byte) (offeredTile - 1))
        && containsTile (tiles, (byte) (offeredTile + 1)));
  }


  /**
   * The units digit must be above 2: 13 needs 12 and 11 held.
   */
  private boolean hasRunEndingAt(byte offeredTile) {
    return (offeredTile < 30 && offeredTile % 10 > 2
        && containsTile (tiles, (byte) (offeredTile - 1))
        && containsTile (tiles, (byte) (offeredTile - 2)));
  }

  private byte countTile (byte[] handTiles, byte tileNo) {
    byte count = 0;
    for (byte i = 0; i < handTiles.length; i++) {
      if (handTiles[i] == tileNo) {
        count++;
      }
    }
    return count;
  }


  /**
   * Stops at the first match.
   */
  private boolean containsTile (byte[] handTiles, byte tileNo) {
    boolean result = false;
    for (byte i = 0; ! result && i < handTiles.length; i++) {
      result = handTiles[i] == tileNo;
    }
    return result;
  }

}
