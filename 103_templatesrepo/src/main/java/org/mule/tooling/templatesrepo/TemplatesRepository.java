/*
 * Keeps one process-wide Exchange dialog and builds the URLs it shows. Callers get the singleton
 * and build a URL through a getRepositoryUrl variant, which may append the logged-in user's access
 * token. They pass that URL to an openDialogOn overload, and every overload funnels into the
 * four-argument one. That method either focuses the live dialog or creates and opens a new one,
 * then fires an opened event and an analytics record. The dialog and the URL builder are instance
 * fields shared across these calls.
 */
package org.mule.tooling.templatesrepo;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.IAuthResult;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.ITemplateRepoOpenedEventListener;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.UrlSecurityCleaner;
import org.mule.tooling.templatesrepo.urls.SearchInLibraryUrlBuilder;
import org.mule.tooling.templatesrepo.utils.StudioInfoUtils;
import org.mule.tooling.templatesrepo.views.LibraryDialog;
import org.mule.tooling.templatesrepo.views.TemplateLibraryDialog;
import org.mule.tooling.ui.authentication.AuthenticationActivator;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * The actual Exchange repository consumed from Mule Studio.
 */
public class TemplatesRepository {

    public static final String DEFAULT_LIBRARY_URL = "https://anypoint.garletia.com/exchange/#!/";

    private LibraryDialog libraryDialog;
    private SearchInLibraryUrlBuilder libraryUrlBuilder;

    private UrlSecurityCleaner urlSecurityCleaner = UrlSecurityCleaner.UrlSecurityCleanerBuilder.withDefaultExchangeDelimiters().build();


    private static final TemplatesRepository INSTANCE = new TemplatesRepository();

    public static TemplatesRepository getInstance() {
        return INSTANCE;
    }

    public void openDialogOn(final String url, String perspective, int mode) {
        boolean blockOnOpen = true;
        openDialogOn(url, perspective, mode, blockOnOpen);
    }

    public void openDialogOn(final String url, String perspective, int mode, boolean blockOnOpen) {
        // A dialog is reused while its shell exists and is not disposed; in that case the new url
        // is not loaded, the existing window only gets focus, and no event or analytics record is
        // produced.
        if (libraryDialog == null || libraryDialog.getShell() == null || libraryDialog.getShell().isDisposed()) {
            // Only SWT.MODELESS gives a parentless, resizable window with its own trim; every
            // other mode, including the -1 passed by the shorter overloads, parents the dialog on
            // the current display's active shell.
            if (mode == SWT.MODELESS) {
                libraryDialog = new TemplateLibraryDialog(null, StudioInfoUtils.getStudioInfoString(perspective), url);
                libraryDialog.setShellStyle(mode | SWT.CLOSE | SWT.MIN | SWT.TITLE | SWT.MAX | SWT.RESIZE);
                
            } else {
                libraryDialog = new TemplateLibraryDialog(Display.getCurrent().getActiveShell(), StudioInfoUtils.getStudioInfoString(perspective), url);
            }
            libraryDialog.setBlockOnOpen(blockOnOpen);
            libraryDialog.open();
            // Runs after open() returns, so with blocking enabled, listeners and analytics are
            // reached only once the dialog's open call has finished.
            notifyRepoOpened(url, perspective);
        } else {
            libraryDialog.getShell().setFocus();
        }
    }

    public void openDialogOn(final String url, String perspective) {
        openDialogOn(url, perspective, -1);
    }

    public void openDialogOn(final String url, String perspective, boolean blockOnOpen) {
        openDialogOn(url, perspective, -1, blockOnOpen);
    }

    private void notifyRepoOpened(final String url, String perspective) {
        MuleCorePlugin.getEventBus().fireEvent(new IEvent<ITemplateRepoOpenedEventListener>() {
            @Override
            public EventType<ITemplateRepoOpenedEventListener> getAssociatedType() {
                return CoreEventTypes.ON_TEMPLATE_REPO_OPENED_EVENT;
            }

            @Override
            public void dispatch(ITemplateRepoOpenedEventListener handler) {
                handler.onTemplateRepoOpened(url);
            }
        });
        String urlToTrack = urlSecurityCleaner.cleanUrl(url, "state");
        AnalyticsRecordsFactory.single(Events.OPEN_EXCHANGE, "library-url", urlToTrack, "perspective", perspective).track();
    }

    public void close() {
        if (this.libraryDialog != null) {
            this.libraryDialog.close();
            // Clearing the field makes the next openDialogOn build a fresh dialog instead of
            // focusing the old one.
            this.libraryDialog = null;
        }
    }

    public String getRepositoryUrl() {
        final String url = PlatformUrls.getActiveExchangeUrl();
        // Each call replaces the shared builder, which getRepositoryUrlWithSearchTerm depends on.
        libraryUrlBuilder = new SearchInLibraryUrlBuilder().addBuildUrl(url);
        final AuthUser activeUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
        if (activeUser != null) {
            // The token is attached only when the token check succeeds and reports a valid,
            // non-empty token; a failed check shows an error, but the URL is still returned
            // without a token.
            IAuthResult<Boolean> tokenValid = CoreUtils.getLoginManager().isTokenValid(activeUser);
            if (tokenValid.succeeded()) {
                if (activeUser != null && !activeUser.getToken().isEmpty() && tokenValid.getResult()) {
                    libraryUrlBuilder.addAccessToken(activeUser.getToken());
                }
            } else {
                AuthenticationActivator.showError(tokenValid);
            }
        }
        return libraryUrlBuilder.build();
    }

    public String getRepositoryUrlWithSearchTerm(String searchTerm) {
        // Called for its side effect of resetting libraryUrlBuilder with the base URL and token;
        // its return value is discarded, and the search term is added to that same builder before
        // building again.
        getRepositoryUrl();
        libraryUrlBuilder.addSearchTerm(searchTerm);
        
        return libraryUrlBuilder.build();
    }

    public String getRepositoryUrl(String id) {
        // Joins base and id with a slash, so base "B" and id "x1" give "B/x1".
        return MessageFormat.format("{0}/{1}", getRepositoryUrl(), id);
    }
}
