/*
 * Contract for an extra property page on a message flow node: it builds its control, moves values
 * between the widgets and a node's property map, and says which nodes it applies to.
 */
package org.mule.tooling.messageflow.module;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.widgets.IMessageLogger;

public interface ICustomPage {

    CustomPageComposite createControl(Composite parent);

    void loadFrom(IMessageFlowNode node, PropertyCollectionMap properties);

    void saveTo(IMessageFlowNode node, PropertyCollectionMap properties);

    String getTitle();

    String getDescription();

    /**
     * Pages that do not choose a position all report 0.
     */
    default Integer getPosition() {
        return 0;
    }

    boolean accepts(IMessageFlowNode node);

    void setMessageLogger(IMessageLogger messageLogger);

}
