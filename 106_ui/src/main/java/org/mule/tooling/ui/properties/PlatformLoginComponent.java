/*
 * Shows a one-line login status for the platform: a bold message label followed by an italic link.
 * The link opens a blocking web login when the user is not logged in and no accounts are stored;
 * otherwise it opens the authentication preference page. After either dialog, update reads the
 * active user from the login manager and checks its token. It then switches the label and link
 * text and, when the user has changed, tells every registered listener. createControls must run
 * before anything that calls update, because update writes to the widgets it creates.
 */
package org.mule.tooling.ui.properties;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.IAuthResult;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.authentication.preferences.AuthenticationPreferencePage;
import org.mule.tooling.ui.authentication.widgets.WebLogin;

public class PlatformLoginComponent {

    /**
     * These fonts are static, so every instance shares them. Each one is built once, from the font
     * and display of the first widget that needs it.
     */
    private static Font boldFont;
    private static Font italicFont;

    private String logInPrompt;
    private String changeSettingsPrompt;
    /**
     * This is a MessageFormat pattern whose {0} receives the user id. An empty Optional gives
     * blank label text, as does an empty notLoggedMessage.
     */
    private Optional<String> currentAccountMessage;
    private Optional<String> notLoggedMessage;

    private Composite thisComposite;
    private Label accountDetailsLabel;
    private Link accountDetailsLink;

    /**
     * Holds the last user whose token was found valid; empty means not logged in.
     */
    private Optional<AuthUser> currentUser;

    /**
     * Listeners receive currentUser each time update finds a change.
     */
    private List<Consumer<Optional<AuthUser>>> loginListeners;

    public PlatformLoginComponent(String logInPrompt, String changeSettingsPrompt, Optional<String> currentAccountMessage, Optional<String> notLoggedMessage) {

        this.logInPrompt = logInPrompt;
        this.changeSettingsPrompt = changeSettingsPrompt;
        this.currentAccountMessage = currentAccountMessage;
        this.notLoggedMessage = notLoggedMessage;
        // Starting empty makes the first update count as a change, so listeners are called at
        // least once.
        this.currentUser = Optional.empty();
        this.loginListeners = new LinkedList<>();

    }

    private void setItalicFont(final Link accountDetailsLink) {
        // Built on first use and reused afterwards, whatever font later links have.
        if (italicFont == null) {
            italicFont = FontDescriptor.createFrom(accountDetailsLink.getFont()).setStyle(SWT.ITALIC).createFont(accountDetailsLink.getDisplay());
        }

        accountDetailsLink.setFont(italicFont);
    }

    private void setBoldFont(final Label label) {
        if (boldFont == null) {
            boldFont = FontDescriptor.createFrom(label.getFont()).setStyle(SWT.BOLD).createFont(label.getDisplay());
        }

        label.setFont(boldFont);
    }

    public Composite getComposite() {
        return thisComposite;
    }

    public void createControls(final Composite parent) {

        thisComposite = new Composite(parent, SWT.NONE);
        RowLayoutFactory.fillDefaults().type(SWT.HORIZONTAL).applyTo(thisComposite);

        accountDetailsLabel = new Label(thisComposite, SWT.NONE);
        accountDetailsLabel.setText(notLoggedMessage.orElse(""));
        setBoldFont(accountDetailsLabel);

        accountDetailsLink = new Link(thisComposite, SWT.NONE);
        accountDetailsLink.setText("<a>" + logInPrompt + "</a>");
        setItalicFont(accountDetailsLink);

        accountDetailsLink.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                onDetailsLinkClicked();
            }
        });

        // Runs update at once so the label shows the real login state and listeners hear the
        // initial user.
        update();
    }

    private void onDetailsLinkClicked() {

        // Web login is used only when there is no valid user and no stored accounts. If accounts
        // are stored but none is valid, the preference page opens instead.
        if (!isLoggedIn() && CoreUtils.getLoginManager().retrieveAuthUsers().isEmpty()) {
            WebLogin webLogin = new WebLogin();
            // Opening blocks, so the update below runs only after the dialog closes.
            webLogin.setBlockOnOpen(true);
            webLogin.open();
        } else {
            AuthenticationPreferencePage.openPreferencePage(Display.getCurrent().getActiveShell());
        }

        update();
    }

    private boolean isLoggedIn() {
        return currentUser.isPresent();
    }

    private void update() {
        AuthUser newUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
        // An empty currentUser always counts as changed. A present one counts only if it differs
        // from newUser. Example: current empty and newUser null gives true, the token check is
        // skipped because valid is null, and listeners are called with empty again. If the same
        // user is still active, only the relayout happens.
        if (currentUser.map(u -> !u.equals(newUser)).orElse(true)) {
            // Check to see if the token is valid
            IAuthResult<Boolean> valid = newUser != null ? CoreUtils.getLoginManager().isTokenValid(newUser) : null;
            // A failed check counts as not logged in, the same as a false result.
            if (valid != null && valid.succeeded() && valid.getResult()) {
                currentUser = Optional.of(newUser);
                updateWithUser(newUser);
            } else {
                currentUser = Optional.empty();
                updateNotLoggedIn();
            }
            loginListeners.forEach(c -> c.accept(currentUser));
        }
        // The texts can change length, so the parent is laid out again on every update.
        thisComposite.getParent().layout();
    }

    private void updateWithUser(AuthUser user) {
        accountDetailsLabel.setText(MessageFormat.format(currentAccountMessage.orElse(""), user.getUserId()));
        accountDetailsLink.setText("<a>" + changeSettingsPrompt + "</a>");
    }

    private void updateNotLoggedIn() {
        accountDetailsLabel.setText(notLoggedMessage.orElse(""));
        List<AuthUser> users = CoreUtils.getLoginManager().retrieveAuthUsers();
        // With no stored accounts the link shows logInPrompt, which matches the web-login branch
        // of the click handler.
        accountDetailsLink.setText("<a>" + (users.isEmpty() ? logInPrompt : changeSettingsPrompt) + "</a>");
    }

    /**
     * Listeners are only added; duplicates are kept and none can be removed.
     */
    public void onLoginChanged(Consumer<Optional<AuthUser>> loginListener) {
        this.loginListeners.add(loginListener);
    }
}
