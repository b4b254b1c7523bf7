/*
 * Keeps the region, box, frame, tile and anchor tables of an animated sprite and draws its frames
 * from one image, which setImage or copyImage must supply before painting. paintTile turns a
 * sequence row and step into a frame number through getTile, and paintFrame then draws that frame
 * piece by piece through drawPiece. The static rectangle from setClip is read on each clipped
 * paint, so it has to be set before the first clipped draw.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Same layout as Animation, but entries come through ResourceReader. Its static clip rectangle is
 * separate from the one in Animation and is shared by every ExternalSprite.
 */
public final class ExternalSprite
{
  private Image image = null;

  /**
   * Four shorts per region, so a frame entry's region number times four is where its x, y, width
   * and height start.
   */
  public short[] regions;
  public short[] boxes;
  public short[][] frames;
  public byte[][] tiles;
  public short[] anchors;
  private static int clipX;
  private static int clipY;
  private static int clipW;
  private static int clipH;

  public ExternalSprite(short[] regions, short[] boxes, short[][] frames, byte[][] tiles, short[] anchors)
  {
    this.regions = regions;
    this.boxes = boxes;
    this.frames = frames;
    this.tiles = tiles;
    this.anchors = anchors;
  }

  /**
   * Asks ResourceReader for indexes index through index+4 in turn, taking them as regions, boxes,
   * frames, tiles and anchors in that order.
   */
  public ExternalSprite(String path, int index) {
    this.regions = ResourceReader.getShorts(path, index++);
    this.boxes = ResourceReader.getShorts(path, index++);
    this.frames = ResourceReader.getShortArrays(path, index++);
    this.tiles = ResourceReader.getByteArrays(path, index++);
    this.anchors = ResourceReader.getShorts(path, index++);
  }

  /**
   * alt picks the second box of the pair. flipX mirrors around x = 0, so (2, y, 10, y2) becomes
   * (-10, y, -2, y2). A missing box yields zeros.
   */
  public final void readBox(int[] target, boolean alt, int index, boolean flipX) {
    if (target == null) {
      return;
    }
    if ((index >= 0) && (this.boxes != null)) {
      // Eight shorts per index plus four for the alternate box, so index 2 with alt starts at
      // short 20.
      int offset = (index << 3) + (alt ? 4 : 0);
      if (offset < this.boxes.length) {
        target[0] = this.boxes[(offset++)];
        target[1] = this.boxes[(offset++)];
        target[2] = this.boxes[(offset++)];
        target[3] = this.boxes[(offset++)];
        if (flipX) {
          int n = target[0];
          target[0] = (-target[2]);
          target[2] = (-n);
        }
        return;
      }
    }
    for (int i = 0; i < 4; i++)
      target[i] = 0;
  }

  public final int getTile(int index, int subindex)
  {
    // Bytes are read as 0 to 255, and a step past the row's end wraps, so a three-entry row with
    // subindex 7 gives entry 1. A bad row, a negative step or an empty row gives -1, which
    // paintFrame skips.
    return (index < 0) || (index >= this.tiles.length) || (subindex < 0) || (this.tiles[index].length == 0) ? -1 : subindex >= this.tiles[index].length ? this.tiles[index][(subindex % this.tiles[index].length)] & 0xFF : this.tiles[index][subindex] & 0xFF;
  }

  public final void setImage(Image image)
  {
    this.image = image;
  }

  public final void copyImage(ExternalSprite source) {
    this.image = source.image;
  }

  public final void paintFrame(int x, int y, int index, boolean clip, Graphics g)
  {
    if ((index < 0) || (index >= this.frames.length)) {
      return;
    }
    short[] data = this.frames[index];
    int width = 0; int height = 0;
    int dx = 0; int dy = 0;
    int i = 0; int imax = data.length;
    while (i < imax) {
      int frame = data[(i++)] << 2;
      int transform = data[(i++)];
      dx = x + data[(i++)];
      dy = y + data[(i++)];
      int sx = this.regions[(frame++)];
      int sy = this.regions[(frame++)];
      width = this.regions[(frame++)];
      height = this.regions[(frame++)];
      // Flipped axes take the stored offset as the far edge: TRANS_MIRROR at x = 100 with dx 5 and
      // width 10 draws from 95 to 105.
      switch (transform) {
      case Sprite.TRANS_MIRROR:
        dx -= width;
        break;
      case Sprite.TRANS_MIRROR_ROT180:
        dy -= height;
        break;
      case Sprite.TRANS_ROT180:
        dx -= width;
        dy -= height;
        break;
      case Sprite.TRANS_ROT90:
        dx -= height;
        break;
      case Sprite.TRANS_ROT270:
        dy -= width;
        break;
      case Sprite.TRANS_MIRROR_ROT90:
        dx -= height;
        dy -= width;
      case Sprite.TRANS_MIRROR_ROT270:
      }

      // The clip is reset for every piece before drawPiece narrows it, so afterwards g keeps the
      // last piece's clip.
      if (clip)
        g.setClip(clipX, clipY, clipW, clipH);
      else {
        g.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
      }
      drawPiece(g, this.image, sx, sy, width, height, transform, dx, dy);
    }
  }
  private void drawPiece(Graphics g, Image image, int x, int y, int width, int height, int transform, int dx, int dy) {
    // MIDP transforms 4 to 7 turn the region a quarter, so the drawn area is height wide and width
    // tall.
    if (transform < 4)
      g.clipRect(dx, dy, width, height);
    else {
      g.clipRect(dx, dy, height, width);
    }
    g.drawRegion(image, x, y, width, height, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
  }

  public final void paintTile(int x, int y, int index, int subindex, boolean clip, Graphics g)
  {
    // The row is read here before getTile's checks, so index must be a valid row; a negative
    // subindex leaves a negative remainder, getTile returns -1 and nothing is drawn.
    int tileCount = this.tiles[index].length;
    if (tileCount == 0) {
      return;
    }
    paintFrame(x, y, getTile(index, subindex % tileCount), clip, g);
  }

  /**
   * Read by paintFrame for every piece when clip is true.
   */
  public static void setClip(int x, int y, int width, int height) {
    clipX = x;
    clipY = y;
    clipW = width;
    clipH = height;
  }
}
