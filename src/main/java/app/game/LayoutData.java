/*
 * Reads one array of shorts from /DataGame and turns it into shared static positions, steps and
 * offsets for placing tiles, most of them two-element arrays with an index 0 and an index 1 form.
 * Many values add the screen size or CardRenderer's tile sizes to a raw offset, so the canvas size
 * and CardRenderer.loadResources must be ready before load. Each load replaces the statics with
 * new arrays, and unload drops those arrays.
 */
package app.game;

public class LayoutData {

    /**
     * Raw layout values from data entry 22. They are held only from load until parseLayout clears
     * them.
     */
    private short[] rawLayout;

    public static int[] trayX;
    public static int[] trayY;
    public static int wallCount;
    public static int discardsPerRow;
    public static int wallY;
    public static int wallStepX;
    public static int wallRaiseY;
    public static int[] drawnX;
    public static int[] drawnY;
    public static int[] handX;
    public static int[] handY;
    public static int[] handStepX;
    public static int[] raiseY;
    public static int wallX;
    public static int[] discardX;
    public static int[] discardY;
    public static int[] discardStepX;
    public static int[] discardStepY;
    public static int[] meldX;
    public static int[] meldY;
    public static int[] meldStepX;
    public static int[] kongRaiseY;
    public static int[] meldGapX;
    public static int[] pileY;
    public static int[] dealX;
    public static int[] dealY;
    public static int[] finalX;
    public static int[] finalY;
    public static int markerX;
    public static int[] markerY;
    public static int[] moveX;
    public static int[] moveY;
    public static int[] sideX;
    public static int[] sideY;
    public static int labelX;
    public static int labelY;
    public static int buttonX;
    public static int pointsPerFan = 100;
    public static int[] fans = {1, 1, 2, 4, 2, 2, 4, 2, 2, 2, 2, 4, 2, 4, 2, 4, 4, 4, 8,
            16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 1, 16, 16, 16, 2, 1, 1, 1, 1, 1, 2, 1};

    /**
     * Must run after CardRenderer.loadResources(), because parseLayout reads tileWidth,
     * tileHeight, tileSpacing and layoutHeight. If those are still zero, every position derived
     * from them shifts.
     */
    public void load() {
        Main.GameCanvas.dataLoader.open("/DataGame");
        // The array is fetched while the loader is open. Parsing runs after close because it only
        // needs the returned array.
        rawLayout = Main.GameCanvas.dataLoader.getShorts(22);
        Main.GameCanvas.dataLoader.close();
        this.parseLayout();
    }

    /**
     * Only the arrays are dropped. Scalar fields such as wallCount, wallX and markerX keep their
     * last values until the next load().
     */
    public void unload() {
        // Code that reads any of these arrays after unload gets a NullPointerException until load
        // runs again.
        trayX = null;
        trayY = null;

        drawnX = null;
        drawnY = null;

        handX = null;
        handY = null;

        handStepX = null;
        raiseY = null;

        discardX = null;
        discardY = null;

        discardStepX = null;
        discardStepY = null;

        meldX = null;
        meldY = null;

        meldStepX = null;
        kongRaiseY = null;

        meldGapX = null;
        pileY = null;

        dealX = null;
        dealY = null;

        finalX = null;
        finalY = null;

        markerY = null;

        moveX = null;
        moveY = null;

        sideX = null;
        sideY = null;
    }

    private void parseLayout() {
        // Parsing reads rawLayout[2] through rawLayout[63], so entry 22 needs at least 64 shorts
        // or this throws ArrayIndexOutOfBoundsException. Index 0 adds the screen width to the raw
        // value, so a raw -40 on a 240-wide screen gives 200.
        trayX = new int[]{rawLayout[4] + Main.GameCanvas.screenWidth, rawLayout[2]};
        trayY = new int[]{rawLayout[5] + Main.GameCanvas.screenHeight, rawLayout[3]};
        wallCount = rawLayout[6];
        discardsPerRow = rawLayout[7];
        // wallY includes rawLayout[10], which is also stored on its own as wallRaiseY.
        wallY = rawLayout[8] + rawLayout[10];
        // The step between wall tiles is the tile width plus a raw gap, so a width of 24 and a raw
        // 2 give 26.
        wallStepX = CardRenderer.tileWidth + rawLayout[9];
        wallRaiseY = rawLayout[10];

        // Index 0 is measured back from the screen size less one tile, so a raw -10 on a 240-wide
        // screen with 24-pixel spacing gives 206. Index 1 is used as stored.
        drawnX = new int[]{rawLayout[11] + Main.GameCanvas.screenWidth - CardRenderer.tileSpacing, rawLayout[16]};
        drawnY = new int[]{rawLayout[12] + Main.GameCanvas.screenHeight - CardRenderer.layoutHeight, rawLayout[17]};

        // Built from drawnX, so drawnX must be assigned first. handY copies drawnY's values into a
        // new array, so later writes to one don't affect the other.
        handX = new int[]{drawnX[0] - rawLayout[13] - CardRenderer.tileSpacing, drawnX[1] + rawLayout[18] + CardRenderer.tileSpacing};
        handY = new int[]{drawnY[0], drawnY[1]};

        // Each hand step is the tile spacing plus a raw gap, so a raw 0 places hand tiles edge to
        // edge.
        handStepX = new int[]{rawLayout[14] + CardRenderer.tileSpacing, rawLayout[19] + CardRenderer.tileSpacing};
        raiseY = new int[]{rawLayout[15], rawLayout[20]};

        wallX = rawLayout[21];

        // Index 1 is placed one tile width in from the right edge plus its raw offset, while index
        // 0 is used as stored.
        discardX = new int[]{rawLayout[22], rawLayout[26] + Main.GameCanvas.screenWidth - CardRenderer.tileWidth};
        discardY = new int[]{rawLayout[23] + Main.GameCanvas.screenHeight, rawLayout[27] - CardRenderer.tileHeight};

        // Discard steps add the full tile width and height to raw gaps, so a raw 0 packs discards
        // with no space between them.
        discardStepX = new int[]{rawLayout[24] + CardRenderer.tileWidth, rawLayout[28] + CardRenderer.tileWidth};
        discardStepY = new int[]{rawLayout[25] + CardRenderer.tileHeight, rawLayout[29] + CardRenderer.tileHeight};

        meldX = new int[]{rawLayout[30], rawLayout[35] + Main.GameCanvas.screenWidth - CardRenderer.tileWidth};
        meldY = new int[]{rawLayout[31] + Main.GameCanvas.screenHeight - CardRenderer.tileHeight, rawLayout[36]};

        // As with hand steps, a meld step is one tile width plus a raw gap.
        meldStepX = new int[]{rawLayout[32] + CardRenderer.tileWidth, rawLayout[37] + CardRenderer.tileWidth};
        kongRaiseY = new int[]{rawLayout[33], rawLayout[38]};

        meldGapX = new int[]{rawLayout[34], rawLayout[39]};
        pileY = new int[]{rawLayout[40] + Main.GameCanvas.screenWidth, rawLayout[42]};

        dealX = new int[]{rawLayout[41] + Main.GameCanvas.screenHeight, rawLayout[43]};

        labelX = rawLayout[44] + Main.GameCanvas.screenWidth;
        labelY = rawLayout[45];
        markerX = rawLayout[46];
        markerY = new int[]{rawLayout[47], rawLayout[49]};

        moveX = new int[]{rawLayout[48] + Main.GameCanvas.screenHeight, rawLayout[50]};
        moveY = new int[]{rawLayout[51], rawLayout[52]};

        sideX = new int[]{rawLayout[53], rawLayout[55] + Main.GameCanvas.screenWidth};
        sideY = new int[]{rawLayout[54] + Main.GameCanvas.screenHeight, rawLayout[56]};

        buttonX = rawLayout[57];

        finalX = new int[]{rawLayout[58] + Main.GameCanvas.screenWidth, rawLayout[60]};
        finalY = new int[]{rawLayout[59] + Main.GameCanvas.screenHeight, rawLayout[61]};

        dealY = new int[]{rawLayout[62], rawLayout[63]};
        // Clearing the raw array means the statics can only be rebuilt by calling load again.
        // parseLayout is only called from load, right after the array is read.
        rawLayout = null;
    }
}
