package org.mule.tooling.dfl.ui.graphical.references.properties;

/**
 * Marks an XML element that repeats, selected with {@code .*name}.
 */
public class XMLRepeatedElementProperty implements ISegmentProperty {
}
