/*
 * A checkbox that switches a component between two node definitions taken from a ModeAttribute:
 * unchecked means the first and checked means the second. Toggling it, or loading a stored mode,
 * calls updateUI. When the attribute does not change visibility, updateUI enables only the editors
 * on the host's attribute pages whose ids the chosen node's metadata lists, then revalidates them.
 * Otherwise it rebuilds the owning page from that metadata. saveTo writes the node that matches
 * the checkbox back into the properties, and setPropertyPage must run before any refresh.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IPageAwareEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute;

public class ComponentModeCheckboxEditor extends TransientBooleanFieldEditor implements IPageAwareEditor, IComponentModeEditor {

    /**
     * Stays null until the user clicks the checkbox; loadFrom reads the null to decide whether to
     * run a refresh itself.
     */
    Boolean currentMode;

    /**
     * Copy of the attribute's nodes in their iteration order: index 0 is the unchecked mode and
     * index 1 the checked one, so the list needs at least two entries.
     */
    ArrayList<NodeDefinition> nodes;
    
    /**
     * With fewer than two nodes, ArrayList.get throws IndexOutOfBoundsException here.
     */
    public NodeDefinition getCurrentNode() {
        return button.getSelection() ? nodes.get(1) : nodes.get(0);
    }

    /**
     * While true, updateUI skips rebuilding the page in its visibility-changing branch.
     */
    private boolean inInInit;
    
    /**
     * Raises inInInit around setSelection, and the finally block clears it even if the call
     * throws.
     */
    public void setCurrentMode(NodeDefinition x) {
        inInInit = true;
        try {
            button.setSelection(isSelected(x));
        } finally { 
            inInInit = false;
        }
    }
    
    private boolean isSelected(NodeDefinition x) {
        return false;
    }

    public ComponentModeCheckboxEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
        super(ctx, atr, parent);
        Collection<NodeDefinition> nodes = ((ModeAttribute) atr).getNodes();
        this.nodes = new ArrayList<NodeDefinition>(nodes);
    }

    
    /**
     * Adds a listener to the checkbox made by the superclass: each user selection records the new
     * state and refreshes the pages, so checking the box passes nodes.get(1) to updateUI.
     */
    protected Control createControl(final Composite parent) {
        Control createControl = super.createControl(parent);
        final Button checkbox = button;
        checkbox.addSelectionListener(new SelectionListener() {
            
            public void widgetSelected(SelectionEvent e) {
                currentMode = checkbox.getSelection();
                updateUI(getCurrentNode());
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
               
            }
        });
        return createControl;

    }

    /**
     * A null node leaves every editor and page unchanged.
     */
    protected void updateUI(NodeDefinition firstElement) {
        if (firstElement == null) {
            return;
        }
        // For these six connector definitions, neither branch below runs, so enablement and page
        // layout stay as they are.
        if (firstElement.getId().equals("http://www.garletia.org/schema/mule/jms/activemq-connector") || firstElement.getId().equals("http://www.garletia.org/schema/mule/jms/activemq-xa-connector") || firstElement.getId().equals("http://www.garletia.org/schema/mule/jms/mulemq-connector") || firstElement.getId().equals("http://www.garletia.org/schema/mule/jms/mulemq-xa-connector") || firstElement.getId().equals("http://www.garletia.org/schema/mule/ee/wmq/xa-connector") || firstElement.getId().equals("http://www.garletia.org/schema/mule/ee/wmq/connector")) {
            return;
        }
        if (!getModeAttr().isChangesVisibility()) {
            AbstractComponentMeta service = firstElement.getService(AbstractComponentMeta.class);
            Map<String, AttributeCategory> attributeCategoryMap = service.getAttributeCategoryMap();
            // Collects the id of every attribute in every group of every category of the chosen
            // node; below, an editor whose key is missing from this set is disabled.
            HashSet<String> enabledIds = new HashSet<String>();
            for (AttributeCategory c : attributeCategoryMap.values()) {
                for (AttributeGroup g : c.getGroups()) {
                    for (AttributeHelper e : g.elements()) {
                        enabledIds.add(e.getId());
                    }
                }
            }
            // The host message shows the chosen node's description.
            IHost host = page.getHost();
            if (host != null) {
                host.setMessage(firstElement.getDescription());
            }
            final Composite[] allPages = host.getAllPages();
            for (Composite w : allPages) {
                if (w instanceof AttributesPropertyPage) {
                    AttributesPropertyPage pm = (AttributesPropertyPage) w;
                    LinkedHashMap<String, IFieldEditor> editors = pm.getEditors();
                    for (String k : editors.keySet()) {
                        IFieldEditor iFieldEditor = editors.get(k);
                        // Mode editors, this one included, keep their enabled state, and no mode
                        // updater is applied to them.
                        if (iFieldEditor instanceof IComponentModeEditor) {
                            continue;
                        }
                        boolean contains = enabledIds.contains(k);
                        iFieldEditor.setEnabled(contains);
                        // A mode updater lets an attribute adjust itself to the chosen node beyond
                        // being enabled or disabled.
                        IModeUpdater modeUpdater = iFieldEditor.getHelper().getModeUpdater();
                        if (modeUpdater != null) {
                            modeUpdater.updateToMode(iFieldEditor, iFieldEditor.getHelper(), firstElement);
                        }
                    }
                }
            }
            // Validation runs as a second pass, after the enablement of every page has been set,
            // so no field is checked while editors on later pages still hold the old state.
            for (final Composite w : allPages) {
                if (w instanceof AttributesPropertyPage) {
                    AttributesPropertyPage page = (AttributesPropertyPage) w;
                    for (final IFieldEditor f : page.getEditors().values()) {
                        if (f instanceof AbstractFieldEditor) {
                            AbstractFieldEditor fm = (AbstractFieldEditor) f;
                            fm.validate();
                        }
                    }
                    page.validate();
                }
            }
            this.page.validate();
            return;
        }

        // Visibility-changing attributes rebuild this editor's own page from the node's
        // categories, unless setCurrentMode is running.
        if (!inInInit) {
            AbstractComponentMeta service = firstElement.getService(AbstractComponentMeta.class);
            Map<String, AttributeCategory> attributeCategoryMap = service.getAttributeCategoryMap();
            this.page.updateFromAttrs(attributeCategoryMap);
            this.page.validate();
        }
    }

    /**
     * The mode is not kept as text; saveTo stores it through the ModeAttribute instead.
     */
    public String getValue() {
        return "";
    }

    public void saveTo(MessageFlowNode node, PropertyCollectionMap props) {
        getModeAttr().setMode(props, getCurrentNode());
    }

    protected ModeAttribute getModeAttr() {
        return (ModeAttribute) attributeHelper;
    }

    /**
     * Loads the stored mode, syncs the checkbox to it and refreshes the pages, possibly adding a
     * mode property first when none is stored.
     */
    public void loadFrom(MessageFlowNode node, PropertyCollectionMap props) {
        Object defaultValue = determineDefaultValue();
        if (defaultValue != null) {
            String property = props.getProperty(ModeAttribute.class.getName(), null);
            // With no stored mode, take the second allowed node if the last mode checkbox on the pages is selected
            if (property == null){
            	// Boolean.parseBoolean is true only for the text "true", ignoring case; any other
            	// default leaves the properties unchanged.
            	if (Boolean.parseBoolean(defaultValue.toString())) {
            		GlobalRefEditor currentEditor = GlobalRefEditor.getCurrentEditor();
            		if (currentEditor != null) {
            			final Composite[] allPages = currentEditor.getParentPage().getHost().getAllPages();
            			boolean foundSelected = false;
            			for (Composite w : allPages) {
            				if (w instanceof AttributesPropertyPage) {
            					AttributesPropertyPage propertyPage = (AttributesPropertyPage) w;
            					LinkedHashMap<String, IFieldEditor> editors = propertyPage.getEditors();
            					for (IFieldEditor f : editors.values()){
            						if (f instanceof ComponentModeCheckboxEditor){
            							ComponentModeCheckboxEditor otherEditor = (ComponentModeCheckboxEditor)f;
            							// Each mode checkbox found overwrites the flag, so it ends
            							// as the selection of the last one across all pages; a
            							// checked box followed by an unchecked one gives false.
            							foundSelected = otherEditor.button.getSelection();
            						}
            					}
            					
            				}
            			}
            			if (foundSelected){
        					// Skips the first allowed node and stores the second, so at least two
        					// allowed nodes are needed or next throws NoSuchElementException.
        					Iterator<String> iterator = getModeAttr().getAllowedNodes().iterator();
        					iterator.next();
        					props.addProperty(ModeAttribute.class.getName(), iterator.next());
        				}
            		}
            	}
            }
        }
        // Reads the mode now in the properties, including one that was just added above.
        NodeDefinition node2 = getModeAttr().getNode(props);
        this.node = node;
        NodeDefinition currentMode = getCurrentNode();
        // The checkbox only moves when a stored mode exists and differs from the node it currently
        // maps to.
        if (node2 == null || !node2.equals(currentMode)) {
            if (node2 != null) {
                // This is a reference comparison: the box is checked only when node2 is the same
                // instance as nodes.get(1).
                button.setSelection(node2 == nodes.get(1));
                NodeDefinition currentMode2 = getCurrentNode();
                if (currentMode2 == null) {
                    currentMode2 = nodes.get(0);
                }
                // Because insideLoad is static, while any instance is refreshing from loadFrom, no
                // loadFrom in any instance starts another refresh.
                if (!insideLoad) {
                    try {
                        insideLoad = true;
                        updateUI(node2);
                    } finally {
                        insideLoad = false;
                    }
                }
            }
        }
        // With no user selection yet, this refreshes again: for the two listed http connectors
        // with no stored mode, it uses the checkbox's current node, and otherwise it uses node2,
        // which updateUI ignores when it is null.
        if (this.currentMode == null) {
            if (!insideLoad) {
                try {
                    insideLoad = true;
                    if (node2 == null && currentMode != null && currentMode.getId().equals("http://www.garletia.org/schema/mule/http/polling-connector")){
                        updateUI(currentMode);
                    } else if (node2 == null && currentMode != null && currentMode.getId().equals("http://www.garletia.org/schema/mule/http/connector")){
                        updateUI(currentMode);
                    } else {
                        updateUI(node2);
                    }
                } finally {
                    insideLoad = false;
                }
            }
        }

    }

    /**
     * The helper's default may be null, in which case loadFrom skips the default-mode step.
     */
    private Object determineDefaultValue() {
        Object defaultValue = getHelper().getDefaultValue();
        return defaultValue;
    }

    private static boolean insideLoad = false;

    /**
     * Set through setPropertyPage; updateUI dereferences it, so it must be set before a selection
     * or a load.
     */
    private AttributesPropertyPage page;

    /**
     * Left empty; the checkbox state comes from loadFrom, setCurrentMode and user clicks instead.
     */
    public void setValue(String value) {

    }

    @Override
    public void setPropertyPage(AttributesPropertyPage page) {
        this.page = page;

    }

}
