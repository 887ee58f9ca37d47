/*
 * Builds the "General" launch-configuration tab on top of ExtensibleLaunchConfigTab. It registers
 * a Mule icon in the shared JFace image registry before creating controls so that getImage can
 * later return it.
 */
package org.mule.tooling.ui.launchConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.images.StudioImages;
import org.mule.tooling.ui.launchConfiguration.extensible.ExtensibleLaunchConfigTab;

public class MuleLaunchConfigurationTab extends ExtensibleLaunchConfigTab {

	public static final String LAUNCH_CONFIG_TAB_ID = "org.mule.tooling.ui.generalTab";
	public static final String MULE_IMG_KEY = "mule-icon-16x16";

	public MuleLaunchConfigurationTab() throws CoreException {
		super(LAUNCH_CONFIG_TAB_ID, "General");
	}

	@Override
	public void createControl(Composite parent) {
		
		// The registry is shared, and ImageRegistry.put rejects a key that is already present, so
		// the icon is added only once.
		if(JFaceResources.getImageRegistry().get(MULE_IMG_KEY) == null){
		JFaceResources.getImageRegistry().put(MULE_IMG_KEY, StudioImages.OBJ_MULE.createImage());
		}
		
		super.createControl(parent);
		
		
	}
	

	/**
	 * This tab writes no default attributes of its own.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

	}
	
	/**
	 * Returns null until the key has been registered, which happens in createControl.
	 */
	public Image getImage() {
		return JFaceResources.getImageRegistry().get(MULE_IMG_KEY);
	}

}
