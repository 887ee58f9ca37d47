package org.mule.tooling.ui.modules.core.properties;

import java.util.List;

import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * {@link IMessageFlowNodePropertyManager} In charge of managing the contributed pages
 * in the properties view as well as generating a {@link PropertyCollectionMap} containing
 * the updated values of each property
 */
public interface IMessageFlowNodePropertyManager {

    /**
     * @return a {@link PropertyCollectionMap} containing the updated values for each property
     */
    PropertyCollectionMap generateUpdatedPropertyCollection();

    /**
     * @return a list of {@link MessageFlowNodeComposite} containing the pages that should be displayed in the properties view
     */
    List<MessageFlowNodeComposite> getContributedPages();
}
