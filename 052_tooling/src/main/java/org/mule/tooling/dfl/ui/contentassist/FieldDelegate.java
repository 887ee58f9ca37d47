/*
 * Wraps an IDFLField and passes every interface call to it unchanged, so that subclasses can
 * override single methods such as getType or add data of their own.
 */
package org.mule.tooling.dfl.ui.contentassist;

import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

public class FieldDelegate implements IDFLField {
	
	private final IDFLField field;

	public FieldDelegate(IDFLField field) {
		this.field = field;
	}
	
	@Override
	public QName getName() {
		return field.getName();
	}

	@Override
	public Optional<String> getLabel() {
		return field.getLabel();
	}

	@Override
	public IDFLType getType() {
		return field.getType();
	}

	@Override
	public List<IDFLField> getAttributes() {
		return field.getAttributes();
	}

	@Override
	public String textRepresentation(int tabulation) {
		return field.textRepresentation(tabulation);
	}

	/**
	 * Returns the wrapped field, which subclasses use to reach the original name and type.
	 */
	public IDFLField getField(){
		return field;
	}
}
