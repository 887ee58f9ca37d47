package org.mule.tooling.ui;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The see-through image of what is dragged on the canvas: the image drawn with the given alpha (0-255), at the given
 * size, or at its own when that is null. The image is made when the figure is shown and disposed when it is removed.
 */
public class MuleGhostImageFigure extends Figure {

  private final ImageDescriptor descriptor;
  private final int alpha;
  private Image image;

  public MuleGhostImageFigure(ImageDescriptor descriptor, int alpha, Dimension size) {
    this.descriptor = descriptor;
    this.alpha = alpha;
    if (size != null) {
      setSize(size);
    } else {
      org.eclipse.swt.graphics.ImageData data = descriptor.getImageData(100);
      if (data != null) {
        setSize(data.width, data.height);
      }
    }
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    if (image == null) {
      image = descriptor.createImage(false);
    }
    if (image != null) {
      graphics.setAlpha(alpha);
      org.eclipse.swt.graphics.Rectangle r = image.getBounds();
      graphics.drawImage(image, 0, 0, r.width, r.height, getBounds().x, getBounds().y, getBounds().width, getBounds().height);
    }
  }

  @Override
  public void removeNotify() {
    if (image != null) {
      image.dispose();
      image = null;
    }
    super.removeNotify();
  }
}
