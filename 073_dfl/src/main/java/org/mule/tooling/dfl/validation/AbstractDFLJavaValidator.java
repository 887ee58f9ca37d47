/*
 * Tells Xtext's declarative validator which EMF packages it validates: only the DFL package
 * instance.
 */
package org.mule.tooling.dfl.validation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.validation.AbstractDeclarativeValidator;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Registers the DFL EPackage with the validator.
 */
public class AbstractDFLJavaValidator extends AbstractDeclarativeValidator {

    @Override
    protected List<EPackage> getEPackages() {
        // A new list is built on each call.
        List<EPackage> result = new ArrayList<EPackage>();
        result.add(DFLPackage.eINSTANCE);
        return result;
    }

}
