/*
 * Composite that shows SelectMetadataElement rows in a three-column tree table and lets the user
 * settle the metadata for each row. setRequiredSampleData stores the list and pushes it into the
 * viewer. The Metadata column shows the best description available and offers a format combo for
 * rows whose metadata is unknown. The Actions column puts a "..." button on each row; the button
 * opens the metadata definition wizard and stores the result on that row. setProject must be
 * called before any button is clicked, because the wizard reads the project field at click time.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.runtime.api.metadata.DataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizard;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizardDialog;
import org.mule.tooling.ui.widgets.treetable.TreeTableEditorContentProvider;

/**
 * Allows to input/resolve the sample data for a given DataWeave script
 */
public class SelectSampleDataEditor extends Composite {

  private TreeViewer viewer;
  private TreeViewerColumn nameColumn;
  private TreeViewerColumn metadataColumn;
  private TreeViewerColumn buttonColumn;

  private List<SelectMetadataElement> fetchedRequirements;

  private IMuleProject project;

  public SelectSampleDataEditor(Composite parent, int style) {
    super(parent, style);
    GridLayoutFactory.fillDefaults().numColumns(1).margins(15, 15).applyTo(this);
    GridDataFactory.fillDefaults().applyTo(this);
    createControl(this);
  }

  protected void createControl(Composite parent) {

    // Reapplies layout data to this composite so it grabs extra space in both directions,
    // replacing the plain fill data set in the constructor.
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(parent);

    viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    // Hash lookup lets the viewer find the item for an element quickly, which relies on the
    // elements' equals and hashCode.
    viewer.setUseHashlookup(true);
    viewer.getTree().setHeaderVisible(true);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(viewer.getControl());

    addColumns();

    // Rows appear only once update supplies an input; until then the tree has headers but no
    // items.
    viewer.setContentProvider(new TreeTableEditorContentProvider());

  }

  public void update() {
    // Setting the input rebuilds every row. This runs the Actions column provider again, which
    // replaces each row's button.
    viewer.setInput(getMetadataList());
    this.layout();
  }

  // The model we're displaying
  public List<SelectMetadataElement> getMetadataList() {
    // Returns the list last passed to setRequiredSampleData, or null before the first call.
    return fetchedRequirements;
  }

  public void addColumns() {

    setNameColumn(new TreeViewerColumn(viewer, SWT.NONE));
    getNameColumn().getColumn().setResizable(true);
    getNameColumn().getColumn().setText("Name");
    getNameColumn().getColumn().setWidth(100);
    getNameColumn().setLabelProvider(new NameLabelProvider());

    setMetadataColumn(new TreeViewerColumn(viewer, SWT.NONE));
    getMetadataColumn().getColumn().setResizable(true);
    getMetadataColumn().getColumn().setText("Metadata");
    getMetadataColumn().getColumn().setWidth(150);
    getMetadataColumn().setLabelProvider(new MetadataLabelProvider());
    // Only this column is editable, and only for rows whose metadata is unknown.
    getMetadataColumn().setEditingSupport(new ElementMetadataEditingSupport(viewer));

    setButtonColumn(new TreeViewerColumn(viewer, SWT.NONE));
    getButtonColumn().getColumn().setResizable(false);
    getButtonColumn().getColumn().setText("Actions");
    getButtonColumn().getColumn().setWidth(60);

    // This provider sets no text. It places a native button over each Actions cell through a
    // TreeEditor.
    getButtonColumn().setLabelProvider(new ColumnLabelProvider() {

      // Tracks the button currently placed on each tree item, so a repeated update can dispose the
      // old button before creating a new one.
      private Map<TreeItem, Button> buttons = new HashMap<TreeItem, Button>();

      public void update(ViewerCell cell) {
        TreeItem item = (TreeItem) cell.getItem();
        // Without this dispose, every refresh would stack another button on the same row.
        if (buttons.get(item) != null) {
          buttons.get(item).dispose();
        }
        Button button = new Button((Composite) cell.getViewerRow().getControl(), SWT.NONE);
        button.setText("...");
        button.addMouseListener(new SelectMetadataAction(viewer, (SelectMetadataElement) item.getData()));
        buttons.put(item, button);
        // A dispose listener is added on each update of the item. When the item goes away, each
        // listener disposes whatever button the map holds for that item.
        item.addDisposeListener(new ItemDisposeListener(buttons, item));

        // Keeps the button positioned over this cell's column, centred and at least 25 by 14
        // pixels, rather than stretched to fill the cell.
        TreeEditor editor = new TreeEditor(item.getParent());
        editor.minimumWidth = 25;
        editor.minimumHeight = 14;
        editor.grabVertical = false;
        editor.grabHorizontal = false;
        editor.verticalAlignment = SWT.CENTER;
        editor.horizontalAlignment = SWT.CENTER;
        editor.setEditor(button, item, cell.getColumnIndex());
        editor.layout();
      }
    });
  }

  public TreeViewerColumn getMetadataColumn() {
    return metadataColumn;
  }

  public void setMetadataColumn(TreeViewerColumn treeViewerColumn) {
    this.metadataColumn = treeViewerColumn;
  }

  public TreeViewerColumn getNameColumn() {
    return nameColumn;
  }

  public void setNameColumn(TreeViewerColumn treeViewerColumn) {
    this.nameColumn = treeViewerColumn;
  }

  public void setRequiredSampleData(List<SelectMetadataElement> fetchedRequirements) {
    this.fetchedRequirements = fetchedRequirements;
    update();
  }

  public void clearFocus() {
    // Moves focus to the parent composite, which takes it away from any control inside this
    // editor.
    getParent().setFocus();
  }

  public class NameLabelProvider extends ColumnLabelProvider {

    public String getText(Object element) {
      SelectMetadataElement e = (SelectMetadataElement) element;
      return e.getId();
    }
  }

  public TreeViewer getViewer() {
    return viewer;
  }

  public class MetadataLabelProvider extends ColumnLabelProvider {

    public String getText(Object element) {
      SelectMetadataElement selectMetadataElement = (SelectMetadataElement) element;
      // Picks the first description available: the label from a wizard result that has both a
      // module and a key, then the label of known metadata, then the primary media type of a
      // DataType chosen in the combo, and "Unknown" otherwise.
      if (StringUtils.isNotBlank(selectMetadataElement.getModule())
          && StringUtils.isNotBlank(selectMetadataElement.getMetadataKey())) {
        return selectMetadataElement.getLabel();
      }
      if (!selectMetadataElement.isUnknown()) {
        return selectMetadataElement.getMetadataId();
      }
      if (selectMetadataElement.getDataType() != null) {
        return selectMetadataElement.getDataType().getMediaType().getPrimaryType();
      }
      return "Unknown";
    }
  }

  public class ElementMetadataEditingSupport extends EditingSupport {

    /**
     * Create a new EditingSupport.
     */
    public ElementMetadataEditingSupport(ColumnViewer viewer) {
      super(viewer);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
      // Builds a fresh read-only combo for each edit, filled with the metadata formats and
      // labelled by their toString through the default LabelProvider.
      ComboBoxViewerCellEditor cellEditor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
      cellEditor.setLabelProvider(new LabelProvider());
      cellEditor.setContentProvider(new ArrayContentProvider());
      cellEditor.setInput(WeaveUIModuleManager.getMetadataFormats());
      return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
      // Rows with known metadata stay read-only in this column; they can change only through the
      // "..." button.
      if (element instanceof SelectMetadataElement && ((SelectMetadataElement) element).isUnknown()) {
        return true;
      }
      return false;
    }

    @Override
    protected Object getValue(Object element) {
      SelectMetadataElement element2 = (SelectMetadataElement) element;
      if (element2.getDataType() != null) {
        return element2.getDataType();
      }
      // Rows without a chosen DataType start the combo at DataType.XML_STRING.
      return DataType.XML_STRING;
    }

    @Override
    protected void setValue(Object element, Object value) {
      ((SelectMetadataElement) element).setDataType((DataType) value);
      // Refreshes only this row's labels, so the Metadata column shows the new choice.
      getViewer().update(element, null);
    }
  }


  public final class SelectMetadataAction extends MouseAdapter {

    private TreeViewer treeViewer;
    private SelectMetadataElement element;

    public SelectMetadataAction(TreeViewer treeViewer, SelectMetadataElement element) {
      super();
      this.treeViewer = treeViewer;
      this.element = element;
    }

    @Override
    public void mouseUp(MouseEvent e) {
      // Commits a combo edit still in progress before the wizard opens and the tree is refreshed.
      if (treeViewer.isCellEditorActive()) {
        treeViewer.applyEditorValue();
      }

      MetadataDefinitionWizard wizard = new MetadataDefinitionWizard(project);
      // Display.getCurrent is non-null only on the UI thread, which is the thread that delivers
      // mouse events.
      Shell activeShell = Display.getCurrent().getActiveShell();
      WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);
      // A cancelled wizard leaves the row unchanged. On OK, the result takes over what
      // getMetadata, the module and the key report for this row.
      if (dialog.open() == WizardDialog.OK) {
        element.setMetadataResult(wizard.getResult());
        // A full refresh redraws every label and, through the Actions provider, rebuilds every
        // row's button.
        treeViewer.refresh();
      }
    }

  }

  public void setProject(IMuleProject project) {
    this.project = project;
  }

  public final class ItemDisposeListener implements DisposeListener {

    private final TreeItem item;
    private Map<TreeItem, Button> buttons;

    private ItemDisposeListener(Map<TreeItem, Button> buttons, TreeItem item) {
      super();
      this.buttons = buttons;
      this.item = item;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
      // The button's parent is the tree, not the item, so without this it would outlive its row.
      if (buttons.get(item) != null)
        buttons.get(item).dispose();
    }
  }


  public TreeViewerColumn getButtonColumn() {
    return buttonColumn;
  }

  public void setButtonColumn(TreeViewerColumn buttonColumn) {
    this.buttonColumn = buttonColumn;
  }
}
