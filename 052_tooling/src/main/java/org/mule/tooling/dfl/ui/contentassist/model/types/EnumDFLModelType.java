/*
 * Models a named enum type for content assist, reusing the object type's field handling.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

public class EnumDFLModelType extends DefaultObjectDFLModelType {

	private final String name;

	public EnumDFLModelType(String name, List<IDFLField> fields) {
		super(fields);
		this.name = name;
	}
	
	@Override
	public String toString() {
		return "Enum";
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public boolean isAssignableFrom(IDFLType type) {
		// Accepts enums with an equal name, or the string type; an enum Color accepts another
		// Color enum but not Size.
		if((type instanceof EnumDFLModelType && type.getName().equals(getName())) || type.equals(DFLTypeFactory.STRING)){
			return true;
		}else{
			return false;
		}
	}

}
