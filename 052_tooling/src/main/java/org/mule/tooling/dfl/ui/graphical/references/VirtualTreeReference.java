package org.mule.tooling.dfl.ui.graphical.references;

/**
 * The reference of a node standing for no tree node (a virtual node): it has no segments and its type is undefined.
 */
public class VirtualTreeReference extends TreeReference {

	public VirtualTreeReference() {
	}
}
