/*
 * Lets the user pick one of several nested node definitions from a read-only combo, and builds a
 * property page for the chosen definition's single attribute category below the combo. A user
 * selection, loadFrom, refreshEditor and disabling all lead to updateUI. updateUI disposes the
 * previous nested page, builds a new one and asks the event bus for a relayout. Programmatic
 * selection goes through setCurrentMode, which raises the inInInit flag so the selection listener
 * stays quiet and the caller rebuilds itself. saveTo and loadFrom store the chosen definition id
 * under selectedEditorId and pass the same property map on to the nested page.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.dynamic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.event.LayoutPropertiesEditorRequest;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.FixedAttributeCategoryProvider;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.IPageAwareEditor;
import org.mule.tooling.ui.modules.core.widgets.IRefresheableEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IComponentModeEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;
import org.mule.tooling.ui.modules.core.widgets.editors.LabelledFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicEditorsAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicEditorsAttributeHelper.NodeOption;
import org.mule.tooling.utils.UtilsPlugin;

/**
 * Field editor that lets the user pick one of several nested editors from a combo
 * and shows the attributes of the selected one below it.
 */
public class DynamicFieldEditor extends LabelledFieldEditor implements IPageAwareEditor, IComponentModeEditor, IRefresheableEditor {
    private StructuredViewer comboViewer;
    /**
     * True only while setCurrentMode changes the combo selection; onSelectionChanged returns early
     * while it is set, so a programmatic selection does not rebuild the nested page by itself.
     */
    private boolean inInInit;
    /**
     * Holds the nested page; disposed and recreated by each updateUI that has a definition to
     * show.
     */
    private Composite editorWrapper;
    private Composite wrapper;
    /**
     * Page of the currently shown nested editor; null until the first build, and saveTo, loadFrom
     * and refreshEditor skip it while null.
     */
    private AttributesPropertyPage innerPage;
    private Composite comboWrapper;
    /**
     * Property key under which saveTo writes and loadFrom reads the chosen definition id, derived
     * from the attribute id.
     */
    private final String selectedEditorId;

    public DynamicFieldEditor(AttributeContext context, AttributeHelper atr, Composite parent) {
        super(context, atr, parent);
        selectedEditorId = DynamicEditorUtils.getId(atr.getId());
    }

    @Override
    public NodeDefinition getCurrentNode() {
        // Resolves the selected combo entry back to its NodeDefinition through the helper; returns
        // null while the combo has no selection.
        IStructuredSelection selection = ((IStructuredSelection) comboViewer.getSelection());
        if (selection.isEmpty()) {
            return null;
        }
        NodeOption selectedNode = (NodeOption) selection.getFirstElement();
        return getHelper().getNode(selectedNode.getNodeId());
    }

    @Override
    public void setCurrentMode(NodeDefinition currentMode) {
        // Raising the flag makes the selection listener ignore this change; the finally block
        // lowers it even if selectOperation throws, so later user selections still rebuild.
        inInInit = true;
        try {
            selectOperation(currentMode);
        } finally {
            inInInit = false;
        }
    }

    @Override
    protected Control internalCreateControl(Composite parent) {

        // The given parent itself becomes the container and the returned control, so the combo row
        // and each nested page are its direct children.
        wrapper = parent;
        GridLayoutFactory.fillDefaults().applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

        comboWrapper = new Composite(wrapper, SWT.NONE);
        // Two columns: the caption label and the combo.
        GridLayoutFactory.fillDefaults().margins(9, 0).numColumns(2).applyTo(comboWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(comboWrapper);

        // Label for field
        Label labelControl = new Label(comboWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(labelControl);
        labelControl.setText(getHelper().getCaption() + ":"); //$NON-NLS-1$
        comboViewer = createViewer(comboWrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(comboViewer.getControl());
        comboViewer.setContentProvider(new ArrayContentProvider());
        comboViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                NodeOption node = (NodeOption) element;
                return node.getLabel();
            }
        });
        // The offered options depend on the context's version; the list must not be empty, because
        // its first entry is selected below.
        String muleVersion = getContext().getVersion();
        List<NodeOption> allowedNodes = getHelper().getAllowedNodes(muleVersion);
        comboViewer.setInput(allowedNodes);
        comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Empty selections are ignored, so clearing the combo never tears down the nested
                // page.
                if (!event.getSelection().isEmpty()) {
                    onSelectionChanged();
                }
            }
        });
        // Selecting the first option fires the listener, which builds the nested page for it when
        // the editor is enabled.
        comboViewer.setSelection(new StructuredSelection(allowedNodes.get(0)));
        return wrapper;
    }


    private void createEditorWrapper() {

        editorWrapper = new Composite(wrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(5, 10).applyTo(editorWrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(editorWrapper);

    }


    @Override
    public DynamicEditorsAttributeHelper getHelper() {
        return (DynamicEditorsAttributeHelper) attributeHelper;
    }

    private StructuredViewer createViewer(Composite editorWrapper) {
        return new ComboViewer(editorWrapper, SWT.READ_ONLY);
    }

    @Override
    protected void adjustLabelLayout(GridData layoutData) {
        layoutData.verticalAlignment = SWT.CENTER;
    }

    protected void onSelectionChanged() {
        // Skipped during programmatic selection, where the caller rebuilds itself, and while
        // disabled.
        if (inInInit || !isEnabled) {
            return;
        }
        NodeDefinition currentNode = getCurrentNode();
        updateUI(currentNode);

    }

    private void clearUI() {
        // Clears preserved state for node before the old page is disposed; the wrapper check lets
        // the first call pass, when no page exists yet.
        AbstractComponentMeta.clearPreserve(node);
        if (editorWrapper != null && !editorWrapper.isDisposed()) {
            editorWrapper.dispose();
        }
    }

    /**
     * Order matters: the old page is disposed first, then a fresh wrapper and page are built; with
     * a null definition only the clearing happens, and the relayout request is fired in both cases
     * so the surrounding editor resizes to its new content.
     */
    private void updateUI(NodeDefinition currentNode) {
        clearUI();

        if (currentNode != null) {
            AbstractComponentMeta service = (AbstractComponentMeta) currentNode.getService(AbstractComponentMeta.class);
            createEditorWrapper();
            updateEditor(service);
        }
        UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
    }


    protected void updateEditor(final AbstractComponentMeta service) {
        Map<String, AttributeCategory> attributesMap = service.getAttributeCategoryMap();
        // A definition must expose exactly one attribute category; zero or several throw the
        // RuntimeException below.
        if (attributesMap.size() == 1) {
            FixedAttributeCategoryProvider attributesProvider = new FixedAttributeCategoryProvider(
                    new ArrayList<>(attributesMap.values()).get(0));
            // Nested page with no host of its own: host, name and validation come from this
            // editor's parent page, so the nested fields act as part of it.
            innerPage = new AttributesPropertyPage(null, context.getProject(), editorWrapper, attributesProvider) {

                @Override
                public IHost getHost() {
                    AttributesPropertyPage parentPage = DynamicFieldEditor.this.getParentPage();
                    if (parentPage == null) {
                        return null;
                    }
                    IHost host = parentPage.getHost();
                    return host;
                }

                @Override
                public String getName() {
                    return DynamicFieldEditor.this.getParentPage().getName();
                }

                @Override
                public void validate() {
                    // Validates the nested fields first, then the parent page, then asks
                    // AttributesPropertyPage to revalidate from the root.
                    super.validate();
                    AttributesPropertyPage parentPage = DynamicFieldEditor.this.getParentPage();
                    if (parentPage != null) {
                        parentPage.validate();
                        AttributesPropertyPage.validateLastOpenedFromRoot();
                    }
                }

                @Override
                protected boolean isFiltered(AttributeHelper m) {
                    // No attribute is filtered out of the nested page.
                    return false;
                }

                @Override
                protected boolean isGeneral() {
                    return false;
                }
            };

            // must load in order to get the inner editors into getEditors()
            innerPage.loadFrom(node, new PropertyCollectionMap());
            GridLayoutFactory.fillDefaults().applyTo(innerPage);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(innerPage);
        } else {
            throw new RuntimeException("Only one component is allowed in dynamicEditors! ");
        }
    }

    public StructuredViewer getComboViewer() {
        return comboViewer;
    }

    @Override
    public String getValue() {
        // The editor has no single value of its own; its state is written as separate properties
        // by saveTo.
        return "";
    }


    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        // Nothing is written while disabled or with no selection; otherwise the definition id goes
        // in first and the nested page adds its own properties to the same map.
        if (isEnabled) {
            NodeDefinition currentMode = getCurrentNode();
            if (currentMode != null) {
                props.addProperty(selectedEditorId, currentMode.getId());
                if (innerPage != null) {
                    innerPage.saveTo(node, props);
                }
            }
        }
    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        if (isEnabled) {
            this.node = node;
            // A missing property gives an empty id; if the helper resolves an id to null, the
            // current selection and page stay as they are.
            String editorId = props.getProperty(selectedEditorId, "");
            NodeDefinition nodeDef = getHelper().getNode(editorId);
            NodeDefinition currentMode = getCurrentNode();
            if (nodeDef != null && !nodeDef.equals(currentMode)) {
                //prevent from any state changes if same.
                setCurrentMode(nodeDef);
                // setCurrentMode keeps the listener silent, so the page for the new definition is
                // built here, before the nested page loads props below.
                updateUI(nodeDef);
            }
            // Loads values into whichever page is current: the one just built or the one kept from
            // before.
            if (innerPage != null) {
                innerPage.loadFrom(node, props);
            }
        }
    }

    public void selectOperation(NodeDefinition element) {
        if (!getComboViewer().getControl().isDisposed()) {
            // Maps the definition to its combo option through the helper; does nothing once the
            // combo is disposed.
            getComboViewer().setSelection(new StructuredSelection(getHelper().getNodeOption(element)));
        }
    }

    @Override
    public void accept(IFieldEditorVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling returns the editor to the first allowed option.
        if (!enabled) {
            //reset to the first allowed option and rebuild its visual components.
            String muleVersion = getContext().getVersion();
            List<NodeOption> allowedNodes = getHelper().getAllowedNodes(muleVersion);
            // The listener path is guarded by isEnabled and inInInit, so the page is rebuilt
            // explicitly below instead of relying on the selection event.
            comboViewer.setSelection(new StructuredSelection(allowedNodes.get(0)));
            NodeDefinition currentNode = getCurrentNode();
            updateUI(currentNode);
        }
    }

    @Override
    public void setValue(String value) {
        // no UI here...will create a sub instance with saveTo/loadFrom
    }

    @Override
    public void setPropertyPage(AttributesPropertyPage page) {
        // no validation needed
    }

    @Override
    public void refreshEditor(String newValue, boolean shouldNotifyObservers) {
        // With a calculator, newValue becomes a definition id and the editor switches to it the
        // same way loadFrom does; without one, only the forwarding below happens.
        IValueCalculator calculator = getHelper().getCalculator();
        if (calculator != null) {
            String editorId = calculator.value(newValue, this, getNode());//evaluate function from newValue
            NodeDefinition nodeDef = getHelper().getNode(editorId);
            NodeDefinition currentMode = getCurrentNode();
            if (nodeDef != null && !nodeDef.equals(currentMode)) {
                //prevent from any state changes if same.
                setCurrentMode(nodeDef);
                updateUI(nodeDef);
            }
        }
        if (innerPage != null) {
            // Passes the same value and notify flag to every nested editor that can refresh.
            Collection<IFieldEditor> editors = innerPage.getEditors().values();
            for (IFieldEditor iFieldEditor : editors) {
                if (iFieldEditor instanceof IRefresheableEditor) {
                    ((IRefresheableEditor) iFieldEditor).refreshEditor(newValue, shouldNotifyObservers);
                }
            }
        }
    }
}
