package org.mule.tooling.ui.widgets.group;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A collapsible group whose title is set after creation and whose content is laid out in a grid,
 * so that callers fill it as any composite. Each group has its own id.
 */
public class CollapsableGroup extends CollapsibleGroupComposite {

  private static final AtomicInteger COUNT = new AtomicInteger();

  // set by setContent, which the super constructor calls: no initializer, or it would be reset
  private Composite content;
  private final String id = "collapsableGroup" + COUNT.incrementAndGet();

  public CollapsableGroup(Composite parent, int groupStyle, boolean isInitiallyCollapsed) {
    super(parent, groupStyle, isInitiallyCollapsed);
  }

  @Override
  public void setContent(Composite groupContent) {
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    groupContent.setLayout(layout);
    content = new Composite(groupContent, SWT.NONE);
  }

  @Override
  public String getGroupTitle() {
    return "";
  }

  /** The composite that receives the group's controls. */
  public Composite getContent() {
    return content;
  }

  public String getId() {
    return id;
  }
}
