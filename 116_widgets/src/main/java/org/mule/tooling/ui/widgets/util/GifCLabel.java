package org.mule.tooling.ui.widgets.util;

import java.io.InputStream;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;

/**
 * A label that plays an animated GIF: each frame is shown for its own delay, in a loop, until the label is disposed.
 */
public class GifCLabel extends CLabel {

  private Image[] frames = new Image[0];
  private int[] delays = new int[0];
  private int current;

  public GifCLabel(Composite parent, int style) {
    super(parent, style);
    addDisposeListener(e -> disposeFrames());
  }

  /**
   * Reads the GIF's frames from the stream (a null stream shows nothing) and starts playing them.
   */
  public void setGifImage(InputStream gif) {
    disposeFrames();
    if (gif == null) {
      return;
    }
    ImageData[] data = new ImageLoader().load(gif);
    frames = new Image[data.length];
    delays = new int[data.length];
    for (int i = 0; i < data.length; i++) {
      frames[i] = new Image(getDisplay(), data[i]);
      // GIF delays are in hundredths of a second; a frame without one is shown for a tenth
      delays[i] = data[i].delayTime > 0 ? data[i].delayTime * 10 : 100;
    }
    current = 0;
    if (frames.length > 0) {
      setImage(frames[0]);
      if (frames.length > 1) {
        getDisplay().timerExec(delays[0], this::nextFrame);
      }
    }
  }

  private void nextFrame() {
    if (isDisposed() || frames.length == 0) {
      return;
    }
    current = (current + 1) % frames.length;
    setImage(frames[current]);
    getDisplay().timerExec(delays[current], this::nextFrame);
  }

  private void disposeFrames() {
    for (Image frame : frames) {
      frame.dispose();
    }
    frames = new Image[0];
    delays = new int[0];
  }
}
