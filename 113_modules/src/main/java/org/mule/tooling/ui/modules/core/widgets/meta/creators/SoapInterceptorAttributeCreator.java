/*
 * Builds a SOAPInterceptorHelper from a DOM element's attributes, sets the caller's description
 * and the id icon, adds it to the group and returns it. Each flag goes through
 * Boolean.parseBoolean, so only the text "true" in any letter case turns it on, and an absent
 * attribute gives false.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.SOAPInterceptorHelper;
import org.mule.tooling.core.module.Artifact;
import org.w3c.dom.Element;

public class SoapInterceptorAttributeCreator implements AttributeCreator {

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact bndl) {
        SOAPInterceptorHelper hp = new SOAPInterceptorHelper(name, required);
        hp.setDefaultValue(element.getAttribute("defaultValue"));
        hp.setInplace(Boolean.parseBoolean(element.getAttribute("inplace")));
        hp.setSubtypes(Boolean.parseBoolean(element.getAttribute("allowSubTypes")));
        String st = element.getAttribute("allowedSubTypes");
        // The split runs only for a non-empty value, so an absent attribute leaves the allowed
        // subtypes unset. For example, "a,b" gives two entries, and spaces around commas are kept.
        if (st.length() > 0) {
            hp.setAllowedSubtypes(st.split(","));
        }
        hp.setMultiple(Boolean.parseBoolean(element.getAttribute("allowMultiple")));
        hp.setTableUI(Boolean.parseBoolean(element.getAttribute("tableUI")));
        hp.setTreeUI(Boolean.parseBoolean(element.getAttribute("treeUI")));
        hp.setCaption(element.getAttribute("caption"));

        hp.setDescription(decription);
        gr.add(hp);
        hp.setImage(AttributeReader.idAtr);

        hp.setRemoveBorder(Boolean.parseBoolean(element.getAttribute("removeBorder")));
        return hp;
    }
}
