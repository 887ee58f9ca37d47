package org.mule.tooling.dfl.ui.graphical.references.properties;

/**
 * A fact about one segment of a reference path (its tree node, its model, whether it is an attribute...). A segment
 * holds at most one property of each class.
 */
public interface ISegmentProperty {
}
