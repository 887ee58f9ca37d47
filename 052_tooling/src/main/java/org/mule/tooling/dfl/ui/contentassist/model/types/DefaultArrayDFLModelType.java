/*
 * Models an array as an element type, a display name ("Array" by default, or names such as "Range"
 * and "Iterator" given by the factory) and an unbounded flag that defaults to false. It reports
 * itself only as an array: asArrayType returns the instance, and each other conversion throws.
 * Assignability and withType look only at the element type, not the name.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import java.util.Optional;
import java.util.Set;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLSimpleType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.utils.SetHelper;

public class DefaultArrayDFLModelType implements IDFLArrayType {
	
	private static final String ARRAY_TYPE_NAME = "Array";
	private IDFLType type;
	/**
	 * Every constructor chains to the three-argument one, which always overwrites this initial
	 * value and the one on unbounded.
	 */
	private String typeName = ARRAY_TYPE_NAME;
	private boolean unbounded = false;

	public DefaultArrayDFLModelType(IDFLType type) {
		this(type, false);
	}
	public DefaultArrayDFLModelType(IDFLType type, boolean unbounded) {
		this(type, ARRAY_TYPE_NAME, unbounded);
	}

	public DefaultArrayDFLModelType(IDFLType type, String typeName) {
		this(type, typeName, false);
	}
	public DefaultArrayDFLModelType(IDFLType type, String typeName, boolean unbounded) {
		this.type = type;
		this.typeName = typeName;
		this.unbounded = unbounded;
	}
	
	/**
	 * Only element types are compared, so the names and unbounded flags of both arrays are
	 * ignored; a Range and an Array whose element types are both NUMBER are therefore treated
	 * alike.
	 */
	@Override
	public boolean isAssignableFrom(IDFLType otherType) {
		if (otherType instanceof IDFLArrayType) {
			final IDFLArrayType otherArrayType = (IDFLArrayType)otherType;
			return type.isAssignableFrom(otherArrayType.getType());
		}
		return false;
	}
	
	@Override
	public IDFLType getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return "Array["+getType()+"]";
	}
	
	@Override
	public String getName() {
		return typeName;
	}

	
	@Override
	public Set<String> getSchemaKeys() {
		return SetHelper.setOf("class");
	}

	@Override
	public Optional<Object> getSchemaValue(String key) { return Optional.empty(); }

	@Override
	public boolean isSimple() {
		return false;
	}
	@Override
	public boolean isArray() {
		return true;
	}
	
	@Override
	public boolean isObject() {
		return false;
	}
	@Override
	public boolean isLambda() {
		return false;
	}
	
	@Override
	public boolean isUnbounded() {
		return unbounded;
	}
	
	@Override
	public IDFLSimpleType asSimpleType() {
		throw new RuntimeException(this.getClass() + " is not a simple type");
	}
	@Override
	public IDFLArrayType asArrayType() {
		return this;
	}
	@Override
	public IDFLObjectType asObjectType() {
		throw new RuntimeException(this.getClass() + " is not an object type");
	}
	@Override
	public IDFLLambdaType asLambdaType() {
		throw new RuntimeException(this.getClass() + " is not an lambda type");
	}
	@Override
	public String textRepresentation(int tabulation) {
		// Prints the element's text in brackets, then the name and the schema-key set in angle
		// brackets.
		return  "[" + getType().textRepresentation(tabulation) + "] as " + getName() + "<" + getSchemaKeys()+">" ;
	}
	@Override
	public IDFLType withType(IDFLType type) {
		return new DefaultArrayDFLModelType(type, this.isUnbounded());
	}

}
