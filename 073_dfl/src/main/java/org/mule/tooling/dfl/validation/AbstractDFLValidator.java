/*
 * Base validator that binds the declarative check methods of its subclasses to the DFL model
 * package, so they run on DFL objects.
 */
package org.mule.tooling.dfl.validation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.validation.AbstractDeclarativeValidator;
import org.mule.tooling.dfl.dFL.DFLPackage;

public abstract class AbstractDFLValidator extends AbstractDeclarativeValidator {

	@Override
	protected List<EPackage> getEPackages() {
		// A fresh list is built on each call, holding just the DFL package.
		List<EPackage> result = new ArrayList<EPackage>();
		result.add(DFLPackage.eINSTANCE);
		return result;
	}
}
