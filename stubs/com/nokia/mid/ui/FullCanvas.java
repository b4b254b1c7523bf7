/*
 * Stand-in for the phone maker's FullCanvas, which no registry serves: a full-screen Canvas.
 * GameCanvas calls nothing of its own, so it adds nothing to javax.microedition.lcdui.Canvas.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
}
