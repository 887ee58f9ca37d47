/*
 * Base double-buffered SWT composite for editing a message flow node, bound to one Mule project
 * passed at construction. Subclasses must implement copying a node's properties into their widgets
 * and writing them back. The post-load hook, the version check and the name have neutral defaults:
 * do nothing, accept every version, and an empty name.
 */
package org.mule.tooling.messageflow.module;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public abstract class MessageFlowNodeComposite extends Composite {

    protected IMuleProject muleProject;

    public MessageFlowNodeComposite(IMuleProject project, Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.muleProject = project;
    }

    public IMuleProject getMuleProject() {
        return muleProject;
    }

    public abstract void loadFrom(IMessageFlowNode node, PropertyCollectionMap properties);

    public void postInitLoadFrom(IMessageFlowNode node, PropertyCollectionMap props) {

    }

    public abstract void saveTo(IMessageFlowNode node, PropertyCollectionMap properties);

    public boolean compliesVersion(String versionWithEESign) {
        return true;
    }

    public String getName() {
        return "";
    }
}
