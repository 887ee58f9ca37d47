/*
 * Turns check-box changes in a viewer into a property change event for one optional listener, so a
 * launch tab can react to projects being ticked or unticked.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

public class CheckedStatePropertyListener implements ICheckStateListener {

	private IPropertyChangeListener propertyListener;

	public void checkStateChanged(CheckStateChangedEvent event) {
		if (propertyListener != null) {

			// The event carries only the property name, with null old and new values, so the
			// receiver must read the checked state again itself; with no listener set nothing
			// happens.
			propertyListener.propertyChange(new PropertyChangeEvent(this, "mule-project-names", null, null));
		}
	}

	public void setPropertyListener(IPropertyChangeListener listener) {
		this.propertyListener = listener;
	}
}
