/*
 * Satisfies the Xtext generator contract for DFL resources while producing no output, since
 * doGenerate ignores its resource, file access and context.
 */
package org.mule.tooling.dfl.generator;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.generator.AbstractGenerator;
import org.eclipse.xtext.generator.IFileSystemAccess2;
import org.eclipse.xtext.generator.IGeneratorContext;

/**
 * Generator for DFL resources; no code is generated.
 */
public class DFLGenerator extends AbstractGenerator {

	public void doGenerate(Resource resource, IFileSystemAccess2 fsa, IGeneratorContext context) {
	}
}
