/*
 * Derives the copy operation's combo choice from the attachment name property, falling back to the
 * property name one.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class CopyOperationValuePersistence implements IPropsInterestedValueConverter {

    @Override
    public String convertModelToXML(String value) {
        return "";
    }

    @Override
    public String convertXMLToModel(String value) {
        return "";
    }

    @Override
    public String convertXMLToModel(String property, PropertyCollectionMap props) {
        // The attachment name wins when both are set; "#[a]" gives Expression, "file.txt" the
        // literal choice.
        String comboValue = props.getProperty("attachmentNameForCopy", null);
        if (comboValue != null) {
            return ComboPersistenceValue.getInstance().getComboValueForOperations(comboValue);
        } else {
            comboValue = props.getProperty("propertyNameForCopy", null);
            if (comboValue != null) {
                return ComboPersistenceValue.getInstance().getComboValueForOperations(comboValue);
            }
        }
        // With neither property present, the empty string is classified, which yields Expression.
        return ComboPersistenceValue.getInstance().getComboValueForOperations("");
    }
}
