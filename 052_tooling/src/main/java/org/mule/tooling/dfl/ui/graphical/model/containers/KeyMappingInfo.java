/*
 * Holds a key's model element with an optional reference; it always reports itself non-empty and,
 * unlike a lambda container, refuses to wrap another mapping.
 */
package org.mule.tooling.dfl.ui.graphical.model.containers;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;

public class KeyMappingInfo implements IMappingInfo {

	private EObject element;
	private AbstractReference reference;

	public KeyMappingInfo(EObject element) {
		this(element, null);
	}

	public KeyMappingInfo(EObject element, AbstractReference reference) {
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
		// Every wrap attempt fails, so code nesting mappings must never target a key container.
		throw new UnsupportedOperationException("Keys containers cannot wrap any mapping");
	}
	
	@Override
	public String toString() {
		return Objects.toString(reference, "KeyMappingInfo");
	}

}
