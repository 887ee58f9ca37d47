/*
 * Extends the filter model reader to copy the element's class attribute into the custom-class
 * property, the reverse of what CustomXmlGenerator writes.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.custom;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterModelGenerator;

public class CustomModelGenerator extends BaseFilterModelGenerator {

    @Override
    protected void generateWith(Element muleModel, PropertyCollectionMap props) {
        super.generateWith(muleModel, props);
        // Read as an Attribute object, as name is in the base class.
        Attribute customClass = muleModel.attribute("class");
        props.addProperty(CustomFilterProperties.FILTER_CUSTOM_CLASS, customClass);
    }

}
