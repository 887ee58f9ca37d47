/*
 * Lets the user set or clear, per Mule runtime, the zip of enterprise source code attached to it.
 * init snapshots each enterprise runtime's current path, or the NONE marker, into currentValues.
 * The tree shows every runtime with one child line for its attachment, and Edit or Clear write to
 * currentValues and mark the page dirty. On OK, performOk compares each entry with the runtime's
 * present path, applies the changed ones to the runtime, the source attachment preferences and the
 * event bus, then saves. Restore Defaults sets every tracked runtime to NONE.
 */
package org.mule.tooling.ui.preferences;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.SourceAttachmentChangedEvent;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.MuleServerManager;
import org.mule.tooling.core.runtime.sources.SourceAttachmentPreferences;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.widgets.tree.model.EmptyGraphicalChildrenProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;
import org.mule.tooling.utils.eventbus.IEvent;

public class SourceAttachmentsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

  /**
   * Marker for no attachment; saveAndNotify compares it by identity, so the constant itself is
   * what gets stored.
   */
  private static final String NONE = "none";
  private static final String LABEL_EDIT = "Edit";
  private static final String LABEL_CLEAR = "Clear";
  private static final String[] EXTENSIONS = new String[] { "*.zip" };

  /**
   * Pending attachment per runtime, either an OS path string or NONE. Keys are the enterprise
   * runtimes found in init, plus any other runtime whose line the user edits or clears.
   */
  private Map<IServerDefinition, String> currentValues = new HashMap<IServerDefinition, String>();
  private IServerDefinition selectedServer;
  private TreeViewer treeViewer;

  private Button editButton;
  private Button clearButton;

  /**
   * Becomes true once any pending value differs from the one it replaced, and is reset only by a
   * successful save in performOk.
   */
  private boolean isDirty = false;

  public SourceAttachmentsPreferencePage() {
    super();
  }

  public SourceAttachmentsPreferencePage(String title) {
    super(title);
  }

  public SourceAttachmentsPreferencePage(String title, ImageDescriptor image) {
    super(title, image);
  }

  @Override
  public void init(IWorkbench workbench) {
    setPreferenceStore(MuleUIPlugin.getDefault().getPreferenceStore());
    setDescription("Manage source code attachment options for Mule runtimes");
    // Runs before createContents, so the tree's child providers find a pending value for every
    // enterprise runtime.
    initializeCurrentValues();
  }

  private void initializeCurrentValues() {
    // We need to initialize all current server values so the UI knows what it's gonna show.
    List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
    Collection<IServerDefinition> eeServerDefinitions = CollectionUtils.select(serverDefinitions, isEnterprise());
    for (IServerDefinition serverDefinition : eeServerDefinitions) {
      // A runtime without a path is recorded as NONE, so this step never puts null values in the
      // map.
      String attachment = serverDefinition.getEnterpriseSourceFilePath() != null ? serverDefinition.getEnterpriseSourceFilePath().toOSString() : NONE;
      currentValues.put(serverDefinition, attachment);
    }
  }

  private Predicate isEnterprise() {
    return new Predicate() {

      @Override
      public boolean evaluate(Object object) {
        return ((IServerDefinition) object).isEnterpriseRuntime();
      }
    };
  }

  @Override
  public boolean performOk() {
    // The save work below runs only when the base check passes and something was changed.
    boolean performOk = super.performOk();
    if (performOk && isDirty) {
      final SourceAttachmentPreferences sourceAttachmentPreferences = SourceAttachmentPreferences.get();
      ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
      try {
        // With fork set to false, the work runs in the UI thread; with cancelable set to false, no
        // Cancel button is shown.
        progressMonitorDialog.run(false, false, new IRunnableWithProgress() {

          @Override
          public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

            Set<Map.Entry<IServerDefinition, String>> entrySet = currentValues.entrySet();
            for (Map.Entry<IServerDefinition, String> entry : entrySet) {
              applyEntryChanges(sourceAttachmentPreferences, entry);
            }
            // If saving fails, isDirty stays true, so performOk returns false and the preference
            // dialog stays open.
            isDirty = !sourceAttachmentPreferences.save();
          }

        });
      } catch (InvocationTargetException | InterruptedException e) {
        // An exception thrown before the save leaves isDirty true, so the page also refuses to
        // close.
        MuleUIPlugin.openError(getShell(), e);
      }
    }
    return !isDirty;
  }

  private void applyEntryChanges(SourceAttachmentPreferences sourceAttachmentPreferences, Map.Entry<IServerDefinition, String> entry) {
    IServerDefinition serverDefinition = entry.getKey();
    String attachment = entry.getValue();
    // Builds the previous value the same way init does, so an entry left at its starting value, or
    // set back to it, is skipped.
    String previousValue = serverDefinition.getEnterpriseSourceFilePath() == null ? NONE : serverDefinition.getEnterpriseSourceFilePath().toOSString();
    if (!attachment.equals(previousValue)) {
      saveAndNotify(serverDefinition, attachment, sourceAttachmentPreferences);
    }
  }

  private void saveAndNotify(IServerDefinition serverDefinition, String attachment, SourceAttachmentPreferences sourceAttachmentPreferences) {
    // Identity check: a cleared entry holds the NONE constant and becomes a null path. The
    // preferences then get Path.EMPTY in its place, and the event carries null.
    IPath path = attachment == NONE ? null : Path.fromOSString(attachment);
    serverDefinition.setEnterpriseSourceFilePath(path);
    sourceAttachmentPreferences.setSourceAttachment(serverDefinition, path != null ? path : Path.EMPTY);
    MuleCorePlugin.getEventBus().fireEvent(
        (IEvent) SourceAttachmentChangedEvent.enterpriseSourcesChanged(serverDefinition, path));
  }

  @Override
  protected Control createContents(Composite parent) {

    Composite composite = new Composite(parent, SWT.NONE);
    // Two columns: the tree on the left and the button column on the right.
    GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(composite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

    createTreeViewer(composite);
    createButtons(composite);

    setControl(parent);
    return parent;
  }

  private void createButtons(Composite composite) {

    Composite buttonsComposite = new Composite(composite, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(buttonsComposite);
    GridDataFactory.fillDefaults().applyTo(buttonsComposite);

    //edit button
    editButton = new Button(buttonsComposite, SWT.NONE);
    editButton.setText(LABEL_EDIT);
    // Both buttons start disabled until an attachment line is selected in the tree.
    editButton.setEnabled(false);
    GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).hint(100, SWT.DEFAULT).applyTo(editButton);
    editButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        editButtonSelected();
      }
    });

    //clear button
    clearButton = new Button(buttonsComposite, SWT.NONE);
    clearButton.setText(LABEL_CLEAR);
    clearButton.setEnabled(false);
    GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).hint(100, SWT.DEFAULT).applyTo(clearButton);
    clearButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        clearButtonSelected();
      }
    });
  }

  protected void clearButtonSelected() {
    setCurrentValueUpdatingDirtyState(getSelectedServer(), NONE);
    // refresh rebuilds the child lines, which read currentValues, so the new value shows at once.
    treeViewer.refresh();
  }

  private void editButtonSelected() {
    FileDialog fileDialog = new FileDialog(getShell());
    fileDialog.setFilterExtensions(EXTENSIONS);
    String filePath = fileDialog.open();
    // A null path means the dialog was cancelled, so nothing changes.
    if (filePath != null) {
      setCurrentValueUpdatingDirtyState(getSelectedServer(), filePath);
      treeViewer.refresh();
    }
  }

  private void setCurrentValueUpdatingDirtyState(IServerDefinition server, String filePath) {
    String previousValue = currentValues.put(server, filePath);
    // Once dirty, the page stays dirty even if a later edit restores the saved value; performOk
    // still skips such entries by comparing them with the runtime's path.
    isDirty = isDirty || !nullSafeEquals(previousValue, filePath);
  }

  @Override
  protected void performDefaults() {
    // Only runtimes already in currentValues are reset; each becomes NONE, which marks the page
    // dirty if any had a path.
    for (IServerDefinition server : currentValues.keySet()) {
      setCurrentValueUpdatingDirtyState(server, NONE);
    }
    treeViewer.refresh();
    super.performDefaults();
  }

  protected IServerDefinition getSelectedServer() {
    return selectedServer;
  }

  private void createTreeViewer(Composite composite) {
    this.treeViewer = new TreeViewer(composite);
    treeViewer.setContentProvider(new GraphicalTreeContentProvider());
    treeViewer.setLabelProvider(new GraphicalTreeLabelProvider() {

      @Override
      public String getText(Object element) {
        return super.getText(element) + " ";
      }
    });
    treeViewer.setInput(new GraphicalTreeNode("", "", MuleCorePlugin.getServerManager(), new RootChildrenProvider()));
    GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getControl());
    // Expands every runtime so its attachment line shows without a click.
    treeViewer.expandAll();
    treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        if (event.getSelection().isEmpty()) {
          selectedServer = null;
          setButtonsEnablement(false);
        } else {
          IStructuredSelection selection = (IStructuredSelection) event.getSelection();
          GraphicalTreeNode<?> firstElement = (GraphicalTreeNode) selection.getFirstElement();
          // Selecting a runtime row disables the buttons. Only its attachment child line, whose
          // model is the path string, enables them, and it names its parent runtime as the target.
          if (firstElement.getModel() instanceof IServerDefinition) {
            selectedServer = null;
            setButtonsEnablement(false);
          } else if (firstElement.getModel() instanceof String) {
            selectedServer = (IServerDefinition) firstElement.getParent().getModel();
            setButtonsEnablement(true);
          }
        }
      }
    });
  }

  private void setButtonsEnablement(boolean enabled) {
    editButton.setEnabled(enabled);
    clearButton.setEnabled(enabled);
  }

  private class RootChildrenProvider implements IGraphicalChildrenProvider<MuleServerManager> {

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MuleServerManager> parent) {
      List<GraphicalTreeNode<?>> children = new ArrayList<GraphicalTreeNode<?>>();
      List<IServerDefinition> serverDefinitions = parent.getModel().getServerDefinitions();
      for (IServerDefinition serverDefinition : serverDefinitions) {
        Image icon = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.library_obj.gif");
        // Every runtime is listed, enterprise or not, and each node's single child comes from
        // ServerDefinitionChildrenProvider.
        children.add(new GraphicalTreeNode(parent, serverDefinition.getLabel(), "", serverDefinition, new ServerDefinitionChildrenProvider()).icon(icon));
      }
      return children;
    }
  }

  private class ServerDefinitionChildrenProvider implements IGraphicalChildrenProvider<IServerDefinition> {

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<IServerDefinition> parent) {
      List<GraphicalTreeNode<?>> children = new ArrayList<GraphicalTreeNode<?>>();
      IServerDefinition serverDefinition = parent.getModel();
      String originalValue = serverDefinition.getEnterpriseSourceFilePath() != null ? serverDefinition.getEnterpriseSourceFilePath().toOSString() : NONE;
      String currentValue = currentValues.get(serverDefinition);
      // Prefers the pending value over the saved path, so unsaved edits show; a runtime absent
      // from currentValues shows its saved path or NONE.
      String attachment = currentValue != null ? currentValue : originalValue;
      Image icon = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.classf_obj.gif");
      children.add(new GraphicalTreeNode(parent, "Enterprise sources: " + attachment, "", attachment, new EmptyGraphicalChildrenProvider())
          .icon(icon));
      return children;
    }
  }

  private <T> boolean nullSafeEquals(T object1, T object2) {
    // Two nulls count as equal; previousValue is null the first time a runtime not seen in init is
    // put.
    return object1 != null ? object1.equals(object2) : object2 == null;
  }
}
