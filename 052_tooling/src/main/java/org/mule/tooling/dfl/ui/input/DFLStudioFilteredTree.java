/*
 * Filtered tree that uses the mapping-aware tree viewer, keeps a handle on its refresh job, and
 * shifts the filter area's margins by a given rectangle.
 */
package org.mule.tooling.dfl.ui.input;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.progress.WorkbenchJob;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;

public class DFLStudioFilteredTree extends StudioFilteredTree {

  private WorkbenchJob refreshJob;

  public DFLStudioFilteredTree(Composite parent, int treeStyle, PatternFilter filter, Rectangle differenceRect) {
    super(parent, treeStyle, filter);
    adjustMarginsFilterComposite(differenceRect);
  }

  /**
   * Null until doCreateRefreshJob has run; after that, the job from its most recent call.
   */
  public WorkbenchJob getRefreshJob() {
    return refreshJob;
  }

  @Override
  protected WorkbenchJob doCreateRefreshJob() {

    refreshJob = super.doCreateRefreshJob();
    return refreshJob;
  }

  @Override
  protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
    return new CustomResourceTreeViewer(parent, style);
  }

  /**
   * filterComposite must use a GridLayout or the cast fails. Left and top margins are the negated
   * offsets, while right and bottom add the size: x=5, y=3, width=10, height=4 gives left -5, top
   * -3, bottom 7 and right 15.
   */
  private void adjustMarginsFilterComposite(Rectangle differenceRect) {
    GridLayout filterLayout = (GridLayout) filterComposite.getLayout();

    filterLayout.marginLeft = -differenceRect.x;
    filterLayout.marginTop = -differenceRect.y;
    filterLayout.marginBottom = differenceRect.y + differenceRect.height;
    filterLayout.marginRight = differenceRect.x + differenceRect.width;
  }

}
