/*
 * Contract for checking a message flow against a MuleConfiguration in a FlowTransformerContext,
 * returning the problems found as an IMuleError array.
 */
package org.mule.tooling.core.builder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Validates message flow files and reports the errors found.
 * 
 */
public interface IFlowFileValidator {	
	public IMuleError[] validate(IFile flowResource,  MuleConfiguration interractive, FlowTransformerContext context) throws CoreException, UnsupportedEncodingException, IOException ;
	/**
	 * Takes the flow by name plus its IProject instead of an IFile, and declares only
	 * CoreException.
	 */
	public IMuleError[] validate(String flowName, MuleConfiguration configuration, FlowTransformerContext context, IProject project) throws CoreException;

	
}
