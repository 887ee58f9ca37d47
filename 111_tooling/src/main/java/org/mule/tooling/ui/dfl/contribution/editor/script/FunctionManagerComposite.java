/*
 * Builds a two-pane SWT composite: a filterable tree of modules and functions in one pane of a
 * sash, and an embedded browser in the other. The tree's filter also matches a function's labels.
 * Its label provider shows modules by name and functions by their full styled signature.
 * FunctionManagerPresenter sets the tree input through getTree and writes documentation through
 * getBrowser.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.tooling.browser.BrowserProxy;
import org.mule.tooling.browser.IBrowser;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.RowHeightDefinition;
import org.mule.tooling.ui.widgets.search.LimitedLevelPatternFilter;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.utils.OsDetect;
import org.mule.weave.v2.editor.FunctionDefinition;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

public class FunctionManagerComposite extends Composite {

  private StudioFilteredTree tree;
  private IBrowser browser;

  public FunctionManagerComposite(Composite parent, int style) {
    super(parent, style);
    GridLayoutFactory.swtDefaults().applyTo(this);
    // The constructor's style is also passed to the SashForm. The tree container and the browser
    // container become its two panes, in the order they are created.
    SashForm container = new SashForm(this, style);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

    Composite treeContainer = new Composite(container, SWT.BORDER);
    treeContainer.setBackground(WeaveUIConstants.WHITE);

    GridLayoutFactory.fillDefaults().margins(2, 2).applyTo(treeContainer);

    // Passes 128 as the recursion level to the filter. The leading wildcard lets a typed word
    // match anywhere in a label, not only at its start.
    PatternFilter patternFilter = new FunctionPatternFilter(128);
    tree = new StudioFilteredTree(treeContainer, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, patternFilter) {

      @Override
      protected TreeViewer doCreateTreeViewer(Composite parenty, int style) {
        return new TreeViewer(parenty, style) {

          @Override
          protected void preservingSelection(Runnable updateCode) {
            if (OsDetect.isMac() || OsDetect.isLinux()) {
              updateCode.run();
            } else {
              super.preservingSelection(updateCode);
            }
          }
        };
      }
    };
    tree.setBackground(WeaveUIConstants.WHITE);
    // Adds RowHeightDefinition(20) as a listener for SWT.MeasureItem, the event SWT sends when it
    // sizes each tree row.
    tree.getViewer().getTree().addListener(SWT.MeasureItem, new RowHeightDefinition(20));
    GridDataFactory.fillDefaults().grab(true, true).applyTo(tree);

    this.tree.getViewer().setLabelProvider(new FunctionTreeLabelProvider());
    this.tree.getViewer().setContentProvider(new GraphicalTreeContentProvider());
    // Second pane of the sash. It holds the documentation browser.
    Composite browserContainer = new Composite(container, SWT.BORDER);
    GridLayoutFactory.fillDefaults().applyTo(browserContainer);

    browser = BrowserProxy.createBrowser(browserContainer);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(browser.getComposite());
  }

  public IBrowser getBrowser() {
    return browser;
  }

  public StudioFilteredTree getTree() {
    return tree;
  }

  private static class FunctionPatternFilter extends LimitedLevelPatternFilter {

    public FunctionPatternFilter(int recursionLevel) {
      super(recursionLevel);
      this.setIncludeLeadingWildcard(true);
    }

    /**
     * A node matches when the standard leaf match succeeds. A function node also matches when any
     * of its labels matches the filter words. Every other node that fails the standard match is
     * rejected.
     */
    protected boolean isLeafMatch(Viewer viewer, Object element) {
      boolean leafMatch = super.isLeafMatch(viewer, element);
      if (leafMatch) {
        return true;
      } else if (element instanceof GraphicalTreeNode) {
        Object model = ((GraphicalTreeNode<?>) element).getModel();
        if (model instanceof FunctionDefinition) {
          String[] aliases = ((FunctionDefinition) model).labels();
          for (String alias : aliases) {
            if (wordMatches(alias)) {
              return true;
            }
          }
          return false;
        }
        return false;
      }
      return false;
    }

  }

  private static class FunctionTreeLabelProvider extends GraphicalTreeLabelProvider {

    public FunctionTreeLabelProvider() {}

    /**
     * A module node shows its name in module style and a function node shows its styled signature.
     * Any other model adds nothing to the cell text.
     */
    protected void renderText(ViewerCell cell, StyledString styledString, GraphicalTreeNode<?> element) {
      Object model = element.getModel();
      if (model instanceof NameIdentifier) {
        styledString.append(model.toString(), WeaveUIConstants.MODULE_STYLE);
      } else if (model instanceof FunctionDefinition) {
        FunctionDefinition functionDefinition = (FunctionDefinition) model;
        FunctionDefinitionPresenterUtils.buildFunctionSignatureLabel(styledString, functionDefinition,
            functionDefinition.params());
      }
    }
  }

}
