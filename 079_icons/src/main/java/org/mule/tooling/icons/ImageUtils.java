package org.mule.tooling.icons;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Helpers for the studio's icon paths and images. An icon path that names a plug-in resource
 * ("platform:/plugin/&lt;bundle&gt;/&lt;path&gt;") is one of the studio's own images.
 */
public final class ImageUtils {

  private static final String PLUGIN_URL_PREFIX = "platform:/plugin/";

  private ImageUtils() {
  }

  public static boolean hasCustomStudioImage(String iconPath) {
    return iconPath != null && iconPath.startsWith(PLUGIN_URL_PREFIX);
  }

  /**
   * The URL an icon path stands for; null when it is none (e.g. a plain relative path).
   */
  public static URL getImageURLFrom(String iconPath) {
    if (iconPath == null) {
      return null;
    }
    try {
      return new URL(iconPath);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * A grey copy of the image (luminance of each pixel), keeping its transparency.
   */
  public static ImageData convertToGray(ImageData source) {
    PaletteData palette = new PaletteData(0xFF0000, 0xFF00, 0xFF);
    ImageData gray = new ImageData(source.width, source.height, 24, palette);
    for (int y = 0; y < source.height; y++) {
      for (int x = 0; x < source.width; x++) {
        RGB rgb = source.palette.getRGB(source.getPixel(x, y));
        int luminance = (int) Math.round(0.299 * rgb.red + 0.587 * rgb.green + 0.114 * rgb.blue);
        gray.setPixel(x, y, palette.getPixel(new RGB(luminance, luminance, luminance)));
      }
    }
    gray.transparentPixel = -1;
    if (source.alphaData != null) {
      gray.alphaData = source.alphaData.clone();
    } else if (source.getTransparencyType() == org.eclipse.swt.SWT.TRANSPARENCY_PIXEL) {
      gray.alphaData = new byte[source.width * source.height];
      for (int y = 0; y < source.height; y++) {
        for (int x = 0; x < source.width; x++) {
          gray.alphaData[y * source.width + x] = (byte) (source.getPixel(x, y) == source.transparentPixel ? 0 : 255);
        }
      }
    } else {
      gray.alpha = source.alpha;
    }
    return gray;
  }
}
