/*
 * Builds a TargetContainer from the same EObject, variable map and evaluation context, and also
 * keeps an ordered list of child TargetContainer objects that callers append to and read back.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.ui.graphical.model.GraphicalEvaluationContext;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;

public class MultipleTargetContainer extends TargetContainer{

    private List<TargetContainer> containers = Lists.newArrayList();

    public MultipleTargetContainer(EObject container, Map<String, AbstractReference> contextVariables, GraphicalEvaluationContext staticContext) {
        super(container, contextVariables, staticContext);
    }

    /**
     * Returns the live list rather than a copy, so edits made by the caller change this
     * container's children.
     */
    public List<TargetContainer> getContainers() {
        return containers;
    }

    public void addContainer(TargetContainer containerWrapper) {
        containers.add(containerWrapper);
    }
}
