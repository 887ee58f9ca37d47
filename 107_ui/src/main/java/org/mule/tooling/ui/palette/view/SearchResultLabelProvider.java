/*
 * Paints each palette search result row by hand in a fixed-height table cell, vertically centering
 * icons and text within it. In ALL or LOCAL mode, and for empty results, it first draws the group
 * icon, a bold group label and a separator. It then draws the optional detail icon and the detail
 * text in the original font. Tooltips come from the result's tooltip data through TooltipFactory.
 */
package org.mule.tooling.ui.palette.view;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.mule.tooling.ui.palette.PalettePlugin;
import org.mule.tooling.ui.palette.core.SearchResult;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class SearchResultLabelProvider extends StyledCellLabelProvider {

    /**
     * The first paint registers the table's current font under this key so a bold variant can be
     * obtained from the registry.
     */
    private static final String FONT_KEY = "org.mule.tooling.PALETTE_SEARCH_RESULTS_FONT";
    private static final int SPACING = 5;
    private static final int ELEMENT_HEIGHT = 20;

    private final PaletteState paletteState;

    public SearchResultLabelProvider(PaletteState paletteState) {
        this.paletteState = paletteState;
    }

    @Override
    protected void measure(final Event event, final Object element) {
        // Every row measures the same height regardless of content.
        event.height = ELEMENT_HEIGHT;
    }

    @Override
    protected void paint(final Event event, final Object element) {
        SearchResult result = (SearchResult) element;

        if (result != null) {
            Rectangle tableCellBounds = ((TableItem) event.item).getBounds(event.index);
            Font originalFont = event.gc.getFont();

            if (!JFaceResources.getFontRegistry().hasValueFor(FONT_KEY)) {
                JFaceResources.getFontRegistry().put(FONT_KEY, originalFont.getFontData());
            }

            event.gc.setForeground(ThemeUtils.getCurrentTheme().getForegroundColor());

            Image groupIcon = result.getMainIcon();
            // Halves the leftover height to center the icon; a 16-pixel icon gives (20 - 16) >>> 1
            // = 2, so it is drawn 2 pixels below the cell top.
            int delta = (ELEMENT_HEIGHT - groupIcon.getBounds().height) >>> 1;
            int yCoords = tableCellBounds.y + delta;
            int xCoord = tableCellBounds.x + SPACING;

            // In other modes the group part is skipped and the detail icon starts at the left
            // padding.
            if (PaletteState.Mode.ALL.equals(paletteState.getMode()) || PaletteState.Mode.LOCAL.equals(paletteState.getMode()) || result.isEmptyResult()) {

                //Draw group icon
                event.gc.drawImage(groupIcon, xCoord, yCoords);
                // With the cell at x = 0 and a 16-pixel icon, the icon sits at 5 and the label at
                // 5 + 5 + 16 = 26; with a 40-pixel label, the separator starts at 26 + 5 + 40 =
                // 71.
                xCoord += SPACING;

                //Draw group-text
                String groupLabel = result.getMainText();
                Point textLength = event.gc.stringExtent(groupLabel);
                int textDelta = (ELEMENT_HEIGHT - textLength.y) >>> 1;
                xCoord += groupIcon.getBounds().width;

                Font boldFont = JFaceResources.getFontRegistry().getBold(FONT_KEY);
                event.gc.setFont(boldFont);
                event.gc.drawString(groupLabel, xCoord, tableCellBounds.y + textDelta, true);
                xCoord += SPACING;

                //Draw separator
                Image separator = PalettePlugin.getDefault().getSeparatorImage();
                int delta2 = (ELEMENT_HEIGHT - separator.getBounds().height) >>> 1;
                int ySeparatorCoords = tableCellBounds.y + delta2;

                xCoord += textLength.x;
                event.gc.drawImage(separator, xCoord, ySeparatorCoords);
                xCoord += SPACING + separator.getBounds().width;
            }

            //Draw detail icon
            xCoord += drawDetailIcon(event, result, yCoords, xCoord);
            // Restores the original font so that only the group label is bold.
            event.gc.setFont(originalFont);

            //Draw detail-text
            String nodeLabel = result.getDetailText();
            Point textLength = event.gc.stringExtent(nodeLabel);
            int textDelta = (ELEMENT_HEIGHT - textLength.y) >>> 1;

            // Transparent drawing keeps the row's selection background visible behind the text.
            event.gc.drawText(nodeLabel, xCoord, tableCellBounds.y + textDelta, true);
        }
    }

    private int drawDetailIcon(final Event event, final SearchResult result, final int yCoords, final int xCoord) {
        // Returns how far to advance x: the icon width plus spacing, or 0 when there is no detail
        // icon, so the text starts right at the current x.
        return result.getDetailIcon().map((nodeIcon) -> {
            event.gc.drawImage(nodeIcon, xCoord, yCoords);
            return SPACING + nodeIcon.getBounds().width;
        }).orElse(0);
    }

    @Override
    public String getToolTipText(Object element) {
        if (element instanceof SearchResult) {
            SearchResult item = (SearchResult) element;
            String tooltip = TooltipFactory.createTooltip(item.getTooltip());
            // An empty tooltip is returned as null so the viewer shows no tooltip.
            return (tooltip.length() == 0) ? null : tooltip;
        }
        return null;
    }
}
