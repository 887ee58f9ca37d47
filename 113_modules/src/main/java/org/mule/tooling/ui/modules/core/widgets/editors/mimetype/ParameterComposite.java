/*
 * Builds one removable key/value parameter row inside a parent composite. The row is a
 * three-column wrapper that holds a content area with a KeyValueParameter editor, followed by a
 * toolbar whose one action removes the row. The key, value and module accessors forward to that
 * editor, which the constructor creates, so they work as soon as construction returns. Removing
 * the row disposes its wrapper, re-lays out the parent and fires ON_PARAMETER_REMOVED on the
 * shared event bus with this instance, so listeners can drop it from their own lists.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.mimetype;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;
import org.mule.tooling.weave.engine.WeaveModule;

public class ParameterComposite {

    /**
     * Parent that holds every parameter row; it is re-laid out after this row is disposed so the
     * remaining rows close the gap.
     */
    private final Composite parametersListGroup;
    private final EventBus eventBus;
    private final IMessageFlowNode node;
    private final AttributeContext attributeContext;
    private KeyValueParameter content;
    private Composite contentWrapper;
    private Composite wrapper;
    private ToolBar toolbar;

    public ParameterComposite(final Composite parent,
                              final EventBus eventBus,
                              final IMessageFlowNode messageFlowNode,
                              final AttributeContext attributeContext) {
        this.parametersListGroup = parent;
        this.eventBus = eventBus;
        this.node = messageFlowNode;
        this.attributeContext = attributeContext;

        // Building the controls here makes content and wrapper non-null for the delegating getters
        // and setters below.
        createControls();
    }

    private void createControls() {
        this.wrapper = new Composite(parametersListGroup, SWT.NONE);
        // Three columns leave room for the content wrapper and the toolbar side by side;
        // horizontal grab lets the row widen with the parent.
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);

        // Any earlier toolbar or content area is disposed before new ones are made, so the row
        // never holds two sets of controls.
        if (toolbar != null) {
            toolbar.dispose();
        }
        if (contentWrapper != null) {
            contentWrapper.dispose();
            content = null;
        }

        // The content wrapper is created before the toolbar because grid layout places children in
        // creation order, which puts the editor to the left of the remove button.
        this.contentWrapper = createParameterWrapper(wrapper);

        content = new KeyValueParameter();
        content.createControls(contentWrapper, node, attributeContext, eventBus);

        toolbar = createParameterToolbar(wrapper);
    }

    private ToolBar createParameterToolbar(Composite wrapper) {
        final ToolBar toolbar = new ToolBar(wrapper, 4);
        final ToolBarManager parametersToolbarManager = new ToolBarManager(toolbar);

        parametersToolbarManager.add(new RemoveParameterAction());

        // Forcing the update makes the manager create tool items for its contributions; without it
        // the toolbar would show no remove button.
        parametersToolbarManager.update(true);

        return toolbar;
    }

    private Composite createParameterWrapper(final Composite parent) {
        final Composite parameterWrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(parameterWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(parameterWrapper);
        return parameterWrapper;
    }

    public void loadFrom(final String parameterStoredId,
                         final PropertyCollectionMap propertyCollectionMap) {
        // A null, empty or whitespace-only id ends the call without touching the row.
        if (StringUtils.isBlank(parameterStoredId)) {
            return;
        }
    }

    public IStatus validate() {
        return Status.OK_STATUS;
    }

    public Composite getControl() {
        return wrapper;
    }

    /**
     * The anonymous event is typed to ON_PARAMETER_REMOVED and hands the enclosing composite, not
     * the event, to each IParameterRemovedListener.
     */
    private void notifyParameterRemoved() {
        eventBus.fireEvent(new IEvent<IParameterRemovedListener>() {

            @Override
            public EventType<IParameterRemovedListener> getAssociatedType() {
                return MimeTypeEvents.ON_PARAMETER_REMOVED;
            }

            @Override
            public void dispatch(final IParameterRemovedListener handler) {
                handler.onParameterRemoved(ParameterComposite.this);
            }
        });
    }

    public void setKey(String key) {
        content.setKey(key);
    }

    public void setValue(String value) {
        content.setValue(value);
    }

    public void setModule(Optional<WeaveModule> module) {
        content.setModule(module);
    }

    public String getKey() {
        return content.getKey();
    }

    public String getValue() {
        return content.getValue();
    }

    private class RemoveParameterAction extends Action {

        public RemoveParameterAction() {
            super("Remove Parameter");
            setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVE));
        }

        @Override
        public void run() {
            // The order is dispose, then re-layout, then notify, so listeners receive a composite
            // whose wrapper is already disposed.
            wrapper.dispose();
            parametersListGroup.layout();
            notifyParameterRemoved();
        }
    }

}
