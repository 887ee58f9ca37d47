package org.mule.tooling.core.dom;

/**
 * An enumeration of the different types or nodes in an XML document.
 */
public enum NodeType {

    /**
     * Only these five kinds exist. Other node kinds, such as processing instructions, have no
     * constant, and the dom4j wrappers report them as null.
     */
    ELEMENT, ATTRIBUTE, TEXT, CDATA, COMMENT;
}
