/*
 * Base SWT editor that shows an editable list of parameter rows inside a properties page. It has
 * an add button, a remove-all toolbar action, and a placeholder message when there are no rows.
 * Each row is a ParameterComposite wired to this editor's private event bus, so row edits and
 * removals come back through the listeners set up in initialize and re-validate the page. loadFrom
 * rebuilds the rows from stored property collections, saveTo writes them back by position, and
 * validate reports the first failing row. The list and bus created in initialize must exist before
 * any row is added or loaded.
 */
package org.mule.tooling.rest.consumer.editor.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.core.event.LayoutPropertiesEditorRequest;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.HttpConnectorEventTypes;
import org.mule.tooling.rest.consumer.HttpConnectorImages;
import org.mule.tooling.rest.consumer.editor.builders.parameters.ParameterComposite;
import org.mule.tooling.rest.consumer.events.IParameterModifiedListener;
import org.mule.tooling.rest.consumer.events.IParameterRemovedListener;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

/**
 * Subclasses supply the labels, the ParameterType options offered to each row and the confirmation
 * texts; the editor also listens for row removal itself as an IParameterRemovedListener.
 */
public abstract class AbstractParametersEditor extends CustomEditor implements IParameterRemovedListener
{

    /**
     * Per-editor bus handed to every row this editor creates; rows publish their modified and
     * removed events on it.
     */
    private EventBus              eventBus;
    private Composite             parametersListWrapper;
    /**
     * Rows in the order they were added; saveTo uses each row's position in this list as its
     * index.
     */
    private List<ParameterComposite> parameters;
    private Composite             buttonsWrapper;
    private ToolBar               parametersToolbar;
    /**
     * Holder for the empty-list message in the list wrapper; addParameter disposes it on the first
     * add, and onParameterRemoved and clearParameters rebuild it.
     */
    private Composite             emptyCanvasComposite;

    public AbstractParametersEditor(AttributesPropertyPage parentPage, AttributeHelper helper, AttributeGroup attributeGroup,
            Composite groupComposite)
    {
        super(parentPage, helper, attributeGroup, groupComposite);
    }

    @Override
    protected void initialize()
    {
        this.parameters = new ArrayList<ParameterComposite>();
        this.eventBus = new EventBus();

        final EventBusHelper eventBusHelper = new EventBusHelper();
        // Any row edit re-runs this editor's validation and then the whole page's, so the page
        // status follows the rows.
        eventBusHelper.registerListener(this.eventBus, HttpConnectorEventTypes.ON_PARAMETER_MODIFIED,
                new IParameterModifiedListener()
                {

                    @Override
                    public void onParameterModified()
                    {
                        AbstractParametersEditor.this.validate();
                        AbstractParametersEditor.this.getParentPage().validate();
                    }
                });
        // Removal events go to onParameterRemoved, which drops the row from the list.
        eventBusHelper.registerListener(this.eventBus, HttpConnectorEventTypes.ON_PARAMETER_REMOVED, this);
        // Ties the listeners to the page's lifetime: on page disposal the helper unregisters both
        // listeners and this dispose listener removes itself from the page.
        this.getParentPage().addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                eventBusHelper.unregister();
                AbstractParametersEditor.this.getParentPage().removeDisposeListener(this);
            }
        });
    }

    @Override
    protected Control createControl(AttributesPropertyPage parentPage)
    {
        final Composite parametersGroup = new Composite(this.getGroupComposite(), 4);
        GridLayoutFactory.fillDefaults().applyTo(parametersGroup);
        // Spans both columns of the group composite's grid and stretches horizontally but not
        // vertically.
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(parametersGroup);

        // Must run before createEmptyCanvasInformation, which disables parametersToolbar and would
        // hit a null toolbar if the title had not created it yet.
        this.createTitle(parametersGroup);

        // List wrapper
        this.parametersListWrapper = new Composite(parametersGroup, SWT.NULL);
        GridLayoutFactory.fillDefaults().applyTo(this.parametersListWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(this.parametersListWrapper);
        // Starts with the placeholder, so a fresh editor shows the empty message and a disabled
        // remove-all action.
        this.createEmptyCanvasInformation();

        // Buttons wrapper
        this.buttonsWrapper = new Composite(parametersGroup, SWT.NULL);
        GridLayoutFactory.fillDefaults().applyTo(this.buttonsWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(this.buttonsWrapper);

        // Add parameter button
        Button addParameterButton = new Button(this.buttonsWrapper, 1048576);
        addParameterButton.setText(this.getAddParameterButtonLabel());
        addParameterButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The new row is created, added to the list and then the page is re-validated, so
                // the page status includes the new row straight away.
                ParameterComposite parameterComposite = createParameterComposite();
                addParameter(parameterComposite);

                AbstractParametersEditor.this.getParentPage().validate();
            }
        });

        return parametersGroup;
    }

    private void createTitle(Composite parent)
    {
        // Title wrapper
        Composite titleWrapper = new Composite(parent, SWT.NULL);
        // Two columns, with the title label on the left and the toolbar on the right; margins are
        // 5 on the left, right and top and 0 at the bottom.
        GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).extendedMargins(5, 5, 5, 0).applyTo(titleWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(titleWrapper);

        // Parameters title
        Label titleLabel = new Label(titleWrapper, SWT.NULL);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.END).grab(true, false).applyTo(titleLabel);
        titleLabel.setText(this.getEditorTitle());

        // Parameters actions toolbar
        parametersToolbar = new ToolBar(titleWrapper, 4);
        ToolBarManager parametersToolbarManager = new ToolBarManager(parametersToolbar);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(parametersToolbar);
        // The toolbar holds the single remove-all action; update(true) forces the manager to
        // create its tool item now.
        parametersToolbarManager.add(new RemoveAllParametersAction());
        parametersToolbarManager.update(true);

        // Separator line
        Label separatorLabel = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridDataFactory.fillDefaults().applyTo(separatorLabel);
        separatorLabel.setEnabled(false);
    }

    /**
     * Calls validate on every row but keeps only the first non-OK status, re-tagged with this
     * plugin id and prefixed by the row's type id. Example: an OK row, then a header row failing
     * with "Name required", then another failing row gives "header: Name required" with the header
     * row's severity. With no rows the result is OK_STATUS.
     */
    @Override
    public IStatus validate()
    {
        IStatus currentStatus = Status.OK_STATUS;
        for (ParameterComposite parameter : this.parameters)
        {
            final IStatus parameterStatus = parameter.validate();
            if (Status.OK_STATUS.equals(currentStatus) && !Status.OK_STATUS.equals(parameterStatus))
            {
                String message = new StringBuilder(String.valueOf(parameter.getType().getId())).append(": ")
                        .append(parameterStatus.getMessage()).toString();
                currentStatus = new Status(parameterStatus.getSeverity(), "org.mule.tooling.rest.consumer", message);
            }
        }
        return currentStatus;
    }

    @Override
    public void refreshEditor(String value, boolean shouldNotifyObservers)
    {

    }

    /**
     * Clears the existing rows first, then makes one row per entry whose key, the parameter type
     * id, is not blank, and lets that row load itself from the entry's value; entries with blank
     * keys are skipped.
     */
    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap parametersProps)
    {
        clearParameters();

        Iterable<Map.Entry<String, PropertyCollectionMap>> propertyColletionEntries = this
                .getPropertyColletionEntries(parametersProps.getPropertyCollections());
        ParameterComposite parameterComposite;
        for (Map.Entry<String, PropertyCollectionMap> parameterEntry : propertyColletionEntries)
        {
            String parameterTypeId = parameterEntry.getKey();
            if (StringUtils.isNotBlank(parameterTypeId))
            {
                parameterComposite = this.createParameterComposite();
                parameterComposite.loadFrom(parameterTypeId, parameterEntry.getValue());
                parameters.add(parameterComposite);
            }
        }
        this.emptyCanvasComposite.setFocus();

        // clearParameters left the toolbar disabled, so it is re-enabled only when at least one
        // row was loaded.
        if (!parameters.isEmpty())
        {
            parametersToolbar.setEnabled(true);
        }

        this.recalculateEditorSize();
    }

    /**
     * Subclasses can override this to choose which stored collections become rows and in what
     * order; the default returns every entry in the map's own iteration order.
     */
    protected Iterable<Map.Entry<String, PropertyCollectionMap>> getPropertyColletionEntries(
            Map<String, PropertyCollectionMap> propertyCollections)
    {
        return propertyCollections.entrySet();
    }

    /**
     * Each row writes its properties into props with its zero-based list position, so the saved
     * order matches the order of the parameters list.
     */
    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props)
    {
        // Add parameter elements to create
        for (int index = 0; index < parameters.size(); index++)
        {
            parameters.get(index).addParameterProperties(props, index);
        }
    }

    /**
     * Reached through the editor bus when a row is removed; List.remove finds the row by equals.
     * When the last row goes, the placeholder is rebuilt, which also disables remove-all, and then
     * the editor is laid out again and the page re-validated.
     */
    @Override
    public void onParameterRemoved(ParameterComposite parameter)
    {
        this.parameters.remove(parameter);

        if (parameters.isEmpty())
        {
            createEmptyCanvasInformation();
        }

        this.recalculateEditorSize();

        getParentPage().validate();
    }

    /**
     * layout(true, true) drops cached sizes and lays out every descendant. A
     * LayoutPropertiesEditorRequest then goes out on the plugin-wide bus, not this editor's bus,
     * so the surrounding properties editor is laid out again.
     */
    protected void recalculateEditorSize()
    {
        this.getGroupComposite().layout(true, true);
        UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
    }

    /**
     * Builds a row under the list wrapper, wired to this editor's bus, the subclass's type options
     * and the page's node and context. It is not added to the list, so callers must pass it to
     * addParameter or add it themselves, as loadFrom does.
     */
    protected ParameterComposite createParameterComposite()
    {
        return new ParameterComposite(this.parametersListWrapper, this.eventBus, getParameterCompositeOptions(), this
                .getParentPage().getMessageFlowNode(), this.getParentPage().getContext());
    }

    /**
     * The empty check must come before the add, or it would never see an empty list and the
     * placeholder would stay next to the first row.
     */
    protected void addParameter(ParameterComposite parameter)
    {
        if (parameters.isEmpty())
        {
            this.emptyCanvasComposite.dispose();
        }

        this.parameters.add(parameter);
        parameter.getControl().setFocus();
        this.parametersToolbar.setEnabled(true);
        this.recalculateEditorSize();
    }

    /**
     * Linear scan that returns true at the first row matching both type and name; an empty list
     * gives false.
     */
    protected boolean paramExist(final ParameterType type, final String paramName)
    {
        for (ParameterComposite parameterComposite : parameters)
        {
            if (parameterComposite.matches(type, paramName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Disposes every child of the list wrapper, rows and placeholder alike, skipping any already
     * disposed. It then empties the list and puts back a fresh placeholder so the wrapper shows
     * the empty message again.
     */
    protected void clearParameters()
    {
        for (Control control : this.parametersListWrapper.getChildren())
        {
            if (!control.isDisposed())
            {
                control.dispose();
            }
        }

        this.parameters.clear();
        this.createEmptyCanvasInformation();
        this.recalculateEditorSize();
        getParentPage().validate();
    }

    /**
     * Needs parametersToolbar to exist already, because the last step disables the remove-all
     * action.
     */
    private void createEmptyCanvasInformation()
    {
        this.emptyCanvasComposite = new Composite(this.parametersListWrapper, SWT.NULL);
        GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(5, 5, 5, 5).applyTo(emptyCanvasComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(emptyCanvasComposite);
        Label emptyCanvasLabel = new Label(emptyCanvasComposite, SWT.CENTER);
        emptyCanvasLabel.setText(this.getEmptyParametersMessage());
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(emptyCanvasLabel);

        this.parametersToolbar.setEnabled(false);
    }

    /**
     * Text for the label in the title row.
     */
    protected abstract String getEditorTitle();

    /**
     * Message centred in the placeholder when there are no rows.
     */
    protected abstract String getEmptyParametersMessage();

    /**
     * Text of the add button.
     */
    protected abstract String getAddParameterButtonLabel();

    /**
     * Type choices handed to every new row, for example ParameterType.requestBuilderValues().
     */
    protected abstract ParameterType[] getParameterCompositeOptions();

    /**
     * Body of the yes/no dialog shown before remove-all.
     */
    protected abstract String getDeleteAllConfirmationQuestion();

    /**
     * Dialog title, also used as the remove-all action's id and tooltip.
     */
    protected abstract String getDeleteAllConfirmationTitle();

    /**
     * Toolbar action that removes every row, but only after a yes/no confirmation.
     */
    private class RemoveAllParametersAction extends Action
    {
        public RemoveAllParametersAction()
        {
            this.setImageDescriptor(HttpConnectorImages.REMOVE_ALL_PARAMETER_IMAGE);
            this.setId(AbstractParametersEditor.this.getDeleteAllConfirmationTitle());
            this.setToolTipText(AbstractParametersEditor.this.getDeleteAllConfirmationTitle());
        }

        public void run()
        {
            // Nothing changes unless the user answers yes.
            boolean sure = MessageDialog.openQuestion(AbstractParametersEditor.this.getParentPage().getShell(),
                    AbstractParametersEditor.this.getDeleteAllConfirmationTitle(),
                    AbstractParametersEditor.this.getDeleteAllConfirmationQuestion());
            if (sure)
            {
                AbstractParametersEditor.this.clearParameters();
            }
        }
    }
}
