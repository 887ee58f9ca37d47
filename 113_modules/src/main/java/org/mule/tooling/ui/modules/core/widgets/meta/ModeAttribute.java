/*
 * Lets a node switch between several alternative node definitions, called modes. Each mode is
 * stored as an id, with an optional display label in the same position. The chosen mode id is kept
 * in a property named after this class. generate() writes that property from the element's
 * qualified name, then hands generation to the chosen definition's own metadata.
 * getNode(PropertyCollectionMap) and setMode() read and write the same property. The global flag
 * makes every lookup use global definitions instead of regular ones.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class ModeAttribute extends AttributeHelper {

    /**
     * NONE keeps the given order; ASC and DESC order modes by their labels, ignoring case.
     */
    public enum Sort {
        NONE, ASC, DESC;
    }

    /**
     * Set only while generate() delegates to a mode's metadata. A nested generate() on this same
     * instance in the same thread skips that delegation.
     */
    ThreadLocal<Boolean> inGenerate = new ThreadLocal<Boolean>();
    private boolean radioGroup;
    private boolean horizontal;
    /**
     * Mode ids, in the same order as allowedNodesLabels, so the two can be walked in parallel.
     */
    protected Collection<String> allowedNodes;
    protected Collection<String> allowedNodesLabels;

    /**
     * True unless set otherwise.
     */
    protected boolean changesVisibility = true;
    private boolean readOnly;

    public boolean isChangesVisibility() {
        return changesVisibility;
    }

    public void setChangesVisibility(boolean changesVisibility) {
        this.changesVisibility = changesVisibility;
    }
    public Collection<String> getAllowedNodes() {
        return allowedNodes;
    }
    /**
     * Chooses global definitions, rather than regular ones, in getNodes, getNodeLabels and
     * getNode(PropertyCollectionMap).
     */
    protected boolean global;

    public ModeAttribute(String name, Collection<String> modes,
            Collection<String> modeLabels, Sort sortMethod) {
        super(name, Object.class, false);
        // When sorting, modeLabels must yield at least as many entries as modes, or next() throws
        // NoSuchElementException. Extra labels are dropped. Without sorting, both collections are
        // kept as passed.
        if (sortMethod != Sort.NONE) {
            List<ModeLabelPair> listToSort = new ArrayList<ModeLabelPair>();

            Iterator<String> modesIterator = modes.iterator();
            Iterator<String> labelsIterator = modeLabels.iterator();
            while (modesIterator.hasNext()) {
                String mode = modesIterator.next();
                String label = labelsIterator.next();
                listToSort.add(new ModeLabelPair(mode, label));
            }

            // For example, labels "b", "A", "c" sort ASC to "A", "b", "c" and DESC to "c", "b",
            // "A".
            Comparator<ModeLabelPair> c = sortMethod == Sort.ASC ? new Comparator<ModeLabelPair>() {
                public int compare(final ModeLabelPair lhs,
                        final ModeLabelPair rhs) {
                    return lhs.label.compareToIgnoreCase(rhs.label);
                };
            } : new Comparator<ModeLabelPair>() {
                public int compare(final ModeLabelPair lhs,
                        final ModeLabelPair rhs) {
                    return rhs.label.compareToIgnoreCase(lhs.label);
                };
            };

            // Collections.sort is stable, so modes with labels that are equal ignoring case keep
            // their input order.
            Collections.sort(listToSort, c);
            List<String> resultModes = new ArrayList<String>();
            List<String> resultLabels = new ArrayList<String>();
            for (ModeLabelPair modeLabelPair : listToSort) {
                resultModes.add(modeLabelPair.mode);
                resultLabels.add(modeLabelPair.label);
            }
            allowedNodes = resultModes;
            allowedNodesLabels = resultLabels;
        } else {
            allowedNodes = modes;
            allowedNodesLabels = modeLabels;
        }
    }

    private class ModeLabelPair {
        final String mode;
        final String label;

        public ModeLabelPair(String mode, String label) {
            this.mode = mode;
            this.label = label;
        }
    };

    @Override
    public void fillElement(IElementWrapper el, IMessageFlowNode node,
            PropertyCollectionMap nodeDefMap, IFlowTransformerContext context,
            IReadOnlyPropertyCollection sc, HashSet<String> handledElements) {

    }

    @Override
    public void generate(IElementWrapper muleModel, final MessageFlowEntity uiModel) {
        final QName qName = muleModel.getQName();
        if (uiModel instanceof MessageFlowNode) {
            MessageFlowNode node = (MessageFlowNode) uiModel;

            // A node with no properties for this element gets a new, empty collection before the
            // mode is recorded.
            PropertyCollection cm = node.getPropertiesForEdit(muleModel);
            if (cm == null) {
                cm = new PropertyCollection();
                node.setProperties(cm);
            }
            final Property property = new Property();
            // The class name is the key that getNode(PropertyCollectionMap) and setMode also use.
            property.setName(ModeAttribute.class.getName());
            // Null when no allowed definition matches the element's qualified name.
            final String nodeName = getNode(qName);
            property.setValue(nodeName);
            cm.getProperties().add(property);

            // Resolves the definition from the collection that now holds the mode property.
            final NodeDefinition definition = getNode(new PropertyCollectionMap(
                    cm));
            // Delegates only when a definition resolved, it differs from the node's type, and no
            // delegation is already under way on this thread.
            if (definition != null
                    && definition.getId() != node.getType()
                    && inGenerate.get() == null) {
                inGenerate.set(true);
                try {
                    final AbstractComponentMeta nodeMeta = (AbstractComponentMeta) definition
                            .getService(AbstractComponentMeta.class);
                    nodeMeta.generate(muleModel, uiModel);
                } finally {
                    // Cleared in finally so an exception does not block delegation in later calls.
                    inGenerate.set(null);
                }
            }
            MessageFlowNode flowNode = (MessageFlowNode) uiModel;
            // Runs whether or not delegation happened.
            AbstractComponentMeta.addMeta(flowNode, muleModel);
        } else {
            throw new IllegalStateException("should only be used with:"
                    + MessageFlowNode.class.getName() + " instances");
        }
    }

    /**
     * Returns the id of the first allowed definition that matches the name, following getNodes
     * order.
     */
    private String getNode(QName qName) {
        Collection<NodeDefinition> nodes = getNodes();
        for (NodeDefinition nodeDefinition : nodes) {
            if (nodeDefinition.matches(qName)) {
                return nodeDefinition.getId();
            }
        }
        return null;
    }

    @Override
    public void addNamespaces(Collection<Namespace> namespaces,
            MessageFlowEntity mode) {

    }

    /**
     * Keeps allowedNodes order and leaves out ids with no definition.
     */
    public Collection<NodeDefinition> getNodes() {
        ArrayList<NodeDefinition> result = new ArrayList<NodeDefinition>();
        IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
        for (String type : allowedNodes) {
            addDefinition(type, result, moduleManager);
        }
        return result;
    }

    private void addDefinition(String nodeName,
            final ArrayList<NodeDefinition> result,
            final IMuleModuleManager manager) {
        NodeDefinition definition = null;
        // Lookup order is a global or regular definition, then a nested definition. An id with
        // none of these is logged as a warning and skipped.
        if (global) {
            definition = manager.getGlobalDefinition(nodeName);
        } else {
            definition = manager.getDefinition(nodeName, false);
        }
        if (definition == null)
            definition = manager.getNestedDefinition(nodeName);
        if (definition != null) {
            result.add(definition);
        } else {
            MuleCorePlugin.logWarning(new StringBuilder().append(
                    "No node definition for node [").append(nodeName)
                    .append("]").toString(), null);
        }
    }

    @Override
    public boolean isSupportsExpressions() {
        return false;
    }

    /**
     * Pairs each mode id with the label at the same position. A lookup that throws is printed and
     * that mode is skipped; definitions that are equal share one entry, with the later label kept.
     */
    public Map<NodeDefinition, String> getNodeLabels() {
        HashMap<NodeDefinition, String> result = new HashMap<NodeDefinition, String>();
        Iterator<String> i = allowedNodesLabels.iterator();
        for (String s : allowedNodes) {
            final String s2 = i.next();
            IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
            try {
                NodeDefinition definition;
                if (global) {
                    definition = moduleManager.getGlobalDefinition(s);
                } else {
                    definition = moduleManager.getDefinition(s);
                }
                result.put(definition, s2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public NodeDefinition getNode(PropertyCollectionMap nodeDefinitionAttribute) {
        try {
            // An empty or null defaultValue falls back to the first allowed mode. Any exception,
            // such as an empty allowedNodes or a non-String default, makes the method return null.
            String defaultMetadataAttributeValue = (String) (StringUtils
                    .isEmpty((String) defaultValue) ? allowedNodes.iterator()
                    .next() : defaultValue);

            String property = nodeDefinitionAttribute.getProperty(
                    ModeAttribute.class.getName(),
                    defaultMetadataAttributeValue);
            if (global) {
                GlobalDefinition global = MuleCorePlugin.getModuleManager()
                        .getGlobalDefinition(property);
                return global;
            } else {
                return MuleCorePlugin.getModuleManager().getDefinition(property);
            }

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * A null mode leaves the map unchanged; otherwise the definition's id is stored under the key
     * that getNode reads.
     */
    public void setMode(
            PropertyCollectionMap nodeDefinitionAttribute,
            NodeDefinition currentMode) {
        if (currentMode != null) {
            nodeDefinitionAttribute.addProperty(
                    ModeAttribute.class.getName(), currentMode.getId());
        }

    }

    public void setGlobal(boolean b) {
        global = b;
    }
    
    public boolean isRadioGroup(){
    	return radioGroup;
    }
    
    public void setAsRadioGroup(boolean asRadio){
    	this.radioGroup=asRadio;
    }
    
    public boolean isHorizontal(){
    	return horizontal;
    }
    
    public void setHorizontal(boolean h){
    	this.horizontal=h;
    }

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

}
