/*
 * Deep version of field auto-assignment that descends into nested structures up to a
 * preference-controlled depth. Each matched pair of objects is mapped directly when their
 * structures compare equal. Otherwise a new instance one level deeper pairs their children.
 * Complex lists are mapped as a whole and then field by field one level deeper. Any other pair, or
 * one found beyond the depth limit, uses the plain single-pair mapping.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.actions;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.util.StructureManager;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 * Variant of {@link FieldAutoAssignment} that also descends into nested objects and complex lists, up to the configured
 * auto-mapping level.
 */
public class FieldDeepAutoAssignment extends FieldAutoAssignment {

    /**
     * Depth of this instance: it is 1 for the top-level action and grows by one with each nested
     * instance.
     */
    private int currentLevel;

    public FieldDeepAutoAssignment(MappingNode sourceMappingNode, MappingNode targetMappingNode, IMetaDataProvider inputMetadataProvider,
                                   IMetaDataProvider outputMetadataProvider) {
        this(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider, 1);
    }

    public FieldDeepAutoAssignment(MappingNode sourceMappingNode, MappingNode targetMappingNode, IMetaDataProvider inputMetadataProvider,
                                   IMetaDataProvider outputMetadataProvider, int currentLevel) {
        super(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);
        this.currentLevel = currentLevel;
    }

    @Override
    protected boolean apply(XtextResource state, MappingNode sourceMappingNode, MappingNode targetMappingNode,
                            IMetaDataProvider inputMetadataProvider, IMetaDataProvider outputMetadataProvider) throws Exception {
        boolean result = true;
        // The depth check is made before each kind is tested, so past the limit objects and lists
        // fall through to the plain mapping below.
        if (checkAutoMappingLevel() && sourceMappingNode.isObject() && targetMappingNode.isObject()) {
            GraphicalTreeNode<?> sourceNode = (GraphicalTreeNode<?>) sourceMappingNode.getNode().get();
            GraphicalTreeNode<?> targetNode = (GraphicalTreeNode<?>) targetMappingNode.getNode().get();
            // Equal structures are mapped in one step; different ones are handled by matching
            // names one level deeper.
            if (StructureManager.compareObjects(sourceNode, targetNode)) {
                result = super.apply(state, sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);
            } else {
                result = new FieldDeepAutoAssignment(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider,
                        currentLevel + 1).execute(state);
            }
        } else if (checkAutoMappingLevel() && sourceMappingNode.isComplexList() && targetMappingNode.isComplexList()) {
            // The list itself is mapped first, then its fields, and both results must be true.
            result = super.apply(state, sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);
            result &= new FieldDeepAutoAssignment(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider,
                    currentLevel + 1).execute(state);
        } else {
            // Handles leaf fields, mismatched kinds, and any pair beyond the depth limit.
            result = super.apply(state, sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);
        }
        return result;
    }

    private boolean checkAutoMappingLevel() {
        // The maximum depth comes from the plugin preferences, or 1 when there is no activator
        // instance. For example, with a maximum of 2, the level-1 action recurses into level 2,
        // which passes the check and creates a level-3 instance. The level-3 instance fails the
        // check, so its matched children are mapped without recursing further.
        int autoMappingLevel = DFLExtendedActivator.getInstance() != null
                ? DFLExtendedActivator.getInstance().getPreferenceStore().getInt("dataweave.automapping.max.level")
                : 1;
        if (currentLevel <= autoMappingLevel) {
            return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        return "Auto-assign each inner field including nested objects";
    }
}
