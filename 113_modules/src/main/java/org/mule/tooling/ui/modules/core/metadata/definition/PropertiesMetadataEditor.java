/*
 * Edits a properties metadata definition: a property name typed in a text field plus a metadata
 * type chosen through MetadataDefinitionWizard. Name edits reach NameChangeListener, which stores
 * the text in propertiesName and fires a definition-change event unless a load is running.
 * Choosing a type and pressing OK replaces the inherited metadataResult, calls updateLabel and
 * fires the same event. The persistence strategy copies key, type, collection flag and property
 * name between the editor and a MetadataDefinitionConfiguration. A DataSense listener kept until
 * disposal calls updateLabel.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import com.google.common.base.Strings;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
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
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.widgets.dynamic.table.TablePersistenceStrategy;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PropertiesMetadataEditor extends AbstractDynamicContent {

    /**
     * Starts as an empty string, not null, so the comparison in NameChangeListener and the save
     * path have a value before any load.
     */
    private String propertiesName = StringUtils.EMPTY;
    private Composite editorWrapper;
    private Text nameText;
    /**
     * True only while load writes its values, so name changes made there do not fire a definition
     * change.
     */
    protected boolean loading;
    private EventBusHelper eventBusHelper;

    private class PropertiesPersistenceStrategy implements TablePersistenceStrategy<MetadataDefinitionConfiguration> {

        @Override
        public MetadataDefinitionConfiguration save() {
            final MetadataDefinitionConfiguration config = new MetadataDefinitionConfiguration();
            config.setKey(metadataResult.getKey());
            config.setType(metadataResult.getType());
            // nullToEmpty turns a null name into an empty string in the saved configuration.
            config.setPropertyName(Strings.nullToEmpty(propertiesName));
            config.setCollection(metadataResult.requiredCollection());
            return config;

        }

        @Override
        public void load(MetadataDefinitionConfiguration parameters) {
            // Raised before the text field is set, so that if NameChangeListener runs during the
            // load it stores the name without firing a definition change.
            loading = true;
            metadataResult.setKey(parameters.getKey());
            metadataResult.setType(parameters.getType());
            metadataResult.setRequiredCollection(parameters.isCollection());
            // propertiesName is set before the text, so the listener's equality check already
            // finds the two equal and skips the update.
            propertiesName = parameters.getPropertyName();
            nameText.setText(propertiesName);
            updateLabel();
            loading = false;
        }
    }

    public PropertiesMetadataEditor(IMuleProject muleProject, EventBus eventBus) {
        super(muleProject, eventBus);
    }

    @Override
    public void createControls(Composite parent) {

        this.container = parent;

        editorWrapper = new Composite(container, SWT.NONE);
        // Two equal-width columns: the name section on the left and the metadata label with its
        // edit toolbar on the right, each section laid out on its own two-column grid.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(editorWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(editorWrapper);


        final Composite nameWrapper = new Composite(editorWrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(nameWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nameWrapper);

        final Label nameLabel = new Label(nameWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(nameLabel);
        nameLabel.setText("name:");

        nameText = new Text(nameWrapper, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
        nameText.setMessage("set property name");
        // Modify events reach NameChangeListener only through IdleModifyEventListener, which is
        // also given the container.
        nameText.addModifyListener(new IdleModifyEventListener(new NameChangeListener(), this.container));

        final Composite metadataWrapper = new Composite(editorWrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(metadataWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(metadataWrapper);

        selectedStructureLabel = new CLabel(metadataWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(selectedStructureLabel);
        // Shown until updateLabel is first called.
        selectedStructureLabel.setText("Unknown");

        final ToolBar fieldToolBar = new ToolBar(metadataWrapper, SWT.NONE);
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
                PropertiesMetadataEditor.this.eventBusHelper.unregister();
            }
        });
    }

    @Override
    public TablePersistenceStrategy<MetadataDefinitionConfiguration> getPersistenceStrategy() {
        // A new strategy on each call; it holds no state of its own, so any instance reads and
        // writes the editor's current fields.
        return new PropertiesPersistenceStrategy();
    }

    private void notifyDefinitionChange() {
        // The event carries no data: each handler registered for ON_DEFINITION_CHANGE only gets
        // contentChange() and is not told whether the name or the type changed.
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

    private final class NameChangeListener implements ModifyListener {

        /**
         * Acts only on a real change: a disposed field, or text equal to propertiesName (for
         * example "id" retyped over "id"), is ignored.
         */
        public void modifyText(ModifyEvent e) {
            if (!nameText.isDisposed() && !StringUtils.equals(propertiesName, nameText.getText())) {
                propertiesName = nameText.getText();
                // While loading, the name is still stored but no event is fired, since the value
                // came from loaded data rather than from typing.
                if (!loading){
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
            // The wizard starts fresh each time and is not seeded with the current metadataResult.
            final MetadataDefinitionWizard wizard = new MetadataDefinitionWizard(getMuleProject());
            // Display.getCurrent() is null off the UI thread, so this action must run on it to
            // find the parent shell.
            final Shell activeShell = Display.getCurrent().getActiveShell();
            final WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);
            int returnCode = dialog.open();

            // Only OK replaces the result; on cancel, metadataResult, the label and the property
            // name stay as they were and no event is fired.
            if (returnCode == WizardDialog.OK) {
                metadataResult = wizard.getResult();
                updateLabel();
                notifyDefinitionChange();
            }
        }
    }

}
