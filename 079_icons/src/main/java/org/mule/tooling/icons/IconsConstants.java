/*
 * Shared icon constants: SVG is the source format and PNG the target, and each high-resolution
 * size doubles its base (palette 16 to 32, canvas 64 to 128).
 */
package org.mule.tooling.icons;

public class IconsConstants {

  public static final String SOURCE_ICON_EXTENSION = ".svg";

  public static final String TARGET_ICON_EXTENSION = ".png";

  public static final int PALETTE_ICON_SIZE = 16;
  public static final int HIGH_RES_PALETTE_ICON_SIZE = PALETTE_ICON_SIZE * 2;

  public static final int CANVAS_ICON_SIZE = 64;
  public static final int HIGH_RES_CANVAS_ICON_SIZE = CANVAS_ICON_SIZE * 2;

  private IconsConstants() {}
}
