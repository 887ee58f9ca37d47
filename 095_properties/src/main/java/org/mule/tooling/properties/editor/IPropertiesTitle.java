/*
 * Lets an editor update its title area: message, dirty or saved state, image, tooltip and
 * description.
 */
package org.mule.tooling.properties.editor;

import org.eclipse.swt.graphics.Image;

public interface IPropertiesTitle {
	public void setTitleMessage(String string);
	public void markAsModified();
	public void markAsSaved(); //reset the dirty flag
	public void setImage(Image image);
	public void setTooltip(String tooltip);
	public void setDescription(String message);
	
}
