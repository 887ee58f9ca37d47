/*
 * Renders a single-colour SVG through the converter's factory into PNG files at two sizes, then
 * reads them back with ImageIO to check size and colour. A second test checks that broken SVG
 * raises IconGenerationException and leaves no target file behind.
 */
package org.mule.tooling.icons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SvgToPngConverterTest {

  /**
   * A 10 by 10 square filled with pure red, so after scaling to any size the centre pixel should
   * be opaque red.
   */
  private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\">"
      + "<rect width=\"10\" height=\"10\" fill=\"#ff0000\"/></svg>";

  private static ByteArrayInputStream content(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void rendersSvgAtTheRequestedSizeAndReusesTheTranscoder(@TempDir Path dir) throws Exception {
    // One generator serves both calls, showing that it still renders after a first use.
    IconsGenerator generator = SvgToPngConverter.newSvgToPngConverter();
    Path small = dir.resolve("small.png");
    Path large = dir.resolve("large.png");
    generator.toPng(IconsConstants.PALETTE_ICON_SIZE, IconsConstants.PALETTE_ICON_SIZE, content(SVG), small);
    generator.toPng(IconsConstants.HIGH_RES_CANVAS_ICON_SIZE, IconsConstants.HIGH_RES_CANVAS_ICON_SIZE, content(SVG), large);

    BufferedImage image = ImageIO.read(small.toFile());
    // The palette size comes out as 16 pixels, and the high-resolution canvas size below as 128.
    assertEquals(16, image.getWidth());
    assertEquals(16, image.getHeight());
    // ARGB 0xffff0000 means full alpha and pure red. It is sampled at the centre, away from the
    // edges.
    assertEquals(0xffff0000, image.getRGB(8, 8));
    assertEquals(128, ImageIO.read(large.toFile()).getWidth());
  }

  @Test
  void failedRenderingRemovesTheTargetFile(@TempDir Path dir) throws Exception {
    // The target already exists with unrelated text, so the final assertion shows that a failed
    // render deletes it, not merely that it is never created.
    Path target = Files.writeString(dir.resolve("broken.png"), "old");
    assertThrows(IconGenerationException.class,
                 () -> SvgToPngConverter.newSvgToPngConverter().toPng(16, 16, content("<svg"), target));
    assertFalse(Files.exists(target));
  }
}
