/*
 * Renders SVG bytes into PNG files at a requested pixel size, using one Batik PNG transcoder per
 * converter. Instances come only from newSvgToPngConverter, whose constructor builds a transcoder
 * with quality-oriented rendering hints on its renderer. toPng sets width and height hints on that
 * shared transcoder and then transcodes into the target file. It is synchronized so one call's
 * size cannot reach another call's output.
 */
package org.mule.tooling.icons;

import java.awt.RenderingHints;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.batik.gvt.renderer.ImageRenderer;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;

/**
 * Generate PNG icons from SVG content.
 */
public class SvgToPngConverter implements IconsGenerator {

  /**
   * Holds state between calls: the size hints set by one toPng call stay on it until the next call
   * replaces them.
   */
  private final PNGTranscoder transcoder;

  private SvgToPngConverter() {
    transcoder = setupTranscoder();
  }

  /**
   * Sets up {@link PNGTranscoder} instance with rendering hints to improve general rendering quality.
   */
  private PNGTranscoder setupTranscoder() {

    return new PNGTranscoder() {

      @Override
      protected ImageRenderer createRenderer() {

        // These hints are merged into the renderer's existing set, so defaults chosen by the
        // superclass remain unless one of these keys replaces them.
        ImageRenderer renderer = super.createRenderer();
        RenderingHints hints = renderer.getRenderingHints();

        hints.add(new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION,
                                     RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY));
        hints.add(new RenderingHints(RenderingHints.KEY_INTERPOLATION,
                                     RenderingHints.VALUE_INTERPOLATION_BICUBIC));
        hints.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                                     RenderingHints.VALUE_ANTIALIAS_ON));
        hints.add(new RenderingHints(RenderingHints.KEY_COLOR_RENDERING,
                                     RenderingHints.VALUE_COLOR_RENDER_QUALITY));
        hints.add(new RenderingHints(RenderingHints.KEY_DITHERING,
                                     RenderingHints.VALUE_DITHER_DISABLE));
        hints.add(new RenderingHints(RenderingHints.KEY_RENDERING,
                                     RenderingHints.VALUE_RENDER_QUALITY));
        hints.add(new RenderingHints(RenderingHints.KEY_STROKE_CONTROL,
                                     RenderingHints.VALUE_STROKE_PURE));
        hints.add(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS,
                                     RenderingHints.VALUE_FRACTIONALMETRICS_ON));
        hints.add(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
                                     RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
        // Written back so the renderer uses the merged set whether or not getRenderingHints
        // returned a copy.
        renderer.setRenderingHints(hints);
        return renderer;
      }
    };
  }

  public static SvgToPngConverter newSvgToPngConverter() {
    return new SvgToPngConverter();
  }

  @Override
  public synchronized void toPng(int width, int height, ByteArrayInputStream source, Path targetFile)
      throws IconGenerationException {

    // Both hints are replaced on every call, so toPng(32, 32, ...) after toPng(16, 16, ...)
    // renders at 32 by 32 pixels.
    transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float) height);
    transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, (float) width);

    TranscoderInput input = new TranscoderInput(source);

    // On failure, remove the partially written file and wrap the error
    try (OutputStream ostream = new FileOutputStream(targetFile.toFile())) {
      TranscoderOutput output = new TranscoderOutput(ostream);
      transcoder.transcode(input, output);

    } catch (Exception e) {
      // The stream is already closed when this runs, so the partial file can be removed; a failed
      // delete is swallowed so that the transcoding error stays the reported cause.
      try {
        Files.deleteIfExists(targetFile);
      } catch (IOException ignored) {
      }
      throw new IconGenerationException("Unexpected error generating icon", e);
    }
  }

}
