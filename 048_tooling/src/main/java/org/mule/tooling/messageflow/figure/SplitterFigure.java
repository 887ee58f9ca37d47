/*
 * Draws a splitter node as a box with a 1-pixel border. Its children are laid out by a horizontal
 * GreedyFlowLayout. Severity and all label calls are forwarded to the first SplitterPatternFigure
 * child, which is found by scanning the children and then cached. Painting draws that child again
 * after the normal pass.
 */
package org.mule.tooling.messageflow.figure;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.model.messageflow.SplitterNode;

public class SplitterFigure extends EntityFigure<SplitterNode>{

  private SplitterPatternFigure splitterPatternFigure;
  private LineBorder lineBorder;

  public SplitterFigure(SplitterNode node){
    super(node);
    createBorder();
    // Horizontal layout with 35 pixels of minor spacing between children.
    GreedyFlowLayout layout = new GreedyFlowLayout(true);
    layout.setMinorAlignment(0);
    layout.setMinorSpacing(35);
    this.setLayoutManager(layout);
    applyStyle();
  }

  public void createBorder() {
    setLineBorder(new LineBorder(getBorderColor(), 1));
    setBorder(getLineBorder());
  }

  private Color getBorderColor() {
    return FigureColorRegistry.getDefault().get("splitter.border");
  }

  /**
   * Intentionally empty here; setSeverity forwards severity straight to the pattern child instead.
   */
  protected void severityChanged() {

  }

  /**
   * Needs a SplitterPatternFigure child to be present, because the lookup returns null otherwise
   * and the result is used without a check.
   */
  @Override
  public void setSeverity(final int severity) {
    super.setSeverity(severity);
    SplitterPatternFigure patternFigure = getSplitterPatternFigure();
    patternFigure.setSeverity(severity);
  }

  @Override
  public boolean hasLabel() {
    return true;
  }

  @Override
  public Figure getLabel() {
    SplitterPatternFigure patternFigure = getSplitterPatternFigure();
    return patternFigure.getLabel();
  }

  @Override
  public String getLabelText() {
    SplitterPatternFigure patternFigure = getSplitterPatternFigure();
    return patternFigure.getLabelText();
  }

  @Override
  public void setLabelText(String value) {
    SplitterPatternFigure patternFigure = getSplitterPatternFigure();
    patternFigure.setLabelText(value);
  }

  @Override
  public void updateLabel(String value) {
    setLabelText(value);
  }

  /**
   * Returns the first child that is a {@link SplitterPatternFigure}, caching it once found.
   */
  protected SplitterPatternFigure getSplitterPatternFigure() {
    // The field is set only on a successful match. While no such child exists, each call rescans
    // the children and returns null.
    if(splitterPatternFigure != null)
      return splitterPatternFigure;
    List<? extends IFigure> entityFigures = getChildren();
    for(Object entity : entityFigures) {
      if(entity instanceof SplitterPatternFigure) {
        splitterPatternFigure = ((SplitterPatternFigure)entity);
        return (SplitterPatternFigure) entity;
      }
    }
    return null;
  }

  @Override
  public void accept(EntityFigureVisitor visitor) {
    visitor.visitSplitter(this);
  }

  public LineBorder getLineBorder() {
    return lineBorder;
  }

  private void setLineBorder(LineBorder lineBorder) {
    this.lineBorder = lineBorder;
  }

  /**
   * The pattern child is painted once more after super.paint, so it ends up drawn over whatever
   * the normal pass put on top of it.
   */
  @Override
  public void paint(Graphics graphics) {
    super.paint(graphics);
    getSplitterPatternFigure().paint(graphics);
  }
}
