/*
 * Wraps opening the Exchange library dialog behind a login requirement. Instances come from the
 * static factories and can be set to not block through the fluent blockOnOpen setter. execute then
 * starts the login-required flow. On a successful login, the callback builds the repository URL
 * with the stored search term and opens the shared repository dialog, while a failed login does
 * nothing.
 */
package org.mule.tooling.templatesrepo;

import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.ui.authentication.utils.IStudioLoginRequired;

/**
 * Opens the mule repository
 */
public class OpenLibraryCommand implements IStudioLoginRequired {

    private String perspective;
    private String searchTerm;
    /**
     * Defaults to true, so the dialog blocks unless a caller chains blockOnOpen(false).
     */
    private boolean blockOnOpen = true;

    public static OpenLibraryCommand search(String searchTerm) {
        return create(null, searchTerm);
    }

    private static OpenLibraryCommand create(String perspective, String searchTerm) {
        return new OpenLibraryCommand(perspective, searchTerm);
    }

    public OpenLibraryCommand blockOnOpen(boolean blockOnOpen) {
        this.blockOnOpen = blockOnOpen;
        return this;
    }

    public static OpenLibraryCommand create(String perspective) {
        return create(perspective, null);
    }

    private OpenLibraryCommand(String perspective, String searchTerm) {
        this.perspective = perspective;
        this.searchTerm = searchTerm;
    }

    public void execute() {
        runRequiringLogin("Open Exchange");
    }

    public void onAfterSuccessfulLogin(AuthUser activeUser) {
        TemplatesRepository templatesRepository = TemplatesRepository.getInstance();
        templatesRepository.openDialogOn(templatesRepository.getRepositoryUrlWithSearchTerm(searchTerm),perspective, this.blockOnOpen);
    }

    @Override
    public void onAfterFailedLogin() {
    }
}
