/*
 * Figure for a route lane: a vertical stack of a title strip holding the route's name and a
 * content figure holding the route's child figures. add and remove are overridden to forward
 * children into the content figure, so the constructor uses super.add to place the title and
 * content themselves. The preferred size is at least 70 pixels in each direction. When a
 * decoration image descriptor is present, the image is painted near the top-right corner and the
 * right inset grows by 12 pixels.
 */
package org.mule.tooling.messageflow.editpart;

import org.apache.commons.lang.StringUtils;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.messageflow.figure.CompartmentLaneFigure;
import org.mule.tooling.messageflow.figure.FigureColorRegistry;
import org.mule.tooling.messageflow.figure.RouteLaneLayout;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.ui.widgets.theme.StudioDarkTheme;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class RouteFigure extends CompartmentLaneFigure implements IHasContentFigure {

  public static final int CONTENT_MARGIN = 5;
  private static final int PREFERRED_EMPTY_SIZE = 70;
  /**
   * Built once with the colour from getBorderColor when the figure is constructed, so a later
   * theme switch does not recolour this border's outline.
   */
  private RouteDefaultBorder defaultBorder = new RouteDefaultBorder(getBorderColor(), 1);

  private Figure contentFigure;
  private final Figure titleFigure;
  private final Label titleLabel;

  public RouteFigure(CompartmentLane entity) {
    super(entity,true,false);

    ToolbarLayout tbLayout = new ToolbarLayout(false);
    tbLayout.setStretchMinorAxis(true);
    setLayoutManager(tbLayout);

    titleFigure = new Figure();
    titleLabel = new Label();

    // super.add is needed here because the overridden add forwards to contentFigure, which is
    // still null at this point.
    super.add(titleFigure, null, -1);

    // RouteContentFigure reports 70 by 70 while it has no children, so an empty route still takes
    // up room.
    contentFigure = emptyContent();

    RouteLaneLayout layout = new RouteLaneLayout();
    contentFigure.setLayoutManager(layout);
    contentFigure.setBorder(new MarginBorder(CONTENT_MARGIN));
    super.add(contentFigure, null, -1);
    updateLabel();

  }

  private Figure emptyContent() {
    return new RouteContentFigure();
  }


  @Override
  public IFigure getContentFigure() {
    return contentFigure;
  }

  /**
   * Sets the route border, a horizontal layout and themed colours on the title strip. The label is
   * added only if it is not already a child, so repeated calls do not duplicate it. The margin
   * that ends up applied is 2 on top and 5 on the left.
   */
  public void showBorder() {
    setBorder(defaultBorder);

    ToolbarLayout toolbarLayout = new ToolbarLayout(true);

    getTitleFigure().setLayoutManager(toolbarLayout);
    //set margins
    MarginBorder titleMargin = new MarginBorder(0, 5, 0, 0);
    titleMargin = new MarginBorder(2, 5, 0, 0);
    getTitleLabel().setForegroundColor(ThemeUtils.getCurrentTheme().getForegroundColor());
    getTitleFigure().setBackgroundColor(ThemeUtils.getCurrentTheme().getBackgroundColor());
    getTitleFigure().setOpaque(true);
    getTitleFigure().setBorder(titleMargin);
    if (!getTitleFigure().getChildren().contains(getTitleLabel())) {
      getTitleFigure().add(getTitleLabel());
      applyStyle();
    }
    getTitleLabel().setVisible(true);
    getTitleLabel().invalidate();
    applyStyle();
  }

  /**
   * Replaces the route border with a plain 5-pixel margin; the title label is left in place.
   */
  public void hideBorder() {
    MarginBorder margin = new MarginBorder(5);
    setBorder(margin);
  }

  protected Color getBorderColor() {
    // The dark theme uses a fixed grey; every other theme reads the registry's container border
    // colour.
    if(ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme)
      return new Color(Display.getCurrent(),new RGB(72,72,72));
    return FigureColorRegistry.getDefault().get("container.border");
  }

  @Override
  public void updateImageFigure() {
    updateLabel();
    super.updateImageFigure();
  }

  protected void updateLabel() {
    String title = getTitle();
    getTitleLabel().setText(title);
  }

  private String getTitle() {
    Route route = (Route) getEntity();
    String routeName = route.getDisplayName();
    // Falls back to the route name when the display name is null or empty.
    return StringUtils.isEmpty(routeName) ? route.getName() : routeName;
  }

  public RouteDefaultBorder getLineBorder() {
    return defaultBorder;
  }

  @Override
  public void add(IFigure figure, Object constraint, int index) {
    contentFigure.add(figure, constraint, index);
  }

  @Override
  public void remove(IFigure figure) {
    contentFigure.remove(figure);
  }

  @Override
  public void paint(Graphics graphics) {
    super.paint(graphics);

    ImageDescriptor decoratorDescriptor = getDecorationImageDescriptor();
    paintDecorator(graphics, decoratorDescriptor);
  }

  private void paintDecorator(Graphics graphics, ImageDescriptor decorator) {
    if (decorator != null) {
      // The image is created on each paint and disposed right after it is drawn.
      Image decoratorImage = decorator.createImage();
      Point pos = getDecoratorPosition(decoratorImage);
      graphics.drawImage(decoratorImage, pos.x, pos.y);
      decoratorImage.dispose();
    }
  }

  private Point getDecoratorPosition(Image decoratorImage) {
    // Places the image so it overhangs the right edge by 3 pixels and sits 4 pixels above the
    // title strip; bounds x 10, width 200 and image width 16 give x = 10 + 200 - 16 + 3 = 197.
    int x = getBounds().x + getBounds().width - decoratorImage.getBounds().width + 3;
    int y = getTitleFigure().getBounds().y - 4;
    return new Point(x, y);
  }


  @Override
  public Dimension getPreferredSize(int wHint, int hHint) {
    Dimension pref = super.getPreferredSize(wHint, hHint);
    // Each dimension is floored at 70 separately, so a preferred 40x120 becomes 70x120.
    Dimension dimension = new Dimension(Math.max(PREFERRED_EMPTY_SIZE, pref.width), Math.max(PREFERRED_EMPTY_SIZE, pref.height));
    return dimension;
  }

  @Override
  protected String getDefaultTitleColorString() {
    return "container.title";
  }

  public Figure getTitleFigure() {
    return titleFigure;
  }

  public Label getTitleLabel() {
    return titleLabel;
  }

  @Override
  public Insets getInsets() {
    if (getDecorationImageDescriptor() != null) {
      // Insets take top, left, bottom, right, so the 12 extra pixels are added on the right side
      // only.
      return super.getInsets().add(new Insets(0, 0, 0, 12));
    }
    return super.getInsets();
  }

  private class RouteContentFigure extends Figure {

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {
      // With children, the width is the largest of the title's preferred width, the children's
      // width and 70, while the height comes from the children alone; a 120-wide title with 50x30
      // children gives 120x30.
      if (getChildren().isEmpty()) {
        return new Dimension(PREFERRED_EMPTY_SIZE, PREFERRED_EMPTY_SIZE);
      }
      Dimension preferredSize = super.getPreferredSize(wHint, hHint);
      int width = Math.max(getTitleFigure().getPreferredSize().width, preferredSize.width);
      Dimension dimension = new Dimension(Math.max(PREFERRED_EMPTY_SIZE, width), preferredSize.height);
      return dimension;
    }
  }


}
