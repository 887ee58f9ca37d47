/*
 * Provides a wrapping text label. A TextFlow sits inside a FlowPage, which fills this figure
 * through a StackLayout. Subclasses pick how the text flow is laid out through
 * setTextFlowLayoutManager. Preferred size caps the width at 100 pixels so long text wraps onto
 * more lines rather than widening the label. The label also carries a CSS class and id for
 * styling.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;

public abstract class TextFlowLabel extends Figure implements ICssAwareFigure {

  public static final int LABEL_MAXIMUM_WIDTH = 100;
  private TextFlow textFlow;
  private FlowPage flowPage;
  private String cssClass = "";
  private String cssId = "";
  
  /**
   * setTextFlowLayoutManager is called from this constructor, so subclass overrides run before the
   * subclass's own field initializers.
   */
  public TextFlowLabel() {
    setLayoutManager(new StackLayout());
    this.textFlow = new TextFlow();
    this.textFlow.setForegroundColor(FigureColorRegistry.getDefault().get("container.font.color"));
    this.flowPage = new FlowPage();
    flowPage.setHorizontalAligment(2);
    setTextFlowLayoutManager();
    flowPage.add(textFlow);
    add(flowPage);
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    graphics.setAntialias(1);
    super.paintFigure(graphics);
  }

  abstract void setTextFlowLayoutManager();

  public TextFlow getTextFlow() {
    return textFlow;
  }

  /**
   * Chains to the no-argument constructor first, so textFlow exists before the text is set.
   */
  public TextFlowLabel(String s) {
    this();
    textFlow.setText(s);
  }

  public String getText() {
    return textFlow.getText();
  }

  public void setText(String s) {
    textFlow.setText(s);
  }

  public void setTextLayout(LayoutManager layout) {
    textFlow.setLayoutManager(layout);
  }

  /**
   * Limits the width to {@link #LABEL_MAXIMUM_WIDTH} unless the text already fits,
   * or the label is an error handler reference.
   */
  public Dimension getPreferredSize(int wHint, int hHint) {
    // Measures the text's natural unwrapped width to decide whether it needs capping.
    int prefWidth = this.flowPage.getPreferredSize().width;
    if (this.flowPage.getChildren() != null && !this.flowPage.getChildren().isEmpty() && this.flowPage.getChildren().get(0).toString().contains("Error handler reference")) {
      return super.getPreferredSize(wHint, hHint);
    }
    // For example, text measuring 60 pixels keeps its natural size. Text measuring 250 is measured
    // with 100 as the width hint, so it wraps and grows taller instead.
    if(prefWidth < LABEL_MAXIMUM_WIDTH && prefWidth > -1) {
      return super.getPreferredSize(wHint, hHint);
    }
    return super.getPreferredSize(LABEL_MAXIMUM_WIDTH, hHint);
  }

  public String getCssClass() {
    return cssClass;
  }

  public void setCssClass(String cssClass) {
    this.cssClass = cssClass;
  }

  public String getCssId() {
    return cssId;
  }

  public void setCssId(String id) {
    this.cssId = id;
  }
}
