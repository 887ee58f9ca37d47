package org.mule.tooling.ui.widgets.button;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.mule.tooling.ui.widgets.listener.ICollapseListener;

/**
 * The small box in a container's title that collapses and expands it: it shows "-" while the container is expanded and
 * "+" while it is collapsed. A click toggles it and tells the listeners; an error handler's box is drawn in red.
 */
public class CollapseButton extends Figure {

  private static final int SIZE = 11;

  private final List<ICollapseListener> listeners = new ArrayList<>();
  private final boolean errorHandler;
  private boolean collapsed;

  public CollapseButton(boolean collapsed, String categoryId) {
    this(collapsed, categoryId, false);
  }

  public CollapseButton(boolean collapsed, String categoryId, boolean errorHandler) {
    this.collapsed = collapsed;
    this.errorHandler = errorHandler;
    setPreferredSize(new Dimension(SIZE, SIZE));
    setCursor(Cursors.HAND);
    addMouseListener(new MouseListener.Stub() {

      @Override
      public void mousePressed(MouseEvent me) {
        me.consume();
        setCollapsed(!CollapseButton.this.collapsed);
      }
    });
  }

  private boolean removing;

  public void addListener(ICollapseListener listener) {
    listeners.add(listener);
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  /**
   * Expands again, telling the listeners.
   */
  public void reset() {
    setCollapsed(false);
  }

  /**
   * Takes the box off its container and forgets its listeners: a container that makes a new one erases the old.
   */
  public void erase() {
    listeners.clear();
    if (getParent() != null && !removing) {
      // the container's remove erases its child again: that call only repaints
      removing = true;
      try {
        getParent().remove(this);
      } finally {
        removing = false;
      }
    } else {
      super.erase();
    }
  }

  private void setCollapsed(boolean collapsed) {
    this.collapsed = collapsed;
    repaint();
    for (ICollapseListener listener : new ArrayList<>(listeners)) {
      if (collapsed) {
        listener.onCollapse();
      } else {
        listener.onExpand();
      }
    }
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    Rectangle box = getBounds().getCopy();
    box.width = Math.min(box.width, SIZE) - 1;
    box.height = Math.min(box.height, SIZE) - 1;
    graphics.setForegroundColor(errorHandler ? ColorConstants.red : ColorConstants.darkGray);
    graphics.drawRectangle(box);
    int middleY = box.y + box.height / 2;
    int middleX = box.x + box.width / 2;
    graphics.drawLine(box.x + 2, middleY, box.right() - 2, middleY);
    if (collapsed) {
      graphics.drawLine(middleX, box.y + 2, middleX, box.bottom() - 2);
    }
  }
}
