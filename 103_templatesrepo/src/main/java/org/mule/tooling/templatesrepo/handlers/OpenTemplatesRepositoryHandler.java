/*
 * Command handler that opens the templates repository dialog through the login flow. execute does
 * not open anything itself: it passes an action label to runRequiringLogin and always returns
 * null, and the dialog opens from the successful-login callback.
 */
package org.mule.tooling.templatesrepo.handlers;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.templatesrepo.TemplatesRepository;
import org.mule.tooling.ui.authentication.utils.IStudioLoginRequired;

public class OpenTemplatesRepositoryHandler extends AbstractHandler implements IStudioLoginRequired {

	@Override
	public Object execute(ExecutionEvent event) {
		runRequiringLogin("Open Exchange");
		return null;
	}

	@Override
	public void onAfterSuccessfulLogin(AuthUser activeUser) {
		final TemplatesRepository templatesRepository = TemplatesRepository.getInstance();
		// Opens the dialog on the repository's configured URL, with an empty string and -1 as the
		// other two arguments. A failed login leaves the dialog closed.
		templatesRepository.openDialogOn(templatesRepository.getRepositoryUrl(), StringUtils.EMPTY, -1);
	}

	@Override
	public void onAfterFailedLogin() {
		// Nothing to do
	}

}
