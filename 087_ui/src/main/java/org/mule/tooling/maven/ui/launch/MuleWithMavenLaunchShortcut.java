/*
 * Sends both Eclipse launch entry points, selection and editor, to a MuleRuntimeLaunchShortcut
 * built for the Mule with Maven launch type, and reports that shortcut's text as its own.
 */
package org.mule.tooling.maven.ui.launch;

import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.mule.tooling.runtime.ui.launch.MuleRuntimeLaunchShortcut;

public class MuleWithMavenLaunchShortcut implements ILaunchShortcut {
	
	/**
	 * Public, so the same launch type id string is available outside this class as well as to the
	 * wrapped shortcut.
	 */
	public static final String MULE_WITH_MAVEN_LAUNCH_TYPE_ID = "org.mule.tooling.maven.muleWithMavenLaunchType";
	
	private MuleRuntimeLaunchShortcut decoratedShortcut = new MuleRuntimeLaunchShortcut(MULE_WITH_MAVEN_LAUNCH_TYPE_ID);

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
