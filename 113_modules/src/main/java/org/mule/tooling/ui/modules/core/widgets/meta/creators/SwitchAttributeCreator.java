/*
 * Builds a switch attribute from the element's children. AttributeReader parses each child node
 * while the group is in composite-generation mode, and every child that yields a generated part is
 * collected. The collected parts become the cases of a SwitchAttributeHelper, which is added to
 * the group only after composite mode has ended.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.SwitchAttributeHelper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SwitchAttributeCreator implements AttributeCreator {

    @Override
    public AttributeHelper create(String name, String description, boolean required, String type, AttributeGroup group, Element element, Artifact muleArtifact) {
        NodeList children = element.getChildNodes();

        int nChildren = children.getLength();

        List<AttributeHelper> compositeParts = new ArrayList<AttributeHelper>();
        group.startGeneratingComposite();
        try {
            for (int i = 0; i < nChildren; i++) {
                Node child = children.item(i);
                // A null second argument is passed, and nodes for which the group then reports no
                // generated part are skipped.
                AttributeReader.parseAttr(group, null, child, muleArtifact);
                AttributeHelper helper = group.getGeneratedCompositePart();
                if (helper != null) {
                    compositeParts.add(helper);
                }
            }
        } finally {
            group.finishGeneratingComposite();
        }

        SwitchAttributeHelper helper = new SwitchAttributeHelper(name, Object.class, required, compositeParts);
        helper.setDescription(description);
        group.add(helper);
        return helper;
    }
}
