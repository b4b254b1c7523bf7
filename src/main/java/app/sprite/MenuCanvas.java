/*
 * Runs a MIDP menu as a small state machine: handleKey turns key codes into moves between the
 * STATE_ screens, selectItem enters a screen and builds its text popup or carousel, and
 * paintScreen draws the screen named by state on each frame. Each state has a row in actionTable
 * giving target states and a row in itemData giving soft-label text ids, a content text id, an
 * animation index and a start value. A row of length 7 marks a sliding carousel over items 0 to 6.
 * setBackground, setSoftLabels and setPopupLayout must all run before keys, selection or anything
 * beyond a plain fill take effect.
 */
package app.sprite;

import Main.GameCanvas;
import Main.MJ13MIDlet;
import engine.graphics.sprite.Animation;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas {

	/**
	 * Set to 2 by the right key and 1 by the left key while in STATE_ABOUT.
	 */
	int focusIndex = 1;

	/**
	 * Drawn one per line, 25 pixels apart from y 10, on the about screen, so the ninth line lands
	 * at y 210.
	 */
	String[] infoLines = { "开发商:", "星河互动娱", "乐工作室", "客服电话：",
			"10000000000", "客服邮箱：", "support@game", ".example", "版本号:1.0" };

	MJ13MIDlet midlet;
	public Animation animation;

	private int pendingIndex;
	private int frameCount; // total frames rendered

	/**
	 * The position and size arrays are filled by layout() and read only by the main menu paint.
	 */
	int[] dialogPos;

	int[] dialogSize;

	int[] framePos;

	int[] frameSize;

	/**
	 * Three entries: left arrow x, right arrow clip x, and the y both arrows share.
	 */
	int[] arrowPos;

	int[] arrowSize;

	/**
	 * Index 0 is the left arrow and 1 the right. Left or right keys set them and clearKeys resets
	 * both.
	 */
	boolean[] arrowVisible;

	Image logoImage;

	// Game states
	public static final int STATE_MAIN = 0;
	public static final int STATE_HELP = 1;
	public static final int STATE_ABOUT = 2;
	public static final int STATE_TOGGLE_SOUND = 3;
	public static final int STATE_NEW_GAME = 4;
	public static final int STATE_CONTINUE = 5;
	public static final int STATE_SOUND = 6;
	public static final int STATE_CONFIRM = 7;
	public static final int STATE_INFO = 8;
	public static final int STATE_EXIT = 9;
	public static final int STATE_MORE = 10; // "游戏推荐"
	public static final int STATE_QUIT = 11;
	public static final int STATE_END = 12;
	/**
	 * Selects both the paint branch and the actionTable and itemData rows that handleKey and
	 * selectItem use.
	 */
	public int state;

	/**
	 * Static, so the setting is shared by every instance and outlives this menu.
	 */
	public static boolean musicOn = false;

	public Image backgroundImage;

	/**
	 * Paints still left in the current carousel slide, counting down to 0.
	 */
	private int animSteps;
	private short[] coords;
	/**
	 * targetIndex changes on a key press and currentIndex catches up when the slide ends. While
	 * they differ, the table-driven key handling is skipped.
	 */
	private int currentIndex, targetIndex;
	/**
	 * The last two entries of a row are the right and left soft-key targets, the right being last.
	 * Entries before them map carousel items to states.
	 */
	private byte[][] actionTable;
	private ScrollingText popup;
	public ScrollingText rootPopup;
	/**
	 * Entries 0 and 1 are soft-label text ids, 2 a content text id, 3 an animation index, and 6
	 * the value that picks the starting carousel item.
	 */
	private byte[][] itemData;
	/**
	 * Carousel item numbers, 0 to 6, which are also the strip rows of the frame image.
	 */
	private static final int ITEM_CONTINUE = 1;
	private static final int ITEM_HELP = 2;
	private static final int ITEM_SOUND = 3;
	private static final int ITEM_MORE_GAMES = 6;
	private static final int ITEM_FIRST = 0;
	private static final int ITEM_LAST = 5;
	public Animation animData;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Each bit stands for one setup call still pending. setBackground clears bit 0, setSoftLabels
	 * bit 1 and setPopupLayout bit 2. Until all three have run, keys and selectItem are ignored and
	 * paintScreen only fills the background color.
	 */
	private int lockMask = 7;
	private int lastIndex;
	public Font labelFont;
	public Font unusedFont;
	public Font popupFont;
	public int leftLabelX, leftLabelY, rightLabelX, rightLabelY, labelColor;
	public String[] texts;
	private int popupCenterX, popupCenterY, popupTextWidth, popupTextHeight, popupColor;
	private int initialCount = 3;

	/**
	 * lockMask starts at 7, so the new menu ignores keys and paints only a fill until the three
	 * setup calls run. If the logo fails to load, the trace is printed and logoImage stays null.
	 */
	public MenuCanvas(Animation animData, String[] texts, byte[][] itemData,
			byte[][] actionTable, MJ13MIDlet midlet) {

		this.midlet = midlet;

		this.animData = animData;
		this.texts = texts;
		this.itemData = itemData;
		this.actionTable = actionTable;
		state = STATE_MAIN;
		animSteps = 0;
		this.arrowVisible = new boolean[2];
		this.arrowVisible[0] = this.arrowVisible[1] = false;

		try {
			logoImage = Image.createImage("/y5.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores keyCode.
	 */
	public void clearKeys(int keyCode) {

		this.arrowVisible[0] = this.arrowVisible[1] = false;

	}

	/**
	 * The first block handles screens whose moves are fixed in code. Moves that break rather than
	 * return go on to the table-driven part with the new state.
	 */
	public void handleKey(int keyCode) {
		if (this.state == STATE_ABOUT) {
			switch (keyCode) {
			case GameCanvas.keyRight:
			case '6':
				focusIndex = 2;
				break;
			case GameCanvas.keyLeft:
			case '4':
				focusIndex = 1;
				break;
			default:
				break;
			}
		} else if (this.state == STATE_END) {
			switch (keyCode) {
			case GameCanvas.keySoftLeft:

				state = STATE_MAIN;
				return;
			case GameCanvas.keySoftRight:

				state = STATE_MORE;
				break;

			}
		} else if (this.state == STATE_EXIT) {
			switch (keyCode) {
			case GameCanvas.keySoftLeft:

				state = STATE_MAIN;
				return;
			case GameCanvas.keySoftRight:
				try {
					MJ13MIDlet.instance
							.platformRequest("http://portal.example/gamecms/go/jpgd");
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				GameCanvas.soundPlayer.stopMusic(true);
				midlet.quit();
				break;

			}
		} else if (this.state == STATE_MORE) {
			switch (keyCode) {

			// This case has no break, so after the platform request it stops the music and exits
			// just like the right soft key.
			case GameCanvas.keySoftLeft:
				try {
					MJ13MIDlet.instance
							.platformRequest("http://portal.example/gamecms/go/jpgd");
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
			case GameCanvas.keySoftRight:

				GameCanvas.soundPlayer.stopMusic(true);
				midlet.quit();
				break;

			}
		}

		// Skipped for states without a row, during a carousel slide, or while any setup bit is
		// still set.
		if (this.state < 0 || this.state >= this.actionTable.length
				|| this.currentIndex != this.targetIndex || this.lockMask > 0) {
			return;
		}
		byte[] action = actionTable[this.state];
		int count = action.length;
		// A row needs at least the two soft-key targets.
		if (count < 2 || itemData[this.state].length == 0) {
			return;
		}
		switch (keyCode) {

		case GameCanvas.keySoftRight:// 右软
			// On the main menu the right soft key does nothing.
			if (state == STATE_MAIN) {

			} else {
				this.selectItem(action[count - 1]);
			}
			break;
		case GameCanvas.keySoftLeft:// 左软
			// A value of -1 means the state has no left soft target.
			if (action[count - 2] != -1) {
				this.selectItem(action[count - 2]);
				break;
			}
			// without a left soft action the key acts as select
		case GameCanvas.keyFire:
		case '5':
			if (itemData[this.state].length == 7) {

				// Removes the two soft targets. With a row of 8, count becomes 6 and item 3
				// selects action[3]. targetIndex equals currentIndex here because of the slide
				// check above.
				count -= 2;
				int index = this.currentIndex % count;
				if (this.targetIndex == ITEM_LAST) {

					state = STATE_END;

				} else if (this.targetIndex == ITEM_MORE_GAMES) {
					try {
						MJ13MIDlet.instance
								.platformRequest("http://portal.example/gamecms/go/jpgd");
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
					GameCanvas.soundPlayer.stopMusic(true);
					midlet.quit();
				}

				else {

					this.selectItem(action[index < 0 ? index + count : index]);
				}
			} else if (this.popup != null) {
				popup.page(false);
			}

			break;
		case GameCanvas.keyLeft:
		case '4':
			this.arrowVisible[0] = true;
			// Item 6 sits between items 1 and 2. Left steps 5, 4, 3, 2, 6, 1, 0, then back to 5.
			if (itemData[this.state].length == 7) {
				if (this.targetIndex == ITEM_HELP) {
					this.targetIndex = ITEM_MORE_GAMES;
				} else if (this.targetIndex == ITEM_MORE_GAMES) {
					this.targetIndex = ITEM_CONTINUE;
				} else if (this.targetIndex <= ITEM_FIRST) {
					this.targetIndex = ITEM_LAST;
				} else {
					--this.targetIndex;
				}
				// A slide takes as many paints as the row's animation has tiles.
				animSteps = animData.tiles[itemData[state][3]].length;
			}
			if (this.popup != null) {
				popup.page(true);
			}
			break;

		case GameCanvas.keyRight:
		case '6':
			this.arrowVisible[1] = true;
			// Right steps 0, 1, 6, 2, 3, 4, 5, then back to 0.
			if (itemData[this.state].length == 7) {
				if (this.targetIndex == ITEM_CONTINUE) {
					this.targetIndex = ITEM_MORE_GAMES;
				} else if (this.targetIndex == ITEM_MORE_GAMES) {
					this.targetIndex = ITEM_HELP;
				} else if (this.targetIndex >= ITEM_LAST) {
					this.targetIndex = ITEM_FIRST;
				} else {
					++this.targetIndex;
				}
				animSteps = animData.tiles[itemData[state][3]].length;
			}
			if (this.popup != null) {
				popup.page(false);
			}

			break;

		}

	}

	public void paintScreen(Graphics g) {
		// This fill is drawn even while locked. Before setBackground the screen size is 0, so it
		// covers nothing.
		g.setColor(179, 53, 161);

		g.fillRect(0, 0, screenWidth, screenHeight);

		if (this.lockMask > 0) {
			return;
		}
		if (this.backgroundImage != null) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
		}

		switch (this.state) {
		// Rebuilds the layout and restarts music only when musicOn is set. selectItem then leads
		// to STATE_MAIN on this same paint.
		case STATE_CONFIRM:
			layout();
			GameCanvas.soundPlayer.stopMusic(true);
			if (musicOn) {
				GameCanvas.soundPlayer.play(GameCanvas.soundNames[3], -1);
			}
			selectItem(STATE_MAIN);
			break;
		// One paint in STATE_INFO moves to STATE_CONFIRM, and the next paint returns to the main
		// menu.
		case STATE_INFO:
			this.selectItem(STATE_CONFIRM);
			break;
		case STATE_MAIN:

			// Each paint takes one step. With 4 tiles and currentIndex below targetIndex,
			// buildCoords gets -1, -2, -3 (frames of the next animation), then 0. Otherwise it
			// gets 1, 2, 3. The direction follows the index comparison, not the key, so a right
			// press from 5 to 0 plays like a left move.
			if (currentIndex != targetIndex) {
				int slideLength = animData.tiles[itemData[state][3]].length;
				if (--animSteps == 0) {
					this.currentIndex = targetIndex;
					buildCoords(0);
				} else {
					buildCoords(currentIndex > targetIndex ? slideLength
							- animSteps : animSteps - slideLength);
				}
			}

			if (dialogPos == null) {
				// Initialize layout for the first time
				layout();
			}
			g.drawImage(GameCanvas.dialogImage, dialogPos[0], dialogPos[1], 0);
			// The arrow image holds two halves. The left arrow shows the left half at arrowPos[0].
			if (this.arrowVisible[0]) {
				g.setClip(arrowPos[0], arrowPos[2], arrowSize[0], arrowSize[1]);
				g.drawImage(GameCanvas.arrowImage, arrowPos[0], arrowPos[2], 0);
			}
			if (this.arrowVisible[1]) {
				g.setClip(arrowPos[1], arrowPos[2], arrowSize[0], arrowSize[1]);
				// Shifting by one half-width puts the image's right half inside the clip at
				// arrowPos[1].
				g.drawImage(GameCanvas.arrowImage, arrowPos[1] - arrowSize[0],
						arrowPos[2], 0);
			}

			// The label uses targetIndex, so it changes at once while the slide is still running.
			if (targetIndex == ITEM_SOUND) {
				paintItems(g);
			} else {
				g.setClip(framePos[0], framePos[1], frameSize[0], frameSize[1]);

				// Moves the image up so that strip targetIndex falls in the clip. With 20-pixel
				// strips, item 2 is drawn 40 pixels higher.
				g.drawImage(GameCanvas.frameImage, framePos[0], framePos[1]
						- frameSize[1] * targetIndex, 0);
			}
			// Only main menu paints advance this count.
			++this.frameCount;

			break;

		case STATE_HELP:// 帮助

			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x00000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			g.setColor(0xFFFF00);

			g.drawString("返回", screenWidth - 4, screenHeight - 4,
					Graphics.RIGHT | Graphics.BOTTOM);
			// Four copies offset by one pixel in a dark color, then the yellow copy on top, give
			// the text an outline. The mode argument is 0 in every call, since state is STATE_HELP
			// in this branch.
			popup.paint(g, popupCenterX, popupCenterY - 1,
					state == STATE_HELP ? 0 : 1, 0x330000);
			popup.paint(g, popupCenterX, popupCenterY + 1,
					state == STATE_HELP ? 0 : 1, 0x330000);
			popup.paint(g, popupCenterX - 1, popupCenterY,
					state == STATE_HELP ? 0 : 1, 0x330000);
			popup.paint(g, popupCenterX + 1, popupCenterY,
					state == STATE_HELP ? 0 : 1, 0x330000);
			popup.paint(g, popupCenterX, popupCenterY,
					state == STATE_HELP ? 0 : 1, 0xFFFF00);
			break;
		case STATE_ABOUT:// about

			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x00000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFF00);

			g.drawString("返回", screenWidth - 4, screenHeight - 4,
					Graphics.RIGHT | Graphics.BOTTOM);

			int y = 10;
			for (int i = 0; i < infoLines.length; i++) {
				g.drawString(infoLines[i], screenWidth / 2, y + (i * 25),
						Graphics.TOP | Graphics.HCENTER);
			}

			break;

		case STATE_EXIT:// 退出
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x00000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);

			g.drawString("连接网络", screenWidth / 2, screenHeight / 2,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("并退出游戏？", screenWidth / 2, screenHeight / 2 + 20,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("否", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("是", screenWidth, screenHeight, Graphics.RIGHT
					| Graphics.BOTTOM);

			break;

		case STATE_MORE:
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x00000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			g.drawImage(logoImage, screenWidth / 2, 0, Graphics.TOP
					| Graphics.HCENTER);
			g.drawString("更多精彩游戏", screenWidth >> 1, (screenHeight >> 1) - 40,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("尽在游戏频道", screenWidth >> 1, screenHeight >> 1,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("wap.portal.example", screenWidth >> 1,
					(screenHeight >> 1) + 40, Graphics.TOP | Graphics.HCENTER);
			g.drawString("确认", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("退出", screenWidth, screenHeight, Graphics.RIGHT
					| Graphics.BOTTOM);

			break;

		case STATE_END:
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x00000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);

			g.drawString("确认退出", screenWidth >> 1, screenHeight >> 1,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("否", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("是", screenWidth, screenHeight, Graphics.RIGHT
					| Graphics.BOTTOM);

			break;

		}

		// Screens from STATE_EXIT on draw their own soft labels. State may already have changed
		// during this paint, so the labels follow the new state.
		if (this.state < STATE_EXIT) {
			byte[] items = itemData[state];
			drawButtons(g, items[0], items[1]);
		}
	}

	/**
	 * For a frame 80 wide, musicOn shows x 0 to 59. Otherwise it shows 0 to 39 and from 62 on,
	 * leaving the strip between blank.
	 */
	private void paintItems(Graphics g) {

		if (musicOn) {

			// The clip is three quarters of the frame width.
			g.setClip(framePos[0], framePos[1], (frameSize[0] / 4) * 3,
					frameSize[1]);
			g.drawImage(GameCanvas.frameImage, framePos[0], framePos[1]
					- targetIndex * frameSize[1], 0);

		} else {

			g.setClip(framePos[0], framePos[1], frameSize[0] / 2, frameSize[1]);
			g.drawImage(GameCanvas.frameImage, framePos[0], framePos[1]
					- targetIndex * frameSize[1], 0);

			// The second clip starts 2 pixels past the three-quarter mark.
			g.setClip(framePos[0] + (frameSize[0] / 4) * 3 + 2, framePos[1],
					frameSize[0], frameSize[1]);
			g.drawImage(GameCanvas.frameImage, framePos[0], framePos[1]
					- targetIndex * frameSize[1], 0);
		}

	}

	/**
	 * Returns without change when nextState has no actionTable row or setup is still pending. The
	 * states listed with a plain break keep the previous popup and coords.
	 */
	public void selectItem(int nextState) {
		if (nextState < 0 || nextState >= this.actionTable.length
				|| this.lockMask > 0) {
			return;
		}
		switch (nextState) {

		// STATE_TOGGLE_SOUND is never entered. The call only toggles musicOn and plays a sound,
		// and from STATE_INFO it moves on to STATE_CONFIRM.
		case STATE_TOGGLE_SOUND:
			musicOn = !musicOn;
			GameCanvas.soundPlayer.play(GameCanvas.soundNames[3], -1);
			if (this.state == STATE_INFO) {
				this.state = STATE_CONFIRM;
			}
			return;

		case STATE_NEW_GAME:
		case STATE_CONTINUE:
		case STATE_SOUND:
		case STATE_CONFIRM:
		case STATE_EXIT:
			break;

		default:
			if (nextState == STATE_HELP && this.rootPopup != null) {
				this.popup = this.rootPopup;
				// The help popup is reused across visits and rewound to its start.
				this.popup.scrollOffset = this.popup.topLine = 0;
			} else {
				this.popup = null;
				// Column 2 of the row picks the text. An out-of-range value or a missing popupFont
				// leaves popup null.
				byte contentId = this.itemData[nextState][2];
				if (contentId >= 0 && contentId < this.texts.length
						&& this.popupFont != null) {
					this.popup = new ScrollingText(10);
					this.popup.layout(this.texts[contentId], this.popupTextWidth,
							this.popupTextHeight, this.popupFont);
					// For the about state, the popup is laid out again with a fixed text that
					// replaces the one from texts.
					if (nextState == STATE_ABOUT) {

						this.popup
								.layout(
										"关于^^发行商:青松数字传媒^^^客服电话：010-00000000^^^客服邮箱：service@publisher.example^",
										this.popupTextWidth, this.popupTextHeight,
										this.popupFont);
					}
				}
			}
			if (this.itemData[nextState].length == 7) {
				// state is set first so that buildCoords reads the new row.
				this.state = nextState;
				buildCoords(0);
				int frameIndex;
				// Finds the first triple whose value equals entry 6 of the row. Its triple number
				// becomes the start item, with no slide. If nothing matches, the number equals the
				// point count, for example 7 for seven points.
				for (frameIndex = 0; frameIndex < this.coords.length; frameIndex += 3) {
					if (this.coords[frameIndex + 2] == this.itemData[this.state][6]) {
						break;
					}
				}
				int targetFrame = frameIndex / 3;
				this.targetIndex = targetFrame;
				this.currentIndex = targetFrame;
				this.lastIndex = targetFrame;
				this.animSteps = 0;
			}

			// Only the first help popup built is kept for reuse.
			if (nextState == STATE_HELP && this.rootPopup == null) {
				this.rootPopup = this.popup;
			}
			break;
		}

		// Every path that does not return ends here. From STATE_CONFIRM or STATE_INFO, paintScreen
		// calls this again on the next paint.
		this.state = nextState;

	}

	/**
	 * Centers are derived by halving the width and height.
	 */
	public void setBackground(Image background, int width, int height) {
		this.backgroundImage = background;
		this.screenWidth = width;
		this.screenHeight = height;
		this.lockMask &= 6;
	}

	/**
	 * Clears bit 1. The three setup calls may run in any order.
	 */
	public void setSoftLabels(int leftLabelX, int leftLabelY, int rightLabelX, int rightLabelY,
			int labelColor, Font font) {
		this.leftLabelX = leftLabelX;
		this.leftLabelY = leftLabelY;
		this.rightLabelX = rightLabelX;
		this.rightLabelY = rightLabelY;
		this.labelColor = labelColor;
		this.labelFont = font;
		this.lockMask &= 5;
	}

	/**
	 * The popup font set here is required before selectItem can build a popup from texts.
	 */
	public void setPopupLayout(int centerX, int centerY, int textWidth,
			int textHeight, int color, Font font) {
		this.popupCenterX = centerX;
		this.popupCenterY = centerY;
		this.popupTextWidth = textWidth;
		this.popupTextHeight = textHeight;
		this.popupColor = color;
		this.popupFont = font;
		this.lockMask &= 3;
	}

	/**
	 * Label ids outside texts, such as -1, leave that side blank. The outline is drawn the same
	 * way as the help text.
	 */
	private void drawButtons(Graphics g, int leftIndex, int rightIndex) {

		g.setFont(this.labelFont);

		g.setClip(0, 0, this.screenWidth, this.screenHeight);

		if (leftIndex >= 0 && leftIndex < this.texts.length) {
			g.setColor(0x330000);
			g.drawString(this.texts[leftIndex], this.leftLabelX, this.leftLabelY - 1,
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(this.texts[leftIndex], this.leftLabelX, this.leftLabelY + 1,
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(this.texts[leftIndex], this.leftLabelX - 1, this.leftLabelY,
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(this.texts[leftIndex], this.leftLabelX + 1, this.leftLabelY,
					Graphics.BOTTOM | Graphics.LEFT);
			g.setColor(0xFFFF00);
			g.drawString(this.texts[leftIndex], this.leftLabelX, this.leftLabelY,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		if (rightIndex >= 0 && rightIndex < this.texts.length) {
			g.setColor(0x330000);
			g.drawString(this.texts[rightIndex], this.rightLabelX,
					this.rightLabelY - 1, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(this.texts[rightIndex], this.rightLabelX,
					this.rightLabelY + 1, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(this.texts[rightIndex], this.rightLabelX - 1,
					this.rightLabelY, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(this.texts[rightIndex], this.rightLabelX + 1,
					this.rightLabelY, Graphics.BOTTOM | Graphics.RIGHT);
			g.setColor(0xFFFF00);
			g.drawString(this.texts[rightIndex], this.rightLabelX, this.rightLabelY,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Turns one animation frame into (x, y, value) triples in coords. Each source point takes four
	 * shorts: a field index, one skipped short, then x and y relative to the screen center. Point
	 * {2, 0, -10, 5} on a 240x320 screen gives (110, 165, itemData[state][regions[10]]). A
	 * negative frameIndex reads frame -frameIndex of the next animation.
	 */
	private void buildCoords(int frameIndex) {
		// An itemData row must exist for the current state.
		int animIndex = itemData[state][3];
		if (frameIndex < 0) {
			frameIndex = -frameIndex;
			++animIndex;
		}

		short frameId = animData.tiles[animIndex][frameIndex];
		short[] frameData = animData.frames[frameId];
		int pointCount = frameData.length >> 2;

		// A new array is made on each call, so triples from the previous frame are dropped.
		coords = new short[pointCount * 3];

		int coordIndex = coords.length;
		int srcIndex = frameData.length;

		// Fills coords from the end. For each point it reads y, then x, from the last two shorts,
		// then steps back 2 more to the start of the next point.
		while (--pointCount >= 0) {
			// The regions entry at field times 4 plus 2 gives the column of the itemData row to
			// store.
			int fieldOffset = animData.regions[frameData[srcIndex - 4] * 4
					+ 2];

			coords[--coordIndex] = itemData[state][fieldOffset];
			coords[--coordIndex] = frameData[--srcIndex];
			coords[coordIndex] += screenHeight >> 1;
			// Add screen width offset to the first coordinate
			coords[--coordIndex] = frameData[--srcIndex];
			coords[coordIndex] += screenWidth >> 1;
			srcIndex -= 2;
		}
	}

	/**
	 * Example: on a 240x320 screen with a 200x40 dialog, the dialog sits at (20, 240), one dialog
	 * height above the bottom edge.
	 */
	private void layout() {

		dialogSize = new int[2];
		dialogPos = new int[2];

		dialogSize[0] = GameCanvas.dialogImage.getWidth();
		dialogSize[1] = GameCanvas.dialogImage.getHeight();

		dialogPos[0] = screenWidth / 2 - dialogSize[0] / 2;
		dialogPos[1] = screenHeight - dialogSize[1] * 2;

		frameSize = new int[2];
		framePos = new int[2];

		// the frame image holds 7 stacked items of equal height
		frameSize[0] = GameCanvas.frameImage.getWidth();
		frameSize[1] = GameCanvas.frameImage.getHeight() / 7;

		// With a 160x140 frame image, strips are 20 high and the frame sits at (40, 250), centered
		// in the dialog.
		framePos[0] = screenWidth / 2 - frameSize[0] / 2;
		framePos[1] = dialogPos[1] + (dialogSize[1] - frameSize[1]) / 2;

		arrowPos = new int[3];
		arrowSize = new int[2];

		// The arrow image holds two halves, so its width is halved. A 20x16 image with the dialog
		// above gives x 27 and 84 and y 251.
		arrowSize[0] = GameCanvas.arrowImage.getWidth() / 2;
		arrowSize[1] = GameCanvas.arrowImage.getHeight();

		arrowPos[0] = dialogPos[0] + arrowSize[0] / 2 + 2;
		arrowPos[1] = dialogPos[0] + arrowSize[0] * 5 + arrowSize[0] + 4;
		arrowPos[2] = dialogPos[1] + (dialogSize[1] - arrowSize[1]) / 2 - 1;

	}

}
