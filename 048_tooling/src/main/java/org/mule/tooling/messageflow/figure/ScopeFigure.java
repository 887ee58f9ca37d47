/*
 * Draws a container box for a message-flow scope. It has a title row with overlay icons, a gray
 * type label and a black title label, and below it a content area that holds the child figures.
 * Public add and remove are redirected to the content figure, so the constructor and subclasses
 * use super.add or addToSuper to place the title and content figures themselves. Each
 * updateImageFigure call disposes the icon images from the previous call, then rebuilds the title
 * row from the current TOP_LEFT and TOP_RIGHT overlays. A 2-pixel line border is used normally;
 * when redelivery is set, createBorder replaces it with a dashed border that has the title over
 * its top edge.
 */
package org.mule.tooling.messageflow.figure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.utils.Tuple3;
import org.mule.tooling.messageflow.figuredecorator.FigureDecoratorPosition;
import org.mule.tooling.messageflow.figuredecorator.OverlayIcon;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class ScopeFigure extends EntityFigure<MessageFlowEntity> {

  /**
   * The two borders createBorder can install, kept so callers can reach them through the getters;
   * lineBorderTwo stays null unless redelivery is set when createBorder runs.
   */
  private LineBorder lineBorderOne;
  private LineBorder lineBorderTwo;

  /**
   * Border that draws a dashed line along the top with the title text over it.
   */
  private final class OneSideTitleBorder extends LineBorder {

    @Override
    public void paint(IFigure figure, Graphics graphics, Insets insets) {

      Rectangle paintRectangle = LineBorder.getPaintRectangle(figure, insets);

      graphics.setLineStyle(2);
      graphics.setForegroundColor(getBorderColor());
      graphics.setLineDash(new int[] {4,4});
      graphics.setLineWidth(2);
      graphics.drawLine(paintRectangle.x, paintRectangle.y + 5, paintRectangle.x + paintRectangle.width, paintRectangle.y + 5);
      graphics.setForegroundColor(ColorConstants.black);

      // A new TextLayout is made on each paint and disposed at the end, because it holds a native
      // SWT resource that would otherwise leak on every repaint.
      TextLayout tl = new TextLayout(Display.getCurrent());
      tl.setText(getTitleLabel().getText());
      TextStyle style = new TextStyle();
      style.background = Display.getCurrent().getSystemColor(1);
      tl.setStyle(style, 0, tl.getText().length());
      graphics.drawTextLayout(tl, paintRectangle.x + 5, paintRectangle.y - 3);
      tl.dispose();
    }

    /**
     * Not opaque, so the figure's own background shows through around the dashed line.
     */
    @Override
    public boolean isOpaque() {
      return false;
    }

    @Override
    public Dimension getPreferredSize(IFigure figure) {
      Dimension preferredSize = super.getPreferredSize(figure);
      return preferredSize;
    }

    /**
     * Adds 4 pixels to the top inset so content clears the title text. With the default one-pixel
     * line width, the insets become 5 on top and 1 on the other sides.
     */
    @Override
    public Insets getInsets(IFigure figure) {
      Insets insets = super.getInsets(figure);
      insets.top += 4;
      return insets;
    }
  }

  /**
   * Lower bounds applied in getPreferredSize, so an empty scope still shows as at least an 80 by
   * 80 box.
   */
  protected int preferredEmptyWidth = 80;
  protected int preferredEmptyHeight = 80;

  protected TextFlowLabel typeLabel;
  private Label titleLabel;

  public static final String TRANSACTION_DEMARCATION_COLOR = "transaction.demarcation.color";
  /**
   * Holds every child added through add(); it is placed below the title figure in this figure's
   * vertical ToolbarLayout.
   */
  protected Figure contentFigure;
  private Figure titleFigure;
  private boolean rollback;
  private boolean redelivery;
  private boolean isCoreRollback;

  public Figure getContentFigure() {
    return contentFigure;
  }

  protected boolean allowsDirectEditing = true;
  /**
   * Images created from overlay descriptors. They are owned by this figure and disposed on the
   * next updateImageFigure.
   */
  private List<Image> createdImages = new ArrayList<Image>();


  /**
   * The title figure is added before the content figure, so the vertical ToolbarLayout puts it on
   * top. super.add is needed because this class's add would forward to contentFigure, which is
   * still null at that point.
   */
  public ScopeFigure(MessageFlowEntity scope, boolean allowEdit) {
    super(scope);
    ToolbarLayout tbLayout = new ToolbarLayout();
    setLayoutManager(tbLayout);
    setTitleFigure(new Figure());
    // A horizontal FlowLayout, so the icons, type label and title label sit in one row.
    FlowLayout flowLayout = new FlowLayout(true);
    flowLayout.setStretchMinorAxis(true);
    getTitleFigure().setLayoutManager(flowLayout);

    typeLabel = new ParagraphTextFlowLabel();
    typeLabel.setForegroundColor(ColorConstants.gray);
    getTitleFigure().add(typeLabel);

    setTitleLabel(new Label());
    getTitleLabel().setForegroundColor(ColorConstants.black);
    getTitleFigure().add(getTitleLabel());

    getTitleFigure().setOpaque(true);
    getTitleFigure().setBackgroundColor(getTitleColor());

    boolean noTitle = false;
    redelivery = false;
    rollback = false;
    MarginBorder titleMargin = new MarginBorder(1, 3, 1, 3);
    if (!noTitle) {
      getTitleFigure().setBorder(titleMargin);
      super.add(getTitleFigure(), null, -1);
    }

    contentFigure = new Figure();
    // Rollback scopes stack their children in a ToolbarLayout stretched to full width; other
    // scopes use GreedyFlowLayout.
    if (rollback || isCoreRollback) {
      ToolbarLayout layout = new ToolbarLayout(false);
      layout.setStretchMinorAxis(true);
      contentFigure.setLayoutManager(layout);
    } else {
      GreedyFlowLayout layout = new GreedyFlowLayout(false);
      contentFigure.setLayoutManager(layout);
    }


    // The content has no margin for rollback scopes and a 5-pixel margin on every side otherwise.
    MarginBorder margin = new MarginBorder((rollback ? 0 : 5));
    contentFigure.setBorder(margin);

    addContentFigure();

    createBorder(noTitle);

    // Runs last, because it rebuilds the title row from typeLabel and the title label, which must
    // already exist.
    updateImageFigure();
  }

  /**
   * With noTitle false, this installs a 2-pixel line border. When redelivery is set, a
   * OneSideTitleBorder then replaces it as the active border, and both stay stored.
   */
  public void createBorder(boolean noTitle) {
    if (!noTitle) {
      setLineBorderOne(new LineBorder(getBorderColor(), 2));
      setBorder(getLineBorderOne());
    }
    if (redelivery) {
      setLineBorderTwo(new OneSideTitleBorder());
      setBorder(getLineBorderTwo());
    }
  }

  public void addContentFigure() {
    super.add(contentFigure, null, -1);
  }

  /**
   * Builds only the base figure. The title and content figures stay null, so they must be set
   * before add, remove or updateImageFigure is used.
   */
  public ScopeFigure(MessageFlowEntity scope) {
    super(scope);
  }

  protected Color getBorderColor() {
    return FigureColorRegistry.getDefault().get("container.border");
  }

  protected Color getExceptionStrategyTitleColor() {
    return FigureColorRegistry.getDefault().get("exception.strategy.color");
  }

  @Override
  protected String getDefaultTitleColorString() {
    return "container.title";
  }

  /**
   * Redirects children into contentFigure rather than this figure.
   */
  public void add(IFigure figure, Object constraint, int index) {
    contentFigure.add(figure, constraint, index);
  }

  public void remove(IFigure figure) {
    contentFigure.remove(figure);
  }

  protected void severityChanged() {
    updateImageFigure();
  }

  /**
   * For rollback scopes, the minimum width is raised to 200. For example, 150 becomes 200, while
   * 240 stays.
   */
  @Override
  public Dimension getMinimumSize(int wHint, int hHint) {
    org.eclipse.draw2d.geometry.Dimension minimumSize = super.getMinimumSize(wHint, hHint);
    if (rollback || isCoreRollback) {
      minimumSize.width = Math.max(minimumSize.width, 200);
    }
    return minimumSize;
  }

  @Override
  public void setBounds(Rectangle rect) {
    super.setBounds(rect);
  }

  /**
   * Widens to at least 200 for redelivery or core rollback, then applies the 80 by 80 floor. For
   * example, a plain scope measuring 60x30 returns 80x80, and with redelivery set it returns
   * 200x80.
   */
  @Override
  public Dimension getPreferredSize(int wHint, int hHint) {
    Dimension pref = super.getPreferredSize(wHint, hHint);
    if (redelivery || isCoreRollback) {
      pref.width = Math.max(pref.width, 200);
    }
    return new Dimension(Math.max(preferredEmptyWidth, pref.width), Math.max(preferredEmptyHeight, pref.height));
  }

  /**
   * Resets both labels to empty text. updateImageFigure calls it, so every title-row rebuild
   * clears the labels.
   */
  public void updateLabel() {
    String typeValue = "";
    String titleValue = "";
    typeLabel.setText(typeValue);
    getTitleLabel().setText(titleValue);
  }


  public void doUpdate() {
    updateLabel();
  }

  /**
   * Bypasses the add redirect, letting subclasses place figures directly in this figure next to
   * the title and content.
   */
  protected void addToSuper(IFigure figure, Object constraint, int index) {
    super.add(figure, constraint, index);
  }

  protected void removeFromSuper(IFigure figure) {
    super.remove(figure);
  }

  public boolean hasLabel() {
    return true;
  }


  /**
   * Changes only the title label; the type label is left as is.
   */
  public void updateLabel(String value) {
    getTitleLabel().setText(value);
  }

  public synchronized Label getLabel() {
    return getTitleLabel();
  }

  public String getLabelText() {
    return getTitleLabel().getText();
  }

  public boolean allowsDirectEditing() {
    return allowsDirectEditing;
  }

  public void setAllowsDirectEditing(boolean value) {
    allowsDirectEditing = value;
  }

  public Color getTitleColor() {
    return FigureColorRegistry.getDefault().get("container.title");
  }

  /**
   * Order matters. Old images are disposed and the row is emptied before re-adding, so icons never
   * pile up. Children are added left to right: top-left icons, type label, title label, top-right
   * icons.
   */
  @Override
  public void updateImageFigure() {
    super.updateImageFigure();
    disposeCreatedImages();
    getTitleFigure().removeAll();
    addOverlayIcon(getOverlay(FigureDecoratorPosition.TOP_LEFT), getTitleFigure());
    getTitleFigure().add(typeLabel);
    getTitleFigure().add(getTitleLabel());
    addOverlayIcon(getOverlay(FigureDecoratorPosition.TOP_RIGHT), getTitleFigure());
    updateLabel();
  }

  /**
   * Null entries are skipped. Clearing the list afterwards stops the same image from being
   * disposed twice on the next rebuild.
   */
  private void disposeCreatedImages() {
    for (Image image : createdImages) {
      if (image != null) {
        image.dispose();
      }
    }
    createdImages.clear();
  }

  /**
   * Creates one ImageFigure per tuple from its descriptor and records the image for later
   * disposal. A mouse listener is attached only when the tuple provides one. A null overlay adds
   * nothing.
   */
  private void addOverlayIcon(OverlayIcon overlay, Figure parent) {
    if (overlay != null) {
      List<Tuple3<ImageDescriptor, MouseListener, Integer>> imageTuples = overlay.getAllImageTuples();
      for (Tuple3<ImageDescriptor, MouseListener, Integer> tuple : imageTuples) {
        ImageFigure newImageFigure = new ImageFigure();
        Image createdImage = tuple.first().createImage();
        newImageFigure.setImage(createdImage);
        createdImages.add(createdImage);
        if (tuple.second() != null)
          newImageFigure.addMouseListener(tuple.second());
        parent.add(newImageFigure);
      }
    }
  }

  public void accept(EntityFigureVisitor visitor) {
    visitor.visitScope(this);
  }

  public Figure getTitleFigure() {
    return titleFigure;
  }

  protected void setTitleFigure(Figure titleFigure) {
    this.titleFigure = titleFigure;
  }

  public Label getTitleLabel() {
    return titleLabel;
  }

  protected void setTitleLabel(Label titleLabel) {
    this.titleLabel = titleLabel;
  }

  public LineBorder getLineBorderOne() {
    return lineBorderOne;
  }

  private void setLineBorderOne(LineBorder lineBorderOne) {
    this.lineBorderOne = lineBorderOne;
  }

  public LineBorder getLineBorderTwo() {
    return lineBorderTwo;
  }

  private void setLineBorderTwo(LineBorder lineBorderTwo) {
    this.lineBorderTwo = lineBorderTwo;
  }
}
