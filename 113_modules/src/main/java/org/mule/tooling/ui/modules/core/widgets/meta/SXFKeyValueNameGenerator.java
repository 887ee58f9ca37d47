/*
 * accept copies each element's local name into a key attribute, postFill stores the name as the
 * key property, and getName turns that key from camelCase into a hyphenated name.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.dom4j.Element;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertiesMap;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class SXFKeyValueNameGenerator implements INameGenerator{

	@Override
	public String getName(PropertyCollection cm) {
		PropertiesMap propertiesMap = new PropertiesMap(cm.getProperties());
		// A missing key yields "!", which the loop passes through unchanged.
		String property = propertiesMap.getProperty("key", "!");
		StringBuilder bld = new StringBuilder();
		char previous=0;
		for (int i=0;i<property.length();i++){
			char charAt = property.charAt(i);
			// "maxRetryCount" becomes "max-retry-count"; resetting previous to 0 converts only the
			// first of a run of capitals, so "aBC" becomes "a-bC".
			if (Character.isLowerCase(previous)&&Character.isUpperCase(charAt)){
				bld.append('-');
				bld.append(Character.toLowerCase(charAt));
				previous=0;
			}
			else{
				bld.append(charAt);
				previous=charAt;
			}
		}
		return bld.toString();
	}

	@Override
	public boolean accept(Element element) {
		String attributeValue = element.attributeValue("value");
		String name = element.getQName().getName();
		element.addAttribute("key", name);
		// The key attribute has already been added even when the element is rejected here.
		if (attributeValue==null||attributeValue.length()==0){
			return false;
		}
		return true;
	}

	@Override
	public void postFill(Element e, PropertyCollectionMap map) {
		String name = e.getName();
		map.addProperty("key",name);
	}

}
