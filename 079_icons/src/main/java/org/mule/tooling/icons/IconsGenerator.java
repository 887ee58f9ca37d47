package org.mule.tooling.icons;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;

/**
 * Renders icon content into a PNG file of the requested pixel size.
 */
public interface IconsGenerator {

  /**
   * Converts icon passed as content of {@link ByteArrayInputStream} to a PNG file written to {@code outputPath}.
   * Artifacts on the way are cleaned up.
   */
  void toPng(int width, int height, ByteArrayInputStream iconContent, Path outputPath) throws IconGenerationException;
}
