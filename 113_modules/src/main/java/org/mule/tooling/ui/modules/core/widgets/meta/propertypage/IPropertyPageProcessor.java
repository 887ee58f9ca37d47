package org.mule.tooling.ui.modules.core.widgets.meta.propertypage;

import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;

/**
 * A property page processor is an interface used for modifying or enhancing a property page definition (defined using the {@link NodeDefinition} class).
 * <p>
 * A property page processor can modify the attributes of a property page or perform an action on them.
 * <p>
 * A property page processor can be added as a contribution to the org.mule.tooling.ui.modules.core.propertyPageProcessor extension point.
 */
public interface IPropertyPageProcessor {

  /**
   * Is the processor able to process a specific AttributeCategory with a specific NodeDefinition?
   * 
   * @param attributeCategory The AttributeCategory that represent the attributes in the property page.
   * @param definition The NodeDefiniton of the current page.
   * 
   * @return true if the processor can process the category-node combination, false if it can't.
   */
  public boolean handles(AttributeCategory attributeCategory, NodeDefinition definition);

  /**
   * Perform an action or enhance the current AttributeCategory or NodeDefinition.
   * 
   * @param attributeCategory The AttributeCategory that represent the attributes in the property page.
   * @param definition The NodeDefiniton of the current page.
   */
  public void process(AttributeCategory attributeCategory, NodeDefinition definition);

}
