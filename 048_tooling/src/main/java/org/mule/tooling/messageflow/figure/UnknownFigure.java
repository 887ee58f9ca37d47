/*
 * Shows a node of unknown type as a gray version of the unknown-element icon, with a wrapping name
 * label below it. A tooltip shows the node's content. All label calls go to that single label, and
 * severity changes are ignored.
 */
package org.mule.tooling.messageflow.figure;

import java.util.function.Supplier;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.icons.ImageUtils;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.UnknownNode;

public class UnknownFigure extends EntityFigure<UnknownNode> {

  private ImageFigure imageFigure;

  private TextFlowLabel label;

  public UnknownFigure(UnknownNode node) {
    super(node);
    // Vertical stack with 5 pixels between the icon and the label; children keep their own width.
    ToolbarLayout layout = new ToolbarLayout();
    layout.setMinorAlignment(0);
    layout.setStretchMinorAxis(false);
    layout.setSpacing(5);
    setLayoutManager(layout);
    final Image image = ImagesManager.getInstance().getCanvasUnknown();
    // The supplier builds a gray copy of the canvas icon. The registry key depends only on the
    // class name, so every UnknownFigure asks for the same entry.
    Supplier<Image> imageProvider = () -> new Image(image.getDevice(), ImageUtils.convertToGray(image.getImageData()));
    final Image grayImage = FigureImageRegistry.getDefault().getImage("gray-" + UnknownFigure.class.getSimpleName(), imageProvider);
    imageFigure = new ImageFigure(grayImage);
    add(imageFigure);
    label = new ParagraphTextFlowLabel(MessageFlowUtils.getUnknownName(node));
    add(label);
    setBorder(new MarginBorder(2));
    setToolTip(new Label(getEntity().getContent()));
    applyStyle();
  }

  /**
   * Intentionally empty: this figure does not react to severity changes.
   */
  @Override
  protected void severityChanged() {

  }

  @Override
  public boolean hasLabel() {
    return true;
  }

  /**
   * Sets the same label as setLabelText.
   */
  @Override
  public void updateLabel(String value) {
    label.setText(value);
  }

  @Override
  public synchronized TextFlowLabel getLabel() {
    return label;
  }

  @Override
  public String getLabelText() {
    return label.getText();
  }

  @Override
  public void setLabelText(String value) {
    label.setText(value);
  }

  @Override
  public void accept(EntityFigureVisitor visitor) {
    visitor.visitUnknown(this);
  }
}
