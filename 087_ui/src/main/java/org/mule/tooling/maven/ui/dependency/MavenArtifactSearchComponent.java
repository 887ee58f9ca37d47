/*
 * Builds an SWT panel that searches Maven artifacts as the user types into a text field supplied
 * by the caller, and lists the hits in a one-column table. Every text change notifies the
 * registered search listeners at once. Through an idle wrapper the change also calls
 * searchTermModified, which builds one query per query type of the current engine and runs them in
 * the runnable context with one shared callback. Each successful result is appended to
 * currentResults, which is the table's own input list, so a refresh shows it; failed results go to
 * the listeners instead. Selecting a row records its dependency and enables the edit button.
 * createControl must run before any button listener is added.
 */
package org.mule.tooling.maven.ui.dependency;

import org.mule.tooling.ui.m2.dependency.MavenDependencySearchListener;
import com.google.common.base.Optional;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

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
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.query.MavenQuery;
import org.mule.tooling.core.m2.query.MavenQueryCallback;
import org.mule.tooling.core.m2.query.MavenQueryResult;
import org.mule.tooling.core.m2.query.MavenQueryResultItem;
import org.mule.tooling.core.m2.query.MavenSearchEngine;
import org.mule.tooling.core.m2.query.QueryType;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.utils.ObjectHolder;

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
     * Term of the latest search, never null. The label provider reads it through a holder each
     * time it renders, so it is assigned before the queries are built.
     */
    private String searchTerm = "";
    /**
     * Created on first use by getQueryCallback, then reused by every query and every paging
     * request.
     */
    private MavenQueryCallback mavenQueryCallback;
    private IRunnableContext runnableContext;
    /**
     * Input list of the results table, changed in place. onQueryFinished adds only successful
     * results, in the order they arrive.
     */
    private List<MavenQueryResult> currentResults;
    private Button backButton;
    private Button editButton;
    /**
     * Null whenever the table selection is empty.
     */
    private MavenDependency selectedDependency;
    private List<MavenDependencySearchListener> mavenSearchListeners;

    public MavenArtifactSearchComponent(IRunnableContext runnableContext, List<MavenSearchEngine> searchEngines, Text searchTextField) {
        this.runnableContext = runnableContext;
        this.searchEngines = searchEngines;
        this.searchTextField = searchTextField;
        // The first engine is the default, so an empty engine list throws
        // IndexOutOfBoundsException here.
        this.currentEngine = searchEngines.get(0);
        currentResults = new ArrayList<MavenQueryResult>();
        mavenSearchListeners = new ArrayList<MavenDependencySearchListener>();
    }

    public Optional<MavenDependency> getSelectedDependency() {
        // Absent until a row is selected, and absent again once the selection is cleared.
        return Optional.fromNullable(selectedDependency);
    }

    /**
     * Affects only queries built after this call; the header label still names the first engine.
     */
    public void setCurrentEngine(MavenSearchEngine currentEngine) {
        this.currentEngine = currentEngine;
    }


    /**
     * Old results are cleared before any new query runs. An empty term starts no query at all.
     */
    private void searchTermModified(final String searchTerm) {
        this.searchTerm = searchTerm;
        final List<MavenQuery> queries = getQueries(searchTerm);
        currentResults.clear();
        if (!searchTerm.isEmpty()) {
            runInRunnableContext(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    executeQueries(queries, monitor);
                }
            });
        }
    }

    private void executeQueries(List<MavenQuery> queries, IProgressMonitor monitor) {
        // With one query type the task reads "Executing query", with two "Executing queries".
        // Total work equals the query count, and each query gets a sub-monitor worth one unit.
        String name = "Executing quer" + (queries.size() > 1 ? "ies" : "y");
        monitor.beginTask(name, queries.size());
        try {
            for (MavenQuery mavenQuery : queries) {
                // After a cancel the remaining queries are skipped, but the loop still runs to its
                // end.
                if (monitor.isCanceled()) continue;
                mavenQuery.execute(getQueryCallback(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
            }
        } finally {
            // Called in finally, so the monitor is closed even when a query throws.
            monitor.done();
        }

    }

    private void runInRunnableContext(IRunnableWithProgress runnable) {
        try {
            // Fork false runs the runnable in the calling thread, and cancelable true lets the
            // user cancel through the monitor. Both exceptions are logged and not rethrown, so a
            // failed search does not reach the text listener that started it.
            runnableContext.run(false, true, runnable);
        } catch (InvocationTargetException e) {
            MavenUIPlugin.getDefault().logError("There was a problem executing the search query", e);
        } catch (InterruptedException e) {
            MavenUIPlugin.getDefault().logError("There was a problem executing the search query", e);
        }
    }

    /**
     * One query per query type of the current engine, each with the same term. An engine with no
     * query types yields an empty list, so nothing runs.
     */
    private List<MavenQuery> getQueries(String searchTerm) {
        List<QueryType> queryTypes = currentEngine.getQueryTypes();
        List<MavenQuery> queries = new ArrayList<MavenQuery>();
        for (QueryType queryType : queryTypes) {
            MavenQuery query = queryType.newBuilder().setSearchTerm(searchTerm).build();
            queries.add(query);
        }
        return queries;
    }

    private MavenQueryCallback getQueryCallback() {
        if (mavenQueryCallback == null) {
            mavenQueryCallback = new MavenQueryCallback() {
                public void finished(MavenQueryResult result) {
                    onQueryFinished(result);
                }
            };
        }
        return mavenQueryCallback;
    }


    public Composite createControl(Composite parent) {
        thisComposite = new Composite(parent, SWT.NONE);
        // One column stacks the header, the table and the button bar in the order the next three
        // calls create them. Vertical spacing is 1.5 times the JFace default.
        GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(5, 5, 0, 5).spacing(LayoutConstants.getSpacing().x, (int) (LayoutConstants.getSpacing().y * 1.5)).applyTo(thisComposite);
        createLabelsHeader();
        createResultsViewer();
        createButtonsBar();
        // Fires on every change, passing the raw field text to each search listener without
        // waiting for the idle wrapper.
        searchTextField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                for (MavenDependencySearchListener mavenDependencySearchListener : mavenSearchListeners)
                    mavenDependencySearchListener.onQueryChanged(searchTextField.getText());
            }
        });
        // The search runs through IdleModifyEventListener, not on each modify event directly.
        searchTextField.addModifyListener(new IdleModifyEventListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                searchTermModified(searchTextField.getText());
            }
        }, searchTextField));
        return thisComposite;
    }

    /**
     * Valid only after createControl; before it editButton is null and this throws
     * NullPointerException.
     */
    public void addEditButtonListener(SelectionListener listener){
        editButton.addSelectionListener(listener);
    }

    /**
     * Same rule as the edit button: createControl must already have run.
     */
    public void addBackButtonListener(SelectionListener listener){
        backButton.addSelectionListener(listener);
    }

    private void createButtonsBar() {
        // A two-column group: the back button on the left, and a right-aligned inner composite
        // holding "More results" and "Edit selected".
        Composite composite = new Group(thisComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
        createBackButton(composite);
        Composite rightButtonsComposite = new Composite(composite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(rightButtonsComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(rightButtonsComposite);

        createMoreResultsButton(rightButtonsComposite);
        createEditSelectedButton(rightButtonsComposite);
    }

    private void createEditSelectedButton(Composite parent) {
        editButton = new Button(parent, SWT.NONE);
        editButton.setText(EDIT_SELECTED);
        // Stays disabled until onResultSelectionChanged sees a non-empty selection.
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
        // Loops over a copy because the shared callback may append new pages to currentResults
        // while this loop runs. Each result pages forward in its own runnable run.
        for (final MavenQueryResult result : new ArrayList<MavenQueryResult>(currentResults)) {
            runInRunnableContext(new IRunnableWithProgress() {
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
        resultsViewer = new TableViewer(thisComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        resultsViewer.getTable().setLinesVisible(true);
        resultsViewer.setContentProvider(new MavenQueryResultsProvider());
        final TableViewerColumn column = new TableViewerColumn(resultsViewer, SWT.NONE);
        TableLayout layout = new TableLayout();
        // A single column with weight 100 takes the whole table width.
        layout.addColumnData(new ColumnWeightData(100));
        resultsViewer.getTable().setLayout(layout);
        // The holder returns the field at each call, so labels follow the current term without a
        // new provider.
        SearchResultLabelProvider labelProvider = new SearchResultLabelProvider(new ObjectHolder<String>() {
            @Override
            public String get() {
                return searchTerm;
            }
        }, resultsViewer.getTable().getFont());
        // The styled labels from the delegating provider are painted only when owner draw is on.
        labelProvider.setOwnerDrawEnabled(true);
        column.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
        resultsViewer.addSelectionChangedListener(getResultsSelectionChangedListener());
        // The live list is the input, so later additions need only refresh, not a new setInput.
        resultsViewer.setInput(currentResults);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(resultsViewer.getTable());
    }

    private ISelectionChangedListener getResultsSelectionChangedListener() {
        return new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                onResultSelectionChanged(selection);
            }
        };

    }

    private void onResultSelectionChanged(ISelection selection) {
        boolean emptySelection = selection.isEmpty();
        editButton.setEnabled(!emptySelection);
        if(!emptySelection){
            // The cast holds because the content provider yields only the items of results. Only
            // the first selected element is used.
            MavenQueryResultItem resultItem = (MavenQueryResultItem)((IStructuredSelection)selection).getFirstElement();
            selectedDependency = resultItem.getDependency();
        }else
            selectedDependency = null;
    }

    private void createLabelsHeader() {
        Link label = new Link(thisComposite, SWT.NONE);
        // With two engines the text reads "Searching " plus the first engine's name and a "change"
        // link; with one engine there is no link.
        label.setText("Searching " + searchEngines.get(0).getName() + (searchEngines.size() > 1 ? " (<a>change</a>)" : ""));
        label.setFont(getBoldFont(label));
        GridDataFactory.fillDefaults().applyTo(label);
    }

    private void onQueryFinished(MavenQueryResult result) {
        // A failed result is reported to the listeners and never added, so the table keeps only
        // successful results.
        if (!result.isSuccesful()) {
            for (MavenDependencySearchListener mavenSearchListener : mavenSearchListeners)
                mavenSearchListener.onQueryFailed(result);
            return;
        }
        currentResults.add(result);
        resultsViewer.refresh();
        TableItem[] items = resultsViewer.getTable().getItems();
        if (items.length > 0) {
            // Scrolls to the last row so the rows just appended are visible; an empty table is
            // skipped.
            resultsViewer.getTable().showItem(items[items.length - 1]);
        }
    }

    private Font getBoldFont(Control imageLabel) {
        // Takes the bold variant of the composite font's first font name from the shared JFace
        // font registry.
        return JFaceResources.getFontRegistry().getBold(thisComposite.getFont().getFontData()[0].getName());
    }

    private class MavenQueryResultsProvider implements IStructuredContentProvider {
        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }

        /**
         * Flattens the results in list order. For example, two successful results with 3 and 2
         * items give 5 rows; unsuccessful results add none.
         */
        public Object[] getElements(Object inputElement) {
            List<MavenQueryResult> results = (List<MavenQueryResult>) inputElement;
            ArrayList<Object> dependencies = new ArrayList<Object>();
            for (MavenQueryResult result : results) {
                if (result.isSuccesful())
                    dependencies.addAll(result.getResults());
            }
            return dependencies.toArray(new Object[dependencies.size()]);
        }
    }

    /**
     * Listeners get query changes and failures in the order they were added; duplicates are kept
     * and called twice.
     */
    public void addSearchListener(MavenDependencySearchListener listener){
        mavenSearchListeners.add(listener);
    }
}
