/*
 * Lets contributors append launch arguments for an ILaunch to a buffer.
 */
package org.mule.tooling.runtime.launch;

import org.eclipse.debug.core.ILaunch;

public interface IMuleLaunchArgumentsProvider {
	 public void appendArguments(final StringBuffer strBuffer, final ILaunch iLaunch);
}
