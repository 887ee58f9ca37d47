/*
 * A modal dialog collects the id, username and password of one Maven settings server entry. A
 * caller may preload values with setServer before open, and createDialogArea copies them into
 * three text fields. okPressed rejects blank fields and any changed id already in the shared
 * server list. Only when both checks pass does it copy the text back into the fields the getters
 * return. After a cancel the getters still return the preloaded or empty values.
 */
package org.mule.tooling.maven.ui.preferences;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.settings.Server;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog used to add/edit a {@code <server> } element into the server
 * section
 */
public class ServerSettingsDialog extends Dialog {

  private static final String PASSWORD_LABEL = "Password";
  private static final String USERNAME_LABEL = "Username";
  private static final String ID_LABEL = "Id";
  private static final String ERROR_DIALOG_TITLE = "Invalid Input";
  /**
   * Width in pixels asked for the field container; the -1 height passed with it keeps the computed
   * height.
   */
  private static final int WIDTH_HINT = 400;
  private String title;

  private Text txtId;
  private Text txtUsername;
  private Text txtPassword;

  /**
   * Holds the id shown when the dialog opened, so okPressed can tell an unchanged id from a new
   * one. It starts empty, so in add mode every id is checked against the list.
   */
  private String id = "";
  private String username = "";
  private String password = "";
  /**
   * The page's own list, passed by reference and only read here for the duplicate check.
   */
  private List<Server> servers;

  protected ServerSettingsDialog(Shell parentShell, String title, List<Server> servers) {
    super(parentShell);
    this.title = title;
    this.servers = servers;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(area, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(WIDTH_HINT, -1).applyTo(container);
    GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(5, 10).applyTo(container);

    txtId = createLabel(container, ID_LABEL, SWT.BORDER);
    txtUsername = createLabel(container, USERNAME_LABEL, SWT.BORDER);
    txtPassword = createLabel(container, PASSWORD_LABEL, SWT.BORDER | SWT.PASSWORD);

    // Runs after the fields exist, so values given earlier through setServer appear in them.
    txtId.setText(id);
    txtUsername.setText(username);
    txtPassword.setText(password);

    return container;
  }

  /**
   * Returns the Text, not the Label; each call fills one row of the two-column grid with a caption
   * and its input.
   */
  private Text createLabel(Composite container, String name, int style) {
    Label lbl = new Label(container, SWT.NONE);
    lbl.setText(name);

    Text newField = new Text(container, style);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(newField);

    return newField;
  }

  private void saveInput() {
    id = txtId.getText();
    username = txtUsername.getText();
    password = txtPassword.getText();
  }

  /**
   * Linear, case-sensitive scan over the ids of the shared list.
   */
  private boolean existServer(String serverId) {
    for (Server server : servers) {
      if (serverId.equals(server.getId())) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void okPressed() {

    Boolean allFieldsAreConfigured = StringUtils.isNotBlank(txtId.getText()) && StringUtils.isNotBlank(txtUsername.getText())
        && StringUtils.isNotBlank(txtPassword.getText());

    if (allFieldsAreConfigured) {
      // Example: editing "central" and keeping "central" skips the check, but renaming it to an id
      // already listed shows the error and the dialog stays open.
      if (!id.equals(txtId.getText()) && existServer(txtId.getText())) {
        MessageDialog.openError(this.getShell(), ERROR_DIALOG_TITLE, "Server Id '" + txtId.getText() + "' already exist.");
      } else {
        // Copies the text before super.okPressed closes the dialog, after which the widgets can no
        // longer be read.
        saveInput();
        super.okPressed();
      }
    } else {
      MessageDialog.openError(this.getShell(), ERROR_DIALOG_TITLE, "All fields are required.");
    }
  }


  public String getId() {
    return id;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public void setServer(Server server) {
    this.id = server.getId();
    this.username = server.getUsername();
    this.password = server.getPassword();
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(title);
  }

}
