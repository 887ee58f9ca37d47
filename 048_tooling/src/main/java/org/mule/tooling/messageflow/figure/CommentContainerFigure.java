/*
 * Draws a comment container as a vertical stack of three parts: a title bar, a content body and a
 * footer. The title bar holds overlay icons, an optional collapse button and the title label. The
 * body starts with a canvas image, and nested containers are later routed into row figures. The
 * footer holds the bottom overlay icons and gets a margin only when there are any. Calls to
 * updateImageFigure rebuild the title and footer from the current overlays and release the images
 * made on the previous pass. Painting draws separator lines across the body rows and then a
 * decorator image over the top-right corner.
 */
package org.mule.tooling.messageflow.figure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.Tuple3;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.messageflow.figuredecorator.FigureDecoratorPosition;
import org.mule.tooling.messageflow.figuredecorator.OverlayIcon;
import org.mule.tooling.model.messageflow.CommentContainer;

public class CommentContainerFigure extends EntityFigure<CommentContainer> {

    //TODO: see if necessary to have two decorator offsets
    public final static int DECORATOR_OFFSET_Y = 4;

    /**
     * Amount the decorator image overhangs the figure's right edge; DECORATOR_OFFSET_Y is how far
     * it sits above the title bar's top.
     */
    public final static int DECORATOR_OFFSET_X = 3;

    /**
     * Smallest width and height getPreferredSize will report, even when the figure has no
     * children.
     */
    protected int preferredEmptySize = 50;

    private Label titleLabel;
    private Figure titleFigure;
    private Figure footerFigure;
    private Color styleableBorderColor;
    protected org.mule.tooling.ui.widgets.button.CollapseButton collapseFigure;
    private Figure contentFigure;

    protected boolean allowsDirectEditing = true;
    /**
     * Images created for overlay icons; this figure owns them and frees them in
     * disposeCreatedImages before each rebuild.
     */
    private List<Image> createdImages = new ArrayList<Image>();
    private List<Figure> rowFigures;


	private TopLineColoredBorder lineBorder;

	/**
	 * The ToolbarLayout stacks children in the order they are added, so border, title, content and
	 * footer must be set up in this sequence. Children are added through super.add because this
	 * class's add only accepts nested containers.
	 */
	public CommentContainerFigure(CommentContainer container) {
        super(container);

        // Toolbar Layout = vertical by default
        ToolbarLayout tbLayout = new ToolbarLayout();
        setLayoutManager(tbLayout);

        //This creates the container border.
        this.createBorder();
        //This creates the header.
        this.setupTitleFigure();
        this.addTitleFigure();
        initListener();
        //This creates a wrapper for the body.
        this.setContentFigure(createContentFigure());
        this.addContentFigure();

        //This creates the footer, bordered only when it has overlays
        this.setupFooterFigure();
        this.addFooterFigure();

        applyStyle();
        this.fireFigureMoved();

        this.setBackgroundColor(new Color(new RGB(125,125,125)));
        // The background color is set but not filled, because the figure is not opaque.
        this.setOpaque(false);
    }

    private void initListener() {

    }

    /**
     * The title bar lays out its children horizontally and stretches them to a common height; its
     * margin leaves 2 px above and below and 5 px at each side.
     */
    public void setupTitleFigure() {
        //Just to put a flow layout
        this.setTitleFigure(new Figure());
        FlowLayout flowLayout = new FlowLayout(true);
        flowLayout.setStretchMinorAxis(true);
        this.getTitleFigure().setLayoutManager(flowLayout);
        this.setTitleLabel(new Label());
        this.getTitleFigure().add(this.getTitleLabel());
        this.getTitleFigure().setOpaque(true);
        this.getTitleFigure().setBackgroundColor(new Color(new RGB(100, 100, 100)));
        this.getTitleFigure().setForegroundColor(new Color(new RGB(255, 255, 255)));
        MarginBorder titleMargin = new MarginBorder(2,5,2,5);
        this.getTitleFigure().setBorder(titleMargin);
    }

    public void addTitleFigure() {
        super.add(this.getTitleFigure(), null, -1);
    }

    private void setupFooterFigure() {
        setFooterFigure(new Figure());
        // GreedyFlowLayout is given true, the same flag FlowLayout above takes for horizontal
        // flow.
        GreedyFlowLayout flowLayout = new GreedyFlowLayout(true);
        this.getFooterFigure().setLayoutManager(flowLayout);

    }

    public void addFooterFigure() {
        super.add(this.getFooterFigure(), null, -1);
    }

    public void removeFooterFigure() {
        super.remove(this.getFooterFigure());
    }

    /**
     * The body is a vertical toolbar whose children stretch to the container's width; it starts
     * with a single canvas image.
     */
    public Figure createContentFigure() {
        Figure newContentFigure = new Figure();
        ToolbarLayout toolbarLayout = new ToolbarLayout(false);
        //Expand the contents to fit the width of the container
        toolbarLayout.setStretchMinorAxis(true);
        newContentFigure.setLayoutManager(toolbarLayout);

        ImageFigure imageFigure = new ImageFigure(ImagesManager.getInstance().getCanvasCommentContainer());
        newContentFigure.add(imageFigure);
        return newContentFigure;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        // The lines are drawn in paintFigure, so they are drawn before the child figures.
        this.drawSeparationLines(graphics, this.getContentFigure());
    }

    @Override
    public void paint(Graphics graphics) {
        // The decorator is drawn after super.paint, so it lands on top of the children and the
        // border.
        super.paint(graphics);

        ImageDescriptor decoratorDescriptor = getDecorationImageDescriptor();
        paintDecorator(graphics, decoratorDescriptor);
    }

    /**
     * A fresh image is created from the descriptor on every paint and disposed right after
     * drawing, so no image outlives the call.
     */
    private void paintDecorator(Graphics graphics, ImageDescriptor decorator) {
        if (decorator != null) {
            Image decoratorImage = decorator.createImage();

            Point pos = this.getDecoratorPosition(decoratorImage);
            graphics.drawImage(decoratorImage, pos.x, pos.y);

            decoratorImage.dispose();
        }
    }

    /**
     * The decorator is right-aligned and pushed DECORATOR_OFFSET_X past the edge. For example,
     * with bounds x=100 and width 200 and a 16 px image, x = 100 + 200 - 16 + 3 = 287; y is 4 px
     * above the title bar's top.
     */
    private Point getDecoratorPosition(Image decoratorImage) {
        int x = this.getBounds().x + this.getBounds().width - decoratorImage.getBounds().width + DECORATOR_OFFSET_X;
        int y = this.getTitleFigure().getBounds().y - DECORATOR_OFFSET_Y;
        return new Point(x, y);
    }

    /**
     * The horizontal lines use the styleable border color at a width of 1 px; the vertical helper
     * then switches to a dash pattern.
     */
    private void drawSeparationLines(Graphics graphics, Figure contentfigure) {
        graphics.setLineStyle(SWT.LINE_SOLID);
        graphics.setForegroundColor(getStyleableBorderColor());
        graphics.setLineWidth(1);

        List<Figure> rowFigures = this.getChildFigures(getContentFigure());
        this.drawHorizontalSeparationLines(graphics, rowFigures);

        for (Figure rowFigure : rowFigures)
            this.drawVerticalSeparationLines(graphics, rowFigure);
    }


    /**
     * A line is drawn under each row except the last, spanning the full figure width at the row's
     * bottom edge, so n rows give n-1 lines.
     */
    private void drawHorizontalSeparationLines(Graphics graphics, List<Figure> rowFigures) {
        for (int i = 0; i < rowFigures.size() - 1; i++) {
            Figure rowFigure = rowFigures.get(i);

            int x = this.getLocation().x;
            int y = rowFigure.getLocation().y + rowFigure.getBounds().height;
            Point left = new Point(x, y);
            Point right = new Point(x + this.getBounds().width, y);

            graphics.drawLine(left, right);
        }
    }

    private List<Figure> getChildFigures(Figure figure) {
        return CoreUtils.filterByType(figure.getChildren(), Figure.class);
    }

    /**
     * A dashed line is drawn at the right edge of each child except the last. Each line is trimmed
     * 20 px at both ends; for example, a row at y=50 with height 100 gives a line from y=70 to
     * y=130.
     */
    private void drawVerticalSeparationLines(Graphics graphics, Figure rowFigure) {
        List<Figure> childFigures = this.getChildFigures(rowFigure);

        for (int i = 0; i < childFigures.size() - 1; i++) {
            Figure child = childFigures.get(i);

            Point location = rowFigure.getLocation();
            int x = child.getLocation().x + child.getBounds().width;
            Point top = new Point(x, location.y);
            Point bottom = new Point(x, location.y + rowFigure.getBounds().height);

            // removing both ends a bit
            top.y += 20;
            bottom.y -= 20;

            graphics.setLineStyle(Graphics.LINE_CUSTOM);
            graphics.setLineDash(new int[]{3, 2});
            graphics.drawLine(top, bottom);
        }
    }

    public Figure getContentFigure() {
        return contentFigure;
    }

    public void addContentFigure() {
        super.add(this.getContentFigure(), null,  -1);
    }



    /**
     * The border uses getBorderColor for its sides and a separate color for the top line; the
     * border object is kept so the top color can be read or changed later.
     */
    public void createBorder() {
    	TopLineColoredBorder lineBorder = new TopLineColoredBorder(getBorderColor(), 1);
        setLineBorder(lineBorder);
        getLineBorder().setTopBorderColor(new Color(new RGB(0, 127, 212)));
        setBorder(getLineBorder());
    }

    protected Color getBorderColor() {
        return new Color(new RGB(100, 100, 100));
    }

    @Override
    protected String getDefaultTitleColorString() {
        return "container.title";
    }

    /**
     * Only NestedContainerFigure instances are placed, each into the row picked by its row number;
     * any other figure is not added. Nested containers fill the cell both ways, except the one
     * lane definition matching the compared id, which keeps its width and aligns to the start.
     */
    @Override
    public void add(IFigure figure, Object constraint, int index) {
        if (figure instanceof NestedContainerFigure) {
            NestedContainerFigure nestedContainer = (NestedContainerFigure) figure;

            Figure rowFigure = this.rowFigures.get(nestedContainer.getRowNumber());
            GridData nestedContainerGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
            if(nestedContainer.getDefinition().getId().equals("http://www.garletia.org/schema/mule/core/inboundCompartmentLane"))
                nestedContainerGridData = new GridData(GridData.BEGINNING, GridData.FILL, false, true);
            rowFigure.add(nestedContainer, nestedContainerGridData);
        }
    }

    @Override
    public void remove(IFigure figure) {
        // Removal is done through the content figure, not through this figure's own child list.
        this.getContentFigure().remove(figure);
    }

    @Override
    protected void severityChanged() {
        this.updateImageFigure();
    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {
        Dimension pref = super.getPreferredSize(wHint, hHint);
        // Each axis is clamped to at least preferredEmptySize; for example, a preferred size of
        // 30x120 becomes 50x120.
        return new Dimension(Math.max(this.preferredEmptySize, pref.width), Math.max(this.preferredEmptySize, pref.height));
    }

    public void updateLabel() {
        CommentContainer containerNode = getEntity();
        // The title shows the prefix "Comment - " followed by the entity's display name; severity
        // changes reapply it through updateImageFigure.
        this.getTitleLabel().setText("Comment - " + containerNode.getDisplayName());
    }

    public void doUpdate() {
        this.updateLabel();
    }

    @Override
    public boolean hasLabel() {
        return true;
    }

    @Override
    public void updateLabel(String value) {
        this.getTitleLabel().setText(value);
    }

    @Override
    public Label getLabel() {
        return getTitleLabel();
    }

    @Override
    public String getLabelText() {
        return this.getTitleLabel().getText();
    }

    @Override
    public void setLabelText(String value) {
        this.getTitleLabel().setText(value);
    }

    public boolean allowsDirectEditing() {
        return this.allowsDirectEditing;
    }

    public void setAllowsDirectEditing(boolean value) {
        this.allowsDirectEditing = value;
    }

    /**
     * Images from the previous pass are freed before the title is cleared and rebuilt. The new
     * order is top-left overlays, the collapse button if set, the label, then top-right overlays,
     * followed by the footer.
     */
    @Override
    public void updateImageFigure() {
        super.updateImageFigure();

        this.updateLabel();
        
        disposeCreatedImages();
        
        getTitleFigure().removeAll();
        this.addOverlayIcon(this.getOverlay(FigureDecoratorPosition.TOP_LEFT), getTitleFigure());
        Figure collapse = this.getCollapseFigure();

        if (collapse != null)
            getTitleFigure().add(collapse);
        getTitleFigure().add(getTitleLabel());
        getTitleFigure().add(getTitleLabel());
        this.addOverlayIcon(this.getOverlay(FigureDecoratorPosition.TOP_RIGHT), getTitleFigure());
        updateFooter();
    }

    /**
     * The footer gets a 10 px top margin only when a bottom overlay exists; otherwise its border
     * is removed. Either way it is then cleared and refilled with the bottom-left and then the
     * bottom-right icons.
     */
    private void updateFooter() {
        if(this.hasFooterFigure()){
            MarginBorder footerMargin = new MarginBorder(10,5,2,0);
            this.getFooterFigure().setBorder(footerMargin);
        }
        else
            this.getFooterFigure().setBorder(null);
        getFooterFigure().removeAll();
        this.addOverlayIcon(this.getOverlay(FigureDecoratorPosition.BOTTOM_LEFT), getFooterFigure());
        this.addOverlayIcon(this.getOverlay(FigureDecoratorPosition.BOTTOM_RIGHT), getFooterFigure());
    }

    private boolean hasFooterFigure() {
        if(this.getOverlay(FigureDecoratorPosition.BOTTOM_LEFT) == null && this.getOverlay(FigureDecoratorPosition.BOTTOM_RIGHT) == null)
            return false;
        return true;

    }

    protected void disposeCreatedImages() {
        for(Image image : this.getCreatedImages())
        {
            if(image != null)
                image.dispose();
        }
        this.getCreatedImages().clear();
    }

    /**
     * For each image tuple, one image figure is made. Its image is recorded in createdImages so
     * the next rebuild can free it, and the tuple's mouse listener is attached when present. A
     * null overlay adds nothing.
     */
    public void addOverlayIcon(OverlayIcon overlay, Figure parent)
    {
        if (overlay != null) {
            List<Tuple3<ImageDescriptor, org.eclipse.draw2d.MouseListener, Integer>> imageTuples = overlay.getAllImageTuples();
            for(Tuple3<ImageDescriptor, org.eclipse.draw2d.MouseListener, Integer> tuple : imageTuples)
            {
                ImageFigure newImageFigure = new ImageFigure();

                Image createdImage = tuple.first().createImage();
                newImageFigure.setImage(createdImage);
                this.getCreatedImages().add(createdImage);

                if (tuple.second() != null)
                    newImageFigure.addMouseListener(tuple.second());
                parent.add(newImageFigure);
            }
        }
    }

    @Override
    public void invalidate() {
        // Children are invalidated recursively only when this figure is still valid, so repeated
        // calls on an already invalid figure do no extra work; forceRefresh below skips that
        // check.
        if (isValid()) {
            super.invalidate();
            for (Object child : getChildren())
                ((Figure) child).invalidateTree();
        }
    }

    public void forceRefresh() {
        super.invalidate();
        for (Object child : getChildren())
            ((Figure) child).invalidateTree();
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


    public Color getStyleableBorderColor() {
        // Falls back to getBorderColor, which builds a new Color on each call, until a styleable
        // color has been set.
        if(this.styleableBorderColor == null)
            return getBorderColor();
        return styleableBorderColor;
    }

    public void setStyleableBorderColor(Color styleableBorderColor) {
        this.styleableBorderColor = styleableBorderColor;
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

    public void setCollapseFigure(org.mule.tooling.ui.widgets.button.CollapseButton collapseFigure) {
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
        if (getDecorationImageDescriptor() != null) {
            // When a decoration is shown, 12 px are added on the right so the content does not run
            // under the decorator.
            return super.getInsets().add(new Insets(0, 0, 0, 12));
        }
        return super.getInsets();
    }
}
