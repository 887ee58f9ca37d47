/*
 * Shows a resizable modal query-builder dialog whose body is a QueryBuilderInnerEditor placed
 * inside a vertically scrolling composite. The dialog owns one EventBus, created in the
 * constructor and handed to the inner editor. It listens on that bus for filter additions and
 * deletions so it can resize the scroll area. The inner editor is built only when createDialogArea
 * runs, so okPressed and getQueryBuilder depend on that having happened, and OK closes the dialog
 * only when the editor reports a successful update.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.mule.common.query.QueryBuilder;
import org.mule.tooling.messageflow.dialog.DialogConstants;
import org.mule.tooling.metadata.utils.MetadataImages;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.QueryControlHelper;
import org.mule.tooling.utils.eventbus.EventBus;

public class QueryBuilderDialog extends TitleAreaDialog {

  private ScrolledComposite parentComposite;
  private AttributesPropertyPage parentPage;
  private QueryBuilderInnerEditor queryBuilderInnerEditor;
  private String queryText;
  private EventBus bus;
  private QueryControlHelper helper;
  private List<String> operationCategories;

  /**
   * The dialog is parented to the active shell of the default display, which is null when no shell
   * is active. Resize and maximize are added to the default shell style.
   */
  public QueryBuilderDialog(AttributesPropertyPage parentPage, QueryControlHelper helper, String queryText, List<String> operationCategories) {
    super(Display.getDefault().getActiveShell());
    this.operationCategories = operationCategories;
    this.setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    this.parentPage = parentPage;
    this.helper = helper;
    this.queryText = queryText;
    // The bus is created here, before any control exists, so that createEditorComposite can pass
    // the same bus to the inner editor.
    bus = new EventBus();
  }

  public AttributesPropertyPage getParentPage() {
    return parentPage;
  }

  protected Point getInitialSize() {
    return DialogConstants.STANDARD_DIALOG_SIZE;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    setTitle("Query Builder");
    setMessage("Use this builder to create and configure your query.");
    getShell().setText("Query Builder");
    setTitleImage(MetadataImages.getInstance().getImageByPath("icons/query-builder-80x80.png"));
    getShell().setMinimumSize(DialogConstants.MINIMUM_DIALOG_SIZE);
    // Only a vertical scrollbar is requested. expandHorizontal stretches the content to the
    // viewport width. expandVertical and the minimum height set later make the bar appear once the
    // editor is taller than the view.
    parentComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
    Display display = Display.getCurrent();
    Color white = display.getSystemColor(SWT.COLOR_WHITE);
    parentComposite.setBackground(white);
    parentComposite.setExpandHorizontal(true);
    parentComposite.setExpandVertical(true);
    GridLayoutFactory.swtDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).applyTo(parentComposite);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(parentComposite);
    final Composite editorComposite = createEditorComposite(parentComposite);
    parentComposite.setContent(editorComposite);
    // This must follow setContent, because the minimum size comes from the editor composite's
    // preferred height.
    recalculateEditorSize(editorComposite);
    // Filters are added or removed after the dialog opens, which changes the editor's height. Both
    // callbacks recompute the minimum size so the scrollbar follows the new content.
    bus.registerListener(QueryBuilderInnerEditor.ON_FILTERS_CHANGED, new IFiltersChangedListener() {

      @Override
      public void onDeleteFilter(String id) {
        recalculateEditorSize(editorComposite);
      }

      @Override
      public void onAddFilter() {
        recalculateEditorSize(editorComposite);
      }
    });
    return parentComposite;
  }

  /**
   * Computes the editor's preferred size with SWT.DEFAULT (-1) hints and stores its height as the
   * scrolled composite's minimum height, leaving the width at -1. The setter is skipped when the
   * height is unchanged. Example: after a filter is added, the editor grows from 400 to 520
   * pixels, the minimum becomes 520, and a 450-pixel viewport starts to scroll.
   */
  private void recalculateEditorSize(final Composite editorComposite) {
    final Point panelSize = editorComposite.computeSize(-1, -1);
    if (parentComposite.getMinHeight() != panelSize.y) {
      parentComposite.setMinSize(-1, panelSize.y);
    }
  }

  @Override
  protected void okPressed() {
    // A false result keeps the dialog open so the user can correct the query. Only true reaches
    // the default OK handling, which closes the dialog with OK status.
    boolean success = queryBuilderInnerEditor.updateQueryBuilderObject();
    if (success) {
      super.okPressed();
    }
  }

  private Composite createEditorComposite(Composite parent) {
    // The config reference stays null unless the parent page has a "config-ref" editor that is a
    // GlobalRefEditor. The inner editor receives whichever value results.
    String configRef = null;
    IFieldEditor configRefEditor = getParentPage().getEditors().get("config-ref");
    if (null != configRefEditor && configRefEditor instanceof GlobalRefEditor) {
      GlobalRefEditor globalConfigRefEditor = (GlobalRefEditor) configRefEditor;
      configRef = globalConfigRefEditor.getPublicValue();
    }
    queryBuilderInnerEditor = new QueryBuilderInnerEditor(getParentPage().getMuleProject(), getParentPage().getContext()
                                                                                                           .getMuleConfiguration(),
                                                          configRef, helper, queryText, bus, operationCategories,
                                                          getParentPage().getHost().getNode(), getParentPage().getContext(),
                                                          getParentPage().getHost());
    return queryBuilderInnerEditor.createControl(parent);
  }

  /**
   * Returns null until createDialogArea has built the inner editor, and delegates to it after
   * that.
   */
  public QueryBuilder getQueryBuilder() {
    if (queryBuilderInnerEditor != null) {
      return queryBuilderInnerEditor.getQueryBuilder();
    }
    return null;
  }
}
