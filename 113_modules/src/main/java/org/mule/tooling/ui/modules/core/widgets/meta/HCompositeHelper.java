/*
 * Holds the layout settings of a horizontal composite and reads them from a DOM element: spacing,
 * margin height and width, an equal-width flag, and the set of child names that should fill
 * horizontally. parseSpecificAttributes fills these fields, and the getters, setters and
 * isFillHorizontal read them. Numeric settings keep their defaults of 0 when the attribute is
 * absent or not an integer. fillHorizontal is a comma-separated list in which the token ALL
 * matches every child.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class HCompositeHelper extends AbstractCompositeAttributeHelper {

    private int spacing = 0;

    private int marginHeight = 0;

    private int marginWidth = 0;

    private boolean equalWidth = true;

    private static final String ALL_TOKEN = "ALL";

    /**
     * Names collect across parses and are never removed, so a second parse adds its names to those
     * already stored.
     */
    private Set<String> fillHorizontalChildren;

    public HCompositeHelper(String id, String description) {
        super(id, Object.class, false, description);
        fillHorizontalChildren = new HashSet<>();
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getMarginHeight() {
        return marginHeight;
    }

    public void setMarginHeight(int marginHeight) {
        this.marginHeight = marginHeight;
    }

    public int getMarginWidth() {
        return marginWidth;
    }

    public void setMarginWidth(int marginWidth) {
        this.marginWidth = marginWidth;
    }

    public boolean isEqualWidth() {
        return equalWidth;
    }

    public void setEqualWidth(boolean equalWidth) {
        this.equalWidth = equalWidth;
    }

    @Override
    protected void parseSpecificAttributes(Element element) {
        setCaption(element.getAttribute("caption"));

        String spacingStr = element.getAttribute("spacing");
        // DOM getAttribute returns an empty string, not null, for a missing attribute, so this
        // test skips absent values.
        if (!spacingStr.isEmpty()) {
            try {
                // A value such as "4px" throws, and the field keeps its previous value.
                spacing = Integer.parseInt(spacingStr);
            } catch (final NumberFormatException e) {
                // ignore, not set then
            }
        }

        String marginHeightStr = element.getAttribute("marginHeight");
        if (!marginHeightStr.isEmpty()) {
            try {
                marginHeight = Integer.parseInt(marginHeightStr);
            } catch (final NumberFormatException e) {
                // ignore, not set then
            }
        }

        String marginWidthStr = element.getAttribute("marginWidth");
        if (!marginWidthStr.isEmpty()) {
            try {
                marginWidth = Integer.parseInt(marginWidthStr);
            } catch (final NumberFormatException e) {
                // ignore, not set then
            }
        }

        String equalWidthString = element.getAttribute("equalWidth");
        if (!equalWidthString.isEmpty()) {
            // Any value other than "true" (case-insensitive), for example "yes", gives false.
            equalWidth = Boolean.parseBoolean(equalWidthString);
        }

        String fillHorizontal = element.getAttribute("fillHorizontal");
        if (!fillHorizontal.isEmpty()) {
            parseFillHorizontal(fillHorizontal);
        }

    }

    private void parseFillHorizontal(String fillHorizontal) {
        // Tokens are not trimmed, so "a, b" stores "a" and " b", and a child named "b" would not
        // match.
        for (String childName : StringUtils.splitByWholeSeparator(fillHorizontal, ",")) {
            fillHorizontalChildren.add(childName);
        }
    }

    public boolean isFillHorizontal(String childElementName) {
        // For the stored set {ALL}, any child name returns true. For {header}, only "header"
        // returns true.
        if (fillHorizontalChildren.contains(ALL_TOKEN) || fillHorizontalChildren.contains(childElementName)) {
            return true;
        }
        return false;
    }

}
