/*
 * Decides, file by file, whether a file should be validated.
 */
package org.mule.tooling.core.builder;

import org.eclipse.core.resources.IFile;

public interface ValidationVisitFileStrategy {
	public boolean shouldValidate(IFile file);
}
