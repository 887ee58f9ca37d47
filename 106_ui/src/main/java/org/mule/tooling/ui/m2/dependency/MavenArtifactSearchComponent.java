/*
 * Drives an interactive Maven artifact search. The given text field supplies search terms, and
 * each term becomes one query per query type of the current engine, run inside the supplied
 * runnable context. All queries report back through one shared callback: successful results are
 * appended to currentResults, which is also the table viewer's input, so a refresh shows them,
 * while failures go to the registered search listeners. Selecting a row records its dependency and
 * enables the edit button. createControl must run before the button listener methods, because it
 * creates the buttons they attach to.
 */
package org.mule.tooling.ui.m2.dependency;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.query.MavenQuery;
import org.mule.tooling.core.m2.query.MavenQueryCallback;
import org.mule.tooling.core.m2.query.MavenQueryResult;
import org.mule.tooling.core.m2.query.MavenQueryResultItem;
import org.mule.tooling.core.m2.query.MavenSearchEngine;
import org.mule.tooling.core.m2.query.QueryType;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.ui.widgets.util.SearchResultLabelProvider;

public class MavenArtifactSearchComponent {

  private static final String BACK = "< Back";
  private static final String EDIT_SELECTED = "Edit selected";
  private static final String MORE_RESULTS = "More results";

  private Text searchTextField;
  private List<MavenSearchEngine> searchEngines;
  private MavenSearchEngine currentEngine;

  private Composite thisComposite;
  private TableViewer resultsViewer;
  /**
   * Kept so the label provider can read the latest term whenever rows are drawn; it starts empty.
   */
  private String searchTerm = "";
  private MavenQueryCallback mavenQueryCallback;
  private IRunnableContext runnableContext;
  /**
   * The same list object is handed to the viewer as input, so it is cleared and extended in place
   * rather than replaced.
   */
  private List<MavenQueryResult> currentResults;
  private Button backButton;
  private Button editButton;
  private MavenDependency selectedDependency;
  private List<MavenDependencySearchListener> mavenSearchListeners;

  /**
   * The first engine becomes the current one, so searchEngines must hold at least one entry or
   * get(0) throws.
   */
  public MavenArtifactSearchComponent(IRunnableContext runnableContext, List<MavenSearchEngine> searchEngines, Text searchTextField) {
    this.runnableContext = runnableContext;
    this.searchEngines = searchEngines;
    this.searchTextField = searchTextField;
    currentEngine = searchEngines.get(0);
    currentResults = new ArrayList<>();
    mavenSearchListeners = new ArrayList<>();
  }

  public Optional<MavenDependency> getSelectedDependency() {
    return Optional.ofNullable(selectedDependency);
  }

  /**
   * Only queries built after this call use the new engine; results already listed stay.
   */
  public void setCurrentEngine(MavenSearchEngine currentEngine) {
    this.currentEngine = currentEngine;
  }

  private void searchTermModified(String searchTerm) {
    this.searchTerm = searchTerm;
    final List<MavenQuery> queries = getQueries(searchTerm);
    // Old results are dropped before the new search, and an empty term stops here, so no queries
    // run.
    currentResults.clear();
    if (!searchTerm.isEmpty()) {
      runInRunnableContext(new IRunnableWithProgress() {

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          executeQueries(queries, monitor);

        }
      });
    }
  }

  private void executeQueries(List<MavenQuery> queries, IProgressMonitor monitor) {
    // Picks singular or plural wording: one query gives "Executing query", three give "Executing
    // queries".
    String name = "Executing quer" + ((queries.size() > 1) ? "ies" : "y");
    // Total work equals the query count, and each query below consumes exactly one unit through
    // its SubProgressMonitor.
    monitor.beginTask(name, queries.size());
    try {
      for (MavenQuery mavenQuery : queries) {
        // Cancellation is checked between queries, and the remaining ones are skipped.
        if (!monitor.isCanceled()) {
          mavenQuery.execute(getQueryCallback(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        }
      }
    } finally {
      // Runs even if a query throws, so the progress task is always closed.
      monitor.done();
    }
  }

  private void runInRunnableContext(IRunnableWithProgress runnable) {
    try {
      // fork is false, so the runnable executes on the calling thread, and cancelable is true, so
      // the monitor can report cancellation.
      runnableContext.run(false, true, runnable);
    } catch (InvocationTargetException | InterruptedException e) {
      // Failures and interruptions are logged rather than rethrown, so the UI keeps whatever
      // results already arrived.
      MuleCorePlugin.logError("There was a problem executing the search query", e);
    }
  }

  private List<MavenQuery> getQueries(String searchTerm) {
    // One query per query type of the current engine, all with the same term; an engine with no
    // query types yields an empty list, so nothing is executed.
    List<QueryType> queryTypes = currentEngine.getQueryTypes();
    List<MavenQuery> queries = new ArrayList<MavenQuery>();
    for (QueryType queryType : queryTypes) {
      MavenQuery query = queryType.newBuilder().setSearchTerm(searchTerm).build();
      queries.add(query);
    }
    return queries;
  }


  private MavenQueryCallback getQueryCallback() {
    // Created lazily and reused, so every query and every "more results" page reports to the same
    // handler.
    if (mavenQueryCallback == null) {
      mavenQueryCallback = new MavenQueryCallback() {

        @Override
        public void finished(MavenQueryResult result) {
          onQueryFinished(result);

        }
      };
    }
    return mavenQueryCallback;
  }


  public Composite createControl(Composite parent) {
    thisComposite = new Composite(parent, SWT.NONE);
    // A single-column grid with one and a half times the default vertical spacing between the
    // header, the table and the buttons.
    GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(5, 5, 0, 5)
        .spacing(LayoutConstants.getSpacing().x, (int) (1.5 * LayoutConstants.getSpacing().y)).applyTo(thisComposite);
    createLabelsHeader();
    createResultsViewer();
    createButtonsBar();

    // Fires on every edit and hands search listeners the raw text at once, whether or not a search
    // runs.
    searchTextField.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        for (MavenDependencySearchListener mavenDependencySearchListener : mavenSearchListeners) {
          mavenDependencySearchListener.onQueryChanged(searchTextField.getText());
        }
      }
    });

    // The search itself goes through IdleModifyEventListener instead of reacting directly to each
    // edit.
    searchTextField.addModifyListener(new IdleModifyEventListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        searchTermModified(searchTextField.getText());

      }
    }, searchTextField));

    return thisComposite;
  }


  /**
   * Valid only after createControl; before that, editButton is null.
   */
  public void addEditButtonListener(SelectionListener listener) {
    editButton.addSelectionListener(listener);
  }

  /**
   * Same precondition as addEditButtonListener: the back button exists only after createControl.
   */
  public void addBackButtonListener(SelectionListener listener) {
    backButton.addSelectionListener(listener);
  }

  private void createButtonsBar() {
    // A Group holding the back button on the left and a right-aligned composite with the More
    // results and Edit selected buttons.
    Composite composite = new Group(thisComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

    createBackButton(composite);

    Composite composite2 = new Composite(composite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(composite2);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite2);
    createMoreResultsButton(composite2);
    createEditSelectedButton(composite2);
  }

  private void createEditSelectedButton(Composite parent) {
    editButton = new Button(parent, SWT.NONE);
    editButton.setText(EDIT_SELECTED);
    // Stays disabled until a result row is selected; onResultSelectionChanged toggles it.
    editButton.setEnabled(false);
    GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(editButton);
  }

  private void createMoreResultsButton(Composite parent) {
    Button button = new Button(parent, SWT.NONE);
    button.setText(MORE_RESULTS);
    button.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        onMoreResultsSelected();
      }

    });

    GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(button);
  }

  private void onMoreResultsSelected() {
    // Iterates a copy because fetched pages come back through the shared callback, which appends
    // to currentResults and could do so while this loop runs.
    List<MavenQueryResult> results = new ArrayList<MavenQueryResult>(currentResults);
    for (final MavenQueryResult result : results) {
      // Each result fetches its next page in its own runnable-context run, one after another.
      runInRunnableContext(new IRunnableWithProgress() {

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          result.getNextResults(getQueryCallback(), monitor);

        }
      });

    }
  }

  private void createBackButton(Composite composite) {
    backButton = new Button(composite, SWT.NONE);
    backButton.setText(BACK);
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(backButton);
  }



  private void createResultsViewer() {
    resultsViewer = new TableViewer(thisComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
    resultsViewer.getTable().setLinesVisible(true);
    resultsViewer.setContentProvider(new MavenQueryResultsProvider());
    TableViewerColumn column = new TableViewerColumn(resultsViewer, SWT.NONE);

    TableLayout layout = new TableLayout();
    // A single column with weight 100 takes the whole table width.
    layout.addColumnData(new ColumnWeightData(100));
    resultsViewer.getTable().setLayout(layout);

    // The term is read through the supplier at draw time, so rows drawn after a new search use the
    // current term; each row shows its item's dependency as a GAV string.
    SearchResultLabelProvider labelProvider = new SearchResultLabelProvider(() -> searchTerm, resultsViewer.getTable().getFont()) {

      @Override
      protected String getText(Object element) {
        MavenQueryResultItem result = (MavenQueryResultItem) element;
        String gavString = MavenUtils.getGavString(result.getDependency());
        return gavString;
      }
    };

    labelProvider.setOwnerDrawEnabled(true);
    column.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
    resultsViewer.addSelectionChangedListener(getResultsSelectionChangedListener());
    // The input is the live currentResults list, which MavenQueryResultsProvider flattens on every
    // refresh.
    resultsViewer.setInput(currentResults);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(resultsViewer.getTable());
  }

  private ISelectionChangedListener getResultsSelectionChangedListener() {
    return new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        onResultSelectionChanged(selection);

      }
    };
  }

  private void onResultSelectionChanged(ISelection selection) {
    boolean emptySelection = selection.isEmpty();
    // The table has no SWT.MULTI, so the first element is the only selected one; an empty
    // selection clears selectedDependency and disables editing.
    editButton.setEnabled(!emptySelection);
    if (!emptySelection) {
      MavenQueryResultItem resultItem = (MavenQueryResultItem) ((IStructuredSelection) selection).getFirstElement();
      selectedDependency = resultItem.getDependency();
    } else {
      selectedDependency = null;
    }
  }

  private void createLabelsHeader() {
    final Link label = new Link(thisComposite, SWT.NONE);
    // Names only the first engine, and the change link markup is added only when more than one
    // engine is available.
    label.setText("Searching " + searchEngines.get(0).getName() + (searchEngines.size() > 1 ? " (<a>change</a>)" : ""));
    label.setFont(getBoldFont(label));
    GridDataFactory.fillDefaults().applyTo(label);
  }

  private void onQueryFinished(MavenQueryResult result) {
    // Failed results are not stored; instead, each search listener receives the failed result and
    // the table is left as it is.
    if (!result.isSuccesful()) {
      for (MavenDependencySearchListener mavenSearchListener : mavenSearchListeners) {
        mavenSearchListener.onQueryFailed(result);
      }
      return;
    }
    currentResults.add(result);
    resultsViewer.refresh();
    // After refreshing, scrolls to the last row so newly appended items come into view; this is
    // skipped when the table is empty.
    TableItem[] items = resultsViewer.getTable().getItems();
    if (items.length > 0) {
      resultsViewer.getTable().showItem(items[items.length - 1]);
    }
  }

  private Font getBoldFont(Control imageLabel) {
    // Looks up a bold variant of the composite's font face in the shared JFace font registry,
    // which manages the font, so it is not disposed here.
    return JFaceResources.getFontRegistry().getBold(thisComposite.getFont().getFontData()[0].getName());
  }

  private class MavenQueryResultsProvider implements IStructuredContentProvider {

    @Override
    public void dispose() {}

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    @Override
    public Object[] getElements(Object inputElement) {
      @SuppressWarnings("unchecked")
      List<MavenQueryResult> results = (List<MavenQueryResult>) inputElement;
      ArrayList<Object> dependencies = new ArrayList<Object>();
      // Flattens the items of every successful result in arrival order; for example, results with
      // three and two items give five rows, while failed results add none.
      for (MavenQueryResult result : results) {
        if (result.isSuccesful()) {
          dependencies.addAll(result.getResults());
        }
      }
      return dependencies.toArray(new Object[dependencies.size()]);
    }
  }

  /**
   * Listeners hear about each text change and each failed query, in registration order.
   */
  public void addSearchListener(MavenDependencySearchListener listener) {
    mavenSearchListeners.add(listener);
  }

}
