/*
 * Attribute ordering for XML output, where -1 means no preferred position.
 */
package org.mule.tooling.core.builder.messageflow;

/**
 * Specifies a preferred XML ordering.
 */
public interface IXmlOrder
{
    public static final int DEFAULT_ORDER = -1;

    int getXmlOrder(String attributeId);

    static boolean isValidXmlOrder(int xmlOrder) {
        // Any value of 0 or more is valid; -1 and lower fall back to default ordering.
        if (xmlOrder > DEFAULT_ORDER) {
            return true;
        }

        return false;
    }

}
