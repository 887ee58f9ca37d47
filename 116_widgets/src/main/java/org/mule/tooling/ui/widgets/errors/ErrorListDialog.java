/*
 * Builds a resizable dialog listing warnings and errors: a table on top shows, per item, a type
 * icon plus one or two text columns, and a read-only text area below shows the description of the
 * first selected row. Rows are read from the errors provider once, when the dialog area is
 * created; a pluggable presenter decides the column text and a context menu provider fills the
 * right-click menu. The setters take effect only when called before open, because createDialogArea
 * and createButtonsForButtonBar read the fields while the dialog is built.
 */
package org.mule.tooling.ui.widgets.errors;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.widgets.menu.IContextMenuProvider;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ErrorListDialog extends TitleAreaDialog {

  private static final String ERROR_LIST_DIALOG_CSS_ID = "org-mule-tooling-ui-widgets-ErrorListDialog";

  private static final String DEFAULT_TITLE = "List of Warnings and Errors";
  private static final String DEFAULT_MESSAGE = "Select a warning or error notification to see more details";
  /**
   * Column text is cut to this many characters; for a 150-character title only the first 100 show.
   */
  private static final int TITLE_MAX_CHARACTERS = 100;
  private static final String DEFAULT_FIRST_COLUMN_NAME = "Name";
  private static final String DEFAULT_SECOND_COLUMN_NAME = "Target";

  private String initialTitle = DEFAULT_TITLE;

  private String initialMessage = DEFAULT_MESSAGE;

  private String firstColumnName = DEFAULT_FIRST_COLUMN_NAME;
  private String secondColumnName = DEFAULT_SECOND_COLUMN_NAME;

  private TableViewer errorListViewer;
  private Text errorDetails;

  /**
   * Shown in the details area before any row is selected; once a selection is cleared the area
   * becomes empty rather than returning to this text.
   */
  private String defaultErrorDetail = "";
  /**
   * Attached to the OK button only; null means OK gets no extra listener.
   */
  private SelectionAdapter selectionAdapter;
  private boolean showFirstColumnOnly;

  private IErrorListProvider errorsProvider;
  private IContextMenuProvider<ErrorItem> contextMenuProvider;
  private IErrorItemPresenter errorPresenter;
  private IDoubleClickListener doubleClickListener;

  public ErrorListDialog(Shell parentShell, IErrorListProvider errorsProvider) {
    // Uses a menu provider that adds no actions, so the context menu stays empty.
    this(parentShell, errorsProvider, new EmptyContextMenuProvider());
  }

  public ErrorListDialog(Shell parentShell, IErrorListProvider errorsProvider, IContextMenuProvider<ErrorItem> contextMenuProvider) {
    super(parentShell);
    this.errorsProvider = errorsProvider;
    this.contextMenuProvider = contextMenuProvider;
    errorPresenter = new DefaultErrorItemPresenter();
    // Adds resize and maximize to the shell style, which must be set before the shell is created.
    setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
  }

  public void setErrorPresenter(IErrorItemPresenter errorPresenter) {
    this.errorPresenter = errorPresenter;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    final Composite errorDialogArea = (Composite) super.createDialogArea(parent);
    GridLayoutFactory.swtDefaults().equalWidth(true).applyTo(errorDialogArea);

    // A vertical sash: the table is created first and so sits above the details text, with a
    // draggable divider between them.
    final SashForm graphicalView = new SashForm(errorDialogArea, SWT.VERTICAL | SWT.FILL);
    GridLayoutFactory.swtDefaults().equalWidth(true).applyTo(graphicalView);


    // Preferred size of 450 by 150 pixels while letting the sash grab spare space in both
    // directions.
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, 150).applyTo(graphicalView);

    setTitle(this.initialTitle);


    errorListViewer = createTableViewer(graphicalView);

    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(450, 150).applyTo(errorListViewer.getControl());

    // The list is read only here; later changes in the provider are not shown unless the input is
    // set again.
    errorListViewer.setInput(errorsProvider.getIssues());

    errorDetails = new Text(graphicalView, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
    errorDetails.setText(defaultErrorDetail);


    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(800, 150).applyTo(errorDetails);

    // The listeners and the menu need both the viewer and the details text, so they are set up
    // after both exist.
    addListeners();
    createContextMenu();
    setMessage(this.initialMessage);

    ThemeUtils.setCssId(errorDialogArea, ERROR_LIST_DIALOG_CSS_ID);
    return parent;
  }

  protected void addListeners() {
    errorListViewer.addSelectionChangedListener(new ErrorTableSelectionListener(errorDetails));
    // The double-click listener is optional and is attached only if it was set before the dialog
    // area is built.
    if (doubleClickListener != null)
      errorListViewer.addDoubleClickListener(doubleClickListener);
  }

  public void setDoubleClickListener(IDoubleClickListener doubleClickListener) {
    this.doubleClickListener = doubleClickListener;
  }

  public void setContextMenuProvider(IContextMenuProvider<ErrorItem> contextMenuProvider) {
    this.contextMenuProvider = contextMenuProvider;
  }

  private TableViewer createTableViewer(Composite parent) {
    // MULTI allows several rows to be selected, though the details area and the context menu use
    // only the first.
    final TableViewer viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

    TableLayout tableLayout = new TableLayout();
    viewer.getTable().setLayout(tableLayout);


    // A single column takes the whole width (weight 100); otherwise the width splits 60 to 40
    // between the first and second column.
    if (showFirstColumnOnly) {
      tableLayout.addColumnData(new ColumnWeightData(100));

      createTableViewerColumn(viewer, firstColumnName);
    } else {

      tableLayout.addColumnData(new ColumnWeightData(60));
      tableLayout.addColumnData(new ColumnWeightData(40));

      createTableViewerColumn(viewer, firstColumnName);
      createTableViewerColumn(viewer, secondColumnName);
    }

    viewer.getTable().setHeaderVisible(true);
    viewer.getTable().setLinesVisible(true);
    // ArrayContentProvider turns the provider's List into rows, one per ErrorItem.
    viewer.setContentProvider(ArrayContentProvider.getInstance());

    viewer.setLabelProvider(new TableLabelProvider());



    return viewer;
  }

  private TableViewerColumn createTableViewerColumn(TableViewer viewer, String title) {
    final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.VERTICAL | SWT.FILL);
    final TableColumn column = viewerColumn.getColumn();
    column.setText(title);

    return viewerColumn;
  }

  public void setSelectionAdapter(SelectionAdapter selectionAdapter) {
    this.selectionAdapter = selectionAdapter;
  }

  @Override
  public boolean isHelpAvailable() {
    return false;
  }

  @Override
  protected Point getInitialSize() {
    // Starting size of 450 by 500 pixels; the shell style allows resizing afterwards.
    return new Point(450, 500);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    final Button button = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);

    // The selection adapter runs in addition to the dialog's usual OK handling, not instead of it.
    if (selectionAdapter != null) {
      button.addSelectionListener(selectionAdapter);
    }

  }

  public void setShowFirstColumnOnly(boolean showFirstColumnOnly) {
    this.showFirstColumnOnly = showFirstColumnOnly;
  }

  public void setDefaultErrorDetail(String defaultDetail) {
    this.defaultErrorDetail = defaultDetail;
  }

  public void setInitialTitle(String initialTitle) {
    this.initialTitle = initialTitle;
  }

  public void setInitialMessage(String initialMessage) {
    this.initialMessage = initialMessage;
  }


  public void setFirstColumnName(String firstColumnName) {
    this.firstColumnName = firstColumnName;
  }

  public void setSecondColumnName(String secondColumnName) {
    this.secondColumnName = secondColumnName;
  }



  private void createContextMenu() {
    MenuManager menuManager = new MenuManager();
    // The menu is emptied before each showing and refilled by the listener, so its actions match
    // the current selection.
    menuManager.setRemoveAllWhenShown(true);
    menuManager.addMenuListener(new IMenuListener() {

      public void menuAboutToShow(IMenuManager manager) {
        // With nothing selected the first element is null, passed on as an empty Optional.
        ErrorItem selected = (ErrorItem) ((StructuredSelection) errorListViewer.getSelection()).getFirstElement();


        contextMenuProvider.addActions(manager, Optional.ofNullable(selected));

      }
    });
    Menu menu = menuManager.createContextMenu(errorListViewer.getControl());
    errorListViewer.getControl().setMenu(menu);

  }


  private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

    public Image getColumnImage(Object element, int columnIndex) {
      if (columnIndex == 0) {
        // Only the first column carries an icon, taken from the item's type.
        return ((ErrorItem) element).getType().getImage();
      }

      return null;
    }

    public String getColumnText(Object element, int columnIndex) {
      if (columnIndex == 0) {
        // StringUtils.substring leaves shorter strings whole and returns null for a null value.
        return StringUtils.substring(errorPresenter.getFirstColumnValue((ErrorItem) element), 0, TITLE_MAX_CHARACTERS);
      }
      // Every column index other than 0 gets the presenter's second value.
      return StringUtils.substring(errorPresenter.getSecondColumnValue((ErrorItem) element), 0, TITLE_MAX_CHARACTERS);
    }
  }

  private static class EmptyContextMenuProvider implements IContextMenuProvider<ErrorItem> {

    @Override
    public void addActions(IMenuManager manager, Optional<ErrorItem> maybeSelectedElement) {

    }
  }

  private static final class ErrorTableSelectionListener implements ISelectionChangedListener {


    private Text detailsArea;

    public ErrorTableSelectionListener(Text detailsArea) {

      this.detailsArea = detailsArea;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
      IStructuredSelection selection = (IStructuredSelection) event.getSelection();

      // When several rows are selected only the first one's description is shown.
      Object selectedElement = selection.getFirstElement();


      if (selectedElement instanceof ErrorItem) {
        // SWT's setText rejects null, so items listed here need a description.
        detailsArea.setText(((ErrorItem) selectedElement).getDescription());
      } else {
        detailsArea.setText("");
      }

    }

  }

  /**
   * Default presenter: the title goes in the first column and the message in the second.
   */
  public static class DefaultErrorItemPresenter implements IErrorItemPresenter {


    @Override
    public String getFirstColumnValue(ErrorItem errorItem) {
      return errorItem.getTitle();
    }

    @Override
    public String getSecondColumnValue(ErrorItem errorItem) {
      return errorItem.getMessage();
    }
  }

  /**
   * Maps an item to the text of the two table columns; install another one with setErrorPresenter
   * before open.
   */
  public interface IErrorItemPresenter {
    String getFirstColumnValue(ErrorItem errorItem);

    String getSecondColumnValue(ErrorItem errorItem);
  }

}
