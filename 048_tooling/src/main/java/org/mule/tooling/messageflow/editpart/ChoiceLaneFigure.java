/*
 * Lane figure that stacks a title strip above a content area; children added to the lane are
 * redirected into the content area. showBorder installs a ChoiceLaneDefaultBorder, lays the title
 * strip out horizontally with a theme-dependent margin and shows a "Default" label. hideBorder
 * swaps in a 5-pixel margin and hides that label. The preferred size never drops below 70 by 70.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.messageflow.figure.CompartmentLaneFigure;
import org.mule.tooling.messageflow.figure.CompartmentLaneLayout;
import org.mule.tooling.messageflow.figure.FigureColorRegistry;
import org.mule.tooling.messageflow.figure.ParagraphTextFlowLabel;
import org.mule.tooling.messageflow.figure.TextFlowLabel;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ChoiceLaneFigure extends CompartmentLaneFigure {

  /**
   * Static, so the minimum width is shared by every instance, while the minimum height is per
   * instance.
   */
  private static int preferredEmptyWidth = 70;

  private int preferredEmptyHeight = 70;

  private TextFlowLabel titleLabel;

  private Color titleColor;

  /**
   * Created during field initialisation, before the constructor body, with the "container.border"
   * colour from the registry.
   */
  private ChoiceLaneDefaultBorder defaultBorder = new ChoiceLaneDefaultBorder(getBorderColor(), 1);

  private Figure contentFigure;

  private Figure titleFigure;

  /**
   * super.add is used because add is overridden to redirect into contentFigure. The title strip is
   * added first so the vertical toolbar layout places it above the content.
   */
  public ChoiceLaneFigure(CompartmentLane entity, boolean vertical, boolean toolbar) {
    super(entity, vertical, toolbar);
    final ToolbarLayout tbLayout = new ToolbarLayout(false);
    setLayoutManager(tbLayout);
    setTitleFigure(emptyFigure());
    setTitleLabel(new ParagraphTextFlowLabel());
    super.add(getTitleFigure(), null, -1);
    contentFigure = new Figure();
    final CompartmentLaneLayout layout = new CompartmentLaneLayout();
    contentFigure.setLayoutManager(layout);
    final MarginBorder margin = new MarginBorder(5);
    contentFigure.setBorder(margin);
    super.add(contentFigure, null, -1);
    updateLabel();
  }

  /**
   * The title strip is as wide as the larger of 70 and the content's preferred width: content 120
   * wide gives 120, content 40 wide gives 70. Its height comes from its own children.
   */
  private Figure emptyFigure() {
    return new Figure() {

      public Dimension getPreferredSize(int wHint, int hHint) {
        return new Dimension(Math.max(preferredEmptyWidth, contentFigure.getPreferredSize().width), super.getPreferredSize(wHint, hHint).height);
      }
    };
  }

  public Figure getContentFigure() {
    return contentFigure;
  }

  /**
   * The label is added and styled only on the first call, so repeated calls neither duplicate it
   * nor restyle it. Outside the light theme the strip background is whatever setTitleColor last
   * stored.
   */
  public void showBorder() {
    setLineBorder(defaultBorder);
    ToolbarLayout layout = new ToolbarLayout(true);
    getTitleFigure().setLayoutManager(layout);
    MarginBorder titleMargin = new MarginBorder(0, 5, 0, 0);
    String currentThemeId = ThemeUtils.getCurrentThemeId();
    if (currentThemeId.equals("org.mule.tooling.ui.theme.light")) {
      titleMargin = new MarginBorder(2, 5, 0, 0);
    } else {
      getTitleFigure().setBackgroundColor(getTitleColor());
    }

    final TextFlowLabel titleLabel = getTitleLabel();
    getTitleFigure().setOpaque(true);
    getTitleFigure().setBorder(titleMargin);
    this.setBorder(getLineBorder());

    if (!getTitleFigure().getChildren().contains(getTitleLabel())) {
      getTitleFigure().add(titleLabel);
      applyStyle();
    }
    titleLabel.setVisible(true);
  }

  /**
   * The label stays in the title strip and is only hidden, so a later showBorder just makes it
   * visible again.
   */
  public void hideBorder() {
    final MarginBorder margin = new MarginBorder(5);
    this.setBorder(margin);
    getTitleLabel().setVisible(false);
  }

  protected Color getBorderColor() {
    return FigureColorRegistry.getDefault().get("container.border");
  }

  protected Color getTitleColor() {
    return titleColor;
  }

  public TextFlowLabel getTitleLabel() {
    return titleLabel;
  }

  private void setTitleLabel(TextFlowLabel titleLabel) {
    this.titleLabel = titleLabel;
  }

  public Figure getTitleFigure() {
    return titleFigure;
  }

  private void setTitleFigure(Figure titleFigure) {
    this.titleFigure = titleFigure;
  }

  public ChoiceLaneDefaultBorder getLineBorder() {
    return defaultBorder;
  }

  private void setLineBorder(ChoiceLaneDefaultBorder defaultBorder) {
    this.defaultBorder = defaultBorder;
  }

  protected void updateLabel() {
    getTitleLabel().setText("Default");
  }

  public void add(IFigure figure, Object constraint, int index) {
    contentFigure.add(figure, constraint, index);
  }

  public void remove(IFigure figure) {
    contentFigure.remove(figure);
  }

  /**
   * Example: a layout size of 50 by 100 becomes 70 by 100.
   */
  public Dimension getPreferredSize(int wHint, int hHint) {
    Dimension pref = super.getPreferredSize(wHint, hHint);
    Dimension dimension = new Dimension(Math.max(preferredEmptyWidth, pref.width), Math.max(preferredEmptyHeight, pref.height));
    return dimension;
  }

  public void setTitleColor(Color titleColor) {
    this.titleColor = titleColor;
  }

}
