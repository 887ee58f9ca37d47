/*
 * Shows the server entries of a Maven settings file in a table and lets the user add, edit and
 * remove them. The file is the path from the file editor when the override checkbox is on,
 * otherwise the one the subclass gives through getDefaultFile. getAndShowServers refills the
 * shared server list and rebuilds the settings helper from that file. Add, edit and remove change
 * both the list the table shows and the helper, and performOk writes the helper back to the file.
 * Field editor changes arrive through valueChanged and trigger a reload. Subclasses supply the
 * default file, the rule for enabling Edit and Remove, and the preference listeners.
 */
package org.mule.tooling.maven.ui.preferences;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.settings.Server;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.internal.settings.MavenSettingsHelper;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.xml.sax.SAXException;

public abstract class ServersSettingsPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, FieldEditorListener {

  private static final String REMOVE_SERVER_CONFIRM_MESSAGE = "Are you sure to remove {0} from your settings.xml file?";

  /**
   * Rebuilt on each load that finds a file, and used by add, edit, remove and performOk to change
   * and save that file.
   */
  private MavenSettingsHelper serverSettingsHelper;
  protected IPreferenceStore preferenceStore;
  /**
   * Set only when a lookup finds a file; performOk writes to it.
   */
  private File selectedFile;
  /**
   * One list object serves as viewer input and as the dialogs' duplicate list, so it is changed in
   * place with clear and add; replacing it would leave the viewer showing the old list.
   */
  private List<Server> servers = new ArrayList<>();
  private Table serversTable;
  protected TableViewer serversTableViewer;
  protected boolean overrideCheckbox;
  protected String overrideCheckboxId;
  protected String settingsFilePath;
  protected String settingsFilePathId;
  protected Button removeButton;
  protected Button editButton;
  protected Button addButton;
  private String pageIntro="";
  private ObservableFileFieldEditor mavenSettingsPathEditor;
  private String overrideLabel;
  private String settingsFilePathLabel;

  public ServersSettingsPage(String pageIntro, String overrideCheckboxId, String overrideLabel, String settingsFilePathId, String settingsFilePathLabel){
    super(FieldEditorPreferencePage.FLAT);
    this.pageIntro=pageIntro;
        this.overrideCheckboxId=overrideCheckboxId;
        this.overrideLabel=overrideLabel;
        this.settingsFilePathId=settingsFilePathId;
        this.settingsFilePathLabel=settingsFilePathLabel;
  }

  @Override
  public void init(IWorkbench workbench) {
    preferenceStore = MavenUIPlugin.getDefault().getPreferenceStore();
    setPreferenceStore(preferenceStore);
    initPreferenceListeners(preferenceStore);

    setDescription(pageIntro);
  }

  @Override
  protected void initialize() {
    super.initialize();

    // Read after super.initialize, so these fields match the values the field editors just loaded
    // from the store.
    overrideCheckbox = preferenceStore.getBoolean(overrideCheckboxId);
    settingsFilePath = preferenceStore.getString(settingsFilePathId);

    mavenSettingsPathEditor.setEnabled(overrideCheckbox, getFieldEditorParent());

    getAndShowServers();
  }

  @Override
  public void valueChanged(String preference, Object arg) {

    // The checkbox change switches which file is read. Items are removed and Edit/Remove disabled
    // because the old selection no longer applies.
    if (preference.equals(overrideCheckboxId)) {
      overrideCheckbox = (Boolean) arg;

      mavenSettingsPathEditor.setEnabled(overrideCheckbox, getFieldEditorParent());
      serversTable.removeAll();
      editButton.setEnabled(false);
      removeButton.setEnabled(false);
      getAndShowServers();

    } else if (preference.equals(settingsFilePathId)) {
      settingsFilePath = (String) arg;

      // Example: with the override off and the path cleared, the path is set to the default file's
      // absolute path for the reload. That value is only read by the error message in
      // getAndShowServers, since the file itself comes from getDefaultFile. It is then set back to
      // empty.
      if (StringUtils.isBlank(settingsFilePath) && !overrideCheckbox) {
        getDefaultFile().ifPresent(file -> settingsFilePath = file.getAbsolutePath());
        getAndShowServers();
        settingsFilePath = "";
      } else {
        getAndShowServers();
      }

    }
    // Re-runs field validation so the page's valid state follows the new values.
    checkState();
  }

  @Override
  protected void createFieldEditors() {

    final String[] extensions = {"*.xml"};

    ObservableBooleanFieldEditor overrideSettingsEditor = new ObservableBooleanFieldEditor(overrideCheckboxId,
        overrideLabel, getFieldEditorParent(),this);
    // The validator reports an empty or unreadable path only while the text control is enabled,
    // which follows the override checkbox.
    mavenSettingsPathEditor = new ObservableFileFieldEditor(settingsFilePathId, settingsFilePathLabel,
        getFieldEditorParent(), SettingsFieldValidator::validateSettingsField,this);
    mavenSettingsPathEditor.setFileExtensions(extensions);

    addField(overrideSettingsEditor);
    addField(mavenSettingsPathEditor);

    // The table spans both columns of the field editor grid, and the buttons take the next cell
    // below it.
    createTable(getFieldEditorParent());
    createButtonColumn(getFieldEditorParent());
    // Loads once for the new table. initialize, which runs later and on each setVisible(true),
    // loads again after reading the checkbox from the store.
    getAndShowServers();
  }


  private void createTable(Composite parent) {
    Composite tableContent = SWTFactory.createComposite(parent, parent.getFont(), 1, 1, GridData.VERTICAL_ALIGN_BEGINNING, 0, 0);
    GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(tableContent);
    serversTableViewer = new TableViewer(tableContent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
    // Example: with two rows selected and editing allowed, Remove is enabled and Edit is not,
    // because Edit acts on one row only.
    serversTableViewer.addSelectionChangedListener(event -> {

      int selectedElements = serversTable.getSelection().length;
      boolean selectionNotEmpty = selectedElements > 0;
      boolean oneSelected = selectedElements == 1;
      boolean canEdit = calculateEditButtonsEnabled(overrideCheckbox);
      removeButton.setEnabled(selectionNotEmpty && canEdit);
      editButton.setEnabled(oneSelected && canEdit);
    });

    serversTable = serversTableViewer.getTable();
    serversTable.setHeaderVisible(true);
    serversTable.setLinesVisible(true);

    createTableViewerColumn("Server id", new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        Server server = (Server) element;
        return server.getId();
      }
    });

    createTableViewerColumn("User name", new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        Server server = (Server) element;
        return server.getUsername();
      }
    });

    serversTableViewer.setContentProvider(new ArrayContentProvider());
    // The viewer holds the list itself, so refresh shows later in-place changes.
    serversTableViewer.setInput(servers);

    GridDataFactory.fillDefaults().grab(true, false).hint(-1, 390).applyTo(serversTable);
  }

  private void createButtonColumn(Composite parent) {
    Composite buttonsColumn = SWTFactory.createComposite(parent, parent.getFont(), 1, 1, GridData.VERTICAL_ALIGN_BEGINNING, 0, 0);
    GridDataFactory.fillDefaults().grab(false, false).span(1, 1).applyTo(buttonsColumn);

    addButton = createButton("Add", buttonsColumn, new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        addServer();
      }
    });
    addButton.setEnabled(true);

    editButton = createButton("Edit", buttonsColumn, new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        editServer();
      }
    });
    editButton.setEnabled(false);

    removeButton = createButton("Remove", buttonsColumn, new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        removeServer();
      }
    });
    removeButton.setEnabled(false);

  }

  private Button createButton(String name, Composite parent, SelectionListener listener) {
    Button button = new Button(parent, 1);
    button.setText(name);
    button.addSelectionListener(listener);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(button);
    return button;
  }

  private void addServer() {
    // The current list is passed so the dialog can refuse an id that already exists.
    ServerSettingsDialog window = new ServerSettingsDialog(Display.getDefault().getActiveShell(), "Add server", servers);

    if (window.open() == Dialog.OK) {
      Server newServer = createServer(window);
      servers.add(newServer);
      serversTableViewer.refresh();

      // The table list changes first, then the helper; the file is written only in performOk.
      serverSettingsHelper.addServer(window.getId(), window.getUsername(), window.getPassword());
    }
  }

  private void editServer() {
    // Safe to take the first row because Edit is enabled only when exactly one row is selected.
    Server selectedServer = (Server) serversTable.getSelection()[0].getData();

    ServerSettingsDialog window = new ServerSettingsDialog(Display.getDefault().getActiveShell(), "Edit server", servers);
    window.setServer(selectedServer);
    if (window.open() == Dialog.OK) {
      Server newServer = createServer(window);
      // The new entry goes back at the old index so the table order is kept. The helper is
      // addressed by the old id, so a rename finds the entry.
      int indexOld = servers.indexOf(selectedServer);
      servers.remove(indexOld);
      servers.add(indexOld, newServer);
      serversTableViewer.refresh();

      serverSettingsHelper.editServer(selectedServer.getId(), newServer);
    }

  }

  private Server createServer(ServerSettingsDialog window) {
    Server newServer = new Server();
    newServer.setId(window.getId());
    newServer.setUsername(window.getUsername());
    newServer.setPassword(window.getPassword());

    return newServer;
  }

  private void removeServer() {

    TableItem[] selectedServers = serversTable.getSelection();

    // The text names "this server" for one selected row and "these servers" for several.
    Boolean delete = MessageDialog.openConfirm(getShell(), "Confirm deletion",
        MessageFormat.format(REMOVE_SERVER_CONFIRM_MESSAGE, selectedServers.length == 1 ? "this server" : "these servers"));

    if (delete) {
      for (TableItem server : selectedServers) {
        // Column 0 holds the server id, the key the helper removes by; the list drops the bound
        // Server object itself.
        serverSettingsHelper.removeServer(server.getText(0));
        servers.remove(server.getData());
      }
      serversTableViewer.refresh();
    }
  }

  /**
   * A read failure is only logged; the table is still refreshed and shows whatever the list held
   * when the read stopped.
   */
  protected void getAndShowServers() {

    try {
      getServersFromFile();
    } catch (SAXException | IOException e) {
      MuleCorePlugin.logError("Unexpected error while retrieving servers from settings file in: " + settingsFilePath + ".", e);
    }

    serversTableViewer.refresh();
  }

  private void getServersFromFile() throws SAXException, IOException {
    Optional<File> file = getSelectedSettingsFile();
    // Cleared before the lookup, so when no file is found the table ends up empty.
    servers.clear();
    if (file.isPresent()) {
      selectedFile = file.get();
      serverSettingsHelper = new MavenSettingsHelper(selectedFile);

      for (Server server : serverSettingsHelper.getServers()) {
        servers.add(server);
      }
    }
  }

  /**
   * Chooses between the path field and the subclass default by the cached checkbox value.
   */
  protected Optional<File> getSelectedSettingsFile() {
    if (overrideCheckbox) {
      return getSettingsFileFromPath();
    } else {
      return getDefaultFile();
    }
  }

  abstract Optional<File> getDefaultFile();

  private void createTableViewerColumn(String title, ColumnLabelProvider columnProvider) {
    TableViewerColumn viewerColumn = new TableViewerColumn(serversTableViewer, SWT.NONE);
    TableColumn column = viewerColumn.getColumn();
    column.setText(title);
    column.setWidth(200);
    viewerColumn.setLabelProvider(columnProvider);
  }

  public Optional<File> getSettingsFileFromPath() {
    // Only checks that the path exists; whether it is a valid settings file is left to the
    // validator.
    File settingsFile = new File(settingsFilePath);
    return settingsFile.exists() ? Optional.of(settingsFile) : Optional.empty();
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      // Reloads preference values and servers each time the page is shown, so changes made
      // elsewhere appear.
      initialize();
    }
    super.setVisible(visible);
  }

  @Override
  public boolean performOk() {
    // No settings file may have been found, in which case there is nothing to write
    if (selectedFile != null && selectedFile.canWrite()) {
      try {
        serverSettingsHelper.write(selectedFile);
      } catch (IOException e) {
        MuleCorePlugin.logError(e.getMessage(), e);
      }
    }
    super.performOk();
    return true;
  }

  /**
   * Decides if Edit and Remove may be enabled for the current override state; the selection
   * listener calls it on every change.
   */
  abstract boolean calculateEditButtonsEnabled(boolean overrideEnabled);
  /**
   * Called from init with the plugin store before any field editor exists.
   */
  abstract void initPreferenceListeners(IPreferenceStore store);
}
