package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.swt.graphics.Image;

public class MessageFlowFigure extends Figure {
  
  private static final int LAYOUT_MAX_HEIGHT_ADJUSTMENT = 5;
  
  private Image backgroundImage;

  public MessageFlowFigure() {
    // false makes the layout vertical. Children stack top to bottom, left aligned and 15 pixels
    // apart, and keep their preferred width instead of being stretched.
    FlowLayout layout = new FlowLayout(false) {
    	@Override
    	protected void initVariables(IFigure parent) {
    		super.initVariables(parent);
    		//adds a little extra room to the maximum width used by the layout
    		data.maxWidth += LAYOUT_MAX_HEIGHT_ADJUSTMENT;
    	}
	};
    layout.setMajorAlignment(FlowLayout.ALIGN_LEFTTOP);
    layout.setMinorSpacing(15);
    layout.setStretchMinorAxis(false);
    setLayoutManager(layout);
    // Leaves a 7-pixel margin on every side.
    setBorder(new MarginBorder(7));
  }

  public Image getBackgroundImage() {
    return backgroundImage;
  }

  public void setBackgroundImage(Image backgroundImage) {
    this.backgroundImage = backgroundImage;
  }
}
