/*
 * Builds a set-type attribute helper from a metadata element. It reads the sort order and
 * delimiter and turns each element child into an option. The group then receives the result in a
 * single addSetHelper call, after the option list is complete.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.SetAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.Sort;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SetAttributeCreator implements AttributeCreator {

    @Override
    public AttributeHelper create(String name, String description, boolean required, String type, AttributeGroup gr, Element element, Artifact muleArtifact) {
        String sort = element.getAttribute("sort");
        Sort sortMethod;

        // Matching is exact and case-sensitive. Only "asc" or "desc" pick an order; "ASC", an
        // absent attribute (which DOM reads as an empty string) or any other text falls back to
        // NONE.
        if (sort.equals("asc")) {
            sortMethod = Sort.ASC;
        } else if (sort.equals("desc")) {
            sortMethod = Sort.DESC;
        } else {
            sortMethod = Sort.NONE;
        }
        String delimiterAttr = element.getAttribute("delimiter");
        // An absent or empty delimiter attribute defaults to a comma.
        String delimiter = delimiterAttr.length() == 0 ? "," : delimiterAttr;

        final NodeList children = element.getChildNodes();
        final List<EnumOption> options = createOptionsList(children);

        final SetAttributeHelper setAttribute = gr.addSetHelper(name, element.getAttribute("caption"), required, description, options, sortMethod, delimiter);

        return setAttribute;
    }

    private List<EnumOption> createOptionsList(final NodeList children) {
        final List<EnumOption> options = new ArrayList<EnumOption>();
        for (int i = 0; i < children.getLength(); i++) {
            final Node childNode = children.item(i);
            // Only element children become options, so text and comment nodes, such as whitespace
            // between child tags, are skipped.
            if (childNode instanceof Element) {
                final Element child = (Element) childNode;
                final EnumOption option = createOption(child);
                options.add(option);
            }
        }
        return options;
    }

    private EnumOption createOption(final Element child) {
        final String value = child.getAttribute("value");
        final String captionAttr = child.getAttribute("caption");
        // The caption falls back to the value when it is empty, so a child with value "a" and no
        // caption shows "a".
        final String caption = captionAttr.length() == 0 ? value : captionAttr;
        return new EnumOption(value, caption);
    }
}
