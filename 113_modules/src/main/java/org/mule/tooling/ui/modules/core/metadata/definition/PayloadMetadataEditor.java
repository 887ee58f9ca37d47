/*
 * Lets the user pick a payload metadata definition through a wizard and shows it as a label beside
 * an edit button. The edit action opens MetadataDefinitionWizard and, on OK, replaces the
 * inherited metadataResult, calls updateLabel and fires a definition-change event on the shared
 * event bus. The persistence strategy copies key, type and collection flag between metadataResult
 * and a MetadataDefinitionConfiguration. A DataSense type-change listener registered in
 * createControls calls updateLabel, and it is unregistered when the controls are disposed.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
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
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.widgets.dynamic.table.TablePersistenceStrategy;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PayloadMetadataEditor extends AbstractDynamicContent {

    private Composite editorWrapper;
    private EventBusHelper eventBusHelper;

    /**
     * Reads and writes the inherited metadataResult directly, so save reflects whatever the wizard
     * or the last load left there.
     */
    private class PayloadPersistenceStrategy implements TablePersistenceStrategy<MetadataDefinitionConfiguration> {

        @Override
        public MetadataDefinitionConfiguration save() {
            // Only key, type and the collection flag are stored; the result's model, MetadataType,
            // module and message do not go into the configuration.
            final MetadataDefinitionConfiguration config = new MetadataDefinitionConfiguration();
            config.setKey(metadataResult.getKey());
            config.setType(metadataResult.getType());
            config.setCollection(metadataResult.requiredCollection());
            return config;

        }

        @Override
        public void load(MetadataDefinitionConfiguration parameters) {
            // Writes into the existing metadataResult instead of replacing it, then calls
            // updateLabel so the label follows the loaded values.
            metadataResult.setKey(parameters.getKey());
            metadataResult.setType(parameters.getType());
            metadataResult.setRequiredCollection(parameters.isCollection());
            updateLabel();
        }
    }

    public PayloadMetadataEditor(IMuleProject muleProject, EventBus eventBus) {
        super(muleProject, eventBus);
    }

    @Override
    public void createControls(Composite parent) {

        // Keeps the parent in the container field inherited from the base class.
        this.container = parent;

        editorWrapper = new Composite(container, SWT.NONE);
        // Two columns: the structure label, then the toolbar that holds the edit action.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(editorWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(editorWrapper);

        selectedStructureLabel = new CLabel(editorWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(selectedStructureLabel);
        // Shown until updateLabel is first called.
        selectedStructureLabel.setText("Unknown");

        final ToolBar fieldToolBar = new ToolBar(editorWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).applyTo(fieldToolBar);

        final ToolBarManager fieldTBManager = new ToolBarManager(fieldToolBar);

        final Action add = new SelectMetadataAction();
        fieldTBManager.add(add);
        // update(true) forces the toolbar to build its item for the action just added.
        fieldTBManager.update(true);

        this.eventBusHelper = new EventBusHelper();
        // Calls updateLabel on every DataSense type change, whatever project or flow node the
        // event names.
        this.eventBusHelper.registerUIListener(this.eventBus, CoreEventTypes.ON_DATASENSE_TYPE_CHANGE_EVENT, new IDataSenseTypeChangedListener() {

            @Override
            public void onDataSenseTypeChanged(final IMuleProject muleProject, MessageFlowNode messageFlowNode) {
                updateLabel();
            }
        });

        // Tied to the wrapper's disposal so the bus listener goes with the widgets and later
        // events no longer reach updateLabel.
        this.editorWrapper.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                PayloadMetadataEditor.this.eventBusHelper.unregister();
            }
        });
    }

    @Override
    public TablePersistenceStrategy<MetadataDefinitionConfiguration> getPersistenceStrategy() {
        // A new strategy on each call; it holds no state of its own, so any instance works on the
        // editor's current metadataResult.
        return new PayloadPersistenceStrategy();
    }

    private void notifyDefinitionChange() {
        // The event carries no data: each handler registered for ON_DEFINITION_CHANGE only gets
        // contentChange() and is not told what changed.
        this.eventBus.fireEvent(new IEvent<IDefinitionChangedListener>() {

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
            setImageDescriptor(MuleImages.DESC_EDIT);
            setText("edit");
        }

        @Override
        public void run() {

            final MetadataDefinitionWizard wizard = new MetadataDefinitionWizard(getMuleProject());
            // Display.getCurrent() is null off the UI thread, so this action must run on it to
            // find the parent shell.
            final Shell activeShell = Display.getCurrent().getActiveShell();
            final WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);
            int returnCode = dialog.open();

            // Only OK replaces the result; on cancel, metadataResult and the label stay as they
            // were and no event is fired.
            if (returnCode == WizardDialog.OK) {
                metadataResult = wizard.getResult();
                updateLabel();
                notifyDefinitionChange();
            }

        }

    }

}
