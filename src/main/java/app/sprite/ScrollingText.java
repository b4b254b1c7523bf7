/*
 * Wraps a string into lines that fit a pixel width and shows a window of them that scrolls by
 * pixels or jumps by pages. layout must run before the other methods. It stores each line as a
 * start index and length pair in segments, breaking at each '^' and wherever the next character
 * would overflow the width. scroll and page move topLine and the pixel scrollOffset, and paint
 * draws from topLine down, shifted by scrollOffset and clipped to the visible height.
 */
package app.sprite;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollingText {

    public String text = "";
    public int scrollOffset;
    private static final char SEPARATOR = '^';
    public int topLine;
    public int segCount;
    public int lineCount;
    public int width;
    public int visibleHeight;
    public int rowsVisible;
    public int lineHeight;
    private short[] segments;
    private Font font;

    public ScrollingText(final int initialSize) {
        // Two shorts per line, start index then length, so initialSize is the number of lines that
        // fit before the array has to grow.
        this.segments = new short[initialSize << 1];
    }

    public void layout(final String text, final int width, final int height, final Font font) {
        this.font = font;
        this.text = text;
        this.scrollOffset = 0;
        this.topLine = 0;
        this.segCount = 0;
        this.lineHeight = font.getHeight();
        this.rowsVisible = height / lineHeight;
        this.visibleHeight = rowsVisible * lineHeight;
        this.width = width;
        final int length = text.length();
        int sep = text.indexOf(SEPARATOR);
        int capacity = this.segments.length;

        // Indexes are stored as shorts, so offsets in a text longer than 32767 characters wrap to
        // negative values.
        short start = 0;
        short chars = 0;
        while (start < length) {
            // Grows by 20 shorts, room for ten more lines, before the two new entries could reach
            // the end.
            if (this.segCount + 2 >= capacity) {
                // dynamically expand segment array if needed
                final short[] bigger = new short[capacity + 20];
                System.arraycopy(this.segments, 0, bigger, 0, capacity);
                this.segments = bigger;
                capacity += 20;
            }
            // if we reach a separator and the characters before it fit the width
            if (start + chars == sep && (chars < 2 || font.substringWidth(text, start, chars) <= width)) {
                // A '^' at the start of a segment, or two in a row, gives a zero-length line; the
                // '^' itself is skipped and never drawn.
                this.segments[this.segCount++] = start;
                this.segments[this.segCount++] = chars;
                start = (short) (sep + 1);
                sep = text.indexOf(SEPARATOR, start);
                chars = 0;
                continue;
            }
            // check if substring exceeds width
            if (chars > 1 && font.substringWidth(text, start, chars) > width) {
                // When chars characters are too wide, the line keeps chars - 1 and the next line
                // starts at the character that did not fit. Breaks can fall inside words, and a
                // line keeps at least one character however narrow the width.
                this.segments[this.segCount++] = start;
                this.segments[this.segCount++] = (short) (chars - 1);
                start += chars - 1;
                chars = 0;
            } else if (start + chars == length) {
                // A text ending in '^' leaves the loop at the separator instead, so no empty last
                // line is added.
                this.segments[this.segCount++] = start;
                this.segments[this.segCount++] = chars;
                break;
            } else {
                chars++;
            }
        }
        this.lineCount = this.segCount >> 1;
    }

    /**
     * Positive amounts move the text up by that many pixels, negative ones move it down, and an
     * offset past a whole line is folded into topLine. Example with 12-pixel lines: offset -10 and
     * amount 3 give -13, then -1 with topLine one higher.
     */
    public void scroll(final int amount) {
        if (amount > 0) {
            if (this.topLine < this.lineCount - this.rowsVisible) {
                this.scrollOffset -= amount;
                if (this.scrollOffset <= -this.lineHeight) {
                    this.scrollOffset += this.lineHeight;
                    this.topLine++;
                }
            }
        } else if (this.topLine > 0 || (this.topLine == 0 && this.scrollOffset < 0)) {
            this.scrollOffset -= amount;
            if (this.scrollOffset > 0) {
                // At the first line the offset is clamped to zero instead of stepping above it.
                if (this.topLine == 0) {
                    this.scrollOffset = 0;
                } else {
                    this.scrollOffset -= this.lineHeight;
                    this.topLine--;
                }
            }
        }
    }

    public void paint(final Graphics g, final int x, final int y, final int anchorIndex, final int color) {
        if (this.segCount <= 0) {
            return;
        }
        int anchor;
        int drawX;
        final int left = 0;
        final int center = 1;
        final int right = 2;
        g.setFont(this.font);
        g.setColor(color);
        g.setClip(0, y, Main.GameCanvas.screenWidth, this.visibleHeight);
        int drawY = y + this.scrollOffset;
        switch (anchorIndex) {
            // Any anchorIndex other than 1 or 2 draws left-aligned; anchor 0 means top-left in
            // MIDP.
            default:
            case left:
                anchor = 0;
                drawX = x;
                break;
            case center:
                anchor = Graphics.TOP | Graphics.HCENTER;
                drawX = x + (this.width >> 1);
                break;
            case right:
                anchor = Graphics.TOP | Graphics.RIGHT;
                drawX = x + this.width;
                break;
        }
        int lineIndex = 0;
        // Up to rowsVisible + 1 lines are drawn, so a partly scrolled-in line shows at the bottom,
        // cut by the clip at visibleHeight.
        for (int i = this.topLine << 1; lineIndex++ <= this.rowsVisible && i < this.segCount;) {
            final int startIdx = this.segments[i++];
            final int length = this.segments[i++];
            g.drawSubstring(this.text, startIdx, length, drawX, drawY, anchor);
            drawY += this.lineHeight;
        }
    }

    /**
     * Needs lineHeight from layout first; while it is still zero this divides by zero.
     */
    public void setHeight(final int newHeight) {
        this.visibleHeight = newHeight;
        this.rowsVisible = newHeight / this.lineHeight;
    }

    public void page(final boolean backward) {
        // Nothing happens when the lines fill fewer rows than the window.
        if (lineCount < rowsVisible) {
            return;
        }
        // Paging forward wraps to the first line after the last page; paging backward does nothing
        // unless a full page back exists.
        if (backward) {
            if (topLine - rowsVisible >= 0) {
                topLine -= rowsVisible;
            }
        } else {
            if (topLine + rowsVisible < lineCount) {
                topLine += rowsVisible;
            } else {
                topLine = 0;
            }
        }
        scrollOffset = 0;
    }
}
