/*
 * Builds a users combo with an add-account link, and a business-group combo when a label for it is
 * given. The current user starts as the active user if that user's token checks valid. Later
 * choices in the combo, or a new sign-in, go through selectUser. selectUser checks the token
 * again, saves the user as active, tells the user listeners and reloads the business groups.
 * Groups are fetched off the UI thread and applied in a UI runnable only while the same user is
 * still current.
 */
package org.mule.tooling.ui.authentication.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.IAuthResult;
import org.mule.tooling.core.auth.LoginManager;
import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.properties.dependencies.DependencyUtils;

/**
 * Which signed-in platform user (and, optionally, which of the user's business groups) a page works with: a combo of
 * the stored users, with the active one chosen, and a link that signs in another account. Choosing a user with a valid
 * token makes it the active user.
 */
public class UserLoginStatusComponent {

  private final String userLabel;
  private final String addAccountLabel;
  private final String businessGroupLabel;
  private final String context;
  private final List<ActiveUserChangeListener> userChangeListeners = new ArrayList<>();
  private final List<Consumer<Organization>> businessGroupListeners = new ArrayList<>();
  private ComboViewer usersCombo;
  private ComboViewer businessGroupCombo;
  /**
   * The user whose token last checked valid, or null. When it is null, loadBusinessGroups only
   * empties the group combo.
   */
  private AuthUser currentUser;

  private UserLoginStatusComponent(String userLabel, String addAccountLabel, String businessGroupLabel, String context) {
    this.userLabel = userLabel;
    this.addAccountLabel = addAccountLabel;
    this.businessGroupLabel = businessGroupLabel;
    this.context = context;
  }

  /**
   * @param context names the page that asks for the user (in the sign-in's analytics record)
   */
  public static UserLoginStatusComponent createWithUserSelector(String userLabel, String addAccountLabel, String context) {
    // With no business-group label, createControl builds no group combo and getCurrentOrganization
    // returns null.
    return new UserLoginStatusComponent(userLabel, addAccountLabel, null, context);
  }

  public static UserLoginStatusComponent createWithUserAndBusinessGroupSelector(String userLabel, String addAccountLabel,
                                                                                String businessGroupLabel, String context) {
    return new UserLoginStatusComponent(userLabel, addAccountLabel, businessGroupLabel, context);
  }

  public Composite createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);

    new Label(composite, SWT.NONE).setText(userLabel + ":");
    usersCombo = new ComboViewer(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
    usersCombo.setContentProvider(new ArrayContentProvider());
    usersCombo.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        return ((AuthUser) element).getUserId();
      }
    });
    GridDataFactory.fillDefaults().grab(true, false).applyTo(usersCombo.getCombo());
    Link addAccount = new Link(composite, SWT.NONE);
    addAccount.setText("<a>" + addAccountLabel + "</a>");
    addAccount.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        addAccount();
      }
    });

    if (businessGroupLabel != null) {
      new Label(composite, SWT.NONE).setText(businessGroupLabel + ":");
      businessGroupCombo = new ComboViewer(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
      businessGroupCombo.setContentProvider(new ArrayContentProvider());
      businessGroupCombo.setLabelProvider(new LabelProvider() {

        @Override
        public String getText(Object element) {
          return ((Organization) element).getName();
        }
      });
      // Spans the remaining two columns, because this row has no link in the third one.
      GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(businessGroupCombo.getCombo());
      // Also fires when loadBusinessGroups selects the user's own group. The organization handed
      // on is null when nothing is selected.
      businessGroupCombo.addSelectionChangedListener(event -> {
        Organization organization = getCurrentOrganization();
        businessGroupListeners.forEach(listener -> listener.accept(organization));
      });
    }

    // The page starts with the active user when its token is still valid; the listeners come later.
    LoginManager loginManager = CoreUtils.getLoginManager();
    AuthUser activeUser = loginManager.retrieveActiveAuthUser();
    // A stored active user whose token fails the check is still shown as selected in the combo,
    // but currentUser stays null, so no groups load.
    currentUser = activeUser != null && hasValidToken(activeUser) ? activeUser : null;
    loadUsers(activeUser);
    loadBusinessGroups();
    usersCombo.addSelectionChangedListener(event -> {
      AuthUser selected = (AuthUser) ((IStructuredSelection) event.getSelection()).getFirstElement();
      // Choosing the user who is already current does nothing: no token check and no listener
      // calls.
      if (selected != null && !selected.equals(currentUser)) {
        selectUser(selected);
      }
    });
    return composite;
  }

  public AuthUser getCurrentUser() {
    return currentUser;
  }

  /**
   * The chosen business group; null without a business group selector or before the user's groups are known.
   */
  public Organization getCurrentOrganization() {
    return businessGroupCombo == null ? null
        : (Organization) ((IStructuredSelection) businessGroupCombo.getSelection()).getFirstElement();
  }

  public void addUserChangeListener(ActiveUserChangeListener listener) {
    userChangeListeners.add(listener);
  }

  public void addBusinessGroupCustomListener(Consumer<Organization> listener) {
    businessGroupListeners.add(listener);
  }

  private void addAccount() {
    WebLogin webLogin = new WebLogin();
    webLogin.setBlockOnOpen(true);
    if (webLogin.open() == Window.OK) {
      // Tracked only after a completed sign-in. context names the page in the record.
      AnalyticsRecordsFactory.single(Events.LOGIN, "context", context).track();
      // Reloaded so the new account appears in the combo. WebLogin has already stored it as the
      // active user.
      loadUsers(webLogin.getActiveUser());
      selectUser(webLogin.getActiveUser());
    }
  }

  private void selectUser(AuthUser user) {
    // A failed check clears currentUser and tells the listeners the token expired. The active user
    // stored in the login manager is not changed on this path.
    if (hasValidToken(user)) {
      CoreUtils.getLoginManager().saveActiveAuthUser(user);
      currentUser = user;
      userChangeListeners.forEach(listener -> listener.userSelected(user));
    } else {
      currentUser = null;
      userChangeListeners.forEach(ActiveUserChangeListener::tokenExpired);
    }
    // Runs in both cases; with no current user it only empties the group combo.
    loadBusinessGroups();
  }

  /**
   * The check asks the platform; a check that could not be made counts as an invalid token.
   */
  private static boolean hasValidToken(AuthUser user) {
    IAuthResult<Boolean> valid = CoreUtils.getLoginManager().isTokenValid(user);
    return valid.succeeded() && valid.getResult();
  }

  private void loadUsers(AuthUser selected) {
    usersCombo.setInput(CoreUtils.getLoginManager().retrieveAuthUsers());
    // The selection may show a user whose token is invalid; only selectUser and createControl
    // decide currentUser.
    usersCombo.setSelection(selected != null ? new StructuredSelection(selected) : StructuredSelection.EMPTY);
  }

  /**
   * The current user's business groups, fetched in the background; the user's own organization is chosen first.
   */
  private void loadBusinessGroups() {
    if (businessGroupCombo == null) {
      return;
    }
    // Emptied first, so the previous user's groups are not shown while the new fetch runs.
    businessGroupCombo.setInput(new ArrayList<Organization>());
    // Captured so that the callback can tell whether the current user changed while the fetch ran.
    AuthUser user = currentUser;
    if (user == null) {
      return;
    }
    DependencyUtils.scheduleUpdateOrganizationsJob(user, organizations -> Display.getDefault().asyncExec(() -> {
      // The result is dropped if the page's combo has been disposed, or if another user became
      // current. The comparison is by identity, not equals.
      if (businessGroupCombo.getCombo().isDisposed() || user != currentUser) {
        return;
      }
      businessGroupCombo.setInput(organizations);
      // Prefers the group whose id matches the user's own organization, and otherwise takes the
      // first one. For groups [A, B] where B's id is the user's organization id, B is chosen; with
      // no match, A is chosen. An empty list selects nothing.
      Organization own = organizations.stream()
          .filter(o -> user.getOrganization() != null && o.getId().equals(user.getOrganization().getId()))
          .findFirst().orElse(organizations.isEmpty() ? null : organizations.get(0));
      if (own != null) {
        businessGroupCombo.setSelection(new StructuredSelection(own));
      }
    }));
  }
}
