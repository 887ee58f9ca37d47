/*
 * Builds a clickable title label over a content composite and shows or hides the content each time
 * the title is pressed. The collapsed flag is the only state. apply() turns it into the title's
 * arrow image and the content's grid exclusion and visibility. toogle() flips the flag, applies
 * it, asks for a new layout and then tells each listener which way it went.
 */
package org.mule.tooling.ui.widgets.group;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.listener.ICollapseListener;

/**
 * A titled group whose content folds away when its title is clicked. Unlike
 * CollapsibleGroupComposite, its title is set after construction and callers build into getContent();
 * listeners hear of every change of state.
 */
public class CollapsableGroup extends Composite {

  /**
   * Shared counter behind getId, so each group made in the running program gets its own number,
   * starting from 1.
   */
  private static final AtomicInteger IDS = new AtomicInteger();
  /**
   * Loaded once and shared by every group; the open arrow shows while expanded, the closed arrow
   * while collapsed.
   */
  private static Image collapseImg = WidgetsImages.getImage("icons/collapse-arrow-open-blue.png");
  private static Image expandImg = WidgetsImages.getImage("icons/collapse-arrow-closed-blue.png");

  private final String id = "collapsable-group-" + IDS.incrementAndGet();
  private final List<ICollapseListener> listeners = new ArrayList<>();
  private final CLabel title;
  private final Composite content;
  private boolean collapsed;

  public CollapsableGroup(Composite parent, int style, boolean collapsed) {
    super(parent, style);
    GridLayoutFactory.fillDefaults().applyTo(this);
    title = new CLabel(this, SWT.NONE);
    title.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
    title.addListener(SWT.MouseDown, e -> toogle());
    content = new Composite(this, SWT.NONE);
    // The content's GridData must be set before apply(), which casts the layout data to GridData.
    GridDataFactory.fillDefaults().grab(true, true).indent(10, 0).applyTo(content);
    this.collapsed = collapsed;
    apply();
  }

  public String getId() {
    return id;
  }

  public void setText(String text) {
    title.setText(text == null ? "" : text);
  }

  /** The composite the group's widgets are built into. */
  public Composite getContent() {
    return content;
  }

  public void addCollapseListener(ICollapseListener listener) {
    listeners.add(listener);
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  public boolean isExpanded() {
    return !collapsed;
  }

  /** Folds the group when open, opens it when folded. */
  public void toogle() {
    collapsed = !collapsed;
    apply();
    // requestLayout lets the enclosing composites give back or reclaim the space, which changing
    // exclude alone does not do.
    requestLayout();
    // Listeners are called over a copy, so one that adds a listener while being notified does not
    // break the loop.
    for (ICollapseListener listener : new ArrayList<>(listeners)) {
      if (collapsed) {
        listener.onCollapse();
      } else {
        listener.onExpand();
      }
    }
  }

  private void apply() {
    title.setImage(collapsed ? expandImg : collapseImg);
    ((GridData) content.getLayoutData()).exclude = collapsed;
    content.setVisible(!collapsed);
  }
}
