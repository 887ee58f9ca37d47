package org.mule.tooling.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A marker beside a field: an image (an error sign) whose tooltip tells the message, shown or hidden
 * as the field's state changes.
 */
public class MessageDecorator extends Composite {

  private final Label imageLabel;

  public MessageDecorator(Composite parent, int style) {
    super(parent, style);
    setLayout(new FillLayout());
    imageLabel = new Label(this, SWT.NONE);
  }

  public void setImage(Image image) {
    imageLabel.setImage(image);
  }

  public void setDescriptionText(String description) {
    imageLabel.setToolTipText(description);
  }

  public void show() {
    setVisible(true);
  }

  public void hide() {
    setVisible(false);
  }
}
