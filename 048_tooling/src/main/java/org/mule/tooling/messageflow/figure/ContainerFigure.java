/*
 * Renders a model container as a draw2d figure stacked vertically as a title bar, a content area
 * of rows and a footer. The constructor builds these parts in order from the container definition,
 * placing nested containers into grid rows by row number. Repainting draws solid lines between
 * rows, dashed lines between cells in a row, and a decoration image at the top-right corner.
 * Overlay icons in the title and footer are rebuilt on each image update, and the images they
 * create are kept in a list so the next rebuild can dispose of them.
 */
package org.mule.tooling.messageflow.figure;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.Tuple3;
import org.mule.tooling.messageflow.figuredecorator.FigureDecoratorPosition;
import org.mule.tooling.messageflow.figuredecorator.OverlayIcon;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.ui.widgets.button.CollapseButton;

public class ContainerFigure extends EntityFigure<Container> implements ICssAwareFigure {

	public static final int DECORATOR_OFFSET_Y = 4;
	public static final int DECORATOR_OFFSET_X = 3;

	protected int preferredEmptySize = 50;

	private Label titleLabel;
	private Figure titleFigure;
	private Figure footerFigure;
	private Color styleableBorderColor;
	protected CollapseButton collapseFigure;
	private Figure contentFigure;
	protected boolean allowsDirectEditing = true;
	private List<Image> createdImages = new ArrayList<Image>();
	private ContainerDefinition containerDefinition;
	private List<Figure> rowFigures;
	private TopLineColoredBorder lineBorder;
	private String cssId;
	private String cssClass;

	public ContainerFigure(Container container, boolean allowEdit) {
		super(container);
		// The definition is cast to a container definition; rows and the CSS class are both
		// derived from it.
		containerDefinition = (ContainerDefinition) container.getDefinition();
		String categoryId = containerDefinition.getCategoryId();
		// Dots become hyphens for use as a CSS class, so a category id of "a.b" yields "a-b".
		categoryId = categoryId.replace(".", "-");
		cssClass = categoryId;
		final ToolbarLayout tbLayout = new ToolbarLayout();
		setLayoutManager(tbLayout);
		createBorder();
		// Title, content and footer go in through super.add because this class's add only places
		// nested containers; the content figure must exist before rows are attached to it.
		setupTitleFigure();
		addTitleFigure();
		initListener();

		setContentFigure(createContentFigure());
		addContentFigure();

		// Rows must exist before any nested container figure is added, since add looks up its row
		// by index in this list.
		rowFigures = createRows(containerDefinition.getNestedContainerDefinitions());
		for (Figure rowFigure : rowFigures) {
			getContentFigure().add(rowFigure);
		}

		setupFooterFigure();
		addFooterFigure();

		applyStyle();

		fireFigureMoved();
	}

	private void initListener() {

	}

	/**
	 * Builds one row for each index from 0 to the highest row number, inclusive, so rows numbered
	 * 0 and 2 yield three rows, and an empty list still yields one row.
	 */
	protected List<Figure> createRows(List<NestedContainerDefinition> nestedContainerDefinitions) {
		int maxRowNumber = findMaxRowNumber(nestedContainerDefinitions);
		List<Figure> rowFigures = Lists.newArrayList();
		for (int i = 0; i <= maxRowNumber; i++) {
			List<NestedContainerDefinition> defsForRow = containerDefinition.getNestedContainerDefinition(i);
			rowFigures.add(createRow(defsForRow));
		}
		return rowFigures;
	}

	/**
	 * Each row is a grid with one column per definition and no internal spacing, padded by 5
	 * pixels above and below.
	 */
	protected Figure createRow(List<NestedContainerDefinition> defs) {
		Figure newRowFigure = new Figure();
		GridLayout layout = new GridLayout(defs.size(), false);
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		newRowFigure.setLayoutManager(layout);
		MarginBorder margin = new MarginBorder(5,0,5,0);
		newRowFigure.setBorder(margin);
		return newRowFigure;

	}

	/**
	 * Starts at 0, so negative row numbers never raise the result and an empty list gives 0.
	 */
	private int findMaxRowNumber(List<NestedContainerDefinition> nestedContainerDefinitions) {
		int maxRowNumber = 0;
		for (NestedContainerDefinition nestedContainerDefinition : nestedContainerDefinitions) {
			maxRowNumber = Math.max(nestedContainerDefinition.getRowNumber(), maxRowNumber);
		}
		return maxRowNumber;
	}

	/**
	 * The collapse button, when set, sits before the label in a horizontal flow; the margin insets
	 * the label 5 pixels from the left.
	 */
	public void setupTitleFigure() {
		setTitleFigure(new Figure());
		FlowLayout flowLayout = new FlowLayout(true);
		flowLayout.setStretchMinorAxis(true);
		getTitleFigure().setLayoutManager(flowLayout);
		setTitleLabel(new Label());
		getTitleLabel().setForegroundColor(getTitleFontColor());

		Figure collapse = getCollapseFigure();
		if (collapse != null) {
			getTitleFigure().add(collapse);
		}
		getTitleFigure().add(getTitleLabel());
		getTitleFigure().setOpaque(true);
		getTitleFigure().setBackgroundColor(getTitleColor());
		MarginBorder titleMargin = new MarginBorder(2, 5, 2, 0);
		getTitleFigure().setBorder(titleMargin);
	}

	public void addTitleFigure() {
		super.add(getTitleFigure(), null, -1);
	}

	private void setupFooterFigure() {
		setFooterFigure(new Figure());
		GreedyFlowLayout flowLayout = new GreedyFlowLayout(true);
		getFooterFigure().setLayoutManager(flowLayout);

	}

	public void addFooterFigure() {
		super.add(getFooterFigure(), null, -1);
	}

	public void removeFooterFigure() {
		super.remove(getFooterFigure());
	}

	public Figure createContentFigure() {
		Figure newContentFigure = new Figure();
		ToolbarLayout toolbarLayout = new ToolbarLayout(false);
		toolbarLayout.setStretchMinorAxis(true);
		newContentFigure.setLayoutManager(toolbarLayout);
		return newContentFigure;
	}

	/**
	 * Separation lines are drawn in the figure's own paint pass, before its children are painted.
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		drawSeparationLines(graphics, getContentFigure());

	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);

		ImageDescriptor decoratorDescriptor = getDecorationImageDescriptor();
		paintDecorator(graphics, decoratorDescriptor);
	}

	/**
	 * A fresh image is created and disposed on every paint, so nothing stays held between
	 * repaints.
	 */
	private void paintDecorator(Graphics graphics, ImageDescriptor decorator) {
		if (decorator != null) {
			Image decoratorImage = decorator.createImage();
			Point pos = getDecoratorPosition(decoratorImage);
			graphics.drawImage(decoratorImage, pos.x, pos.y);
			decoratorImage.dispose();
		}

	}

	/**
	 * Aligns the image's right edge 3 pixels past the figure's right edge and 4 pixels above the
	 * title: with x 100, width 200 and a 16-pixel image, x is 100 + 200 - 16 + 3 = 287.
	 */
	private Point getDecoratorPosition(Image decoratorImage) {
		int x = getBounds().x + getBounds().width - decoratorImage.getBounds().width + DECORATOR_OFFSET_X;
		int y = getTitleFigure().getBounds().y - DECORATOR_OFFSET_Y;
		return new Point(x, y);
	}

	/**
	 * Horizontal lines are drawn before vertical ones, because the vertical pass switches the line
	 * style to dashed and leaves it that way.
	 */
	private void drawSeparationLines(Graphics graphics, Figure contentfigure) {
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setForegroundColor(getStyleableBorderColor());
		graphics.setLineWidth(1);
		List<Figure> rowFigures = getChildFigures(getContentFigure());

		drawHorizontalSeparationLines(graphics, rowFigures);
		for (Figure rowFigure : rowFigures) {
			drawVerticalSeparationLines(graphics, rowFigure);
		}

	}

	/**
	 * Draws one line fewer than there are rows, each along the bottom of a row and across the full
	 * container width; a single row gets no line.
	 */
	private void drawHorizontalSeparationLines(Graphics graphics, List<Figure> rowFigures) {
		for (int i = 0; i < rowFigures.size() - 1; i++) {
			Figure rowFigure = rowFigures.get(i);
			int x = getLocation().x;
			int y = rowFigure.getLocation().y + rowFigure.getBounds().height;
			Point left = new Point(x, y);
			Point right = new Point(x + getBounds().width, y);
			graphics.drawLine(left, right);
		}
	}

	private List<Figure> getChildFigures(Figure figure) {
		return CoreUtils.filterByType(figure.getChildren(), Figure.class);
	}

	/**
	 * For each cell but the last, draws a dashed line at the cell's right edge, shortened by 20
	 * pixels at the top and at the bottom of the row.
	 */
	private void drawVerticalSeparationLines(Graphics graphics, Figure rowFigure) {
		List<Figure> childFigures = getChildFigures(rowFigure);
		for (int i = 0; i < childFigures.size() - 1; i++) {
			Figure child = childFigures.get(i);
			Point location = rowFigure.getLocation();
			int x = child.getLocation().x + child.getBounds().width;
			Point top = new Point(x, location.y);
			Point bottom = new Point(x, location.y + rowFigure.getBounds().height);
			top.y += 20;
			bottom.y -= 20;
			graphics.setLineStyle(SWT.LINE_CUSTOM);
			graphics.setLineDash(new int[] { 3, 2 });
			graphics.drawLine(top, bottom);

		}

	}

	public Figure getContentFigure() {
		return contentFigure;
	}

	public void addContentFigure() {
		super.add(getContentFigure(), null, -1);
	}

	public void createBorder() {
		TopLineColoredBorder lineBorder = new TopLineColoredBorder(getBorderColor(), 1);
		setLineBorder(lineBorder);
		setBorder(getLineBorder());
	}

	protected Color getBorderColor() {
		return FigureColorRegistry.getDefault().get("container.border");
	}

	@Override
	protected String getDefaultTitleColorString() {
		return "container.title";
	}

	@Override
	public void add(IFigure figure, Object constraint, int index) {
		if (figure instanceof NestedContainerFigure) {
			NestedContainerFigure nestedContainer = (NestedContainerFigure) figure;
			Figure rowFigure = rowFigures.get(nestedContainer.getRowNumber());
			// Nested containers fill and grow in both directions by default, while the one
			// definition id checked below stays at its natural width at the start of the row.
			GridData nestedContainerGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			if (nestedContainer.getDefinition().getId().equals("http://www.garletia.org/schema/mule/core/inboundCompartmentLane")) {
				nestedContainerGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
			}
			rowFigure.add(nestedContainer, nestedContainerGridData);
		}
	}

	@Override
	public void remove(IFigure figure) {
		getContentFigure().remove(figure);
	}

	@Override
	protected void severityChanged() {
		updateImageFigure();
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension pref = super.getPreferredSize(wHint, hHint);
		return new Dimension(Math.max(preferredEmptySize, pref.width), Math.max(preferredEmptySize, pref.height));
	}

	public void updateLabel() {
		Container containerNode = getEntity();
		String titleValue = containerNode.getName();
		getTitleLabel().setText(titleValue);
	}

	public void doUpdate() {
		updateLabel();
	}

	@Override
	public boolean hasLabel() {
		return true;
	}

	@Override
	public void updateLabel(String value) {
		getTitleLabel().setText(value);
	}

	@Override
	public Label getLabel() {
		return getTitleLabel();
	}

	@Override
	public String getLabelText() {
		return getTitleLabel().getText();
	}

	@Override
	public void setLabelText(String value) {
		getTitleLabel().setText(value);
	}

	public boolean allowsDirectEditing() {
		return allowsDirectEditing;
	}

	public void setAllowsDirectEditing(boolean value) {
		this.allowsDirectEditing = value;
	}

	@Override
	public void updateImageFigure() {
		super.updateImageFigure();
		updateLabel();
		disposeCreatedImages();
		getTitleFigure().removeAll();
		addOverlayIcon(getOverlay(FigureDecoratorPosition.TOP_LEFT), getTitleFigure());
		Figure collapse = getCollapseFigure();
		if (collapse != null) {
			getTitleFigure().add(collapse);
		}
		getTitleFigure().add(getTitleLabel());

		addOverlayIcon(getOverlay(FigureDecoratorPosition.TOP_RIGHT), getTitleFigure());

		updateFooter();
	}

	/**
	 * The footer gets a margin only when a bottom overlay exists, so an empty footer takes no
	 * space from a border.
	 */
	private void updateFooter() {
		if (hasFooterFigure()) {
			MarginBorder footerMargin = new MarginBorder(10, 5, 2, 0);
			getFooterFigure().setBorder(footerMargin);
		} else {
			getFooterFigure().setBorder(null);
		}
		getFooterFigure().removeAll();
		addOverlayIcon(getOverlay(FigureDecoratorPosition.BOTTOM_LEFT), getFooterFigure());
		addOverlayIcon(getOverlay(FigureDecoratorPosition.BOTTOM_RIGHT), getFooterFigure());
	}

	/**
	 * True when at least one of the bottom-left or bottom-right overlays is present.
	 */
	private boolean hasFooterFigure() {
		if (getOverlay(FigureDecoratorPosition.BOTTOM_LEFT) == null && getOverlay(FigureDecoratorPosition.BOTTOM_RIGHT) == null)
			return false;
		else {
			return true;
		}
	}

	/**
	 * Frees every image made by addOverlayIcon since the last call, then empties the list so no
	 * image is disposed twice.
	 */
	protected void disposeCreatedImages() {
		for (Image image : getCreatedImages()) {
			if (image != null) {
				image.dispose();
			}
		}
		getCreatedImages().clear();
	}

	/**
	 * Each overlay image becomes its own image figure with an optional mouse listener; the created
	 * image is recorded for later disposal.
	 */
	public void addOverlayIcon(OverlayIcon overlay, Figure parent) {
		if (overlay != null) {
			List<Tuple3<ImageDescriptor, MouseListener, Integer>> imageTuples = overlay.getAllImageTuples();
			for (Tuple3<ImageDescriptor, MouseListener, Integer> tuple : imageTuples) {
				ImageFigure newImageFigure = new ImageFigure();
				Image createdImage = tuple.first().createImage();
				newImageFigure.setImage(createdImage);
				getCreatedImages().add(createdImage);
				if (tuple.second() != null) {
					newImageFigure.addMouseListener(tuple.second());
				}
				parent.add(newImageFigure);
			}
		}

	}

	@Override
	public void invalidate() {
		if (!isValid())
			return;
		super.invalidate();
		List<?> children = getChildren();
		for (Object child : children) {
			((Figure) child).invalidateTree();
		}

	}

	/**
	 * Same as invalidate but without the validity check, so the tree is always marked invalid.
	 */
	public void forceRefresh() {
		super.invalidate();
		List<?> children = getChildren();
		for (Object child : children) {
			((Figure) child).invalidateTree();
		}

	}

	public Figure getTitleFigure() {
		return titleFigure;
	}

	public void setTitleFigure(Figure titleFigure) {
		this.titleFigure = titleFigure;
	}

	public void setContentFigure(Figure contentFigure) {
		this.contentFigure = contentFigure;
	}

	@Override
	public void accept(EntityFigureVisitor visitor) {
		visitor.visitContainer(this);

	}

	public Color getTitleFontColor() {
		return FigureColorRegistry.getDefault().get("container.font.color");
	}

	public Label getTitleLabel() {
		return titleLabel;
	}

	public void setTitleLabel(Label label) {
		this.titleLabel = label;
	}

	public TopLineColoredBorder getLineBorder() {
		return lineBorder;
	}

	private void setLineBorder(TopLineColoredBorder lineBorder) {
		this.lineBorder = lineBorder;
	}

	/**
	 * Falls back to the registry's border color until a styled color is set.
	 */
	public Color getStyleableBorderColor() {
		if (styleableBorderColor == null)
			return getBorderColor();
		else {
			return styleableBorderColor;
		}
	}

	public void setStyleableBorderColor(Color styleableBorderColor) {
		this.styleableBorderColor = styleableBorderColor;
	}

	@Override
	public String getCssId() {
		return cssId;
	}

	@Override
	public void setCssId(String id) {
		this.cssId = id;
	}

	@Override
	public String getCssClass() {
		return this.cssClass;
	}

	@Override
	public void setCssClass(String id) {
		this.cssClass = id;
	}

	public List<Image> getCreatedImages() {
		return createdImages;
	}

	public void setCreatedImages(List<Image> createdImages) {
		this.createdImages = createdImages;
	}

	public List<Figure> getRowFigures() {
		return rowFigures;
	}

	public Figure getCollapseFigure() {
		return collapseFigure;
	}

	public void setCollapseFigure(CollapseButton collapseFigure) {
		this.collapseFigure = collapseFigure;
	}

	public Figure getFooterFigure() {
		return footerFigure;
	}

	public void setFooterFigure(Figure footerFigure) {
		this.footerFigure = footerFigure;
	}

	@Override
	public Insets getInsets() {
		// reserve space for the container icon decoration
		if (getDecorationImageDescriptor() != null)
			return super.getInsets().add(new Insets(0, 0, 0, 12));
		else {
			return super.getInsets();
		}
	}

}
