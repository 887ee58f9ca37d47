/*
 * Pairs a parsed function call with an optional reference for the graphical mapping model; with
 * the one-argument constructor the reference is absent, and getReference reports that as an empty
 * Optional.
 */
package org.mule.tooling.dfl.ui.graphical.model.containers;

import java.util.Objects;
import java.util.Optional;

import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;

public class FunctionMappingInfo implements IMappingInfo {

	private FunctionCall element;
	/**
	 * Null when the one-argument constructor was used.
	 */
	private AbstractReference reference;

	public FunctionMappingInfo(FunctionCall element) {
		this(element, null);
	}

	public FunctionMappingInfo(FunctionCall element,AbstractReference reference) {
		this.element = element;
		this.reference = reference;
	}

	@Override
	public Optional<AbstractReference> getReference() {
		return Optional.ofNullable(reference);
	}

	public FunctionCall getElement() {
		return element;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void wrap(IMappingInfo mappingInfoToWrap) {
	}

	@Override
	public String toString() {
		// Prints the reference, or the class name when no reference was given.
		return Objects.toString(reference, "FunctionMappingInfo");
	}
}
