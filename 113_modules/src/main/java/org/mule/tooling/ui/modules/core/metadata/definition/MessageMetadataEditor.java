/*
 * Shows the selected metadata structure as a label with an edit button, and lets the user choose a
 * new definition through a MetadataDefinitionWizard. The chosen result lives in the inherited
 * metadataResult field. The inner persistence strategy copies the key, module and collection flag
 * between that field and a MetadataDefinitionConfiguration. After a successful edit, the label is
 * refreshed and a definition-change event is fired on the shared event bus. The label is also
 * refreshed on DataSense type changes, through a listener registered in createControls and
 * unregistered when the wrapper is disposed.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IDataSenseTypeChangedListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.widgets.dynamic.table.TablePersistenceStrategy;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MessageMetadataEditor extends AbstractDynamicContent {

  /**
   * Reads and writes the outer editor's current metadataResult, so save and load reflect whatever
   * the editor holds when they are called.
   */
  private class MessagePersistenceStrategy implements TablePersistenceStrategy<MetadataDefinitionConfiguration> {

    @Override
    public MetadataDefinitionConfiguration save() {
      MetadataDefinitionConfiguration configuration = new MetadataDefinitionConfiguration();
      configuration.setKey(metadataResult.getKey());
      configuration.setModule(metadataResult.getModule());
      configuration.setCollection(metadataResult.isCollection());
      return configuration;
    }

    @Override
    public void load(MetadataDefinitionConfiguration parameters) {
      // load changes the existing metadataResult in place rather than replacing it, and then
      // refreshes the label to show the restored definition.
      metadataResult.setKey(parameters.getKey());
      metadataResult.setModule(parameters.getModule());
      metadataResult.setIsCollection(parameters.isCollection());
      updateLabel();
    }
  }


  private Composite editorWrapper;
  private EventBusHelper eventBusHelper;

  public MessageMetadataEditor(IMuleProject muleProject, EventBus eventBus) {
    super(muleProject, eventBus);
  }

  public void createControls(Composite parent) {
    // The parent is stored as the inherited container before anything is built inside it.
    container = parent;
    editorWrapper = new Composite(container, SWT.NONE);
    // Two columns: the structure label first, then the toolbar holding the edit action.
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(editorWrapper);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(editorWrapper);

    selectedStructureLabel = new CLabel(editorWrapper, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(selectedStructureLabel);
    // The label shows the unknown text until load or an edit sets a result and updateLabel runs.
    selectedStructureLabel.setText(UNKNOWN_LABEL);

    ToolBar fieldToolBar = new ToolBar(editorWrapper, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).applyTo(fieldToolBar);

    ToolBarManager fieldTBManager = new ToolBarManager(fieldToolBar);
    Action add = new SelectMetadataAction();
    fieldTBManager.add(add);
    fieldTBManager.update(true);

    eventBusHelper = new EventBusHelper();

    // Refreshes the label whenever a DataSense type change event is fired on this editor's bus;
    // the project argument is ignored.
    eventBusHelper.registerUIListener(eventBus, CoreEventTypes.ON_DATASENSE_TYPE_CHANGE_EVENT, new IDataSenseTypeChangedListener() {
      @Override
      public void onDataSenseTypesChanged(IMuleProject project) {
        updateLabel();
      }
    });

    // Unregister the datasense type change when editor gets disposed
    editorWrapper.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        // Without this, the listener, and through it this editor, would stay registered on the bus
        // after the widgets are gone.
        eventBusHelper.unregister();
      }
    });
  }

  @Override
  public TablePersistenceStrategy<MetadataDefinitionConfiguration> getPersistenceStrategy() {
    // Each call returns a new strategy, but all of them share this editor's state, so any instance
    // can be used.
    return new MessagePersistenceStrategy();
  }

  /**
   * Tells other listeners on the same bus that the definition changed. It fires only after the
   * wizard ends with OK.
   */
  private void notifyDefinitionChange() {
    eventBus.fireEvent(new IEvent<IDefinitionChangedListener>() {
      @Override
      public EventType<IDefinitionChangedListener> getAssociatedType() {
        return IDefinitionChangedListener.ON_DEFINITION_CHANGE;
      }

      @Override
      public void dispatch(IDefinitionChangedListener handler) {
        handler.contentChange();
      }
    });
  }

  private class SelectMetadataAction extends Action {

    public SelectMetadataAction() {
      this.setImageDescriptor(MuleImages.DESC_EDIT);
      this.setText("edit");
    }

    @Override
    public void run() {
      MetadataDefinitionWizard wizard = new MetadataDefinitionWizard(getMuleProject());
      // Display.getCurrent() is non-null only on a UI thread, which is where toolbar actions run.
      Shell activeShell = Display.getCurrent().getActiveShell();
      WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);
      // Cancelling leaves the current result and the label untouched. OK replaces the result with
      // the wizard's, then refreshes the label and fires the change event.
      if (dialog.open() == Window.OK) {
        metadataResult = wizard.getResult();
        updateLabel();
        notifyDefinitionChange();
      }
    }
  }
}
