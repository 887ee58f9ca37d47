/*
 * Tree viewer that tells a mapping painter to refresh its items each time a node is expanded or
 * collapsed, before the tree handles the event.
 */
package org.mule.tooling.dfl.ui.input;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.dfl.ui.graphical.MappingPainter;

public class CustomResourceTreeViewer extends TreeViewer {

  private MappingPainter mappingPainter;

  public CustomResourceTreeViewer(Composite parent, int style) {
    super(parent, style);
  }

  /**
   * Must be set before any expand or collapse event, since both handlers call the painter without
   * a null check.
   */
  public void setMappingPainter(MappingPainter mappingPainter) {
    this.mappingPainter = mappingPainter;
  }

  @Override
  public Object[] getRawChildren(Object parent) {
    Object[] rawChildren = super.getRawChildren(parent);
    return rawChildren;

  }

  // Repaint the mappings whenever the tree layout changes
  @Override
  protected void handleTreeExpand(TreeEvent event) {
    mappingPainter.refreshItems();
    super.handleTreeExpand(event);
  }

  @Override
  protected void handleTreeCollapse(TreeEvent event) {
    mappingPainter.refreshItems();
    super.handleTreeCollapse(event);
  }

}
