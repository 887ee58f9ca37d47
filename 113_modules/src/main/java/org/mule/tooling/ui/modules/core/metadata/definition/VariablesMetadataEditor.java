/*
 * Provides an editor that pairs a variable name typed by the user with a metadata definition
 * chosen through MetadataDefinitionWizard, and shows the chosen structure in a label. Name edits
 * and accepted wizard results update the editor's state and fire a definition-change event on the
 * shared event bus, except while a saved configuration is being loaded. The persistence strategy
 * converts that state to and from a MetadataDefinitionConfiguration. createControls must run
 * before load, since load writes to the name field. createControls also registers a DataSense type
 * listener, which is removed when the controls are disposed.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import com.google.common.base.Strings;

import org.apache.commons.lang.StringUtils;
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IDataSenseTypeChangedListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.widgets.dynamic.table.TablePersistenceStrategy;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class VariablesMetadataEditor extends AbstractDynamicContent {

    /**
     * Starts empty rather than null; load may replace it with whatever the configuration holds.
     */
    private String variableName = "";
    private Composite editorWrapper;
    private Text nameText;
    /**
     * Set only during load, so restoring a name does not fire a definition-change event.
     */
    protected boolean loading;
    private EventBusHelper eventBusHelper;

    private class VariablesPersistenceStrategy implements TablePersistenceStrategy<MetadataDefinitionConfiguration> {

        @Override
        public MetadataDefinitionConfiguration save() {

            MetadataDefinitionConfiguration configuration = new MetadataDefinitionConfiguration();
            // Key, module and collection flag come from the inherited metadataResult and the name
            // from this editor; a null name is saved as empty.
            configuration.setKey(metadataResult.getKey());
            configuration.setModule(metadataResult.getModule());
            configuration.setVariableName(Strings.nullToEmpty(variableName));
            configuration.setCollection(metadataResult.isCollection());
            return configuration;
        }

        @Override
        public void load(MetadataDefinitionConfiguration parameters) {
            loading = true;

            metadataResult.setKey(parameters.getKey());
            metadataResult.setModule(parameters.getModule());
            metadataResult.setIsCollection(parameters.isCollection());
            variableName = parameters.getVariableName();
            // variableName already holds the new value, so NameChangeListener finds the two equal
            // and does not notify, whether or not loading is still set when it runs.
            nameText.setText(variableName);
            updateLabel();

            loading = false;
        }

    }


    public VariablesMetadataEditor(IMuleProject muleProject, EventBus eventBus) {
        super(muleProject, eventBus);
    }

    public void createControls(final Composite parent) {

        container = parent;
        editorWrapper = new Composite(container, SWT.NONE);
        // Two equal-width columns: the name field on the left, and the structure label and edit
        // button on the right.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(editorWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(editorWrapper);

        Composite nameWrapper = new Composite(editorWrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(nameWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nameWrapper);

        Label nameLabel = new Label(nameWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(nameLabel);
        nameLabel.setText("name:");

        nameText = new Text(nameWrapper, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
        nameText.setMessage("set property name");
        nameText.addModifyListener(new IdleModifyEventListener(new NameChangeListener(), container));

        Composite metadataWrapper = new Composite(editorWrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(metadataWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(metadataWrapper);

        selectedStructureLabel = new CLabel(metadataWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(selectedStructureLabel);
        // Shows Unknown until updateLabel runs after a load, a wizard result or a DataSense type
        // change.
        selectedStructureLabel.setText("Unknown");

        ToolBar fieldToolBar = new ToolBar(metadataWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).applyTo(fieldToolBar);
        ToolBarManager fieldTBManager = new ToolBarManager(fieldToolBar);

        final Action add = new SelectMetadataAction();
        fieldTBManager.add(add);
        fieldTBManager.update(true);

        eventBusHelper = new EventBusHelper();
        // Refreshes the structure label whenever a DataSense type change event arrives on the
        // shared event bus.
        eventBusHelper.registerUIListener(eventBus, CoreEventTypes.ON_DATASENSE_TYPE_CHANGE_EVENT, new IDataSenseTypeChangedListener() {

            @Override
            public void onDataSenseTypesChanged(IMuleProject project) {
                updateLabel();

            }
        });

        editorWrapper.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Unregistering on dispose keeps the event bus from calling updateLabel for an
                // editor whose widgets are gone.
                eventBusHelper.unregister();

            }
        });
    }


    public TablePersistenceStrategy<MetadataDefinitionConfiguration> getPersistenceStrategy() {
        // Each call returns a new strategy, but all of them read and write this editor's shared
        // state.
        return new VariablesPersistenceStrategy();
    }

    private void notifyDefinitionChange() {
        // contentChange carries no arguments, so handlers get no details of what changed.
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


    private final class NameChangeListener implements ModifyListener {

        @Override
        public void modifyText(ModifyEvent e) {
            // Skips disposed fields and text equal to the stored name; StringUtils.equals is
            // null-safe and treats two nulls as equal.
            if (!nameText.isDisposed() && !StringUtils.equals(variableName, nameText.getText())) {
                variableName = nameText.getText();
                // The name is stored even during load; only the event is suppressed.
                if (!loading) {
                    notifyDefinitionChange();
                }
            }
        }
    }

    private class SelectMetadataAction extends Action {


        public SelectMetadataAction() {
            setImageDescriptor(MuleImages.DESC_EDIT);
            setText("edit");
        }

        @Override
        public void run() {
            // No callback is set on this wizard, so double-clicking a type on its page only
            // completes the page.
            MetadataDefinitionWizard wizard = new MetadataDefinitionWizard(getMuleProject());
            Shell activeShell = Display.getCurrent().getActiveShell();
            WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);
            // The wizard sets its result only when performFinish accepts it, so on OK it is
            // non-null; cancelling leaves the current definition unchanged.
            if (dialog.open() == Window.OK) {
                metadataResult = wizard.getResult();
                updateLabel();
                notifyDefinitionChange();
            }
        }
    }

}
