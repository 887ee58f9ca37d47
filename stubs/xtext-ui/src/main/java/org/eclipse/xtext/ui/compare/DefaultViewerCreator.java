// Stand-in for Xtext UI's org.eclipse.xtext.ui.compare.DefaultViewerCreator: the compare editor's viewer of the
// language's files, the platform's text merge viewer under the bound title.
package org.eclipse.xtext.ui.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

import com.google.inject.Inject;
import com.google.inject.name.Named;

public class DefaultViewerCreator implements IViewerCreator {

  public static final String COMPARE_VIEWER_TITLE = "org.eclipse.xtext.ui.compare.DefaultViewerCreator.COMPARE_VIEWER_TITLE";

  @Inject(optional = true)
  @Named(COMPARE_VIEWER_TITLE)
  private String title = "Compare";

  @Override
  public Viewer createViewer(Composite parent, CompareConfiguration configuration) {
    return new TextMergeViewer(parent, configuration) {

      @Override
      public String getTitle() {
        return title;
      }
    };
  }
}
