/*
 * Paints one sash of a splitter as a thin column that marks which tree rows are mapped. Each paint
 * renders into an offscreen image the size of the sash. It draws a left strip, a border line and a
 * right strip. When painting is enabled and a connector provider is set, it then adds translucent
 * bands for map contexts, a pending-color dot for each visible tree row, and a mapped-color dot
 * over rows that have a mapping. While the splitter is being dragged, the last image is redrawn
 * instead of recomputed. Subclasses supply the strip colors and the x range of the context bands.
 */
package org.mule.tooling.ui.splitter.handlers;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.dfl.ui.css.IMappingIndicatorStyle;
import org.mule.tooling.dfl.ui.graphical.ConnectorEndpoint;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.model.LambdaOperator;
import org.mule.tooling.dfl.ui.graphical.model.containers.IMappingInfo;
import org.mule.tooling.dfl.ui.graphical.model.containers.LambdaMappingInfo;
import org.mule.tooling.dfl.ui.graphical.providers.IConnectorProvider;
import org.mule.tooling.dfl.ui.graphical.util.TreeViewerHelper;
import org.mule.tooling.ui.splitter.ISashPaintListener;
import org.mule.tooling.ui.splitter.Splitter;

public abstract class AbstractSashPaintListener implements ISashPaintListener {

    /**
     * The left strip covers x 0 to 2 in the left color, the one-pixel border sits at x 3, and the
     * right strip covers x 4 to 6 in the right color.
     */
    public static final int LINE_COORD_X = 3;
    public static final int RECTANGLE_WIDTH = 3;
    public static final int SECOND_RECTANGE_COORD_X = 4;
    /**
     * Half the dot diameter, rounded down by integer division. Subtracting it from a row's y
     * centers the dot on that row.
     */
    public static final int MIDDLE_SASH_WIDTH = Splitter.SASH_WIDTH / 2;

    protected Sash sash;
    protected Splitter splitter;
    protected IConnectorProvider connectorProvider;
    private IMappingIndicatorStyle style;
    private boolean paintSashes;
    /**
     * Holds the last rendered sash image. It is replaced on each non-dragging paint and disposed
     * when the sash is disposed.
     */
    private Image image;

    public AbstractSashPaintListener(Splitter splitter, Sash sash, IMappingIndicatorStyle style) {
        this.sash = sash;
        this.splitter = splitter;
        this.style = style;
        this.paintSashes = true;
        // Releases whatever image is still held when the sash goes away. The Optional covers the
        // case where no paint ever happened.
        sash.addDisposeListener(e -> Optional.ofNullable(image).ifPresent(it -> it.dispose()));
    }

    public void setConnectorProvider(IConnectorProvider connectorProvider) {
        this.connectorProvider = connectorProvider;
    }

    public abstract Color getLeftColor();

    public abstract Color getRightColor();

    public abstract int getInitialCoordX();

    public abstract int getFinalCoordX();

    /**
     * Row height read from the tree once, on the first paint that has a connector provider; -1
     * means it has not been read yet.
     */
    private int treeItemHeight = -1;
    /**
     * Client area of the tree, read again on every such paint so that resizing is reflected.
     */
    private Rectangle treeClientArea;

    public void paintControl(PaintEvent e) {
        try {

            // The image is rebuilt only when the splitter is not dragging. During a drag, the
            // cached picture is repainted without walking the tree.
            if (!splitter.isDragging()) {
                if (image != null) {
                    image.dispose();
                }
                // Any previous image was disposed just above, so only one image is held at a time.
                // Its size follows the sash's current bounds.
                image = new Image(Display.getDefault(), sash.getBounds());
                GC gcImage = new GC(image);
                gcImage.setAlpha(255);
                gcImage.setLineWidth(0);
                Rectangle bounds = sash.getBounds();
                gcImage.setBackground(getLeftColor());
                gcImage.fillRectangle(0, 0, LINE_COORD_X, bounds.height);
                gcImage.setForeground(style.getBorderColor());
                gcImage.drawLine(LINE_COORD_X, 0, LINE_COORD_X, bounds.height);
                gcImage.setBackground(getRightColor());
                gcImage.fillRectangle(SECOND_RECTANGE_COORD_X, 0, RECTANGLE_WIDTH, bounds.height);
                gcImage.setLineWidth(0);
                gcImage.setAntialias(SWT.ON);
                // Without a connector provider there is no tree to read, so only the strips and
                // border line are drawn.
                if (paintSashes && connectorProvider != null) {
                    FilteredTree filteredTree = connectorProvider.getFilteredTree();
                    calculateTreeBounds(filteredTree);
                    // Order matters here. Context bands are drawn first, then pending dots for
                    // every visible row, then mapped dots on top, so a mapped row's dot covers its
                    // pending dot.
                    paintContextItems(gcImage);
                    // Context painting leaves a low alpha, and possibly a dotted line style, on
                    // the GC. Both are reset so the dots draw opaque and solid.
                    gcImage.setAlpha(255);
                    gcImage.setLineStyle(SWT.LINE_SOLID);
                    paintVisibleItems(gcImage, connectorProvider.getItems());
                    paintMappedItems(gcImage);
                }
                // The image is copied to the widget while its GC is still open. The GC is then
                // released, but the image is kept for drag repaints and later disposal.
                e.gc.drawImage(image, 0, 0);
                gcImage.dispose();
            } else {
                // While dragging, reuse the last rendered image
                e.gc.drawImage(image, 0, 0);
            }
        } catch (Exception exception) {
            // Any failure while painting is logged and not rethrown, so it does not propagate out
            // of the paint event.
            MuleCorePlugin.logError("Error painting sashes", exception);
        }
    }

    protected void paintContextItems(GC gc) {
        // Returns early when the tree widget is already disposed, since its items and viewer can
        // no longer be read.
        if (connectorProvider.getFilteredTree().isDisposed()) {
            return;
        }
        // Tracks the source and mirror pairs already drawn, so that mappings sharing the same pair
        // draw one band. The check relies on ConnectorEndpoint equality.
        Set<ConnectorEndpoint> connectorEndpoints = new HashSet<>();
        TreeItem[] selection = connectorProvider.getSelection();
        // The root of the context that the current selection falls in, if there is one. Below, it
        // decides whether each band is emphasized.
        Optional<TreeItem> rootOfSelectedContext = TreeViewerHelper.findSelectedContext(selection,connectorProvider.getMappings());
        int margin = splitter.getMargin();
        FilteredTree filteredTree = connectorProvider.getFilteredTree();
        for (ITreeGraphicalMapping mapping : connectorProvider.getMappings()) {
            TreeItem treeItem = connectorProvider.getConnectorItem(mapping);
            TreeItem mirrorElement = connectorProvider.getMirrorConnectorItem(mapping);
            // Both the connector item and its mirror must exist, and the item must not be
            // disposed; other mappings are skipped.
            if (treeItem != null && mirrorElement != null && !treeItem.isDisposed()) {
                IMappingInfo sourceElement = mapping.getSourceElement();
                if (TreeViewerHelper.isVisible(treeItem) && (sourceElement instanceof LambdaMappingInfo)) {
                    final LambdaMappingInfo lambda = (LambdaMappingInfo) sourceElement;
                    // Only map lambdas produce a band. add returns false for a pair already seen,
                    // which skips the duplicate.
                    if (LambdaOperator.MAP.equals(lambda.getOperator()) && connectorEndpoints.add(new ConnectorEndpoint(treeItem, mirrorElement))) {
                        // The band's y start comes from the nearest visible parent, so a band
                        // whose item is collapsed still starts on a row shown on screen. Its
                        // height comes from the item itself and the cached row height.
                        TreeItem visibleItem = TreeViewerHelper.getNearestVisibleParentItem(treeItem);
                        int initialY = TreeViewerHelper.getInitialYAxisFromItem(filteredTree.getViewer(), visibleItem, treeClientArea);
                        int drawingInitialY = initialY + margin;
                        int contextHeight = TreeViewerHelper.calculateHeight(treeItem, treeItemHeight);
                        boolean isMappingInsideContext = connectorProvider.isMappingInsideContext(rootOfSelectedContext, mapping);
                        gc.setLineStyle( isMappingInsideContext ? SWT.LINE_SOLID : SWT.LINE_DOT);
                        // Bands inside the selected context use alpha 0x33 of 255 (51) with solid
                        // lines. Other bands use 0x19 (25), about half as strong, with dotted
                        // lines.
                        gc.setAlpha(isMappingInsideContext ? 0x33 : 0x19);
                        gc.setBackground(WeaveUIConstants.CORE_BLUE_2);
                        gc.fillRectangle(getInitialCoordX(), drawingInitialY, RECTANGLE_WIDTH, contextHeight);
                        // Only emphasized bands get top and bottom edge lines, drawn at the lower
                        // alpha across the band's x range.
                        if (isMappingInsideContext) {
                            gc.setAlpha(0x19);
                            gc.setForeground(WeaveUIConstants.CORE_BLUE_4);
                            gc.drawLine(getInitialCoordX(), drawingInitialY, getFinalCoordX(), drawingInitialY);
                            gc.drawLine(getInitialCoordX(), drawingInitialY + contextHeight, getFinalCoordX(), drawingInitialY + contextHeight);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a pending-color dot for each visible row. It recurses into the children of every item,
     * visible or not, so nested rows are reached.
     */
    protected void paintVisibleItems(GC gc, TreeItem[] items) {
        int margin = splitter.getMargin();
        FilteredTree filteredTree = connectorProvider.getFilteredTree();
        Rectangle bounds = filteredTree.getBounds();
        // The largest y allowed for a row's middle: the tree's bottom edge minus the splitter
        // margin.
        int downMargin = (bounds.y + bounds.height) - margin;
        for (TreeItem treeItem : items) {
            if (TreeViewerHelper.isVisible(treeItem)) {
                int middleYAxisFromItem = TreeViewerHelper.getMiddleYAxisFromItem(filteredTree.getViewer(), treeItem, treeItemHeight, treeClientArea);
                int drawingInitialY = middleYAxisFromItem + margin;
                // Keeps dots within the tree. With margin 10 and tree bounds y 0, height 300,
                // downMargin is 290. A row middle at 295 fails the second test, and one at -2
                // gives drawing y 8, which fails the first, so neither gets a dot.
                if (drawingInitialY >= margin && middleYAxisFromItem <= downMargin) {
                    gc.setBackground(style.getMappingPendingIndicatorColor());
                    gc.fillOval(0, drawingInitialY - MIDDLE_SASH_WIDTH, Splitter.SASH_WIDTH, Splitter.SASH_WIDTH);
                    gc.setForeground(style.getBorderColor());
                    // The outline is one pixel smaller than the fill because an SWT oval outline
                    // spans width plus one pixel, which keeps both inside the same square.
                    gc.drawOval(0, drawingInitialY - MIDDLE_SASH_WIDTH, Splitter.SASH_WIDTH - 1, Splitter.SASH_WIDTH - 1);
                }
            }
            paintVisibleItems(gc, treeItem.getItems());
        }
    }

    /**
     * Draws a dot over each visible row that is the connector of a mapping with a non-empty
     * source, using the same bounds test as paintVisibleItems.
     */
    protected void paintMappedItems(GC gc) {
        Set<TreeItem> mappingIndicators = new HashSet<>();
        int margin = splitter.getMargin();
        FilteredTree filteredTree = connectorProvider.getFilteredTree();
        Rectangle bounds = filteredTree.getBounds();
        int downMargin = (bounds.y + bounds.height) - margin;
        for (ITreeGraphicalMapping mapping : connectorProvider.getMappings()) {
            TreeItem treeItem = connectorProvider.getConnectorItem(mapping);
            if (treeItem != null && !treeItem.isDisposed()) {
                IMappingInfo sourceElement = mapping.getSourceElement();
                if (!sourceElement.isEmpty() && TreeViewerHelper.isVisible(treeItem)) {
                    int middleYAxisFromItem = TreeViewerHelper.getMiddleYAxisFromItem(filteredTree.getViewer(), treeItem, treeItemHeight, treeClientArea);
                    int drawingInitialY = middleYAxisFromItem + margin;
                    if (drawingInitialY >= margin && middleYAxisFromItem <= downMargin) {
                        // A row targeted by several mappings is painted once, and the first
                        // mapping's hover and selection state decides its color.
                        if (mappingIndicators.add(treeItem)) {
                            boolean selected = connectorProvider.isSelected(mapping);
                            boolean isHover = connectorProvider.isHover(mapping, splitter.getHoverItem());
                            gc.setBackground(getMappedColor(isHover,selected));
                            gc.fillOval(0, drawingInitialY - MIDDLE_SASH_WIDTH, Splitter.SASH_WIDTH, Splitter.SASH_WIDTH);
                            gc.setForeground(getMappedColor(isHover,selected));
                            // Fill and outline share one color, so unlike pending dots, mapped
                            // dots have no separate border.
                            gc.drawOval(0, drawingInitialY - MIDDLE_SASH_WIDTH, Splitter.SASH_WIDTH - 1, Splitter.SASH_WIDTH - 1);
                        }
                    }
                }
            }
        }
    }


    private void calculateTreeBounds(FilteredTree filteredTree) {
        // The item height is cached after the first read, while the client area is refreshed on
        // every call.
        if (treeItemHeight == -1) {
            treeItemHeight = filteredTree.getViewer().getTree().getItemHeight();
        }
        treeClientArea = filteredTree.getViewer().getTree().getClientArea();
    }

    /**
     * Selection wins over hover. The hover color applies only to an unselected mapping, the
     * selected color applies whenever the mapping is selected, and otherwise the plain mapped
     * color is used.
     */
    private Color getMappedColor(boolean isHover, boolean selected) {
        Color mappedColor = style.getMappingIndicatorColor();
        if ( isHover && !selected) {
            mappedColor = style.getMappingHoverIndicatorColor();
        } else if (selected) {
            mappedColor = style.getMappingSelectedIndicatorColor();
        }
        return mappedColor;
    }

    public IMappingIndicatorStyle getStyle() {
        return style;
    }

    /**
     * Takes effect on the next non-dragging paint; false leaves only the strips and border line.
     */
    public void setPaintSashes(boolean paintSashes) {
        this.paintSashes = paintSashes;
    }

}
