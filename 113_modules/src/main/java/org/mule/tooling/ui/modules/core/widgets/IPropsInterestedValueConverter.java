package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Adds an XML-to-model conversion that can read sibling properties that were already converted to
 * model values.
 */
public interface IPropsInterestedValueConverter extends IValueConverter{
	/**
	 * Provides the model value for xml value.
	 * @param s
	 * 		The xml value
	 * @param theMap
	 * 		A map of properties whose values are already converted to model.
	 * @return
	 * 		The model value corresponding to xml value
	 */
	String convertXMLToModel(String s, PropertyCollectionMap theMap);

}
