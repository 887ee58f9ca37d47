/*
 * Holds one route of a splitter: a compartment lane paired with the element its content is
 * populated from, plus boolean flags and a list of string key-value properties. Only the lane and
 * the element are set by the constructor, and every flag starts false.
 */
package org.mule.tooling.core.generator;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.mule.tooling.model.messageflow.CompartmentLane;

public class SplitterRoute {

	private CompartmentLane lane;
	private Element populateFrom;
	boolean delegateToChild;
	private boolean hasOnlyOneElement;
	private boolean isOtherwise = false;
	/**
	 * getProperties returns this list itself, so callers add entries to it directly; since it is a
	 * list, duplicate keys are all kept, in insertion order.
	 */
	private List<AbstractMap.SimpleEntry<String, String>> properties = new ArrayList<AbstractMap.SimpleEntry<String, String>>();

	public List<AbstractMap.SimpleEntry<String, String>> getProperties() {
		return properties;
	}

	public boolean isDelegateToChild() {
		return delegateToChild;
	}

	public void setDelegateToChild(boolean delegateToChild) {
		this.delegateToChild = delegateToChild;
	}

	/**
	 * Neither argument is checked for null.
	 */
	public SplitterRoute(CompartmentLane lane, Element populateFrom) {
		hasOnlyOneElement = false;
		this.lane = lane;
		this.populateFrom = populateFrom;
	}

	public CompartmentLane getLane() {
		return lane;
	}

	public void setLane(CompartmentLane lane) {
		this.lane = lane;
	}

	public Element getPopulateFrom() {
		return populateFrom;
	}

	public void setPopulateFrom(Element populateFrom) {
		this.populateFrom = populateFrom;
	}

	public void setHasOnlyOneElement(boolean hasOnlyOneElement) {
		this.hasOnlyOneElement = hasOnlyOneElement;
	}

	public boolean doesItHaveOnlyOneElement() {
		return this.hasOnlyOneElement;
	}

	public boolean isOtherwise() {
		return isOtherwise;
	}

	public void setOtherwise(boolean isOtherwise) {
		this.isOtherwise = isOtherwise;
	}
}
