/*
 * Lays out the tabs as custom-painted canvases stacked in a one-column grid below an optional
 * blank top element, and keeps the selection as an index into the element list. Inserting and
 * removing tabs shift that index so it keeps pointing at the same tab. Each styling setter stores
 * a value and then either relayouts the list or redraws the tabs. Each ListElement reads those
 * colors and sizes from the enclosing list when it measures and paints itself. Clicks reach the
 * list through onClicked, which selects the tab and then notifies.
 */
package org.mule.tooling.ui.widgets.tab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Vertical list of tabs, one ListElement per ITabItem, styled from CSS (see CustomTabsCssHandler).
 * A click selects the tab and sends SWT.Selection to the list's listeners; select(int) changes the
 * selection without notifying. Unselected tabs are painted with the default gradient, or the hover
 * gradient under the mouse; the selected tab has the widget background and a selection line on
 * its left (or right) edge.
 */
public class TabbedPropertyList extends Composite {

    /**
     * Width of the bar that marks the selected tab; it is also counted in each tab's preferred
     * width, so the bar does not cover the text.
     */
    private static final int SELECTION_LINE_WIDTH = 3;

    private final List<ListElement> elements = new ArrayList<>();
    private final Composite topElement;
    /**
     * Index into elements; -1 while no tab is selected.
     */
    private int selectedIndex = -1;

    private Color widgetForeground;
    private Color selectedWidgetForeground;
    private Color hoverWidgetForeground;
    private Color widgetBackground;
    private Color listBackground;
    private Color defaultGradientStart;
    private Color defaultGradientEnd;
    private Color hoverGradientStart;
    private Color hoverGradientEnd;
    private boolean customSize;
    private int customWidth;
    private int topElementHeight;
    private boolean selectedLineRight;
    /**
     * SWT.DEFAULT leaves each tab at the height computeSize gives it; any other value becomes the
     * GridData height hint.
     */
    private int tabItemHeight = SWT.DEFAULT;

    public TabbedPropertyList(Composite parent, TabbedPropertySheetWidgetFactory factory) {
        super(parent, SWT.NO_FOCUS);
        // Until CSS sets them, selected and hover text use the same foreground and both gradients
        // are flat, so the tabs look plain.
        widgetForeground = factory.getColors().getForeground();
        selectedWidgetForeground = widgetForeground;
        hoverWidgetForeground = widgetForeground;
        widgetBackground = factory.getColors().getBackground();
        listBackground = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        defaultGradientStart = listBackground;
        defaultGradientEnd = listBackground;
        hoverGradientStart = getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
        hoverGradientEnd = hoverGradientStart;

        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        setBackground(listBackground);
        // Created before any tab, so it stays the first child and sits above the tabs in the grid.
        topElement = new Composite(this, SWT.NONE);
        topElement.setLayoutData(topElementData());
    }

    public void addElement(int index, ITabItem tabItem) {
        ListElement element = new ListElement(this, tabItem);
        // A new child is created last; moveAbove places it before the tab now at index, so the
        // grid order matches the list order. At the end of the list no move is needed.
        if (index < elements.size()) {
            element.moveAbove(elements.get(index));
        }
        elements.add(index, element);
        // Keeps the selection on the same tab. With tab 2 selected, inserting at 1 or at 2 makes
        // it 3, since the old tab moves down. With no selection, -1 is below any index and stays
        // -1.
        if (selectedIndex >= index) {
            selectedIndex++;
        }
        relayout();
    }

    public void removeElement(int index) {
        ListElement element = elements.remove(index);
        element.dispose();
        // Removing the selected tab leaves no selection; removing a tab above it shifts the index
        // down by one.
        if (selectedIndex == index) {
            selectedIndex = -1;
        } else if (selectedIndex > index) {
            selectedIndex--;
        }
        relayout();
    }

    public ListElement[] getElements() {
        return elements.toArray(new ListElement[0]);
    }

    public ListElement getElementAt(int index) {
        return elements.get(index);
    }

    /**
     * -1 while no tab is selected.
     */
    public int getSelectionIndex() {
        return selectedIndex;
    }

    public void select(int index) {
        selectedIndex = index;
        // Every tab is redrawn because both the old and the new selected tab change their look.
        elements.forEach(Canvas::redraw);
    }

    /**
     * Re-reads the texts and images of the tab items.
     */
    public void refreshItems() {
        // The list is laid out again because a new text or image changes a tab's preferred size.
        relayout();
        elements.forEach(Canvas::redraw);
    }

    private void relayout() {
        for (ListElement element : elements) {
            // Fresh layout data is made each time, so a changed height, custom size or custom
            // width reaches every tab.
            element.setLayoutData(elementData(element));
        }
        topElement.setLayoutData(topElementData());
        layout(true);
        // The parent is laid out too, since the list's width follows its widest tab.
        getParent().layout(true);
    }

    private GridData topElementData() {
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.heightHint = topElementHeight;
        // A height of zero or less excludes the top element, so it takes no space.
        data.exclude = topElementHeight <= 0;
        return data;
    }

    private GridData elementData(ListElement element) {
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.heightHint = tabItemHeight;
        if (customSize) {
            data.widthHint = customWidth;
        }
        return data;
    }

    private void onClicked(ListElement element) {
        // The selection is set before the event goes out, so listeners reading getSelectionIndex
        // see the clicked tab.
        select(elements.indexOf(element));
        Event event = new Event();
        event.widget = this;
        notifyListeners(SWT.Selection, event);
    }

    public void setWidgetForeground(Color color) {
        this.widgetForeground = color;
        refreshItems();
    }

    public void setSelectedWidgetForeground(Color color) {
        this.selectedWidgetForeground = color;
        refreshItems();
    }

    public void setHoverWidgetForeground(Color color) {
        this.hoverWidgetForeground = color;
        refreshItems();
    }

    public void setWidgetBackground(Color color) {
        this.widgetBackground = color;
        refreshItems();
    }

    public void setListBackground(Color color) {
        this.listBackground = color;
        setBackground(color);
        topElement.setBackground(color);
    }

    public void setDefaultGradientStart(Color color) {
        this.defaultGradientStart = color;
        refreshItems();
    }

    public void setDefaultGradientEnd(Color color) {
        this.defaultGradientEnd = color;
        refreshItems();
    }

    public void setHoverGradientStart(Color color) {
        this.hoverGradientStart = color;
        refreshItems();
    }

    public void setHoverGradientEnd(Color color) {
        this.hoverGradientEnd = color;
        refreshItems();
    }

    /**
     * With a custom size, every tab is customWidth pixels wide instead of as wide as its text.
     */
    public void setCustomSize(boolean customSize) {
        this.customSize = customSize;
        relayout();
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
        relayout();
    }

    /**
     * Empty space above the first tab.
     */
    public void setTopElementHeight(int topElementHeight) {
        this.topElementHeight = topElementHeight;
        relayout();
    }

    public void setSelectedLineRight(boolean selectedLineRight) {
        this.selectedLineRight = selectedLineRight;
        refreshItems();
    }

    public void setTabItemHeight(int tabItemHeight) {
        this.tabItemHeight = tabItemHeight;
        relayout();
    }

    /**
     * One tab of the list.
     */
    public class ListElement extends Canvas {

        private static final int MARGIN = 6;
        private static final int INDENT = 10;

        private final ITabItem tabItem;
        private boolean hover;
        private Color imageOnHoverColor;

        private ListElement(Composite parent, ITabItem tabItem) {
            // Double buffering avoids flicker when hovering repaints the gradient.
            super(parent, SWT.NO_FOCUS | SWT.DOUBLE_BUFFERED);
            this.tabItem = tabItem;
            addPaintListener(this::paint);
            addListener(SWT.MouseEnter, e -> setHover(true));
            addListener(SWT.MouseExit, e -> setHover(false));
            addListener(SWT.MouseUp, e -> {
                // Only the first mouse button selects a tab.
                if (e.button == 1) {
                    onClicked(this);
                }
            });
        }

        public ITabItem getTabItem() {
            return tabItem;
        }

        /**
         * Painted behind the tab's image while the mouse is over the tab.
         */
        public void setImageOnHoverColor(Color imageOnHoverColor) {
            this.imageOnHoverColor = imageOnHoverColor;
            redraw();
        }

        private boolean isSelected() {
            // Selection is read from the list on each call rather than stored per tab, so shifting
            // selectedIndex is enough to move it.
            return elements.indexOf(this) == selectedIndex;
        }

        private void setHover(boolean hover) {
            this.hover = hover;
            redraw();
        }

        private int textStart() {
            return MARGIN + (tabItem.isIndented() ? INDENT : 0);
        }

        @Override
        public Point computeSize(int wHint, int hHint, boolean changed) {
            // A GC is made only to measure the text and is disposed right after.
            GC gc = new GC(this);
            gc.setFont(getFont());
            Point extent = gc.textExtent(text());
            gc.dispose();
            // For example, unindented text 50 wide and 15 high with a 16 by 16 image gives a width
            // of 6 + 50 + 6 + 3 + 16 + 6 = 87 and a height of max(15, 16) + 12 = 28.
            int width = textStart() + extent.x + MARGIN + SELECTION_LINE_WIDTH;
            int height = extent.y;
            Image image = tabItem.getImage();
            if (image != null) {
                Rectangle bounds = image.getBounds();
                width += bounds.width + MARGIN;
                height = Math.max(height, bounds.height);
            }
            height += 2 * MARGIN;
            // In each direction a given hint replaces the measured value.
            return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
        }

        private String text() {
            return tabItem.getText() == null ? "" : tabItem.getText();
        }

        private void paint(PaintEvent e) {
            GC gc = e.gc;
            Rectangle area = getClientArea();
            boolean selected = isSelected();
            if (selected) {
                gc.setBackground(widgetBackground);
                gc.fillRectangle(area);
                gc.setBackground(selectedWidgetForeground);
                // The selection bar goes on the left edge, or on the right when selectedLineRight
                // is set.
                int lineX = selectedLineRight ? area.width - SELECTION_LINE_WIDTH : 0;
                gc.fillRectangle(lineX, 0, SELECTION_LINE_WIDTH, area.height);
            } else {
                gc.setForeground(hover ? hoverGradientStart : defaultGradientStart);
                gc.setBackground(hover ? hoverGradientEnd : defaultGradientEnd);
                // Vertical gradient, from the start color at the top to the end color at the
                // bottom.
                gc.fillGradientRectangle(0, 0, area.width, area.height, true);
            }
            int x = textStart();
            Image image = tabItem.getImage();
            if (image != null) {
                Rectangle bounds = image.getBounds();
                // The image is centred vertically; while hovering, the hover color fills just the
                // image's rectangle behind it.
                int y = (area.height - bounds.height) / 2;
                if (hover && imageOnHoverColor != null) {
                    gc.setBackground(imageOnHoverColor);
                    gc.fillRectangle(x, y, bounds.width, bounds.height);
                }
                gc.drawImage(image, x, y);
                x += bounds.width + MARGIN;
            }
            gc.setForeground(selected ? selectedWidgetForeground : hover ? hoverWidgetForeground : widgetForeground);
            Point extent = gc.textExtent(text());
            // Text is drawn transparently so the gradient or background shows through; it starts
            // after the image and is centred vertically.
            gc.drawText(text(), x, (area.height - extent.y) / 2, true);
        }
    }
}
