import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Graphics wrapper that applies resolution scaling.
 * Coordinates are multiplied by scaleNum / scaleDenom when scaling is requested.
 */
public final class ScaledGraphics
{
  private static int scaleDenom = 1;
  private static int scaleNum = 1;

  /** Tile size. */
  public static int tileSize = 16;

  /** Cell padding. */
  public static int cellPadding = 4;

  /** The underlying Graphics object. */
  public Graphics graphics;

  /**
   * Scale a coordinate value from base resolution to actual device resolution.
   * @param value Value in base resolution
   * @return Scaled value
   */
  public static int scale(int value)
  {
    // Multiplying before dividing keeps precision, and the result truncates toward zero. With 3/2,
    // 15 becomes 22 and -15 becomes -22. value * scaleNum must fit in an int.
    return value * scaleNum / scaleDenom;
  }

  /**
   * Draw an image at the given position (auto-scaled).
   *
   * @param image  Image to draw
   * @param x      Target x coordinate
   * @param y      Target y coordinate
   * @param anchor Position anchor
   */
  public final void drawImage(Image image, int x, int y, int anchor)
  {
    // Scaling is skipped whenever scaleNum is 1, whatever scaleDenom holds.
    if (scaleNum != 1)
    {
      x = scale(x);
      y = scale(y);
    }

    // graphics must be assigned before any draw call.
    graphics.drawImage(image, x, y, anchor);
  }

  /**
   * Draw an image. Use autoScale=false for exact pixel positions.
   *
   * @param image   Image to draw
   * @param x       Target x coordinate
   * @param y       Target y coordinate
   * @param anchor  Position anchor
   * @param autoScale true to apply scaling, false for exact pixel positions
   */
  public final void drawImage(Image image, int x, int y, int anchor, boolean autoScale)
  {
    if (autoScale && scaleNum != 1)
    {
      x = scale(x);
      y = scale(y);
    }

    graphics.drawImage(image, x, y, anchor);
  }

  /**
   * Draw a string. Use autoScale=false for exact pixel positions.
   *
   * @param text      String to draw
   * @param x         Target x coordinate
   * @param y         Target y coordinate
   * @param anchor    Position anchor
   * @param autoScale true to apply scaling, false for exact pixel positions
   */
  public final void drawString(String text, int x, int y, int anchor, boolean autoScale)
  {
    // This scales even when the ratio is 1/1, which leaves the values unchanged.
    if (autoScale)
    {
      x = scale(x);
      y = scale(y);
    }

    graphics.drawString(text, x, y, anchor);
  }

  /**
   * Fill a rectangle (auto-scaled).
   *
   * @param x      Target x coordinate
   * @param y      Target y coordinate
   * @param width  Target width
   * @param height Target height
   */
  public final void fillRect(int x, int y, int width, int height)
  {
    // Width and height scale apart from x, so the far edge can shift by a pixel. With 3/2, x=1 and
    // width=1 give edge 2, while scale(2) is 3.
    x = scale(x);
    y = scale(y);
    width = scale(width);
    height = scale(height);

    graphics.fillRect(x, y, width, height);
  }

  /**
   * Fill a rectangle. Use autoScale=false for exact pixel positions.
   *
   * @param x         Target x coordinate
   * @param y         Target y coordinate
   * @param width     Target width
   * @param height    Target height
   * @param autoScale true to apply scaling, false for exact pixel positions
   */
  public final void fillRect(int x, int y, int width, int height, boolean autoScale)
  {
    if (autoScale)
    {
      x = scale(x);
      y = scale(y);
      width = scale(width);
      height = scale(height);
    }

    graphics.fillRect(x, y, width, height);
  }

  /**
   * Draw a rectangle outline. Use autoScale=false for exact pixel positions.
   *
   * @param x         Target x coordinate
   * @param y         Target y coordinate
   * @param width     Target width
   * @param height    Target height
   * @param autoScale true to apply scaling, false for exact pixel positions
   */
  public final void drawRect(int x, int y, int width, int height, boolean autoScale)
  {
    if (autoScale)
    {
      x = scale(x);
      y = scale(y);
      width = scale(width);
      height = scale(height);
    }

    graphics.drawRect(x, y, width, height);
  }

  /**
   * Translate the coordinate origin.
   */
  public final void translate(int x, int y)
  {
    // Translation, offsets and clip work in device pixels, and no scaling is applied.
    graphics.translate(x, y);
  }

  /**
   * Get current X offset.
   */
  public final int getOffsetX()
  {
    // The result is in device pixels, so passing it to a scaled call scales it twice.
    return graphics.getTranslateX();
  }

  /**
   * Get current Y offset.
   */
  public final int getOffsetY()
  {
    return graphics.getTranslateY();
  }

  /**
   * Set clip region.
   */
  public final void setClip(int x, int y, int width, int height)
  {
    graphics.setClip(x, y, width, height);
  }

  /**
   * Set font.
   */
  public final void setFont(Font font)
  {
    graphics.setFont(font);
  }

  /**
   * Set color.
   */
  public final void setColor(int color)
  {
    // The value is 0xRRGGBB, and the high byte is ignored.
    graphics.setColor(color);
  }

  /**
   * Set color by RGB.
   */
  public final void setColorRGB(int red, int green, int blue)
  {
    // Each component must be 0 to 255, or Graphics throws IllegalArgumentException.
    graphics.setColor(red, green, blue);
  }
}
