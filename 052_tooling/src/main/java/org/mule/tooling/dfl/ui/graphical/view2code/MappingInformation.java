/*
 * Holds a source mapping node, a target mapping node and the target information together as one
 * value. The constructor sets all three and getters read them back; no setters exist.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import org.mule.tooling.dfl.ui.graphical.util.MappingNode;

public class MappingInformation {

    private MappingNode sourceMappingNode;
    private MappingNode targetMappingNode;
    private TargetInformation targetInformation;

    /**
     * Arguments are stored as given, without null checks, so any getter may return null.
     */
    public MappingInformation(MappingNode sourceMappingNode,
                              MappingNode targetMappingNode,
                              TargetInformation targetInformation) {
        this.sourceMappingNode = sourceMappingNode;
        this.targetMappingNode = targetMappingNode;
        this.targetInformation = targetInformation;
    }

    public MappingNode getSourceMappingNode() {
        return sourceMappingNode;
    }

    public MappingNode getTargetMappingNode() {
        return targetMappingNode;
    }

    public TargetInformation getTargetInformation() {
        return targetInformation;
    }
}
