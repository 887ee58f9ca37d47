/*
 * Groups a node's lanes as nested containers that can be found by type, by position, or as a whole
 * list, and counts as empty only when every lane is empty. The lanes live in the inherited lane
 * list and are cast to nested containers when read, so a lane of any other kind in that list makes
 * these lookups throw.
 */
package org.mule.tooling.model.messageflow;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public class Container extends Compartment {

	private static final int DEFAULT_NESTED_CONTAINER_INDEX = 0;
	private String containerBehavior;

	public Container(INodeNameProvider nameProvider) {
		this(nameProvider, null);
	}

	public Container(INodeNameProvider nameProvider, IElementWrapper element) {
		super(nameProvider, element);
	}

	@Override
	public void accept(MessageFlowEntityVisitor visitor) {
		visitor.visitContainer(this);
	}

	public void addNestedContainer(NestedContainer nestedContainer) {
		getLanes().add(nestedContainer);
	}

	/**
	 * Linear scan that returns the first lane whose type equals the argument, or null when none
	 * match; equals is called on the lane's type, so a lane with a null type throws.
	 */
	public NestedContainer getNestedContainer(String type) {
		for (CompartmentLane lane : getLanes()) {
			NestedContainer nestedContainer = (NestedContainer) lane;
			if (nestedContainer.getType().equals(type)) {
				return nestedContainer;
			}
		}
		return null;
	}

	public List<NestedContainer> getNestedContainers() {
		// A raw cast of the same lane list rather than a copy, so changes made through it change
		// the container.
		return (List) getLanes();
	}

	/**
	 * Returns the DEFAULT nested container for this container
	 */
	public NestedContainer getDefaultNestedContainer() {
		// The default is whichever lane sits first; on a container with no lanes this throws
		// instead of returning null.
		return (NestedContainer) getLanes().get(DEFAULT_NESTED_CONTAINER_INDEX);
	}

	public void setContainerBehavior(String containerBehavior) {
		this.containerBehavior = containerBehavior;
	}

	public String getContainerBehavior() {
		return containerBehavior;
	}

	/**
	 * Returns true for a container with no lanes at all.
	 */
	public boolean isEmpty() {
		for (CompartmentLane lane : lanes)
			if (!lane.isEmpty())
				return false;
		return true;
	}

}
