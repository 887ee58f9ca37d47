/*
 * Shows the installed Mule server definitions as a one-column, single-selection table inside a
 * titled group, with a link for installing a runtime below it. The current choice is held in
 * serverDefinition and published to the status handler under KEY_SERVER_DEFINITION on every
 * selection change, along with an error message and the part's completion state. When the list is
 * empty, only a message label is created and runtimesTable stays null. setServerDefinition and
 * setDefaultServerSelection therefore need createControl to have built the table.
 */
package org.mule.tooling.ui.common;

import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.common.internal.NaiveStatusHandler;
import org.mule.tooling.ui.jface.MuleLabelProvider;
import org.mule.tooling.ui.preferences.MuleStudioPreference;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class ServerChooserComponent implements WizardPagePartExtension {

  public static final String KEY_SERVER_DEFINITION = "serverDefinition";

  @WizardContext
  private PartStatusHandler statusHandler;

  private static final String NO_SERVERS_AVAILABLE = "There are no Mule Servers installed";

  /**
   * Used as the table input; its elements must be IServerDefinition instances, since the label,
   * comparator and selection code cast them.
   */
  private List<IServerDefinition> serverDefinitions;
  private TableViewer runtimesTable;

  @WizardContext
  private IServerDefinition serverDefinition;

  private String groupTitle;

  /**
   * With no list given, definitions come from the core plugin's server manager, and the group
   * title defaults to "Runtime".
   */
  public ServerChooserComponent() {
    this(ServerChooserComponent.getServerDefinitions(), "Runtime");
  }

  public ServerChooserComponent(List<IServerDefinition> serverDefinitions) {
    this(serverDefinitions, "Runtime");
  }

  public ServerChooserComponent(String groupTitle) {
    this(ServerChooserComponent.getServerDefinitions(), groupTitle);
  }

  public ServerChooserComponent(List<IServerDefinition> serverDefinitions, String groupTitle) {
    this.serverDefinitions = serverDefinitions;
    this.groupTitle = groupTitle;
    // Reports go to a NaiveStatusHandler until setStatusHandler replaces it.
    statusHandler = new NaiveStatusHandler();
  }

  static List<IServerDefinition> getServerDefinitions() {
    return MuleCorePlugin.getServerManager().getServerDefinitions();
  }

  @Override
  public Control createControl(Composite container) {
    Group serverGroup = UiUtils.createGroupWithTitle(container, groupTitle, 1);
    WidgetUtils.setFontStyle(serverGroup, SWT.BOLD);
    if (serverDefinitions.isEmpty() || serverDefinitions.size() <= 0) {
      Label noServersMessage = new Label(serverGroup, SWT.NONE);
      noServersMessage.setText(NO_SERVERS_AVAILABLE);
      GridDataFactory.fillDefaults().span(2, 1).applyTo(noServersMessage);
    } else {
      createServersTable(serverGroup);
    }
    Control installRuntimeControl = new InstallRuntimeLinkComponent().createControl(serverGroup);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).applyTo(installRuntimeControl);
    // Rebuilds the group's layout with about one and a half times the default vertical spacing,
    // dividing first in integers: a default of 5 gives 5 / 2 * 3 = 6.
    GridLayoutFactory
        .createFrom((GridLayout) serverGroup.getLayout())
        .spacing(LayoutConstants.getSpacing().x, (LayoutConstants.getSpacing().y / 2) * 3)
        .applyTo(serverGroup);
    serverGroup.layout();
    return serverGroup;
  }

  private void setDefaultServerSelection() {
    TableItem[] items = runtimesTable.getTable().getItems();
    if (items.length > 0) {
      // The preferred default is selected and scrolled into view; if it is not one of the rows,
      // nothing is selected.
      IServerDefinition defaultRuntime = new MuleStudioPreference().getDefaultRuntimeSelection();
      runtimesTable.setSelection(new StructuredSelection(defaultRuntime), true);
    }
  }

  public IServerDefinition getServerDefinition() {
    return serverDefinition;
  }

  public void setServerDefinition(IServerDefinition serverDefinition) {
    this.serverDefinition = serverDefinition;
    // Selecting in the table fires the selection listener, so the stored value and the handler end
    // up matching what the table actually selected. A definition not in the list leaves nothing
    // selected and the stored value null.
    setSelectedServerDefinition(serverDefinition);
  }

  private void setSelectedServerDefinition(IServerDefinition serverDefinition) {
    runtimesTable.setSelection(new StructuredSelection(serverDefinition));
  }

  private void createServersTable(Group serverGroup) {
    // SWT.SINGLE allows at most one selected row, so reading only the first element of a selection
    // loses nothing.
    runtimesTable = new TableViewer(serverGroup, SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
    runtimesTable.setContentProvider(new ArrayContentProvider());
    runtimesTable.setLabelProvider(new MuleLabelProvider());
    runtimesTable.setComparator(createComparator());
    GridDataFactory.fillDefaults().grab(true, true).applyTo(runtimesTable.getTable());
    WidgetUtils.createColumn(runtimesTable, "runtime", (Function<Object, String>) element -> {
      IServerDefinition serverDefinition = (IServerDefinition) element;
      return serverDefinition.getLabel();
    });
    TableLayout layout = new TableLayout();
    // A single column that takes the table's full width through a weight of 100.
    layout.addColumnData(new ColumnWeightData(100));
    runtimesTable.getTable().setLayout(layout);
    runtimesTable.setInput(serverDefinitions);
    // Every selection change, whether from the user or from setSelection, goes through
    // onListSelectionChanged.
    runtimesTable.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        if (selection instanceof IStructuredSelection) {
          IStructuredSelection structuredSelection = (IStructuredSelection) selection;
          ServerChooserComponent.this.onListSelectionChanged(structuredSelection);
        }
      }

    });
    ColumnViewerToolTipSupport.enableFor(runtimesTable);
  }

  private ViewerComparator createComparator() {
    return new ViewerComparator() {

      @Override
      public int compare(Viewer viewer, Object e1, Object e2) {
        IServerDefinition serverDefinition1 = (IServerDefinition) e1;
        IServerDefinition serverDefinition2 = (IServerDefinition) e2;
        // The arguments are swapped, so rows sort in descending compareTo order with the largest
        // first.
        return serverDefinition2.compareTo(serverDefinition1);
      }
    };
  }

  void addClabel(Composite composite, String text, Image image) {
    CLabel onpremLabel = new CLabel(composite, SWT.NONE);
    onpremLabel.setText(text);
    onpremLabel.setImage(image);
    // The height hint is read from the image, so image must not be null.
    GridDataFactory.swtDefaults().hint(SWT.DEFAULT, image.getImageData().height).applyTo(onpremLabel);
  }

  /**
   * A non-empty selection stores the first element and clears errors; an empty one stores null and
   * shows an error. Part completion mirrors whether anything is selected.
   */
  void onListSelectionChanged(IStructuredSelection structuredSelection) {
    boolean selectionNotEmpty = !structuredSelection.isEmpty();
    if (selectionNotEmpty) {
      onServerChanged((IServerDefinition) structuredSelection.getFirstElement());
      statusHandler.clearErrors(this);
    } else {
      onServerChanged(null);
      statusHandler.setErrorMessage(this, "Please select a Mule Server");
    }

    statusHandler.setPartComplete(this, selectionNotEmpty);
  }

  /**
   * Keeps the field and the handler in step; null is published too, so listeners see a cleared
   * choice.
   */
  private void onServerChanged(IServerDefinition serverDefinition) {
    this.serverDefinition = serverDefinition;
    statusHandler.notifyUpdate(this, KEY_SERVER_DEFINITION, serverDefinition);
  }

  @Override
  public void performFinish(IProgressMonitor monitor) {
    // No work needs to be done on finish, it's just to keep selection
    // information.
  }

  public void setStatusHandler(PartStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }

  @Override
  public void initializeDefaults() {
    // The table exists only when the list is non-empty, so this guard keeps
    // setDefaultServerSelection away from a null table.
    if (!(serverDefinitions.isEmpty() || serverDefinitions.size() <= 0)) {
      setDefaultServerSelection();
    }
  }

}
