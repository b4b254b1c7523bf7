package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * The game itself.
 */
public class GameScreen {

    public static int state;
    public static boolean ready;
    public int gameMode;
    public int roundCount;
    public boolean dialogOpen;

    public void setPanelMode(int mode) {
        state = mode;
    }

    public int update() {
        return 0;
    }

    public void paintScreen(Graphics g) {
    }

    public int handleKey(int keyCode) {
        return 0;
    }

    public void handleKeyUp(int keyCode) {
    }

    public void resetDialog() {
        dialogOpen = true;
    }

    public static void collectItem(int item) {
    }

    public void layoutTextById(int id) {
    }

    public void setStage(int stage) {
    }
}
