package app.game;

/**
 * Holds screen positions as static fields shared by the drawing code. Most are two-entry arrays
 * with one value at index 0 and one at index 1. load() fills them and unload() clears them.
 */
public class LayoutData {

    private short[] rawLayout;

    public static int[] trayX;
    public static int[] trayY;
    public static int cardCount;
    public static int rowCount;
    public static int columnCount;
    public static int stackCount;
    public static int pileSpacing;
    public static int[] slotX;
    public static int[] slotY;
    public static int[] tableauX;
    public static int[] tableauY;
    public static int[] foundationX;
    public static int[] foundationY;
    public static int wasteX;
    public static int[] reserveX;
    public static int[] reserveY;
    public static int[] drawX;
    public static int[] drawY;
    public static int[] discardX;
    public static int[] discardY;
    public static int[] handX;
    public static int[] handY;
    public static int[] pileX;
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
    public static int animationSpeed = 100;
    public static int[] pileGaps = {1, 1, 2, 4, 2, 2, 4, 2, 2, 2, 2, 4, 2, 4, 2, 4, 4, 4, 8,
            16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 1, 16, 16, 16, 2, 1, 1, 1, 1, 1, 2, 1};

    /**
     * Must run after CardRenderer.loadResources(), because parseLayout reads cardWidth,
     * cardHeight, cardSpacing and layoutHeight. If those are still zero, every position derived
     * from them shifts.
     */
    public void load() {
        Main.GameCanvas.dataLoader.open("/DataGame");
        // parseLayout reads indices 2 through 63, so this array needs at least 64 entries.
        rawLayout = Main.GameCanvas.dataLoader.getShorts(22);
        Main.GameCanvas.dataLoader.close();
        this.parseLayout();
    }

    /**
     * Only the arrays are dropped. Scalar fields such as cardCount, wasteX and markerX keep their
     * last values until the next load().
     */
    public void unload() {
        trayX = null;
        trayY = null;

        slotX = null;
        slotY = null;

        tableauX = null;
        tableauY = null;

        foundationX = null;
        foundationY = null;

        reserveX = null;
        reserveY = null;

        drawX = null;
        drawY = null;

        discardX = null;
        discardY = null;

        handX = null;
        handY = null;

        pileX = null;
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

    /**
     * A raw value added to screenWidth or screenHeight is an offset from the right or bottom edge.
     * For example, raw -40 on a 240-pixel-wide screen gives x 200.
     */
    private void parseLayout() {
        trayX = new int[]{rawLayout[4] + Main.GameCanvas.screenWidth, rawLayout[2]};
        trayY = new int[]{rawLayout[5] + Main.GameCanvas.screenHeight, rawLayout[3]};
        cardCount = rawLayout[6];
        rowCount = rawLayout[7];
        // columnCount includes rawLayout[10], which is also stored on its own as pileSpacing.
        columnCount = rawLayout[8] + rawLayout[10];
        stackCount = CardRenderer.cardWidth + rawLayout[9];
        pileSpacing = rawLayout[10];

        slotX = new int[]{rawLayout[11] + Main.GameCanvas.screenWidth - CardRenderer.cardSpacing, rawLayout[16]};
        slotY = new int[]{rawLayout[12] + Main.GameCanvas.screenHeight - CardRenderer.layoutHeight, rawLayout[17]};

        // Built from slotX, so slotX must be assigned first. tableauY copies slotY's values into a
        // new array, so later writes to one don't affect the other.
        tableauX = new int[]{slotX[0] - rawLayout[13] - CardRenderer.cardSpacing, slotX[1] + rawLayout[18] + CardRenderer.cardSpacing};
        tableauY = new int[]{slotY[0], slotY[1]};

        foundationX = new int[]{rawLayout[14] + CardRenderer.cardSpacing, rawLayout[19] + CardRenderer.cardSpacing};
        foundationY = new int[]{rawLayout[15], rawLayout[20]};

        wasteX = rawLayout[21];

        reserveX = new int[]{rawLayout[22], rawLayout[26] + Main.GameCanvas.screenWidth - CardRenderer.cardWidth};
        reserveY = new int[]{rawLayout[23] + Main.GameCanvas.screenHeight, rawLayout[27] - CardRenderer.cardHeight};

        drawX = new int[]{rawLayout[24] + CardRenderer.cardWidth, rawLayout[28] + CardRenderer.cardWidth};
        drawY = new int[]{rawLayout[25] + CardRenderer.cardHeight, rawLayout[29] + CardRenderer.cardHeight};

        discardX = new int[]{rawLayout[30], rawLayout[35] + Main.GameCanvas.screenWidth - CardRenderer.cardWidth};
        discardY = new int[]{rawLayout[31] + Main.GameCanvas.screenHeight - CardRenderer.cardHeight, rawLayout[36]};

        handX = new int[]{rawLayout[32] + CardRenderer.cardWidth, rawLayout[37] + CardRenderer.cardWidth};
        handY = new int[]{rawLayout[33], rawLayout[38]};

        pileX = new int[]{rawLayout[34], rawLayout[39]};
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
        // The raw table is released here, so parseLayout can run only once per load().
        rawLayout = null;
    }
}
