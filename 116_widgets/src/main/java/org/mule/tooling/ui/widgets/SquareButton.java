/*
 * Paints a push button on a Canvas and tracks its interaction state from mouse, key and focus
 * events. Each event that may change the state calls updateCurrentColors. That method picks the
 * state in the priority inactive, clicked, hover, selected, default, resolves its four colours
 * with fallbacks, and redraws only when one of them changed. paintControl then draws the
 * background, the optional anchor arrow, the border, the image and the text from those resolved
 * colours; computeSize measures the same content plus margins and border. A left-button release
 * inside the control, or space or enter, fires SWT.Selection.
 */
package org.mule.tooling.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Flat, hand-painted push button styled from CSS (see FlatButtonCssHandler). Each state (default,
 * hover, clicked, selected, inactive) has four colour slots: two background colours painted as a
 * vertical gradient, a border and a font colour. A null slot in a state falls back to the default
 * colours. The selected colours apply while the button holds the keyboard focus; the inactive ones
 * while it is disabled.
 */
public class SquareButton extends Canvas {

    /**
     * Row indexes into stateColors; there are five rows, one per constant. DEFAULT's row is never
     * set through setStateColors, so it stays all null and the default fields are used.
     */
    private static final int DEFAULT = 0;
    private static final int HOVER = 1;
    private static final int CLICKED = 2;
    private static final int SELECTED = 3;
    private static final int INACTIVE = 4;

    protected Color backgroundColor;
    protected Color backgroundColor2;
    protected Color borderColor;
    protected Color fontColor;

    /**
     * The colours resolved for the current state; paintControl draws only from these. They are
     * compared by identity to skip needless redraws.
     */
    protected Color currentColor;
    protected Color currentColor2;
    protected Color currentBorderColor;
    protected Color currentFontColor;

    /** [state][background, background2, border, font] */
    private final Color[][] stateColors = new Color[5][4];
    /**
     * Border used only in the clicked state, taking precedence over that state's own border slot.
     */
    private Color clickedBorderColor;
    /**
     * Font colour used only in the selected state, taking precedence over that state's own font
     * slot.
     */
    private Color selectedFontColor;
    private int borderWidth = 1;
    /**
     * Alpha from 0 to 255, applied to the border stroke only.
     */
    private int borderAlpha = 255;
    private String text = "";
    private Image image;
    private int imagePadding = 5;
    private int innerMarginWidth = 8;
    private int innerMarginHeight = 5;
    private boolean roundedCorners = true;
    /**
     * Reserves height/4 pixels on the left for an arrow; computeSize adds the same width.
     */
    private boolean squareCornersWithAnchor = false;

    private boolean hover;
    private boolean pressed;

    public SquareButton(Composite parent, int style) {
        // Double buffering keeps the full repaint on each state change from flickering.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        backgroundColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        backgroundColor2 = backgroundColor;
        borderColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        fontColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        addPaintListener(this::paintControl);
        addListener(SWT.MouseEnter, e -> setHover(true));
        addListener(SWT.MouseExit, e -> setHover(false));
        // Only the left button presses, and a disabled button ignores it.
        addListener(SWT.MouseDown, e -> {
            if (e.button == 1 && isEnabled()) {
                pressed = true;
                updateCurrentColors();
            }
        });
        addListener(SWT.MouseUp, e -> {
            // Leaving the control already cleared pressed in setHover, so a release after dragging
            // out does nothing.
            if (e.button == 1 && pressed) {
                pressed = false;
                updateCurrentColors();
                // Only a release inside the client area counts as a click.
                if (getClientArea().contains(e.x, e.y)) {
                    doButtonClicked();
                }
            }
        });
        addListener(SWT.KeyDown, e -> {
            // Keys click at once on key down and show no pressed colours.
            if ((e.character == ' ' || e.character == SWT.CR) && isEnabled()) {
                doButtonClicked();
            }
        });
        addListener(SWT.Traverse, e -> {
            // Lets Tab and Shift+Tab move focus out of the button instead of being held as key
            // input.
            if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                e.doit = true;
            }
        });
        // Focus decides the selected state, so gaining or losing it recolours the button.
        addListener(SWT.FocusIn, e -> updateCurrentColors());
        addListener(SWT.FocusOut, e -> updateCurrentColors());
    }

    /**
     * Runs on a click (or space / enter): tells the selection listeners.
     */
    protected void doButtonClicked() {
        Event event = new Event();
        event.widget = this;
        notifyListeners(SWT.Selection, event);
    }

    public void addSelectionListener(SelectionListener listener) {
        addListener(SWT.Selection, new TypedListener(listener));
    }

    public void removeSelectionListener(SelectionListener listener) {
        removeListener(SWT.Selection, listener);
    }

    protected void paintControl(PaintEvent e) {
        // Resolving here keeps the colours current. If they change, this queues one more paint,
        // and on that paint nothing differs.
        updateCurrentColors();
        GC gc = e.gc;
        Rectangle area = getClientArea();
        gc.setAntialias(SWT.ON);
        // The arc is capped at 10 pixels, or at the height if that is smaller: height 24 gives 10,
        // height 6 gives 6.
        int arc = roundedCorners ? Math.min(area.height, 10) : 0;
        // For example, height 24 reserves 6 pixels.
        int anchor = squareCornersWithAnchor ? area.height / 4 : 0;

        gc.setForeground(currentColor);
        // With the vertical flag, fillGradientRectangle runs from the foreground at the top to the
        // background at the bottom.
        gc.setBackground(currentColor2);
        if (arc > 0) {
            // Rounded corners get a flat fill in the first background colour; only square corners
            // get the gradient.
            gc.setBackground(currentColor);
            gc.fillRoundRectangle(0, 0, area.width, area.height, arc, arc);
        } else {
            gc.fillGradientRectangle(anchor, 0, area.width - anchor, area.height, true);
        }
        if (anchor > 0) {
            // A small arrow on the left edge points at what the button is anchored to.
            gc.setBackground(currentColor);
            int middle = area.height / 2;
            // Height 24 gives anchor 6 and middle 12, so the points are (0,12), (6,6) and (6,18).
            gc.fillPolygon(new int[] { 0, middle, anchor, middle - anchor, anchor, middle + anchor });
        }
        if (borderWidth > 0 && currentBorderColor != null) {
            gc.setAlpha(borderAlpha);
            gc.setLineWidth(borderWidth);
            gc.setForeground(currentBorderColor);
            // Half the line width keeps a thick stroke inside the area: width 3 insets by 1 and
            // shrinks the rectangle by 3.
            int inset = borderWidth / 2;
            int width = area.width - anchor - borderWidth;
            int height = area.height - borderWidth;
            if (arc > 0) {
                gc.drawRoundRectangle(inset, inset, width, height, arc, arc);
            } else {
                gc.drawRectangle(anchor + inset, inset, width, height);
            }
            // Restores full opacity so the image and text are not drawn with the border's alpha.
            gc.setAlpha(255);
        }

        Point content = contentSize(gc);
        // Centres the image-and-text block right of the anchor: width 100, anchor 0 and content 40
        // start at 30.
        int x = anchor + (area.width - anchor - content.x) / 2;
        if (image != null) {
            Rectangle bounds = image.getBounds();
            gc.drawImage(image, x, (area.height - bounds.height) / 2);
            // The padding separates the image from the text only; an image alone takes just its
            // own width, as in contentSize.
            x += bounds.width + (text.isEmpty() ? 0 : imagePadding);
        }
        if (!text.isEmpty()) {
            gc.setForeground(currentFontColor);
            Point extent = gc.textExtent(text);
            // Drawing transparently lets the background show behind the text.
            gc.drawText(text, x, (area.height - extent.y) / 2, true);
        }
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // A temporary GC measures the text in the control's font; dispose frees its native handle.
        GC gc = new GC(this);
        gc.setFont(getFont());
        Point content = contentSize(gc);
        gc.dispose();
        // Content 60x15 with margins 8 and 5 and border 1 gives 78 x 27.
        int width = content.x + 2 * innerMarginWidth + 2 * borderWidth;
        int height = content.y + 2 * innerMarginHeight + 2 * borderWidth;
        if (squareCornersWithAnchor) {
            // For example, 27 / 4 adds 6 pixels. paint uses the actual height, which can differ
            // from this one.
            width += height / 4;
        }
        // A hint other than SWT.DEFAULT is returned as given, whatever the content size.
        return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
    }

    private Point contentSize(GC gc) {
        int width = 0;
        int height = 0;
        if (!text.isEmpty()) {
            Point extent = gc.textExtent(text);
            width = extent.x;
            height = extent.y;
        }
        if (image != null) {
            Rectangle bounds = image.getBounds();
            width += bounds.width + (text.isEmpty() ? 0 : imagePadding);
            height = Math.max(height, bounds.height);
        }
        return new Point(width, height);
    }

    private void setHover(boolean hover) {
        this.hover = hover;
        if (!hover) {
            // Leaving the control cancels a press.
            pressed = false;
        }
        updateCurrentColors();
    }

    /**
     * Disabled beats everything, then pressed, hover and focus, in that order.
     */
    private int currentState() {
        if (!isEnabled()) {
            return INACTIVE;
        }
        if (pressed) {
            return CLICKED;
        }
        if (hover) {
            return HOVER;
        }
        if (isFocusControl()) {
            return SELECTED;
        }
        return DEFAULT;
    }

    private void updateCurrentColors() {
        if (isDisposed()) {
            return;
        }
        int state = currentState();
        Color[] colors = stateColors[state];
        // A null slot falls back to the default colour.
        Color color = pick(colors[0], backgroundColor);
        Color color2 = pick(colors[1], backgroundColor2);
        // Border and font have one extra level. While clicked, clickedBorderColor wins over the
        // slot, and while selected, selectedFontColor does; otherwise those two colours are
        // skipped.
        Color border = pick(state == CLICKED ? clickedBorderColor : null, pick(colors[2], borderColor));
        Color font = pick(state == SELECTED ? selectedFontColor : null, pick(colors[3], fontColor));
        // Compares by identity, so a redraw happens only when some resolved colour object changed.
        if (color != currentColor || color2 != currentColor2 || border != currentBorderColor || font != currentFontColor) {
            currentColor = color;
            currentColor2 = color2;
            currentBorderColor = border;
            currentFontColor = font;
            redraw();
        }
    }

    private static Color pick(Color preferred, Color fallback) {
        return preferred != null ? preferred : fallback;
    }

    private void setStateColors(int state, Color background, Color background2, Color border, Color font) {
        // Replaces the whole row; a null entry means the default colour for that slot.
        stateColors[state] = new Color[] { background, background2, border, font };
        updateCurrentColors();
    }

    public void setDefaultColors(Color background, Color background2, Color border, Color font) {
        // A null argument keeps the current default, unlike the state setters, where null means
        // fall back.
        backgroundColor = pick(background, backgroundColor);
        backgroundColor2 = pick(background2, backgroundColor2);
        borderColor = pick(border, borderColor);
        fontColor = pick(font, fontColor);
        updateCurrentColors();
    }

    public void setHoverColors(Color background, Color background2, Color border, Color font) {
        setStateColors(HOVER, background, background2, border, font);
    }

    public void setClickedColors(Color background, Color background2, Color border, Color font) {
        setStateColors(CLICKED, background, background2, border, font);
    }

    public void setSelectedColors(Color background, Color background2, Color border, Color font) {
        setStateColors(SELECTED, background, background2, border, font);
    }

    public void setInactiveColors(Color background, Color background2, Color border, Color font) {
        setStateColors(INACTIVE, background, background2, border, font);
    }

    public void setBorderColor(Color borderColor) {
        // Unlike setDefaultColors, null is stored here. A state without its own border then draws
        // none, because paint skips a null border colour.
        this.borderColor = borderColor;
        updateCurrentColors();
    }

    public void setClickedBorderColor(Color clickedBorderColor) {
        this.clickedBorderColor = clickedBorderColor;
        updateCurrentColors();
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
        updateCurrentColors();
    }

    public void setSelectedFontColor(Color selectedFontColor) {
        this.selectedFontColor = selectedFontColor;
        updateCurrentColors();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        redraw();
    }

    public void setBorderAlpha(int borderAlpha) {
        this.borderAlpha = borderAlpha;
        redraw();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        redraw();
    }

    public void setImage(Image image) {
        this.image = image;
        redraw();
    }

    public void setImagePadding(int imagePadding) {
        // Does not redraw; takes effect at the next paint or size computation.
        this.imagePadding = imagePadding;
    }

    public void setInnerMarginWidth(int innerMarginWidth) {
        this.innerMarginWidth = innerMarginWidth;
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
        redraw();
    }

    public void setSquareCornesWithAnchor(boolean squareCornersWithAnchor) {
        this.squareCornersWithAnchor = squareCornersWithAnchor;
        redraw();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling or disabling changes the inactive state, so the colours are resolved again
        // after the super call.
        updateCurrentColors();
    }
}
