/*
 * Contract for a wizard part to report errors, completion and property changes;
 * ExtensiblePartStatusHandler forwards each call to its listeners.
 */
package org.mule.tooling.ui.wizards.extensible;

public interface PartStatusHandler
{

    void clearErrors(WizardPagePartExtension part);

    void setErrorMessage(WizardPagePartExtension part,String message);

    void notifyUpdate(WizardPagePartExtension part,String propertyKey, Object value);

    void setPartComplete(WizardPagePartExtension part, boolean isComplete);

}
