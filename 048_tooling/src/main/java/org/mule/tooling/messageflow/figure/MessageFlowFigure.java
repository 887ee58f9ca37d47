package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

public class MessageFlowFigure extends Figure {
  
  private static final int LAYOUT_MAX_HEIGHT_ADJUSTMENT = 5;
  
  private Image backgroundImage;

  private int layoutAdjustment;

  public MessageFlowFigure() {
    // false makes the layout vertical. Children stack top to bottom, left aligned and 15 pixels
    // apart, and keep their preferred width instead of being stretched.
    FlowLayout layout = new FlowLayout(false) {
    	@Override
    	public void layout(IFigure parent) {
    		//adds a little extra room to the maximum width used by the layout (Draw2d 3.2.100 keeps it private: it is
    		//taken from the client area, which the figure makes that much taller while it is laid out)
    		layoutAdjustment = LAYOUT_MAX_HEIGHT_ADJUSTMENT;
    		super.layout(parent);
    		layoutAdjustment = 0;
    	}
	};
    layout.setMajorAlignment(FlowLayout.ALIGN_LEFTTOP);
    layout.setMinorSpacing(15);
    layout.setStretchMinorAxis(false);
    setLayoutManager(layout);
    // Leaves a 7-pixel margin on every side.
    setBorder(new MarginBorder(7));
  }

  @Override
  public Rectangle getClientArea(Rectangle rect) {
    super.getClientArea(rect);
    rect.height += layoutAdjustment;
    return rect;
  }

  public Image getBackgroundImage() {
    return backgroundImage;
  }

  public void setBackgroundImage(Image backgroundImage) {
    this.backgroundImage = backgroundImage;
  }
}
