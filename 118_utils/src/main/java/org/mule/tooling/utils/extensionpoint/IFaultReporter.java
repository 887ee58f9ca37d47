/*
 * Declares callbacks for absent attributes or child elements and for each exception raised while
 * creating an object, leaving the response to each fault to the implementation.
 */
package org.mule.tooling.utils.extensionpoint;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;

/**
 * Contains all methods to report errors during extension reading.
 *
 */
public interface IFaultReporter {

	public void optionalAttributeMissing(String attribute);
	public void requiredAttributeMissing(String attribute);
	public void requiredChildElementMissing(String elementName);
	/**
	 * Java picks among these overloads by the exception's static type at compile time.
	 */
	public void handleExceptionCreatingObject(CoreException e);
	public void handleExceptionCreatingObject(SecurityException e);
	public void handleExceptionCreatingObject(NoSuchMethodException e);
	public void handleExceptionCreatingObject(IllegalArgumentException e);
	public void handleExceptionCreatingObject(IllegalAccessException e);
	public void handleExceptionCreatingObject(InvocationTargetException e);

}
