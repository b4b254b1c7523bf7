/*
 * Draws animation frames from one image, building each frame from image regions placed with MIDP
 * transforms. Its tables come from five consecutive ResourceLoader entries or are passed in
 * directly, and setImage, copyImage or loadData must supply the image before any paint. drawFrame
 * and paintTile resolve a sequence step to a frame through getTile, then paintFrame resets the
 * clip and draws each piece via drawPiece. readBox, getFrameRect and computeBounds report
 * rectangles without drawing.
 */
package engine.graphics.sprite;

import app.sprite.ResourceLoader;
import engine.assets.core.DataLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Regions hold x, y, width, height per region. Each frame is a list of region, transform, dx, dy
 * quadruples. Boxes hold two 4-short boxes per index. The clip rectangle is static and shared by
 * every Animation. Tiles are the sequences: each row lists the frames of one sequence.
 */
public final class Animation
{
  private Image image = null;

  public short[] regions;
  public short[] boxes;
  public short[][] frames;
  public byte[][] tiles;
  public short[] anchors;
  private static int clipX;
  private static int clipY;
  private static int clipW;
  private static int clipH;

  public Animation(short[] regions, short[] boxes, short[][] frames, byte[][] tiles, short[] anchors)
  {
    this.regions = regions;
    this.boxes = boxes;
    this.frames = frames;
    this.tiles = tiles;
    this.anchors = anchors;
  }

  /**
   * Reads the five entries from first on in the loader's open pack.
   */
  public Animation(DataLoader loader, int first)
  {
    // Delegates with the loader's path field.
    this(loader.path, first);
  }

  public Animation(String path, int index)
  {
    // Java evaluates arguments left to right, so regions come from index, boxes from index+1 and
    // so on up to anchors at index+4; the rising indexes let ResourceLoader keep its stream open
    // and only skip forward.
    this(ResourceLoader.readShorts(path, index++), ResourceLoader.readShorts(path, index++),
        ResourceLoader.readShortArrays(path, index++), ResourceLoader.readByteArrays(path, index++),
        ResourceLoader.readShorts(path, index++));
  }

  /**
   * alt selects the second box of the pair. flipX mirrors around x = 0, so (2, y, 10, y2) becomes
   * (-10, y, -2, y2). A missing box gives all zeros.
   */
  public final void readBox(int[] target, boolean alt, int index, boolean flipX) {
    if (target == null) {
      return;
    }
    if ((index >= 0) && (this.boxes != null)) {
      // Index 2 with alt starts at short 20.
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
    // Bytes are read as 0 to 255 and a step past the row's end wraps, so a three-entry row with
    // subindex 7 gives entry 1; a bad row, a negative step or an empty row give -1, which
    // paintFrame skips.
    return (index < 0) || (index >= this.tiles.length) || (subindex < 0) || (this.tiles[index].length == 0) ? -1 : subindex >= this.tiles[index].length ? this.tiles[index][(subindex % this.tiles[index].length)] & 0xFF : this.tiles[index][subindex] & 0xFF;
  }

  public final void setImage(Image image)
  {
    this.image = image;
  }

  public final void copyImage(Animation source) {
    this.image = source.image;
  }

  /**
   * Sets the image from an entry holding a whole PNG file.
   */
  public final void loadData(byte[] data) {
    // createImage throws on data it cannot decode.
    this.image = Image.createImage(data, 0, data.length);
  }

  public final void getFrameRect(int[] target, int index, int alt, int flip) {
    // Any nonzero alt or flip counts as true.
    readBox(target, alt != 0, index, flip != 0);
  }

  /**
   * Left, top, right and bottom of all pieces of a frame, relative to its anchor.
   */
  public final void computeBounds(int[] target, int index, int first, int flip) {
    // An empty frame leaves these starting extremes in place.
    target[0] = target[1] = Integer.MAX_VALUE;
    target[2] = target[3] = Integer.MIN_VALUE;
    short[] data = this.frames[index];
    for (int i = 0; i < data.length; i += 4) {
      int region = data[i] << 2;
      // Transforms 4 to 7 turn the region a quarter, so its width and height trade places.
      boolean turned = data[i + 1] >= 4;
      int width = this.regions[region + (turned ? 3 : 2)];
      int height = this.regions[region + (turned ? 2 : 3)];
      target[0] = Math.min(target[0], data[i + 2]);
      target[1] = Math.min(target[1], data[i + 3]);
      target[2] = Math.max(target[2], data[i + 2] + width);
      target[3] = Math.max(target[3], data[i + 3] + height);
    }
  }

  public final void drawFrame(int x, int y, int index, int flags, Graphics g) {
    paintFrame(x, y, index, flags != 0, g);
  }

  public final void drawFrame(int x, int y, int sequence, int index, int flags, Graphics g) {
    paintTile(x, y, sequence, index, flags != 0, g);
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
      // Flipped axes take the stored offset as the far edge: TRANS_ROT180 at (100, 50) with offset
      // (0, 0) and a 10 by 20 region draws from (90, 30).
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

      // Each piece restarts from the shared rectangle or the full screen before drawPiece narrows
      // it, so g keeps the last piece's clip afterwards.
      if (clip)
        g.setClip(clipX, clipY, clipW, clipH);
      else {
        g.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
      }
      drawPiece(g, this.image, sx, sy, width, height, transform, dx, dy);
    }
  }
  private void drawPiece(Graphics g, Image image, int x, int y, int width, int height, int transform, int dx, int dy) {
    // clipRect intersects with the current clip, keeping the draw inside the piece's area; turned
    // transforms swap the sides.
    if (transform < 4)
      g.clipRect(dx, dy, width, height);
    else {
      g.clipRect(dx, dy, height, width);
    }
    g.drawRegion(image, x, y, width, height, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
  }

  public final void paintTile(int x, int y, int index, int subindex, boolean clip, Graphics g)
  {
    // The row is read before getTile's checks, so index must be a valid row; a negative subindex
    // leaves a negative remainder and nothing is drawn.
    int tileCount = this.tiles[index].length;
    if (tileCount == 0) {
      return;
    }
    paintFrame(x, y, getTile(index, subindex % tileCount), clip, g);
  }

  /**
   * Read on every paint with clip true, so set it before the first clipped draw; ExternalSprite
   * keeps its own copy.
   */
  public static void setClip(int x, int y, int width, int height) {
    clipX = x;
    clipY = y;
    clipW = width;
    clipH = height;
  }
}
