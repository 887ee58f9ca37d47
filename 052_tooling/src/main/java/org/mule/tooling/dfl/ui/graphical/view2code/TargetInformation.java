/*
 * Pairs a found target container with the path context that led to it. It also looks up, lazily,
 * whether a key-value pair for the next path segment already exists among the container's
 * elements.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;

/**
 * This class encapsulates all the information relative to a given TargetContainer
 */
public class TargetInformation {

	private TargetContainer targetContainer;
	private TargetFinderContext targetContext;
	private Optional<KeyValuePairContainer> existingKeyValuePair = Optional.empty();
	
	public TargetInformation(TargetContainer targetContainer, TargetFinderContext targetContext) {
		super();
		this.targetContext = targetContext;
		this.targetContainer = targetContainer;
	}

	public TargetFinderContext getTargetContext() {
		return targetContext;
	}

	public TargetContainer getTargetContainer() {
		return targetContainer;
	}
	
	/**
	 * The lookup is repeated on each call until it finds a pair; once found, the pair is kept and
	 * returned directly.
	 */
	public Optional<KeyValuePairContainer> getExistingKeyValuePair() {
		if (!existingKeyValuePair.isPresent()) {
			resolveKeyValuePairTarget();
		}
		return existingKeyValuePair;
	}

	/**
	 * With no segment left there is nothing to look for. Otherwise each element is searched for
	 * the current segment's QName and the first match is kept; later elements are still iterated
	 * but not searched.
	 */
	private void resolveKeyValuePairTarget() {
		ISegment currentSegment = targetContext.getCurrentSegment();
		
		if (currentSegment != null) {
			QName qName = currentSegment.getQName();
			KeyValuePairContainerFinder finder = new KeyValuePairContainerFinder(qName);
			for(ObjectElement objectElement : targetContainer.getElements()) {
				if(!existingKeyValuePair.isPresent()) {
					existingKeyValuePair = finder.doSwitch(objectElement);
				}
			}
		}
	}
}
