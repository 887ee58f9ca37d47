/*
 * Orders metadata fields by name with String.compareTo, so ordering is case-sensitive and a null
 * name throws.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import java.util.Comparator;

import org.mule.common.metadata.MetaDataField;

public class FieldNameComparator implements Comparator<MetaDataField> {

	public FieldNameComparator() {
	}

	@Override
	public int compare(MetaDataField source, MetaDataField target) {
		return source.getName().compareTo(target.getName());
	}
}
