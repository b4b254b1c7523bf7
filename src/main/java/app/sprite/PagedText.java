/*
 * Shows text in a fixed grid of equal-width cells and splits it into pages of rows × cols
 * characters, with a typing cursor that moves one character per tick. setup must run first: it
 * measures the font, centres the grid in the box and cuts the text into cols-character lines.
 * paint draws lines firstLine to lastLine with a one-pixel outline. advance, called each tick,
 * moves the cursor and later steps the shared pageIndex; onKey with fire or 5 finishes the page,
 * turns it, or steps pageIndex the same way.
 */
package app.sprite;

import Main.GameCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PagedText {
    public int x;
    public int y;
    private int offsetX;
    private int offsetY;
    public int textX;
    public int textY;
    public int width;
    private int height;
    private int rows;
    public int cols;
    private Font font;
    public int charWidth;
    public int lineHeight;
    private String[] lines;
    private int charsPerPage;
    private int pageStart;
    public int charCursor;
    public int pageEnd;
    public int pageLines;
    private int textLength;
    private int delay;
    private int repeatCount;
    public boolean active;
    public int color;
    /**
     * Static, so every instance shares the same page position and count; advance and onKey return
     * the incremented value, or -1 on the last page.
     */
    public static int pageIndex;
    public static int pageTotal;
    public int lineStep;
    public int firstLine;
    public int lastLine;

    public PagedText() {
        this.width = 100;
        this.height = 50;
    }

    public void setup(String text, Font font, int x, int y, int width, int height, int delay, int color) {
        this.active = true;
        this.font = font;
        this.charWidth = this.font.stringWidth("\u6768") + 2;
        this.lineHeight = this.font.getHeight() + 2;
        this.width = width;
        this.height = height;
        // width must be at least charWidth, or cols is zero and the divisions by cols below throw
        // ArithmeticException.
        this.cols = this.width / charWidth;
        this.rows = this.height / lineHeight;
        this.charsPerPage = cols * rows;
        this.x = x;
        this.y = y;
        // Example: width 100 and charWidth 12 give cols 8 and offsetX (100 - 96) / 2 = 2, which
        // centres the grid.
        this.offsetX = (this.width - this.charWidth * this.cols) / 2;
        this.offsetY = (this.height - this.lineHeight * this.rows) / 2;
        this.textX = this.x + this.offsetX;
        this.textY = this.y + this.offsetY;
        this.pageStart = 0;
        this.charCursor = 1;
        this.textLength = text.length();
        // With pageStart 0 this is min(charsPerPage, textLength); 2 rows of 8 with 20 characters
        // give pageEnd 16 and pageLines 2.
        this.pageEnd = pageStart + Math.min(pageStart + charsPerPage, textLength);
        this.pageLines = (pageEnd - pageStart) / cols + (((pageEnd - pageStart) % cols == 0) ? 0 : 1);
        int lineCount = this.textLength / cols + (this.textLength % cols == 0 ? 0 : 1);
        this.lines = new String[lineCount];
        for (int line = 0; line < lineCount; line++) {
            // The last line holds the remainder, so 20 characters in rows of 8 give lines of 8, 8
            // and 4.
            this.lines[line] = text.substring(line * cols, Math.min((line + 1) * cols, this.textLength));
        }
        this.firstLine = 0;
        this.lastLine = firstLine + Math.min(rows, pageLines);
        this.repeatCount = 0;
        this.delay = delay;
        this.color = color;
        this.lineStep = 0;
    }

    public void paint(Graphics graphics, int outlineColor, int textColor) {
        if (!active) {
            return;
        }
        graphics.setFont(font);
        // Four copies shifted by one pixel in each direction, with the text drawn last on top,
        // form the outline.
        drawLines(graphics, textX + 1, textY, outlineColor);
        drawLines(graphics, textX + 1, textY + 2, outlineColor);
        drawLines(graphics, textX, textY + 1, outlineColor);
        drawLines(graphics, textX + 2, textY + 1, outlineColor);
        drawLines(graphics, textX + 1, textY + 1, textColor);
    }

    private void drawLines(Graphics graphics, int x, int y, int color) {
        graphics.setColor(color);
        graphics.setClip(x, y, this.width, this.height);
        for (int line = firstLine; line < lastLine; line++) {
            graphics.drawString(lines[line], x, y + (line - firstLine) * lineHeight, 0);
        }
    }

    public int advance() {
        if (charCursor != textLength) {
            if (charCursor != pageEnd) {
                // lineStep ends up as the zero-based page line that holds the cursor, which is why
                // onKey sets it to pageLines - 1.
                if (charCursor % cols == 0) {
                    lineStep++;
                }
                charCursor++;
            }
            return 0;
        } else if (repeatCount < delay) {
            repeatCount++;
            return 0;
        } else if (pageIndex < pageTotal - 1) {
            return ++pageIndex;
        } else {
            return -1;
        }
    }

    public int onKey(int keyCode) {
        switch (keyCode) {
        case GameCanvas.key5Code:
        case GameCanvas.keyFire:
            if (charCursor != textLength) {
                if (charCursor != pageEnd) {
                    // The first press reveals the rest of the page at once; the next press turns
                    // the page.
                    charCursor = pageEnd;
                    lineStep = pageLines - 1;
                } else {
                    // Continuing the example, the second page gets pageStart 16, pageEnd 20, one
                    // line, firstLine 2 and lastLine 3.
                    pageStart += charsPerPage;
                    charCursor = pageStart + 1;
                    pageEnd = pageStart + Math.min(charsPerPage, textLength - pageStart);
                    pageLines = (pageEnd - pageStart) / cols + (((pageEnd - pageStart) % cols == 0) ? 0 : 1);
                    lineStep = 0;
                    firstLine += rows;
                    lastLine = firstLine + Math.min(rows, pageLines);
                }
                return 0;
            } else if (pageIndex < pageTotal - 1) {
                return ++pageIndex;
            }
            return -1;
        default:
            return 0;
        }
    }
}
