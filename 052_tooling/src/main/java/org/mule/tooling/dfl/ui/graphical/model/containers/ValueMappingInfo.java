/*
 * Pairs a value's model element with an optional reference; it always reports non-empty, and its
 * text is the reference's text or the class name when there is none.
 */
package org.mule.tooling.dfl.ui.graphical.model.containers;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;

public class ValueMappingInfo implements IMappingInfo {

	private EObject element;
	/**
	 * Optional link, absent when the one-argument constructor is used.
	 */
	private AbstractReference reference;

	public ValueMappingInfo(EObject element) {
		this(element, null);
	}

	public ValueMappingInfo(EObject element, AbstractReference reference) {
		this.element = element;
		this.reference = reference;
	}

	@Override
	public Optional<AbstractReference> getReference() {
		return Optional.ofNullable(reference);
	}

	public EObject getElement() {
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
		return Objects.toString(reference, "ValueMappingInfo");
	}
}
