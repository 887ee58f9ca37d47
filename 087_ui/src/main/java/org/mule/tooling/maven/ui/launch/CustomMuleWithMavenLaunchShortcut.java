/*
 * Hands both Eclipse launch entry points, selection and editor, plus toString, to a
 * CustomMuleRuntimeLaunchShortcut and adds no behaviour of its own.
 */
package org.mule.tooling.maven.ui.launch;

import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.mule.tooling.runtime.ui.launch.CustomMuleRuntimeLaunchShortcut;

public class CustomMuleWithMavenLaunchShortcut implements ILaunchShortcut {
	
	
	/**
	 * Built with the same launch type id as MuleWithMavenLaunchShortcut, so both shortcuts target
	 * one launch type.
	 */
	private CustomMuleRuntimeLaunchShortcut decoratedShortcut = new CustomMuleRuntimeLaunchShortcut("org.mule.tooling.maven.muleWithMavenLaunchType"); 
	

	@Override
	public void launch(ISelection selection, String mode) {
		decoratedShortcut.launch(selection, mode);		
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		decoratedShortcut.launch(editor, mode);
	}
	
	@Override
	public String toString() {
		return decoratedShortcut.toString();
	}

}
