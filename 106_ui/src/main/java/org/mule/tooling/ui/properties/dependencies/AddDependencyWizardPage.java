/*
 * Lets the user sign in, search Exchange, and move results into a checkout table whose rows become
 * the wizard's selected dependencies. createControl builds the controls, and initialize wires the
 * listeners. Searching, paging and version fetching go through runSearchActionInContainer on the
 * wizard container, and results are posted back to the UI thread with asyncExec. The checkout
 * table's input is a mutable ArrayList that is edited in place and reset by clear. The page is
 * complete only while that list has rows, and changing the user empties both tables and reloads
 * the organizations.
 */
package org.mule.tooling.ui.properties.dependencies;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.ExternalServiceCallException;
import org.mule.tooling.exchange.client.GraphServiceResponse;
import org.mule.tooling.ui.authentication.widgets.ActiveUserChangeListener;
import org.mule.tooling.ui.authentication.widgets.UserLoginStatusComponent;
import org.mule.tooling.ui.properties.dependencies.AddDependencyView.ModuleVersionSelection;
import org.mule.tooling.ui.properties.internal.AssetSelectionAdapter;
import org.mule.tooling.ui.properties.internal.ModuleSelection;
import org.mule.tooling.utils.FailableWithProgress;

public class AddDependencyWizardPage extends WizardPage {

  private AddDependencyView view;
  private SearchHandler searchHandler ;
  private ModuleSelection moduleSelection;
  private ModuleVersionSelection moduleVersionSelection;
  private WizardDependencyMode<?> wizardMode;
  private UserLoginStatusComponent userLoginComponent;
  /**
   * Makes sure the handler's initial search term is filled in at most once.
   */
  private boolean searchHasAlreadyBeenDone = false;
  /**
   * Last response from a search, passed to fetchMoreElements for paging. Null until a search
   * returns one.
   */
  private GraphServiceResponse<ExchangeAsset> currentResponse;

  public AddDependencyWizardPage(String pageName, WizardDependencyMode<?> mode) {
    super(pageName);
    this.wizardMode = mode;
    this.searchHandler = mode.getSearchHandler();
    setTitle("Add Dependencies to Project");
    setDescription("Search for dependencies in Exchange to add them to the project");
  }

  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(true).applyTo(composite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

    createAccountComposite(composite);

    this.view = new AddDependencyView(composite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(view);

    view.createContent();

    // Listeners are wired only after createContent, because they need the composites it creates.
    initialize();

    setControl(composite);

    // Syncs the page with whoever is signed in at startup, which may be nobody.
    onUserChanged(Optional.ofNullable(userLoginComponent.getCurrentUser()));
    updatePageEnablement();
  }

  private void initialize() {
    view.getSearchComposite().addSearchListener(evt -> onSearch());
    view.getSearchComposite().addSelectionListener(evt -> onAvailableSelected());
    view.getSearchComposite().addShowMoreListener(evt -> onShowMore());
    view.getActionsComposite().onAdd(evt -> onAvailableAdded());
    view.getActionsComposite().onRemove(evt -> onCheckoutRemoved());
    view.getCheckoutComposite().addSelectionListener(evt -> onCheckoutSelected());
    // Must be a mutable list, because the add, remove and checkout methods cast the input and
    // change it in place.
    view.getCheckoutComposite().getCheckoutTable().setInput(new ArrayList<>());
  }

  private void createAccountComposite(Composite parent) {
    userLoginComponent = UserLoginStatusComponent.createWithUserSelector("Username", "Add Account", "Add module wizard");
    Composite userLoginComposite = userLoginComponent.createControl(parent);
    userLoginComponent.addUserChangeListener(new ActiveUserChangeListener() {

      @Override
      public void userSelected(AuthUser user) {
        onUserChanged(Optional.of(user));
      }

      @Override
      public void tokenExpired() {
        onUserChanged(Optional.empty());
      }

      @Override
      public void notUserSelected() {
        onUserChanged(Optional.empty());
      }
    });
    GridDataFactory.fillDefaults().grab(true, false).applyTo(userLoginComposite);
  }

  private void onUserChanged(Optional<AuthUser> user) {
    // The page is always cleared first. Organizations are then loaded by a background job whose
    // callback may arrive after the page is gone, hence the disposal checks.
    clear();
    if (user.isPresent()) {
      DependencyUtils.scheduleUpdateOrganizationsJob(user.get(),
          organizations -> {
            if (!view.getSearchComposite().isDisposed()) {
              view.getSearchComposite().setOrganizations(organizations);
              if (!view.getSearchComposite().getResultsTable().getTable().isDisposed()) {
                // The table refresh and the initial-term fill are run on the UI thread.
                Display.getDefault().asyncExec(() -> {
                  view.getSearchComposite().getResultsTable().refresh();
                  updateSearchTextIfNoQueryHasBeingDoneYet();
                });
              }
            }
          });
    }
  }

  private void onSearch() {
    setErrorMessage(null);
    String text = view.getSearchComposite().getSearchTextField().getText();
    // Empty text makes no network call; it only hides the show-more link and empties the results.
    if (text.isEmpty()) {
      view.getSearchComposite().getResultsLabelLink().setVisible(false);
      view.getSearchComposite().getResultsTable().setInput(Collections.emptyList());
    } else {
      String jobTitle = "Searching for " + text;
      runSearchActionInContainer(jobTitle, true,
                                 monitor -> searchHandler
                                     .search(monitor, text, (s, list) -> updateWithElements(s, list))
                                     .ifPresent(newResponse -> {
                                       // Replaced only when the search returns a response, so the
                                       // previous response is kept otherwise.
                                       currentResponse = newResponse;
                                     }));
    }
  }

  private void updateWithElements(boolean showMore, List<ExchangeAsset> list) {
    // Called from the worker thread, so all widget updates are queued to the UI thread.
    Display.getDefault().asyncExec(() -> {
      view.getSearchComposite().getResultsLabelLink().setVisible(showMore);
      view.getSearchComposite().getResultsLabelLink().update();
      view.getSearchComposite().getResultsTable().setInput(list);
      if (!list.isEmpty()) {
        // Scrolls the table so the first result is visible.
        view.getSearchComposite().getResultsTable().reveal(list.get(0));
      }
    });
  }

  private void onAvailableSelected() {
    IStructuredSelection selection = view.getSearchComposite().getResultsTable().getStructuredSelection();
    moduleSelection = DependencyUtils.getModuleSeleciton(selection.getFirstElement(), wizardMode);
    updateAddButtonEnablement(moduleSelection);
  }

  private void onAvailableAdded() {
    if (moduleSelection != null) {
      // Asset-backed selections are replaced by their detailed data before being added.
      if (moduleSelection instanceof AssetSelectionAdapter) {
        moduleSelection = DependencyUtils.retrieveModuleDetailedData(moduleSelection, wizardMode);
      }

      ModuleVersionSelection versionSelection =
          new ModuleVersionSelection(moduleSelection, asset -> wizardMode.adapt(asset));

      List<ModuleVersionSelection> input =
          (List<ModuleVersionSelection>) view.getCheckoutComposite().getCheckoutTable().getInput();
      // The list is changed in place and then set again as input so the viewer picks up the new
      // row.
      input.add(versionSelection);
      view.getCheckoutComposite().getCheckoutTable().setInput(input);
      // Alternative versions are fetched after the row is added. Failures only go to the log,
      // since setMessageOnErrors is false, and rethrow lets any other throwable leave the lambda
      // without declaring it.
      runSearchActionInContainer("Fetching alternative versions for " + moduleSelection.getName(), false,
                                 (m) -> {
                                   try {
                                     searchHandler.fetchVersions(moduleSelection, versionSelection);
                                   } catch (Throwable e) {
                                     throw rethrow(e);
                                   }
                                 });
      view.getCheckoutComposite().getCheckoutTable().refresh();
      updatePageEnablement();
      // Turns Add off now that the module is in checkout.
      updateAddButtonEnablement(moduleSelection);
    }
  }

  private void onShowMore() {
    runSearchActionInContainer("Fetching more search results", true,
                               monitor -> searchHandler.fetchMoreElements(monitor, Optional.ofNullable(currentResponse),
                                                                          (s, list) -> updateWithElements(s, list)));
  }

  private void onCheckoutSelected() {
    IStructuredSelection selection = view.getCheckoutComposite().getCheckoutTable().getStructuredSelection();
    moduleVersionSelection = DependencyUtils.getModuleVersionSelection(selection.getFirstElement());
    view.getActionsComposite().getRemoveButton().setEnabled(true);
  }

  private void onCheckoutRemoved() {
    if (moduleVersionSelection != null) {
      List<ModuleVersionSelection> input =
          (List<ModuleVersionSelection>) view.getCheckoutComposite().getCheckoutTable().getInput();
      // The index is taken before removal so that a neighbouring row can be selected. Removing row
      // 2 of 3 leaves 2 rows, min(2, 1) = 1 selects the new last row, and removing the only row
      // gives -1, so there is no selection and Remove is disabled.
      int index = input.indexOf(moduleVersionSelection);
      input.remove(moduleVersionSelection);
      view.getCheckoutComposite().getCheckoutTable().setInput(input);
      view.getCheckoutComposite().getCheckoutTable().refresh();
      updatePageEnablement();
      int newIndex = Math.min(index, input.size() - 1);
      boolean hasSelection = newIndex >= 0 && input.get(newIndex) != null;
      if (hasSelection) {
        moduleVersionSelection = input.get(newIndex);
        view.getCheckoutComposite().getCheckoutTable().getTable().select(newIndex);
      } else {
        moduleVersionSelection = null;
      }
      view.getActionsComposite().getRemoveButton().setEnabled(hasSelection);
    }
  }

  private void clear() {
    view.getSearchComposite().getSearchTextField().setText("");
    view.getCheckoutComposite().getCheckoutTable().setInput(new ArrayList<>());
    // With the search text now empty, onSearch only empties the results table.
    onSearch();
    updatePageEnablement();
  }

  private void updateAddButtonEnablement(ModuleSelection selection) {
    // Add is enabled only when a module is chosen and no checkout row has the same groupId and
    // artifactId.
    view.getActionsComposite().getAddButton().setEnabled(selection != null && !isInCheckout(selection));
  }

  private void updatePageEnablement() {
    Object checkoutItems = view.getCheckoutComposite().getCheckoutTable().getInput();
    // Completion drives the Finish button, so Finish is available only while checkout has at least
    // one row.
    setPageComplete(!((List) checkoutItems).isEmpty());
  }

  private boolean isInCheckout(ModuleSelection selection) {
    List<ModuleVersionSelection> checkoutModulesSelection =
        (List<ModuleVersionSelection>) view.getCheckoutComposite().getCheckoutTable().getInput();
    // Matches on groupId and artifactId only, ignoring versions, so a module cannot be checked out
    // twice in different versions.
    return checkoutModulesSelection.stream().anyMatch(mvs -> {
      ModuleSelection selectedModule = mvs.getSelectedModule();
      if (selection.getGroupId().equals(selectedModule.getGroupId())
          && selection.getArtifactId().equals(selectedModule.getArtifactId())) {
        return true;
      }
      return false;
    });
  }

  /**
   * Runs the task on a cancellable worker thread. ExternalServiceCallException is caught inside,
   * and its message reaches the page through asyncExec because that code is off the UI thread.
   * Failures of the run itself are caught outside on the calling thread, so setErrorMessage is
   * called there directly.
   */
  public void runSearchActionInContainer(String jobTitle, boolean setMessageOnErrors,
                                         FailableWithProgress<ExternalServiceCallException> runnable) {
    try {
      IWizardContainer container = getContainer();
      container.run(true, true, monitor -> {
        monitor.beginTask(jobTitle, 100);
        try {
          runnable.run(monitor);
        } catch (ExternalServiceCallException e) {
          String errorMessage = jobTitle + " failed. " + e.getMessage();
          if (setMessageOnErrors) {
            Display.getDefault().asyncExec(() -> setErrorMessage(errorMessage));
          }
          MuleCorePlugin.logError(errorMessage, e);
        } finally {
          monitor.done();
        }
      });
    } catch (InvocationTargetException | InterruptedException e) {
      String message = jobTitle + " failed. Message: " + e.getMessage();
      if (setMessageOnErrors) {
        setErrorMessage(message);
      }
      MuleCorePlugin.logError(message, e);
      e.printStackTrace();
    }
  }

  private void updateSearchTextIfNoQueryHasBeingDoneYet() {
    // Applies only when the handler has a non-blank initial term and the flag is still unset.
    if (StringUtils.isNotBlank(searchHandler.getInitialSearchTerm()) && !searchHasAlreadyBeenDone) {
      searchHasAlreadyBeenDone = true;
      view.getSearchComposite().getSearchTextField().setText(searchHandler.getInitialSearchTerm());
    }
  }

  public List<ExchangeAsset> getCurrentSearchResults() {
    // Returns an empty list when the results table has no input yet.
    return view.getSearchComposite().getResultsTable().getInput() == null ? Collections.emptyList()
        : (List<ExchangeAsset>) view.getSearchComposite().getResultsTable().getInput();
  }

  @SuppressWarnings("unchecked")
  public List<ModuleSelection> getSelectedDependencies() {
    List<ModuleVersionSelection> checkoutModulesSelection =
        (List<ModuleVersionSelection>) view.getCheckoutComposite().getCheckoutTable().getInput();
    // Returns each checkout row's selected module in table order. It relies on the input never
    // being null, which initialize and clear ensure.
    return checkoutModulesSelection.stream().map(selection -> selection.getSelectedModule()).collect(Collectors.toList());
  }

  // Rethrows any throwable without having to declare checked exceptions
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
    // The cast to E is erased at runtime, so any Throwable is thrown as it is. The
    // RuntimeException return type lets callers write throw rethrow(e) where the compiler requires
    // a throw.
    throw (E) thrown;
  }
}
