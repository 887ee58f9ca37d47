/*
 * Shows a resizable dialog that lists the Mule module dependencies of workspace projects that have
 * newer versions. For each row the user can tick either the newest version within the current
 * major or the absolute newest, and pressing OK hands both selections to
 * WorkspaceModuleDependencyController. createDialogArea builds the login selector, search box,
 * table, progress bar and disclaimer. It then calls populateVersions, which runs a background Job
 * that fetches or refreshes the row list and posts the table setup back to the UI thread. The
 * label providers, editing supports, header toggles and OK listener all share the row list and the
 * two selection lists, and every selection change re-derives the header images, OK enablement and
 * major-version warning.
 */
package org.mule.tooling.maven.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.ui.dependency.MuleModuleToUpdate;
import org.mule.tooling.maven.ui.exceptions.UnableToCheckForUpdatesException;
import org.mule.tooling.maven.ui.preferences.NotificationsPreferences;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.authentication.widgets.ActiveUserChangeListener;
import org.mule.tooling.ui.authentication.widgets.UserLoginStatusComponent;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.dependencies.DependencyUtils;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.progress.bar.ProgressBarMonitor;

public class MuleModulesUpdateDialog extends TitleAreaDialog {

  /**
   * In the two version column headers, the cleared image means nothing is ticked, selected means
   * every eligible row is ticked, and unselected marks a partial selection. Greyed is the header
   * image until loading finishes.
   */
  private static final Image CHECKBOX_CLEARED_IMAGE = WidgetsImages.getImage("icons/checkboxcleared.gif");
  private static final Image CHECKBOX_GREYED_IMAGE = WidgetsImages.getImage("icons/checkboxgreyed.gif");
  private static final Image CHECKBOX_SELECTED_IMAGE = WidgetsImages.getImage("icons/checkboxselected.gif");
  private static final Image CHECKBOX_UNSELECTED_IMAGE = WidgetsImages.getImage("icons/checkboxunselected.gif");

  private static final String DIALOG_DESCRIPTION = "Modules available to update. You will see the modules that you are declaring in your projects.";
  private static final String DIALOG_TITLE = "Manage Modules";
  private static final String DISCLAIMER_INFO_TEXT = "You can update your project modules later doing right click over the project > Manage Dependencies > Manage Modules";
  private static final String PREFERENCE_PAGE_LINK = "See the <a>Notifications Preference Page</a> to configure the table order and check other related preferences";
  private static final String PROGRESS_BAR_LABEL_ERROR = "An error occurred when looking for updates at Exchange. Please, try again later.";
  private static final String PROGRESS_BAR_LABEL_FETCHING_MODULES = "Fetching Mule Modules updates...";
  private static final String PROGRESS_BAR_LABEL_LOGIN_EXPIRED = "Table is only showing public Modules updates, if there are any. Please log in to check for updates of your private Modules.";
  private static final String PROGRESS_BAR_LABEL_UP_TO_DATE = "All your Mule Modules are up to date";
  private static final String WARNING_TEXT = "Updating to a new major version may generate conflicts in your project";

  /**
   * The two name columns weigh 23 and the three version columns weigh 18, which sums to 100. So
   * each name column takes about 23% of the width and each version column about 18%, never
   * narrower than 50 pixels.
   */
  private static final int MIN_COLUMN_SIZE = 50;
  private static final int SMALL_COLUMN_WEIGHT = 18;
  private static final int LARGE_COLUMN_WEIGHT = 23;

  //data
  private List<MuleModuleToUpdate> muleModulesToDisplay = new ArrayList<>();
  /**
   * Modules ticked for the newest version within their current major. Every path that adds a
   * module to one selection list removes it from the other, so a module is never in both lists.
   */
  private List<MuleModuleToUpdate> modulesToUpdateToLatestMinorPatchVersion = new ArrayList<>();
  private List<MuleModuleToUpdate> modulesToUpdateToLatestVersion = new ArrayList<>();

  //UI
  private TableColumn latestVersionWithinMajorColumn;
  /**
   * Both version column fields are assigned in createColumns and must be set before
   * addSelectAllListener attaches the header toggles to them.
   */
  private TableColumn latestVersionColumn;
  private MuleModulesToUpdateFilter tableFilter;
  private Text filterText;
  private TableViewer tableViewer;
  private CLabel progressBarLabel;
  /**
   * Wraps the progress bar and is passed to the controller's fetch. close cancels it so the
   * background job stops before touching widgets.
   */
  private ProgressBarMonitor progressBarMonitor;
  private Composite warningComposite;
  private Button okButton;
  private Composite userLoginComposite;

  /**
   * Read once in the constructor from the "byProject" preference value. It decides whether the
   * Project or Module column comes first and which name is the primary sort key.
   */
  private boolean projectsFirst;
  /**
   * Only consulted when a non-empty list was passed in. When false, the job refreshes that list
   * through updateMuleModulesVersionsToDisplay; when true, the list is shown as passed.
   */
  private boolean shouldFetchVersion;

  /**
   * With this constructor the row list starts empty, which makes the job in populateVersions fetch
   * all available updates itself.
   */
  public MuleModulesUpdateDialog(Shell parentShell) {
    super(parentShell);

    //Makes the dialog resizable
    setShellStyle(getShellStyle() | SWT.RESIZE);

    projectsFirst = NotificationsPreferences.getUpdatesDialogSortBy().equals("byProject");
  }

  /**
   * The given list is stored by reference and later becomes the table input, and clearTable
   * empties it in place.
   */
  public MuleModulesUpdateDialog(Shell parentShell, List<MuleModuleToUpdate> muleModulesToDisplay, boolean shouldFetchVersion) {
    this(parentShell);
    this.muleModulesToDisplay = muleModulesToDisplay;
    this.shouldFetchVersion = shouldFetchVersion;
  }

  @Override
  protected Point getInitialSize() {
    return new Point(1090, 625);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);

    // The button starts disabled; checkIfApplyButtonShouldBeEnabled turns it on once either
    // selection list holds a module.
    okButton = getButton(IDialogConstants.OK_ID);
    okButton.setText("Apply and close");
    okButton.setSize(118, 27);
    okButton.setEnabled(false);

    //Applies the selected updates when the OK button is pressed
    okButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // When nothing is ticked, no metrics are recorded and no project is changed.
        if (!modulesToUpdateToLatestMinorPatchVersion.isEmpty() || !modulesToUpdateToLatestVersion.isEmpty()) {
          // Tracking of UI metric records
          AnalyticsRecordsFactory.single(Events.MULE_MODULES_WITH_UPDATES)
            .addMetadata("amount", String.valueOf(muleModulesToDisplay.size()))
            .track();
          // Each percentage metric is the size of that selection list divided by the total row
          // count.
          AnalyticsRecordsFactory.single(Events.MULE_MODULES_UPDATED_WITHIN_MAJOR)
            .addMetadata("percentage", String.valueOf(modulesToUpdateToLatestMinorPatchVersion.size() / muleModulesToDisplay.size()))
            .track();
          AnalyticsRecordsFactory.single(Events.MULE_MODULES_UPDATED_TO_LATEST)
            .addMetadata("percentage", String.valueOf(modulesToUpdateToLatestVersion.size() / muleModulesToDisplay.size()))
            .track();

          //Updates the different projects to latest patch w/ major
          WorkspaceModuleDependencyController.getInstance().updateMuleModulesToLatestPatchWithinMajorVersion(modulesToUpdateToLatestMinorPatchVersion);

          //Updates the different projects to latest version
          WorkspaceModuleDependencyController.getInstance().updateMuleModulesToLatestVersion(modulesToUpdateToLatestVersion);
        }
      }
    });

    setButtonLayoutData(okButton);
  }

  @Override
  public void create() {
    super.create();
    // Keeps the resizable shell from shrinking below 425 by 425 pixels.
    getShell().setMinimumSize(new Point(425, 425));
    getShell().setText(DIALOG_TITLE);
    setMessage(DIALOG_DESCRIPTION);
  }

  /**
   * Canceling the monitor makes a still-running job return CANCEL_STATUS at its check. It then
   * skips posting widget updates to a dialog that is being closed.
   */
  @Override
  public boolean close() {
    //Mark progress bar monitor as canceled so the threads finish their run method
    progressBarMonitor.setCanceled(true);

    return super.close();
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite dialogComposite = (Composite) super.createDialogArea(parent);

    Composite dialogContentComposite = new Composite(dialogComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(dialogContentComposite);
    GridLayoutFactory.swtDefaults().applyTo(dialogContentComposite);

    // The account selector's listener refers to filterText, tableFilter and tableViewer, which are
    // created below; that works because the listener runs only on later user events.
    createAccountComposite(dialogContentComposite);

    // Must run before createUpdatesTable, which adds tableFilter to the viewer.
    createTableFilter(dialogContentComposite);
    //The Table of modules to update
    createUpdatesTable(dialogContentComposite);
    createProgressBar(dialogContentComposite);

    //The info text to tell the user what the dialog will do
    createDisclaimerArea(dialogContentComposite);

    // Runs last because it uses the progress monitor, the label, the search box, the table and the
    // login composite, all created above.
    populateVersions();

    return dialogComposite;
  }

  private void createAccountComposite(Composite parent) {
    UserLoginStatusComponent userLoginComponent = UserLoginStatusComponent.createWithUserSelector("Username", "Add Account", "Mule Modules update dialog");
    userLoginComposite = userLoginComponent.createControl(parent);
    userLoginComponent.addUserChangeListener(new ActiveUserChangeListener() {

      // Switching account or having the token expire empties the table and fetches again, since
      // the visible updates depend on which user is logged in.
      @Override
      public void userSelected(AuthUser user) {
        clearTable();
        populateVersions();
      }

      @Override
      public void tokenExpired() {
        clearTable();
        populateVersions();
      }

      @Override
      public void notUserSelected() {}

      // Emptying muleModulesToDisplay forces the next job into its fetch branch. Resetting the
      // search text keeps the new rows from being hidden by an old filter, and the two checks
      // disable OK and hide the warning now that nothing is ticked.
      private void clearTable() {
        filterText.setText("");
        tableFilter.setSearchText("");
        muleModulesToDisplay.clear();
        modulesToUpdateToLatestMinorPatchVersion.clear();
        modulesToUpdateToLatestVersion.clear();
        checkIfApplyButtonShouldBeEnabled();
        checkIfWarningShouldBeShown();
        tableViewer.refresh();
      }
    });

    GridDataFactory.fillDefaults().grab(true, false).applyTo(userLoginComposite);
  }

  private void createTableFilter(Composite dialogContentComposite) {
    filterText = new Text(dialogContentComposite, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
    filterText.setMessage("Search in table");
    filterText.addKeyListener(new KeyAdapter() {

      @Override
      public void keyReleased(KeyEvent e) {
        // The filter is reapplied on every key release, so the rows narrow as the user types.
        tableFilter.setSearchText(filterText.getText());
        tableViewer.refresh();
      }
    });
    filterText.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        // Clicking the search field's cancel icon reports ICON_CANCEL in the event detail. The
        // filter is then reset to match every row.
        if ((e.detail & SWT.ICON_CANCEL) != 0) {
          tableFilter.setSearchText("");
          tableViewer.refresh();
        }
      }
    });
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(200, 25).applyTo(filterText);

    // The listeners above only read this instance when events arrive, by which point it exists.
    tableFilter = new MuleModulesToUpdateFilter();
  }

  private void createUpdatesTable(Composite parent) {
    Composite tableComposite = new Composite(parent, SWT.NONE);
    GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(tableComposite);
    GridLayoutFactory.swtDefaults().applyTo(tableComposite);

    // Rows are single-select; ticking is done through the editing supports and header clicks, not
    // through row selection.
    tableViewer = new TableViewer(tableComposite,
                                  SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    createColumns(tableComposite);

    tableViewer.getTable().setHeaderVisible(true);
    tableViewer.getTable().setLinesVisible(true);

    // Set the content provider for the viewer
    tableViewer.setContentProvider(new ArrayContentProvider());

    // Disable table while loading all the versions
    tableViewer.getTable().setEnabled(false);
    tableViewer.addFilter(tableFilter);
    // Must follow createColumns, which assigns the two header columns this method listens on.
    addSelectAllListener();
  }

  private void createColumns(Composite tableComposite) {
    TableViewerColumn column1;
    TableViewerColumn column2;

    // The first two columns swap according to the sort preference, so the leading column always
    // matches the primary key used by sortDependencies.
    if (projectsFirst) {
      column1 = createTableViewerColumn("Project", Optional.empty(), true, false, new ColumnLabelProvider() {

        @Override
        public String getText(Object element) {
          MuleModuleToUpdate moduleToUpdate = (MuleModuleToUpdate) element;
          return moduleToUpdate.getProject().getName();
        }
      });

      column2 = createTableViewerColumn("Module", Optional.empty(), true, false, new ColumnLabelProvider() {

        @Override
        public String getText(Object element) {
          MuleModuleToUpdate moduleToUpdate = (MuleModuleToUpdate) element;
          return moduleToUpdate.getMuleModule().getName();
        }
      });
    } else {
      column1 = createTableViewerColumn("Module", Optional.empty(), true, false, new ColumnLabelProvider() {

        @Override
        public String getText(Object element) {
          MuleModuleToUpdate moduleToUpdate = (MuleModuleToUpdate) element;
          return moduleToUpdate.getMuleModule().getName();
        }
      });

      column2 = createTableViewerColumn("Project", Optional.empty(), true, false, new ColumnLabelProvider() {

        @Override
        public String getText(Object element) {
          MuleModuleToUpdate moduleToUpdate = (MuleModuleToUpdate) element;
          return moduleToUpdate.getProject().getName();
        }
      });
    }

    TableViewerColumn column3 = createTableViewerColumn("Current version", Optional.empty(), true, false, new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        MuleModuleToUpdate moduleToUpdate = (MuleModuleToUpdate) element;
        return moduleToUpdate.getMuleModule().getVersion();
      }
    });

    TableViewerColumn column4 = createTableViewerColumn("Latest version in major", Optional.of(CHECKBOX_GREYED_IMAGE), true, false, new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        String latestPatchVersionWithinMajorVersion = DependencyUtils.getLatestVersionWithinMajorVersion(((MuleModuleToUpdate) element).getMuleModule());
        // If the current version is 1.2.0 and the newest within its major is also 1.2.0, the cell
        // shows "-----". If the newest within the major is 1.4.1, the cell shows 1.4.1.
        return latestPatchVersionWithinMajorVersion.equals(((MuleModuleToUpdate) element).getMuleModule().getVersion()) ? "-----" : latestPatchVersionWithinMajorVersion;
      }

      @Override
      public Image getImage(Object element) {
        // A row with no newer version in its major gets no checkbox image at all. That matches
        // canEdit returning false for the same row.
        if (modulesToUpdateToLatestMinorPatchVersion.contains(element)) {
          return CHECKBOX_SELECTED_IMAGE;
        } else {
          String latestPatchVersionWithinMajorVersion = DependencyUtils.getLatestVersionWithinMajorVersion(((MuleModuleToUpdate) element).getMuleModule());
          if (latestPatchVersionWithinMajorVersion.equals(((MuleModuleToUpdate) element).getMuleModule().getVersion())) {
            return null;
          } else {
            return CHECKBOX_CLEARED_IMAGE;
          }
        }
      }
    });
    // Keeps a reference to the SWT column so addSelectAllListener and updateColumnHeadersImages
    // can toggle and redraw its header image.
    column4.setEditingSupport(new UpdateToLatestMinorPatchVersionEditingSupport(tableViewer));
    latestVersionWithinMajorColumn = column4.getColumn();

    TableViewerColumn column5 = createTableViewerColumn("Latest version", Optional.of(CHECKBOX_GREYED_IMAGE), true, false, new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        return DependencyUtils.getLatestVersion(((MuleModuleToUpdate) element).getMuleModule());
      }

      @Override
      public Image getImage(Object element) {
        if (modulesToUpdateToLatestVersion.contains(element)) {
          return CHECKBOX_SELECTED_IMAGE;
        } else {
          // Every row offers a latest-version checkbox, and the editing support for this column
          // allows editing on all rows.
          return CHECKBOX_CLEARED_IMAGE;
        }
      }
    });
    column5.setEditingSupport(new UpdateToLatestVersionEditingSupport(tableViewer));
    latestVersionColumn = column5.getColumn();

    // The true argument makes the layout leave room for the vertical scroll bar when it shares out
    // the column weights.
    TableColumnLayout tableLayout = new TableColumnLayout(true);
    tableLayout.setColumnData(column1.getColumn(), new ColumnWeightData(LARGE_COLUMN_WEIGHT, MIN_COLUMN_SIZE));
    tableLayout.setColumnData(column2.getColumn(), new ColumnWeightData(LARGE_COLUMN_WEIGHT, MIN_COLUMN_SIZE));
    tableLayout.setColumnData(column3.getColumn(), new ColumnWeightData(SMALL_COLUMN_WEIGHT, MIN_COLUMN_SIZE));
    tableLayout.setColumnData(latestVersionWithinMajorColumn, new ColumnWeightData(SMALL_COLUMN_WEIGHT, MIN_COLUMN_SIZE));
    tableLayout.setColumnData(latestVersionColumn, new ColumnWeightData(SMALL_COLUMN_WEIGHT, MIN_COLUMN_SIZE));
    tableComposite.setLayout(tableLayout);
  }

  private TableViewerColumn createTableViewerColumn(String headerName,
                                                    Optional<Image> headerImage,
                                                    boolean isResizable,
                                                    boolean isMoveable,
                                                    CellLabelProvider labelProvider) {
    TableViewerColumn columnViewer = new TableViewerColumn(tableViewer, SWT.LEFT);
    TableColumn column = columnViewer.getColumn();
    column.setText(headerName);
    // An empty Optional leaves the header without an image; only the two version columns pass one.
    if (headerImage.isPresent()) {
      column.setImage(headerImage.get());
    }
    column.setResizable(isResizable);
    column.setMoveable(isMoveable);
    columnViewer.setLabelProvider(labelProvider);

    return columnViewer;
  }

  /**
   * Clicking a version column header toggles that column for the rows that currently pass the
   * search filter, not for the whole list.
   */
  private void addSelectAllListener() {
    //Listener that handles the logic of the selection of versions when hitting the header of the column
    latestVersionWithinMajorColumn.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        // Table items reflect only the rows the filter lets through, so hidden modules keep their
        // current selection state.
        List<MuleModuleToUpdate> filteredModules = Arrays.stream(tableViewer.getTable().getItems())
          .map(item -> (MuleModuleToUpdate) item.getData())
          .collect(Collectors.toList());
        // Only rows with a newer version inside their major can be ticked in this column, so only
        // those rows are toggled.
        List<MuleModuleToUpdate> filteredModulesUpdatedWIthinMajor = filterModulesUpdatedWithinMajor(filteredModules);

        // Toggle rule: if any eligible visible row is unticked, all of them become ticked;
        // otherwise all are unticked. For example, with 3 eligible rows and 2 ticked, containsAll
        // is false, so all 3 end up ticked.
        boolean thereAreItemsUnselected = !modulesToUpdateToLatestMinorPatchVersion.containsAll(filteredModulesUpdatedWIthinMajor);
        // The rows are removed before being re-added, so the ArrayList never holds a module twice.
        modulesToUpdateToLatestMinorPatchVersion.removeAll(filteredModulesUpdatedWIthinMajor);

        //Select all the items that weren't selected
        if (thereAreItemsUnselected) {
          modulesToUpdateToLatestMinorPatchVersion.addAll(filteredModulesUpdatedWIthinMajor);
          //Clear the 'Latest version' just in case there were selected items from that column
          modulesToUpdateToLatestVersion.removeAll(filteredModulesUpdatedWIthinMajor);
        }

        updateColumnHeadersImages();
        checkIfApplyButtonShouldBeEnabled();
        checkIfWarningShouldBeShown();

        // A full refresh redraws every row, because many cells may have changed at once.
        tableViewer.refresh();
      }
    });
    latestVersionColumn.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        List<MuleModuleToUpdate> filteredModules = Arrays.stream(tableViewer.getTable().getItems())
          .map(item -> (MuleModuleToUpdate) item.getData())
          .collect(Collectors.toList());

        // Unlike the other header, every visible row is eligible here.
        boolean thereAreItemsUnselected = !modulesToUpdateToLatestVersion.containsAll(filteredModules);
        modulesToUpdateToLatestVersion.removeAll(filteredModules);

        //Select all the items that weren't selected
        if (thereAreItemsUnselected) {
          modulesToUpdateToLatestVersion.addAll(filteredModules);
          //Clear the 'Latest version within major' just in case there were selected items from that column
          modulesToUpdateToLatestMinorPatchVersion.removeAll(filteredModules);
        }

        updateColumnHeadersImages();
        checkIfApplyButtonShouldBeEnabled();
        checkIfWarningShouldBeShown();

        tableViewer.refresh();
      }
    });
  }

  /**
   * Keeps the modules whose newest version within their major differs from the current version,
   * which are the rows that can be ticked in that column.
   */
  private List<MuleModuleToUpdate> filterModulesUpdatedWithinMajor(List<MuleModuleToUpdate> listToBeFiltered) {
    return listToBeFiltered.stream()
      .filter(muleModuleToDisplay -> !DependencyUtils.getLatestVersionWithinMajorVersion(muleModuleToDisplay.getMuleModule()).equals(muleModuleToDisplay.getMuleModule().getVersion()))
      .collect(Collectors.toList());
  }

  private void createProgressBar(Composite parent) {
    Composite progresBarComposite = new Composite(parent, SWT.NONE);
    GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.END).applyTo(progresBarComposite);
    GridLayoutFactory.swtDefaults().applyTo(progresBarComposite);

    //Label of the progress bar
    progressBarLabel = new CLabel(progresBarComposite, SWT.NONE);
    // The label starts with the fetching text; populateVersions later replaces it with an error,
    // warning or up-to-date text, or hides it.
    progressBarLabel.setText(PROGRESS_BAR_LABEL_FETCHING_MODULES);
    GridDataFactory.swtDefaults().grab(true, false).align(SWT.CENTER, SWT.BEGINNING).applyTo(progressBarLabel);

    //Progress bar
    ProgressBar progressBar = new ProgressBar(progresBarComposite, SWT.NONE);
    GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(progressBar);
    progressBarMonitor = new ProgressBarMonitor(progressBar);
  }

  private void createDisclaimerArea(Composite parent) {
    Composite disclaimerComposite = new Composite(parent, SWT.NONE);
    GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.END).applyTo(disclaimerComposite);
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(disclaimerComposite);

    Label separator = new Label(disclaimerComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(separator);

    warningComposite = new Composite(disclaimerComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(warningComposite);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(warningComposite);
    // Hidden until checkIfWarningShouldBeShown finds a ticked module that would cross a major
    // version.
    warningComposite.setVisible(false);

    Label warningImage = new Label(warningComposite, SWT.NONE);
    warningImage.setImage(MuleImages.WARN_EDITOR_IMAGE);

    Label warningMessage = new Label(warningComposite, SWT.WRAP);
    warningMessage.setText(WARNING_TEXT);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(warningMessage);

    Label disclaimerImage = new Label(disclaimerComposite, SWT.NONE);
    disclaimerImage.setImage(MuleImages.IMG_INFO);

    Label disclaimerMessage = new Label(disclaimerComposite, SWT.WRAP);
    disclaimerMessage.setText(DISCLAIMER_INFO_TEXT);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(disclaimerMessage);

    Link openPreferencePage = new Link(disclaimerComposite, SWT.NONE);
    openPreferencePage.setText(PREFERENCE_PAGE_LINK);
    // The link opens the notification preferences, which hold the sort order read in the
    // constructor.
    openPreferencePage.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> NotificationsPreferences.openPreferencePage(getShell())));
    GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(openPreferencePage);
  }

  //Here we download the version data that will be shown in the table
  private void populateVersions() {
    // If a user is logged in but the token check does not succeed, the progress bar is finished
    // and the error label is shown. The table then stays disabled and nothing is fetched.
    if (CoreUtils.getLoginManager().retrieveActiveAuthUser() != null && !CoreUtils.getLoginManager().isTokenValid().succeeded()) {
      progressBarMonitor.done();
      setProgressBarLabel(MuleImages.IMG_ERROR, PROGRESS_BAR_LABEL_ERROR);
    } else {
      // Computed on the UI thread before the job starts and read later in the UI callback to
      // choose the label.
      boolean isUserSessionExpired = !(Boolean) CoreUtils.getLoginManager().isTokenValid().getResult();

      setProgressBarLabel(null, PROGRESS_BAR_LABEL_FETCHING_MODULES);
      progressBarLabel.setVisible(true);
      // The search box, table and account selector are disabled so the user cannot filter, tick or
      // switch accounts while the rows are being replaced.
      filterText.setEnabled(false);
      tableViewer.getTable().setEnabled(false);
      userLoginComposite.setEnabled(false);

      Job job = new Job(PROGRESS_BAR_LABEL_FETCHING_MODULES) {

        @Override
        protected IStatus run(IProgressMonitor monitor) {
          // The task is sized at 100 work units; the refresh branch reports 50 of them before
          // asking the controller for versions.
          progressBarMonitor.beginTask(PROGRESS_BAR_LABEL_FETCHING_MODULES, 100);
          // An empty list means the dialog must gather updates itself. A fetch that throws is
          // logged and leaves the list empty.
          if (muleModulesToDisplay.isEmpty()) {
            try {
              muleModulesToDisplay.addAll(WorkspaceModuleDependencyController.getInstance().getAvailableMuleModulesUpdates(progressBarMonitor));
            } catch (CoreException e) {
              MuleCorePlugin.logError("Mule projects modules couldn't be collected", e);
            } catch (UnableToCheckForUpdatesException e) {
              MuleCorePlugin.logError("There was a problem checking for Mule modules updates from Exchange.", e);
            }
          } else {
            if (!shouldFetchVersion) {
              progressBarMonitor.worked(50);
              muleModulesToDisplay = WorkspaceModuleDependencyController.getInstance().updateMuleModulesVersionsToDisplay(muleModulesToDisplay);
              progressBarMonitor.done();
            }
          }
          // Set by close, so a dialog closed during the fetch returns here without touching its
          // disposed widgets.
          if (progressBarMonitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }

          // SWT widgets may only be touched on the UI thread, so all table and label updates from
          // the background job are posted to the display.
          Display.getDefault().asyncExec(() -> {
            // Sorting happens before setInput so the viewer shows the rows in the preference order
            // from the start.
            sortDependencies();
            filterText.setEnabled(true);
            tableViewer.setInput(muleModulesToDisplay);
            tableViewer.getTable().setEnabled(true);

            // Replaces the greyed loading images; nothing is ticked after a load, so both headers
            // start cleared.
            latestVersionWithinMajorColumn.setImage(CHECKBOX_CLEARED_IMAGE);
            latestVersionColumn.setImage(CHECKBOX_CLEARED_IMAGE);

            // An expired session gets the warning text even when rows were found. Otherwise an
            // empty result shows the up-to-date text, and any rows found hide the label.
            if (isUserSessionExpired) {
              setProgressBarLabel(MuleImages.WARN_EDITOR_IMAGE, PROGRESS_BAR_LABEL_LOGIN_EXPIRED);
            } else {
              if (muleModulesToDisplay.isEmpty()) {
                setProgressBarLabel(null, PROGRESS_BAR_LABEL_UP_TO_DATE);
              } else {
                progressBarLabel.setVisible(false);
              }
            }

            userLoginComposite.setEnabled(true);
          });

          return Status.OK_STATUS;
        }
      };
      progressBarMonitor.addJob(job);
      // Marked as a user job with short priority and scheduled; the job's run method does the work
      // off the UI thread.
      job.setUser(true);
      job.setPriority(Job.SHORT);
      job.schedule();
    }
  }

  private void setProgressBarLabel(Image image, String text) {
    progressBarLabel.setImage(image);
    progressBarLabel.setText(text);
    // Laying out the parent again lets the CLabel resize when its image or text length changes.
    progressBarLabel.getParent().layout();
  }

  /**
   * Rows sort by project name and then module name, or the reverse when projectsFirst is false.
   * For example, with projectsFirst true, two rows of project p1 with modules b and a compare
   * equal on project, so module a sorts first.
   */
  private void sortDependencies() {
    muleModulesToDisplay.sort(((lhs, rhs) -> {
      int compareResult = 0;
      if (projectsFirst) {
        compareResult = lhs.getProject().getName().compareTo(rhs.getProject().getName());
      } else {
        compareResult = lhs.getMuleModule().getName().compareTo(rhs.getMuleModule().getName());
      }
      if (compareResult == 0) {
        if (projectsFirst) {
          compareResult = lhs.getMuleModule().getName().compareTo(rhs.getMuleModule().getName());
        } else {
          compareResult = lhs.getProject().getName().compareTo(rhs.getProject().getName());
        }
      }
      return compareResult;
    }));
  }

  //Sets the images for the versions and the headers
  private void updateColumnHeadersImages() {
    // The header image compares ticked rows against every eligible row in the full list, not just
    // the visible ones. For example, with 4 eligible rows, ticking 4 gives the selected image,
    // ticking 2 gives the partial image, and ticking none gives the cleared image.
    if (modulesToUpdateToLatestMinorPatchVersion.isEmpty()) {
      latestVersionWithinMajorColumn.setImage(CHECKBOX_CLEARED_IMAGE);
    } else if (modulesToUpdateToLatestMinorPatchVersion.size() == filterModulesUpdatedWithinMajor(muleModulesToDisplay).size()) {
      latestVersionWithinMajorColumn.setImage(CHECKBOX_SELECTED_IMAGE);
    } else {
      latestVersionWithinMajorColumn.setImage(CHECKBOX_UNSELECTED_IMAGE);
    }

    if (modulesToUpdateToLatestVersion.isEmpty()) {
      latestVersionColumn.setImage(CHECKBOX_CLEARED_IMAGE);
    } else if (modulesToUpdateToLatestVersion.size() == muleModulesToDisplay.size()) {
      latestVersionColumn.setImage(CHECKBOX_SELECTED_IMAGE);
    } else {
      latestVersionColumn.setImage(CHECKBOX_UNSELECTED_IMAGE);
    }
  }

  private void checkIfApplyButtonShouldBeEnabled() {
    // OK is enabled only while at least one module is ticked in either column.
    okButton.setEnabled(!modulesToUpdateToLatestMinorPatchVersion.isEmpty() || !modulesToUpdateToLatestVersion.isEmpty());
  }

  private void checkIfWarningShouldBeShown() {
    // Show the warning if any selected module would be updated to a new major version
    boolean isOneModuleToBeUpdatedToMajor = false;
    // Only the latest-version list can cross a major; within-major updates keep the major by
    // definition. The loop stops at the first module whose latest version, such as 2.0.0 for a
    // current 1.5.0, has a different major.
    for (MuleModuleToUpdate muleModule : modulesToUpdateToLatestVersion) {
      if (!DependencyUtils.areSameMajor(muleModule.getMuleModule().getVersion(), DependencyUtils.getLatestVersion(muleModule.getMuleModule()))) {
        isOneModuleToBeUpdatedToMajor = true;
        break;
      }
    }
    if (isOneModuleToBeUpdatedToMajor) {
      warningComposite.setVisible(true);
    } else {
      warningComposite.setVisible(false);
    }
  }

  /**
   * Matches rows by project or module name, ignoring case, against the text in the search box.
   */
  private class MuleModulesToUpdateFilter extends ViewerFilter {

    private String searchString;

    public void setSearchText(String s) {
      // Pattern.quote makes characters such as "." or "*" in the typed text match literally. For
      // example, typing "Http" yields the pattern .*\Qhttp\E.*, which matches any name containing
      // "http".
      searchString = ".*" + Pattern.quote(s.toLowerCase()) + ".*";
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
      // Before the first setSearchText the pattern is null and every row passes. After an empty
      // search the pattern .*\Q\E.* also matches every name.
      if (searchString == null || searchString.length() == 0) {
        return true;
      }
      MuleModuleToUpdate module = (MuleModuleToUpdate) element;
      // String.matches must match the whole string, which is why the pattern is wrapped in .* on
      // both sides.
      if (module.getProject().getName().toLowerCase().matches(searchString)
        || module.getMuleModule().getName().toLowerCase().matches(searchString)) {
        return true;
      }

      return false;
    }
  }

  /**
   * Makes the within-major cell clickable. The checkbox state lives in
   * modulesToUpdateToLatestMinorPatchVersion, not in the row objects.
   */
  private class UpdateToLatestMinorPatchVersionEditingSupport extends EditingSupport {

    private final TableViewer viewer;

    public UpdateToLatestMinorPatchVersionEditingSupport(TableViewer viewer) {
      super(viewer);
      this.viewer = viewer;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
      // JFace's CheckboxCellEditor flips the value as soon as it is activated, so a single click
      // passes the negation of getValue to setValue.
      return new CheckboxCellEditor(null, SWT.CHECK | SWT.READ_ONLY);
    }

    @Override
    protected boolean canEdit(Object element) {
      IDependency dep = ((MuleModuleToUpdate) element).getMuleModule();
      // Rows already at their newest within-major version cannot be ticked, matching the "-----"
      // text and the missing image.
      return !DependencyUtils.getLatestVersionWithinMajorVersion(dep).equals(dep.getVersion());
    }

    @Override
    protected Object getValue(Object element) {
      return modulesToUpdateToLatestMinorPatchVersion.contains(element);
    }

    @Override
    protected void setValue(Object element, Object value) {
      // Ticking here unticks the same module in the latest-version column, which keeps the two
      // lists exclusive.
      if ((boolean) value) {
        modulesToUpdateToLatestMinorPatchVersion.add((MuleModuleToUpdate) element);
        if (modulesToUpdateToLatestVersion.contains(element)) {
          modulesToUpdateToLatestVersion.remove(element);
        }
      } else {
        modulesToUpdateToLatestMinorPatchVersion.remove(element);
      }

      updateColumnHeadersImages();
      checkIfApplyButtonShouldBeEnabled();
      checkIfWarningShouldBeShown();
      // Only this row's cells changed, so updating the single element is enough; the header images
      // were already refreshed above.
      viewer.update(element, null);
    }
  }

  private class UpdateToLatestVersionEditingSupport extends EditingSupport {

    private final TableViewer viewer;

    public UpdateToLatestVersionEditingSupport(TableViewer viewer) {
      super(viewer);
      this.viewer = viewer;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
      return new CheckboxCellEditor(null, SWT.CHECK | SWT.READ_ONLY);
    }

    @Override
    protected boolean canEdit(Object element) {
      // Any row can be ticked for its latest version, whatever its current version.
      return true;
    }

    @Override
    protected Object getValue(Object element) {
      return modulesToUpdateToLatestVersion.contains(element);
    }

    @Override
    protected void setValue(Object element, Object value) {
      if ((boolean) value) {
        // Mirrors the within-major editing support: ticking here removes the module from the
        // within-major list before the headers, OK button and warning are re-derived.
        modulesToUpdateToLatestVersion.add((MuleModuleToUpdate) element);
        if (modulesToUpdateToLatestMinorPatchVersion.contains(element)) {
          modulesToUpdateToLatestMinorPatchVersion.remove(element);
        }
      } else {
        modulesToUpdateToLatestVersion.remove(element);
      }

      updateColumnHeadersImages();
      checkIfApplyButtonShouldBeEnabled();
      checkIfWarningShouldBeShown();
      viewer.update(element, null);
    }
  }
}
