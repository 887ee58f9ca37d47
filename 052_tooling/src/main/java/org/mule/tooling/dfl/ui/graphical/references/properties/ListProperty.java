package org.mule.tooling.dfl.ui.graphical.references.properties;

/**
 * Whether the segment's value is a list, so that a path going on beneath it selects an item.
 */
public class ListProperty implements ISegmentProperty {

	private final boolean list;

	public ListProperty(boolean list) {
		this.list = list;
	}

	public boolean isList() {
		return list;
	}
}
