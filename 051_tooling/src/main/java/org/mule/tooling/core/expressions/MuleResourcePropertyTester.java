/*
 * Answers the Eclipse expression property "isInMuleProject" for workspace resources and Java
 * elements. It returns true only when the owning project carries the Mule nature; any other
 * receiver type or property name yields false, and so does a failed nature lookup.
 */
package org.mule.tooling.core.expressions;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.mule.tooling.core.MuleRuntime;

/**
 * Test a resource within the workspace for various attributes/flags required
 * to help maintain the validity of our editors and associated resources.
 * 
 */
public class MuleResourcePropertyTester extends PropertyTester {

	public static final String PROP_IS_IN_MULE_PROJECT = "isInMuleProject";
	
	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		
		// A resource whose project lacks the Mule nature gets no answer here; it falls through to
		// the Java element check and then to the final false.
		if (receiver instanceof IResource && PROP_IS_IN_MULE_PROJECT.equals(property)) {
			IResource res = (IResource) receiver;
			IProject proj = res.getProject();
			
			try {
				if (MuleRuntime.hasMuleNature(proj)) {
					return true;
				}
			} catch (CoreException e) {
				return false;
			}
			
		}

		if (receiver instanceof IJavaElement && PROP_IS_IN_MULE_PROJECT.equals(property)) {
			IJavaElement el = (IJavaElement) receiver;
			// A Java element is mapped to its workspace project through its enclosing Java
			// project.
			IProject proj = el.getJavaProject().getProject();
			
			try {
				if (MuleRuntime.hasMuleNature(proj)) {
					return true;
				}	else {
					return false;
				}
			} catch (CoreException e) {
				return false;
			}
			
		}
		
		return false;
	}

}
