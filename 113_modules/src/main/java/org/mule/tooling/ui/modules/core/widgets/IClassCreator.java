/*
 * Declares one method that yields an Eclipse JDT IType for a given IProject.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IType;

public interface IClassCreator {
	IType getCreatedClass(IProject p);
}
