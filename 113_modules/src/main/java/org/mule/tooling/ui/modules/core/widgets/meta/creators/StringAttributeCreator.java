/*
 * Creates a string attribute helper through an overridable factory method and records the type as
 * its original name. It then sets the default value and the required or optional image. It can
 * also attach a value calculator loaded by class name and a display height.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

public class StringAttributeCreator implements AttributeCreator {

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact muleArtifact) {
        String defaultValue = null;
        String attribute = element.getAttribute("defaultValue");
        // An empty defaultValue attribute leaves the default as null rather than an empty string.
        if (attribute.length() > 0) {
            defaultValue = attribute;
        }
        AttributeHelper stringHelper = getHelper(name, decription, required, gr, element);
        stringHelper.setOriginalName(type);
        stringHelper.setDefaultValue(defaultValue);
        if (!required) {
            stringHelper.setImage(AttributeReader.stringAtr);
        } else {
            stringHelper.setImage(AttributeReader.stringReqAtr);
        }
        // The class attribute names an IValueCalculator that is loaded by reflection and needs a
        // no-argument constructor. A missing class, failed construction or wrong type is rethrown
        // as an unchecked RuntimeException.
        String calculatorName = element.getAttribute("class");
        if (calculatorName.length() > 0) {
            try {
                IValueCalculator newInstance = (IValueCalculator) Class.forName(calculatorName).newInstance();
                stringHelper.setCalculator(newInstance);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        String setHeightStr = element.getAttribute("setHeight");
        if (setHeightStr != null && setHeightStr.length() > 0) {
            try {
                int setHeight = Integer.parseInt(setHeightStr);
                // Only positive heights are applied: "120" sets 120, while "0", "-5" and
                // non-numeric text leave the helper's height unchanged.
                if (setHeight > 0) {
                    stringHelper.setSetHeight(setHeight);
                }
            } catch (NumberFormatException e) {
                // a non-numeric height is ignored
            }
        }
        return stringHelper;
    }

    /**
     * Subclasses may override this to register a different helper. The base version passes null
     * for the validator and the final argument of addStringHelper.
     */
    protected AttributeHelper getHelper(String name, String decription, boolean required, AttributeGroup gr, Element element) {
        return gr.addStringHelper(name, element.getAttribute("caption"), decription, required, null, null);
    }
}
