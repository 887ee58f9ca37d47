/*
 * Receives the status events that a PartStatusHandler broadcasts, each tagged with the part that
 * raised it; update also carries a key and value.
 */
package org.mule.tooling.ui.wizards.extensible;

public interface WizardPagePartStatusListener {

	void onConfigurationError(WizardPagePartExtension part,String message);
	void onErrorsCleared(WizardPagePartExtension part);
	void onPartComplete(WizardPagePartExtension part);	
	void onPartIncomplete(WizardPagePartExtension part);

	void update(WizardPagePartExtension part,String key, Object value); 
	 
}
