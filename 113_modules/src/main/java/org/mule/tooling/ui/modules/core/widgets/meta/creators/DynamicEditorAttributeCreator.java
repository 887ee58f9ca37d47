/*
 * Builds a DynamicEditorsAttributeHelper whose choices come from the element's "editor-ref"
 * descendants, each carrying a name, an id and a parsed version range. An empty choice is put
 * first unless removeEmptyOption is true. The helper is always shown as a combo. It takes an
 * optional default value, a horizontal flag and a value calculator named by class. It is added to
 * the group only after it is fully configured, and then returned.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.util.ArrayList;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicEditorsAttributeHelper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DynamicEditorAttributeCreator implements AttributeCreator
{

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact muleArtifact) {
        // Range from 1.0.0 to 99.0.0 inclusive, handed to parseVersionsAttribute together with
        // each editor-ref element.
        final MuleVersionRange defaultVersion = new MuleVersionRange(new VersionRange("[1.0.0,99.0.0]"), true);
        // getElementsByTagName matches descendants at any depth, in document order, not only
        // direct children.
        final NodeList elementsByTagName = element.getElementsByTagName("editor-ref");
        final String removeEmptyOptionAttr = element.getAttribute("removeEmptyOption");
        // getAttribute yields an empty string for a missing attribute, so absent means false.
        // parseBoolean is case-insensitive, so "TRUE" gives true and "yes" gives false.
        final boolean removeEmptyOption = removeEmptyOptionAttr.isEmpty() ? false : Boolean.parseBoolean(removeEmptyOptionAttr);
        final ArrayList<DynamicEditorsAttributeHelper.NodeOption> modes = new ArrayList<>();
        // Added before the loop so the empty choice sits at index 0, ahead of every editor-ref
        // option.
        if (!removeEmptyOption) {
            modes.add(DynamicEditorsAttributeHelper.EMPTY_OPTION);
        }
        for (int i = 0; i < elementsByTagName.getLength(); i++) {
            final Element el = (Element) elementsByTagName.item(i);
            final String elementId = el.getAttribute("id");
            final String elementName = el.getAttribute("name");
            modes.add(new DynamicEditorsAttributeHelper.NodeOption(elementName, elementId, AttributeReader.parseVersionsAttribute(el, defaultVersion)));
        }
        final DynamicEditorsAttributeHelper ms = new DynamicEditorsAttributeHelper(name, element.getAttribute("caption"), modes);
        ms.setAlwaysCombo(true);
        String defaultValue = element.getAttribute("defaultValue");
        // An empty defaultValue leaves the helper's own default untouched.
        if (defaultValue.length() > 0) {
            ms.setDefaultValue(defaultValue);
        }

        String isHorizontal = element.getAttribute("horizontal");
        // A missing "horizontal" attribute parses as false.
        ms.setHorizontal(Boolean.parseBoolean(isHorizontal));

        String calculatorName = element.getAttribute("class");
        if (calculatorName.length() > 0) {
            try {
                // Loads the class by name and calls its no-arg constructor. The class must
                // implement IValueCalculator, or the cast fails.
                IValueCalculator newInstance = (IValueCalculator) Class.forName(calculatorName).newInstance();
                ms.setCalculator(newInstance);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        ms.setCaption(element.getAttribute("caption"));
        ms.setDescription(decription);
        gr.add(ms);
        return ms;
    }
}
