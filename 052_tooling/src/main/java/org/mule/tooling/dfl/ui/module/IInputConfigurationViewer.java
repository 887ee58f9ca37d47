package org.mule.tooling.dfl.ui.module;

import java.util.Map;

import org.eclipse.gef.Disposable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IInputConfigurationViewer extends Disposable {

	/**
	 * Restore all ui items to it's default values
	 */
	void restoreDefaults();

	/**
	 * Option values as strings, keyed by option name.
	 */
	Map<String, String> getProperties();

	/**
	 * Initialize the view with current configurations
	 */
	void initialize(Map<String, Object> currentValues);

	/**
	 * In InputConfigurationViewer, initialize and restoreDefaults only update widgets created
	 * here, so call this first.
	 */
	Control createControl(Composite parent);

}
