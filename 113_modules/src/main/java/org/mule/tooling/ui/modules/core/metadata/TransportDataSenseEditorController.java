/*
 * Sets up the inherited DataSense editor controller with the fixed string "connector-ref".
 */
package org.mule.tooling.ui.modules.core.metadata;

public class TransportDataSenseEditorController extends DataSenseEditorController {
	
	public TransportDataSenseEditorController() {
		super("connector-ref");
	}

	
}
