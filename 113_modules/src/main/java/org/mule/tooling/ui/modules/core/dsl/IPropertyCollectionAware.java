/*
 * Marks types that accept a PropertyCollection through a single setter.
 */
package org.mule.tooling.ui.modules.core.dsl;

import org.mule.tooling.model.messageflow.PropertyCollection;

public interface IPropertyCollectionAware {

	public void setProperties(PropertyCollection properties);

}
