/*
 * Wraps a metadata field together with the canonical path where it was reached. Every
 * MetaDataField method forwards to the wrapped field; only identity differs. equals and hashCode
 * combine field and path, so one field met at two paths gives two unequal decorators.
 */
package org.mule.tooling.dfl.ui.scafflod;

import java.util.List;

import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;

public class MetaDataFieldDecorator implements MetaDataField {

	/**
	 * Set once in the constructor and never exposed by a getter; it takes part only in equality
	 * and hashing.
	 */
	private String path;
	private MetaDataField field;

	public MetaDataFieldDecorator(MetaDataField field, String path) {
		this.path = path;
		this.field = field;
	}

	public String getName() {
		return field.getName();
	}

	public MetaDataModel getMetaDataModel() {
		return field.getMetaDataModel();
	}

	public FieldAccessType getAccessType() {
		return field.getAccessType();
	}

	public List<MetaDataFieldProperty> getProperties() {
		return field.getProperties();
	}

	/**
	 * Property changes go to the wrapped field itself, so they show on that field and on every
	 * decorator wrapping it.
	 */
	public boolean addProperty(MetaDataFieldProperty metaDataFieldProperty) {
		return field.addProperty(metaDataFieldProperty);
	}

	public boolean removeProperty(MetaDataFieldProperty metaDataFieldProperty) {
		return field.removeProperty(metaDataFieldProperty);
	}

	public boolean hasProperty(Class<? extends MetaDataFieldProperty> metaDataFieldProperty) {
		return field.hasProperty(metaDataFieldProperty);
	}

	public <T extends MetaDataFieldProperty> T getProperty(Class<T> metaDataFieldProperty) {
		return field.getProperty(metaDataFieldProperty);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field or path counts as 0. For example, with both null the result is
		// 31*(31*1+0)+0 = 961.
		result = prime * result + ((field == null) ? 0 : field.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses exact class comparison rather than instanceof, so a bare field or a subclass
		// instance never equals a decorator.
		if (getClass() != obj.getClass())
			return false;
		MetaDataFieldDecorator other = (MetaDataFieldDecorator) obj;
		if (field == null) {
			if (other.field != null)
				return false;
		} else if (!field.equals(other.field))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}

}
