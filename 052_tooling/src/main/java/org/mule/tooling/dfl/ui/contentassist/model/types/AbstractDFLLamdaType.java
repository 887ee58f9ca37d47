/*
 * Gives function-valued types a fixed identity: each instance is named "Function", has no schema
 * keys or values, and reports itself only as a lambda. asLambdaType returns the instance itself,
 * while the simple, array and object conversions throw a RuntimeException, so callers should test
 * the matching is... method first.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLSimpleType;

public abstract class AbstractDFLLamdaType implements IDFLLambdaType {

	
	@Override
	public String getName() {
		return "Function";
	}
	
	
	@Override
	public Set<String> getSchemaKeys() { return Collections.emptySet(); }

	@Override
	public Optional<Object> getSchemaValue(String key) { return Optional.empty(); }
	
	@Override
	public String toString() {
		return getName();
	}
	@Override
	public boolean isSimple() {
		return false;
	}
	@Override
	public boolean isArray() {
		return false;
	}

	@Override
	public boolean isObject() {
		return false;
	}
	@Override
	public boolean isLambda() {
		return true;
	}
	@Override
	public IDFLSimpleType asSimpleType() {
		// isSimple returns false here, so a caller that checks it before converting never reaches
		// this throw; the message carries the runtime class for diagnosis.
		throw new RuntimeException(this.getClass() + " is not a simple type");
	}
	@Override
	public IDFLArrayType asArrayType() {
		throw new RuntimeException(this.getClass() + " is not a array type");
	}
	@Override
	public IDFLObjectType asObjectType() {
		throw new RuntimeException(this.getClass() + " is not an object type");
	}
	@Override
	public IDFLLambdaType asLambdaType() {
		return this;
	}

}
