/*
 * Identifies an XML metadata type on the recursion stack by its structure, so two distinct type
 * objects with the same shape count as the same recursion. The structural hash is computed once,
 * on first use, and then reused.
 */
package org.mule.tooling.dfl.ui.output;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.dfl.ui.graphical.util.StructureManager;
import org.mule.tooling.dfl.ui.metadata.RecursionHandler;
import org.mule.tooling.utils.LazyValue;

public class XmlRecursionField implements SafeRecursionField {

	private LazyValue<Integer> lazyHashCode;
	private MetadataType metadataType;
	
	public XmlRecursionField(MetadataType metadataType) {
		this.metadataType = metadataType;
		this.lazyHashCode = new LazyValue<Integer>(() -> StructureManager.calculateHash(metadataType));
	}

	@Override
	public int hashCode() {
		return lazyHashCode.getOrCompute();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XmlRecursionField other = (XmlRecursionField) obj;
		// Different hashes rule out a match cheaply, while equal hashes still go through the full
		// structural comparison below.
		if (metadataType != null && other.metadataType != null && hashCode() != other.hashCode())
			return false;
		if (metadataType == null) {
			if (other.metadataType != null)
				return false;
		} else if (!StructureManager.compareStructures(metadataType, other.metadataType, new RecursionHandler(), new RecursionHandler()))
			return false;
		return true;
	}

}
