// Stand-in for outside code: the Nebula chips widget.
package org.eclipse.nebula.widgets.chips;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A rounded label with an optional image and, with SWT.CLOSE, a close button that notifies the
 * CloseListeners.
 */
public class Chips extends Canvas {

    private static final int MARGIN = 4;
    private static final int CLOSE_SIZE = 12;

    private final boolean closable;
    private final List<CloseListener> closeListeners = new ArrayList<>();
    private String text = "";
    private Image image;
    private Color chipsBackground;
    private Color hoverForeground;
    private Color hoverBackground;
    private Color closeButtonForeground;
    private Color closeButtonBackground;
    private Color closeButtonHoverForeground;
    private Color closeButtonHoverBackground;
    private boolean hover;
    private boolean closeHover;

    public Chips(Composite parent, int style) {
        // SWT.CLOSE is removed before the style reaches Canvas, and no other chip style is read:
        // the SWT.CHECK and SWT.PUSH styles of the Nebula widget keep no toggle or pushed state
        // here and send no selection events.
        super(parent, style & ~SWT.CLOSE | SWT.DOUBLE_BUFFERED);
        this.closable = (style & SWT.CLOSE) != 0;
        addListener(SWT.Paint, e -> paint(e.gc));
        addListener(SWT.MouseEnter, e -> setHover(true, closeHover));
        addListener(SWT.MouseExit, e -> setHover(false, false));
        addListener(SWT.MouseMove, e -> setHover(true, isOnClose(e.x, e.y)));
        addListener(SWT.MouseUp, e -> {
            if (e.button == 1 && isOnClose(e.x, e.y)) {
                fireClose(e);
            }
        });
    }

    public void addCloseListener(CloseListener listener) {
        closeListeners.add(listener);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        redraw();
    }

    public void setImage(Image image) {
        this.image = image;
        redraw();
    }

    public void setChipsBackground(Color color) {
        this.chipsBackground = color;
        redraw();
    }

    public void setHoverForeground(Color color) {
        this.hoverForeground = color;
    }

    public void setHoverBackground(Color color) {
        this.hoverBackground = color;
    }

    public void setCloseButtonForeground(Color color) {
        this.closeButtonForeground = color;
    }

    public void setCloseButtonBackground(Color color) {
        this.closeButtonBackground = color;
    }

    public void setCloseButtonHoverForeground(Color color) {
        this.closeButtonHoverForeground = color;
    }

    public void setCloseButtonHoverBackground(Color color) {
        this.closeButtonHoverBackground = color;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        GC gc = new GC(this);
        Point extent = gc.textExtent(text);
        gc.dispose();
        int width = MARGIN + extent.x + MARGIN;
        int height = extent.y;
        if (image != null) {
            Rectangle bounds = image.getBounds();
            width += bounds.width + MARGIN;
            height = Math.max(height, bounds.height);
        }
        if (closable) {
            width += CLOSE_SIZE + MARGIN;
            height = Math.max(height, CLOSE_SIZE);
        }
        height += 2 * MARGIN;
        return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
    }

    private void setHover(boolean hover, boolean closeHover) {
        if (this.hover != hover || this.closeHover != closeHover) {
            this.hover = hover;
            this.closeHover = closeHover;
            redraw();
        }
    }

    private Rectangle closeArea() {
        Rectangle area = getClientArea();
        return new Rectangle(area.width - MARGIN - CLOSE_SIZE, (area.height - CLOSE_SIZE) / 2, CLOSE_SIZE, CLOSE_SIZE);
    }

    private boolean isOnClose(int x, int y) {
        return closable && closeArea().contains(x, y);
    }

    private void fireClose(Event event) {
        CloseEvent closeEvent = new CloseEvent(event);
        for (CloseListener listener : new ArrayList<>(closeListeners)) {
            listener.onClose(closeEvent);
        }
    }

    private static Color pick(Color preferred, Color fallback) {
        return preferred != null ? preferred : fallback;
    }

    private void paint(GC gc) {
        Rectangle area = getClientArea();
        gc.setAntialias(SWT.ON);
        Color background = pick(chipsBackground, getBackground());
        gc.setBackground(hover ? pick(hoverBackground, background) : background);
        gc.fillRoundRectangle(0, 0, area.width, area.height, area.height, area.height);
        int x = MARGIN * 2;
        if (image != null) {
            Rectangle bounds = image.getBounds();
            gc.drawImage(image, x, (area.height - bounds.height) / 2);
            x += bounds.width + MARGIN;
        }
        gc.setForeground(hover ? pick(hoverForeground, getForeground()) : getForeground());
        Point extent = gc.textExtent(text);
        gc.drawText(text, x, (area.height - extent.y) / 2, true);
        if (closable) {
            Rectangle close = closeArea();
            Color closeBackground = closeHover ? pick(closeButtonHoverBackground, closeButtonBackground) : closeButtonBackground;
            if (closeBackground != null) {
                gc.setBackground(closeBackground);
                gc.fillOval(close.x, close.y, close.width, close.height);
            }
            gc.setForeground(pick(closeHover ? pick(closeButtonHoverForeground, closeButtonForeground) : closeButtonForeground, getForeground()));
            gc.setLineWidth(2);
            gc.drawLine(close.x + 3, close.y + 3, close.x + close.width - 3, close.y + close.height - 3);
            gc.drawLine(close.x + close.width - 3, close.y + 3, close.x + 3, close.y + close.height - 3);
        }
    }
}
