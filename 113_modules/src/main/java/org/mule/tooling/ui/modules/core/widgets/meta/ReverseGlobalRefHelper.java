/*
 * Attribute metadata holding string settings filled through plain setters (parent and children
 * types, name and link fields, and a cell spec), and parsing the cell spec into caption and
 * attribute pairs.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.List;

final public class ReverseGlobalRefHelper extends AttributeHelper {

    /**
     * One parsed cell spec entry: caption from before the colon, attribute from after it.
     */
    public static class CellDescription {
        final public String caption;
        final public String attribute;

        public CellDescription(String caption, String attribute) {
            this.caption = caption;
            this.attribute = attribute;
        }
    };

    private String parentType;
    private String childrenType;
    private String fieldWithName;
    private String fieldWithLink;
    private String cells;

	public ReverseGlobalRefHelper(String id, Class<?> type, boolean isRequired) {
        super(id, type, isRequired);
    }

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public String getChildrenType() {
        return childrenType;
    }

    public void setChildrenType(String childrenType) {
        this.childrenType = childrenType;
    }

    public String getFieldWithName() {
        return fieldWithName;
    }

    public void setFieldWithName(String fieldWithName) {
        this.fieldWithName = fieldWithName;
    }

    public String getFieldWithLink() {
        return fieldWithLink;
    }

    public void setFieldWithLink(String fieldWithLink) {
        this.fieldWithLink = fieldWithLink;
    }

    public void setCells(String cells) {
        this.cells = cells;
    }

    public String getCells() {
        return cells;
    }

    /**
     * Splits cells on commas, then each part on colons. Example: "Name:name,Target:ref" gives
     * (Name, name) and (Target, ref). Text after a second colon is dropped and spaces are kept. A
     * part with nothing after its colon, including an empty cells string, throws
     * ArrayIndexOutOfBoundsException, and an unset cells throws NullPointerException.
     */
    public List<CellDescription> getCellDescriptions() {
        String[] pairs = cells.split(",");
        List<CellDescription> result = new ArrayList<CellDescription>();
        for (String pairStr : pairs) {
            String[] pair = pairStr.split(":");
            String attribute = pair[1];
            String caption = pair[0];
            result.add(new CellDescription(caption, attribute));
        }
        return result;
    }

}
