/*
 * Shows a busy overlay on a shell. start lays a canvas over the shell's client area, and a display
 * timer redraws it every 40 ms; each frame advances a step counter that slides a bar across the
 * width under centred text. The panel is kept in the shell's data, so getInfiniteProgressPanelFor
 * returns the same panel for a given shell. stop disposes the canvas, and that also ends the timer
 * chain, because animate returns once the canvas is gone. All calls belong on the UI thread, as
 * SWT widgets require.
 */
package org.mule.tooling.ui.widgets.opal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;

/**
 * A "busy" panel laid over a shell while something loads: a text and a line that sweeps across it, until stopped.
 * A shell has one panel at most.
 */
public class InfiniteProgressPanel {

  private static final String DATA_KEY = InfiniteProgressPanel.class.getName();
  private static final int FRAME_MILLIS = 40;
  private static final int STEPS = 50;

  private final Shell shell;
  private Canvas canvas;
  private String text = "";
  private float lineLengthScale = 0.5f;
  private int step;

  private InfiniteProgressPanel(Shell shell) {
    this.shell = shell;
  }

  /** The panel of the shell, created on the first call. */
  public static InfiniteProgressPanel getInfiniteProgressPanelFor(Shell shell) {
    Object panel = shell.getData(DATA_KEY);
    // The instanceof test covers both an empty slot and an unrelated object stored under the same
    // key; in either case a new panel replaces it.
    if (!(panel instanceof InfiniteProgressPanel)) {
      panel = new InfiniteProgressPanel(shell);
      shell.setData(DATA_KEY, panel);
    }
    return (InfiniteProgressPanel) panel;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
  }

  /** The sweeping line's length, as a part (0 to 1) of the panel's width. */
  public void setLineLengthScale(float lineLengthScale) {
    this.lineLengthScale = Math.max(0f, Math.min(1f, lineLengthScale));
  }

  public boolean isRunning() {
    return canvas != null && !canvas.isDisposed();
  }

  public void start() {
    // Calling start while the panel is running does nothing, so one shell never gets two canvases
    // or two timer chains.
    if (isRunning() || shell.isDisposed()) {
      return;
    }
    // NO_BACKGROUND is fine here because paint fills the whole area itself on every frame.
    canvas = new Canvas(shell, SWT.NO_BACKGROUND);
    canvas.setBounds(shell.getClientArea());
    // Moving above null puts the canvas on top of its siblings, so it covers the shell's other
    // children.
    canvas.moveAbove(null);
    canvas.addPaintListener(event -> paint(event.gc));
    animate();
  }

  public void stop() {
    if (isRunning()) {
      canvas.dispose();
    }
    // The field is cleared even when something else already disposed the canvas, so a later start
    // can create a new one.
    canvas = null;
  }

  private void animate() {
    if (!isRunning()) {
      return;
    }
    step = (step + 1) % STEPS;
    canvas.redraw();
    // animate reschedules itself. It stops only when isRunning turns false, which means the canvas
    // has been disposed.
    canvas.getDisplay().timerExec(FRAME_MILLIS, this::animate);
  }

  private void paint(GC gc) {
    Rectangle area = canvas.getClientArea();
    gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    gc.fillRectangle(area);
    Point extent = gc.textExtent(text);
    int middle = area.height / 2;
    gc.drawText(text, (area.width - extent.x) / 2, middle - extent.y - 4, true);
    int length = Math.round(area.width * lineLengthScale);
    // With width 200 and scale 0.5, length is 100 and x is 300*step/50-100. Step 0 gives -100 (off
    // the left edge), step 25 gives 50, and step 49 gives 194.
    int x = (area.width + length) * step / STEPS - length;
    gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
    gc.fillRectangle(x, middle + 4, length, 3);
  }
}
