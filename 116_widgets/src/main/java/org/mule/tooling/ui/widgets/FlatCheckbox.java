/*
 * Draws a flat square checkbox whose side is the width set through setWidth, not the size of the
 * control. Clicking it flips the checked state and asks for a repaint. Each paint fills the square
 * with the current color and, when checked, draws a tick from two lines in the tick color. All
 * size queries return a width-by-width point whatever hints are given.
 */
package org.mule.tooling.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class FlatCheckbox extends SquareButton {

    private boolean checked = false;

    /**
     * The side length in pixels; it stays 0 until setWidth is called, and then nothing is painted.
     */
    private int width;
    private Color tickColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);

    public FlatCheckbox(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void paintControl(PaintEvent e) {

        // Before the first paint no current color is set yet, so the base colors are copied in and
        // the fill has a color to use.
        if (currentColor == null) {
            currentColor = backgroundColor;
            currentColor2 = backgroundColor2;
            currentBorderColor = borderColor;
            currentFontColor = fontColor;
        }

        Rectangle rect = new Rectangle(0, 0, getWidth(), getWidth());
        GC gc = e.gc;

        gc.setAntialias(SWT.ON);

        gc.setAdvanced(true);

        gc.setBackground(currentColor);
        gc.setForeground(currentColor);

        gc.fillRectangle(rect.x, rect.y, getWidth(), getWidth());

        gc.drawRectangle(rect.x, rect.y, getWidth(), getWidth());

        if (checked) {
            gc.setForeground(getTickColor());
            gc.setLineWidth(2);
            // The tick is scaled from the side. With a width of 20, integer division gives a first
            // stroke from (2,10) to (10,17) and a second stroke from (10,17) to (16,6).
            gc.drawLine(rect.x + rect.width / 5 - rect.width / 10, rect.height / 2, rect.width / 2, rect.height
                    - rect.width / 6);
            gc.drawLine(rect.width / 2, rect.height - rect.width / 6, rect.width - rect.width / 5, rect.width / 2
                    - rect.width / 3 + rect.width / 8);
        }

        gc.dispose();
    }

    @Override
    protected void doButtonClicked() {
        // The superclass's click handling runs while checked still holds the old value.
        super.doButtonClicked();

        if (checked) {
            checked = false;
        } else {
            checked = true;
        }
        redraw();
    }

    public Point computeSize(int wHint, int hHint) {
        return new Point(width, width);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(width, width);
    }

    @Override
    public Point getSize() {
        return new Point(width, width);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSelection(boolean b) {
        this.checked = b;
    }

    public boolean getSelection() {
        return this.checked;
    }

    public void setTickColor(Color tickColor) {
        this.tickColor = tickColor;
    }

    public Color getTickColor() {
        return tickColor;
    }
}
