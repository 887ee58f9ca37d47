/*
 * Draws the pattern part of a splitter by wrapping a PatternFigure in a vertically flowing box. It
 * has the splitter background and a splitter border with a 2-pixel margin inside it. Severity, the
 * figure decorator and label calls are forwarded to the inner PatternFigure. Icons and the
 * decorator are built from the splitter node, not from the pattern node, whenever severity
 * changes.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.messageflow.figuredecorator.FigureDecoratorFactoryManager;
import org.mule.tooling.messageflow.figuredecorator.IFigureDecorator;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;

public class SplitterPatternFigure extends EntityFigure<PatternNode>{

  private PatternFigure patternFigure;
  private CompoundBorder compoundBorder;
  private SplitterSimpleBorder splitterBorder;
  private SplitterNode splitter;

  /**
   * The splitter node is stored before anything else, because updateImageFigure uses it to build
   * the icon and decorator.
   */
  public SplitterPatternFigure(PatternNode pattern, SplitterNode splitter) {
    super(pattern);
    this.splitter = splitter;
    patternFigure = new PatternFigure(pattern);
    FlowLayout layout = new FlowLayout(false);
    layout.setMajorAlignment(0);
    this.setLayoutManager(layout);
    add(patternFigure);
    this.setBackgroundColor(getSplitterBackground());
    createBorder();
    applyStyle();
  }

  /**
   * The compound border puts the splitter border outside and a 2-pixel margin inside it.
   */
  public void createBorder() {
    setSplitterBorder(new SplitterSimpleBorder(getBorderColor()));
    setCompoundBorder(new CompoundBorder(getSplitterBorder(), new MarginBorder(2)));
    setBorder(getCompoundBorder());
  }

  private Color getSplitterBackground() {
    return FigureColorRegistry.getDefault().get("splitter.pattern.background");
  }

  protected Color getBorderColor() {
    return FigureColorRegistry.getDefault().get("splitter.pattern.border");
  }

  /**
   * The inner pattern figure gets the new severity before this figure's own handling runs.
   */
  public void setSeverity(final int severity) {
    patternFigure.setSeverity(severity);
    super.setSeverity(severity);
  }

  /**
   * The decorator comes from the splitter node and is applied to both this figure and the inner
   * pattern figure through setFigureDecorator.
   */
  public void updateImageFigure() {
    patternFigure.updateImageFigure(splitter);
    final IFigureDecorator decorator = FigureDecoratorFactoryManager.getDefault().createDecorator(splitter);
    setFigureDecorator(decorator);
  }

  protected void setFigureDecorator(IFigureDecorator decorator) {
    super.setFigureDecorator(decorator);
    patternFigure.setFigureDecorator(decorator);
  }

  protected void severityChanged() {
    updateImageFigure();
  }

  /**
   * The height is stretched to at least the height hint. For example, with hHint 120 and a natural
   * height of 60 it returns 120. With no hint (-1) the natural height is kept.
   */
  @Override
  public Dimension getPreferredSize(int wHint, int hHint) {
    Dimension pref = super.getPreferredSize(wHint, hHint);
    return new Dimension(pref.width, Math.max(hHint, pref.height));
  }

  public PatternFigure getPatternFigure() {
    return patternFigure;
  }

  @Override
  public boolean hasLabel() {
    return true;
  }

  @Override
  public Figure getLabel() {
    return patternFigure.getLabel();
  }

  @Override
  public String getLabelText() {
    return patternFigure.getLabelText();
  }

  @Override
  public void setLabelText(String value) {
    patternFigure.setLabelText(value);
  }

  @Override
  public void accept(EntityFigureVisitor visitor) {
    visitor.visitSplitterPattern(this);
  }


  public CompoundBorder getCompoundBorder() {
    return compoundBorder;
  }

  private void setCompoundBorder(CompoundBorder lineWithMargin) {
    this.compoundBorder = lineWithMargin;
  }

  public SplitterSimpleBorder getSplitterBorder() {
    return splitterBorder;
  }

  private void setSplitterBorder(SplitterSimpleBorder splitterBorder) {
    this.splitterBorder = splitterBorder;
  }
}
