/*
 * Routes a wizard part's error messages to the JFace wizard page it wraps, ignoring which part
 * reports them, so all parts share the page's one error slot.
 */
package org.mule.tooling.ui.common;

import org.eclipse.jface.wizard.WizardPage;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class WizardPageStatusHandler implements PartStatusHandler
{

	private WizardPage page;

	public WizardPageStatusHandler(WizardPage page)
	{
		this.page = page;

	}

	@Override
	public void clearErrors(WizardPagePartExtension part)
	{
		// Null removes the page's error text, including text set by another part.
		page.setErrorMessage(null);
	}

	@Override
	public void setErrorMessage(WizardPagePartExtension part, String message)
	{
		page.setErrorMessage(message);
	}

	@Override
	public void notifyUpdate(WizardPagePartExtension part, String key, Object value)
	{
		// NO OP
	}

	/**
	 * Completion is not passed on to the page.
	 */
	@Override
	public void setPartComplete(WizardPagePartExtension part, boolean isComplete)
	{
		// NO OP
	}

}
