/*
 * Adds the migration action to a node's context menu, but only when a node is selected, a
 * configuration is open on the active page, and the node's type equals the data-mapper connector
 * id.
 */
package org.mule.tooling.dm2dfl.migrator.action;

import com.garletia.mule.messageflow.decorator.DataMapperComponentDecorator;

import java.util.Optional;

import org.eclipse.jface.action.IMenuManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.IContextMenuProvider;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PatternDecorator;

public class MigratorNodeContextMenuProvider  implements IContextMenuProvider<MessageFlowNode> {
    public void addActions(IMenuManager menu, IMuleProject muleProject, Optional<MessageFlowNode> selected) {
        MuleConfiguration muleConfiguration = MessageFlowUtils.getMuleConfigFromActivePage();

        // Without an active configuration the job would have no tree to insert into, so no action
        // is offered.
        if (selected.isPresent() && muleConfiguration != null) {
            if(selected.get().getType().equals("http://www.garletia.org/schema/mule/ee/data-mapper/data-mapper-connector")) {
                // The selected node is cast to PatternNode and wrapped so the action receives a
                // data-mapper decorator bound to this project.
                PatternDecorator dataMapperPatternDecorator = new PatternDecorator((PatternNode) selected.get());
                menu.add(new MigrateToDataWeaveAction(muleProject, new DataMapperComponentDecorator(dataMapperPatternDecorator, muleProject), muleConfiguration));
            }
        }
    }
}
