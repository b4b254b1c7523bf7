package app.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Regions hold x, y, width, height per region. Each frame is a list of region, transform, dx, dy
 * quadruples. Boxes hold two 4-short boxes per index. The clip rectangle is static and shared by
 * every Sprite.
 */
public final class Sprite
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

  public Sprite(short[] regions, short[] boxes, short[][] frames, byte[][] tiles, short[] anchors)
  {
    this.regions = regions;
    this.boxes = boxes;
    this.frames = frames;
    this.tiles = tiles;
    this.anchors = anchors;
  }

  /**
   * Reads five consecutive pack entries starting at index.
   */
  public Sprite(String path, int index)
  {
    this.regions = ResourceLoader.readShorts(path, index++);
    this.boxes = ResourceLoader.readShorts(path, index++);
    this.frames = ResourceLoader.readShortArrays(path, index++);
    this.tiles = ResourceLoader.readByteArrays(path, index++);
    this.anchors = ResourceLoader.readShorts(path, index++);
  }

  /**
   * alt selects the second box of the pair. flip_x mirrors around x = 0, so (2, y, 10, y2) becomes
   * (-10, y, -2, y2). A missing box gives all zeros.
   */
  public final void readBox(int[] target, boolean alt, int index, boolean flip_x) {
    if (target == null) {
      return;
    }
    if ((index >= 0) && (this.boxes != null)) {
      int offset = (index << 3) + (alt ? 4 : 0);
      if (offset < this.boxes.length) {
        target[0] = this.boxes[(offset++)];
        target[1] = this.boxes[(offset++)];
        target[2] = this.boxes[(offset++)];
        target[3] = this.boxes[(offset++)];
        if (flip_x) {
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

  /**
   * subindex wraps around the list. Returns -1 for a bad index, a negative subindex or an empty
   * list.
   */
  public final int getTile(int index, int subindex)
  {
    return (index < 0) || (index >= this.tiles.length) || (subindex < 0) || (this.tiles[index].length == 0) ? -1 : subindex >= this.tiles[index].length ? this.tiles[index][(subindex % this.tiles[index].length)] & 0xFF : this.tiles[index][subindex] & 0xFF;
  }

  public final void setImage(Image image)
  {
    this.image = image;
  }

  public final void copyImage(Sprite source) {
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
      // For mirrored or rotated pieces the offset marks the opposite edge, so the drawn width or
      // height is subtracted. Transforms 4 to 7 turn the piece by 90 degrees, swapping width and
      // height.
      switch (transform) {
      case 2:
        dx -= width;
        break;
      case 1:
        dy -= height;
        break;
      case 3:
        dx -= width;
        dy -= height;
        break;
      case 5:
        dx -= height;
        break;
      case 6:
        dy -= width;
        break;
      case 7:
        dx -= height;
        dy -= width;
      case 4:
      }

      // The clip is reset for every piece and stays narrowed after return.
      if (clip)
        g.setClip(clipX, clipY, clipW, clipH);
      else {
        g.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
      }
      drawPiece(g, this.image, sx, sy, width, height, transform, dx, dy);
    }
  }
  private void drawPiece(Graphics g, Image image, int x, int y, int width, int height, int transform, int dx, int dy) {
    if (transform < 4)
      g.clipRect(dx, dy, width, height);
    else {
      g.clipRect(dx, dy, height, width);
    }
    g.drawRegion(image, x, y, width, height, transform, dx, dy, 20);
  }

  /**
   * index must lie within tiles, since it is read before any check.
   */
  public final void paintTile(int x, int y, int index, int subindex, boolean clip, Graphics g)
  {
    int tileCount = this.tiles[index].length;
    if (tileCount == 0) {
      return;
    }
    paintFrame(x, y, getTile(index, subindex % tileCount), clip, g);
  }

  public static void setClip(int x, int y, int width, int height) {
    clipX = x;
    clipY = y;
    clipW = width;
    clipH = height;
  }
}
