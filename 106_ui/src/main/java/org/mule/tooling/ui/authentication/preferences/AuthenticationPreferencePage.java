/*
 * Lists the stored platform accounts in a single-selection table, with buttons that act on the
 * chosen row. Each change goes straight to the core login manager and is followed by refresh,
 * which sets the table input again from the stored accounts. The page keeps no account state
 * beyond the viewer. With the Default and Apply buttons removed, nothing waits for OK.
 */
package org.mule.tooling.ui.authentication.preferences;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.LoginManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.authentication.widgets.WebLogin;

/**
 * The platform accounts signed in to the studio: adds one (browser sign-in), removes one (its token is invalidated on
 * the platform) and chooses the active one.
 */
public class AuthenticationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

  public static final String PAGE_ID = "org.mule.tooling.ui.authentication.AuthenticationPreferencePage";

  private TableViewer usersTable;

  public static void openPreferencePage(Shell shell) {
    // The two null arguments mean no page filter and no data for the page.
    PreferencesUtil.createPreferenceDialogOn(shell, PAGE_ID, null, null).open();
  }

  @Override
  public void init(IWorkbench workbench) {
    noDefaultAndApplyButton();
    setDescription("Anypoint Platform accounts. The active account is marked.");
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
    usersTable = new TableViewer(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
    usersTable.setContentProvider(new ArrayContentProvider());
    usersTable.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        AuthUser user = (AuthUser) element;
        // The active account is read again for each row, so after each refresh the marker follows
        // whatever the login manager holds. The match uses AuthUser.equals.
        return user.getUserId() + (user.equals(loginManager().retrieveActiveAuthUser()) ? " (active)" : "");
      }
    });
    GridDataFactory.fillDefaults().grab(true, true).hint(300, 150).applyTo(usersTable.getControl());

    Composite buttons = new Composite(composite, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(buttons);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(buttons);
    button(buttons, "Add...", this::addUser);
    button(buttons, "Remove", this::removeUser);
    button(buttons, "Set Active", this::activateUser);
    refresh();
    return composite;
  }

  private void addUser() {
    WebLogin webLogin = new WebLogin();
    // Blocks until the dialog closes. On OK, WebLogin has already saved the new user as the active
    // one, so only the table needs reloading. A cancelled dialog changes nothing.
    webLogin.setBlockOnOpen(true);
    if (webLogin.open() == Window.OK) {
      refresh();
    }
  }

  private void removeUser() {
    AuthUser user = selectedUser();
    if (user != null) {
      LoginManager loginManager = loginManager();
      // Read before the removal because afterwards the stored list no longer holds the user. The
      // token is invalidated on the platform first. The user is then dropped from the stored list,
      // matched through AuthUser.equals, and the list is saved back.
      boolean active = user.equals(loginManager.retrieveActiveAuthUser());
      loginManager.invalidateTokens(Collections.singletonList(user));
      List<AuthUser> users = loginManager.retrieveAuthUsers();
      users.remove(user);
      loginManager.saveAuthUsers(users);
      if (active) {
        // Removing the active account leaves no active account; another one is not chosen in its
        // place.
        loginManager.saveActiveAuthUser(null);
      }
      refresh();
    }
  }

  private void activateUser() {
    AuthUser user = selectedUser();
    if (user != null) {
      // The chosen account becomes active without a token check.
      loginManager().saveActiveAuthUser(user);
      refresh();
    }
  }

  private AuthUser selectedUser() {
    // Null when no row is selected. With SWT.SINGLE there is at most one row, so the first element
    // is the selection.
    return (AuthUser) ((IStructuredSelection) usersTable.getSelection()).getFirstElement();
  }

  private void refresh() {
    usersTable.setInput(loginManager().retrieveAuthUsers());
  }

  private static LoginManager loginManager() {
    return CoreUtils.getLoginManager();
  }

  /**
   * Each action reads the table selection at click time, not when the button is created.
   */
  private static void button(Composite parent, String text, Runnable action) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(text);
    GridDataFactory.fillDefaults().applyTo(button);
    button.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        action.run();
      }
    });
  }
}
