/*
 * Describes a generation error that exposes its message and can record itself as an Eclipse
 * marker.
 */
package org.mule.tooling.core.generator.errors;

import org.eclipse.core.runtime.CoreException;

public interface IMuleError {
	public void createMarker() throws CoreException;

	public String getMessage();
}
