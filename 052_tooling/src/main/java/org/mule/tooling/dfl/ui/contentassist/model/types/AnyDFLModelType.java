/*
 * Simple DFL model type that acts as a wildcard in type checks.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

public final class AnyDFLModelType extends DefaultSimpleDFLModelType {

	/* package */AnyDFLModelType(String name) {
		super(name);
	}

	@Override
	public boolean isAssignableFrom(IDFLType value) {
		// Accepts every type, including null.
		return true;
	}

}
