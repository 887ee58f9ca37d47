/*
 * Shows a MessageToUserNode's text as a single label in a large light-gray font on white, laid out
 * horizontally. It reports that it has no label, ignores severity changes, and dispatches visitors
 * to visitMessageToUser.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageToUserNode;

public class MessageToUserFigure extends EntityFigure<MessageFlowEntity> {

  private static Font messageFont;

  public MessageToUserFigure(MessageToUserNode messageToUser) {
    super(messageToUser);
    FlowLayout layout = new FlowLayout(true);
    this.setLayoutManager(layout);
    TextFlowLabel label = new SimpleTextFlowLabel(messageToUser.getText());
    label.setFont(getCustomFont());
    label.setBackgroundColor(ColorConstants.white);
    label.setForegroundColor(ColorConstants.lightGray);
    this.add(label);
    
    applyStyle();
  }

  /**
   * Builds the font once from the system font at height 14 and caches it for every instance; it
   * needs the UI thread, because Display.getCurrent returns null elsewhere.
   */
  private static Font getCustomFont() {
    if (messageFont == null) {
      Display d = Display.getCurrent();
      FontRegistry fontRegistry = new FontRegistry(d);
      FontData[] dataArray = d.getSystemFont().getFontData();
      dataArray[0].setHeight(14);
      fontRegistry.put("canvas-message-font", dataArray);
      messageFont = fontRegistry.get("canvas-message-font");
    }
    return messageFont;
  }

  /**
   * Left empty, so severity changes never alter this figure's appearance.
   */
  @Override
  protected void severityChanged() {
  }

  @Override
  public boolean hasLabel() {
    return false;
  }

  @Override
  public void accept(EntityFigureVisitor visitor) {
    visitor.visitMessageToUser(this);
  }

}
