/*
 * parseChildNodes hands the contents of each tabItem element to the superclass parser and marks
 * every resulting helper with the tab's id as its parent. It returns all helpers as one flat list
 * and also records, per tab id, the tab's name with its helpers in items, which getItems exposes.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.tooling.core.module.Artifact;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A CompositeAttributeHelper whose children are grouped by "tabItem" elements, keyed by item id.
 */
public class GroupTabsAttributeHelper extends AbstractCompositeAttributeHelper {
    /**
     * Maps tab id to a pair of tab name and that tab's helpers; entries accumulate across
     * parseChildNodes calls.
     */
    private final Map<String, Map.Entry<String, List<AttributeHelper>>> items = new HashMap<>();

    public GroupTabsAttributeHelper(String id, String description) {
        super(id, Object.class, false, description);
    }

    @Override
    protected void parseSpecificAttributes(Element element) {
        //No-op
    }

    @Override
    protected List<AttributeHelper> parseChildNodes(Element element, AttributeGroup currentGroup, Artifact muleArtifact) {
        NodeList childNodes = element.getChildNodes();
        int nChildren = childNodes.getLength();
        List<AttributeHelper> allHelpers = new ArrayList<>();
        for (int i = 0; i < nChildren; i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element) {
                Element item = (Element) node;
                // Text, comment and non-tabItem nodes directly under the element are skipped.
                if ("tabItem".equals(item.getTagName())) {
                    List<AttributeHelper> children = super.parseChildNodes(item, currentGroup, muleArtifact);
                    // A missing id or name reads as "" from getAttribute.
                    String itemId = item.getAttribute("id");
                    String itemName = item.getAttribute("name");
                    children.forEach(ah -> ah.setParent(itemId));
                    allHelpers.addAll(children);
                    Map.Entry<String, List<AttributeHelper>> itemChildren = new AbstractMap.SimpleEntry<>(itemName, children);
                    // A repeated id replaces the earlier entry here, while the flat list returned
                    // below keeps both sets of helpers.
                    items.put(itemId, itemChildren);
                }
            }
        }
        return allHelpers;
    }

    public Map<String, Map.Entry<String, List<AttributeHelper>>> getItems() {
        // Returns the map held by this helper itself, so callers see later parses.
        return items;
    }

}
