package org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model;

import java.util.Objects;

import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;

/**
 * The type of one field of a map (dynamic object) definition, as offered by DynamicTypesManager. Two are equal
 * when they are of the same kind and wrap equal types, which is how a loaded field finds its entry in the manager.
 */
public class DynamicObject {

	private final MetadataType type;

	public DynamicObject(MetadataType type) {
		this.type = type;
	}

	public MetadataType getType() {
		return type;
	}

	public boolean isList() {
		return type instanceof ArrayType;
	}

	/** Whether fields may be nested under a field of this type. */
	public boolean allowChildren() {
		return false;
	}

	public String getLabel() {
		return String.valueOf(type);
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && Objects.equals(type, ((DynamicObject) other).type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), type);
	}
}
