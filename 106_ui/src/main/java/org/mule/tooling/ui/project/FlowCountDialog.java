/*
 * Shows a read-only table of a project's flows, taken from a map keyed by flow name, with the
 * map's size as the dialog message. The three-argument constructor stores the map and project
 * name, and create() needs both because it reads them right after building the dialog.
 * createDialogArea builds the table and the disclaimer, then populateFlows schedules a job that
 * posts a UI-thread runnable. That runnable turns each map entry into a name/flow pair and sets
 * the pairs as the table input. Only an OK button is offered.
 */
package org.mule.tooling.ui.project;

import java.util.List;
import java.util.Map;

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
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.mule.tooling.client.api.introspection.IntrospectionFlow;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.utils.Pair;

public class FlowCountDialog extends TitleAreaDialog {

  /**
   * Filled with the map size in create(); a map of 3 entries gives "Total number of billable
   * flows: 3".
   */
  private static final String DIALOG_DESCRIPTION = "Total number of billable flows: %d";
  private static final String DIALOG_TITLE = "%s Flow Count";
  private static final String DISCLAIMER_INFO_TEXT = "Your Anypoint Platform Organization is charged for concurrently running billable flows that are deployed.";
  private static final String DOCUMENTATION_PAGE_LINK = "<a href=\"https://docs.vendor.example/studio/latest/flow-counting-studio\">Learn more</a> about billable flows and how to reduce them.";
  private static final String PROGRESS_BAR_LABEL_FLOW_COUNT = "Calculating Flows...";
  /**
   * Minimum column width in pixels, used by both ColumnWeightData entries.
   */
  private static final int MIN_COLUMN_SIZE = 50;
  /**
   * Both columns get this same weight, so they split the spare width equally; only its ratio to
   * the other column's weight matters.
   */
  private static final int LARGE_COLUMN_WEIGHT = 23;

  /**
   * Keys become the "Flow Name" column, values supply the "Type" column; the map's size is the
   * count shown in the message.
   */
  private Map<String, IntrospectionFlow> introspectionFlows;
  private String projectName;

  /**
   * Created in createFlowsTable; its input is only set later, by the runnable that populateFlows
   * posts.
   */
  private TableViewer tableViewer;

  /**
   * Creates a resizable dialog
   *
   * @param parentShell Parent shell of the dialog
   */
  public FlowCountDialog(Shell parentShell){
    super(parentShell);
    // Adds RESIZE to the inherited style bits instead of replacing them, so the dialog keeps its
    // normal trim.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  /**
   * Constructor with data to display
   *
   * @param parentShell Parent shell of the dialog
   * @param introspectionFlows Introspection flows from a Mule Project, keyed by flow name
   * @param projectName Name of the Mule Project
   */
  public FlowCountDialog(Shell parentShell, Map<String, IntrospectionFlow> introspectionFlows, String projectName) {
    // Chains to the one-argument constructor so this dialog is also resizable.
    this(parentShell);
    this.introspectionFlows = introspectionFlows;
    this.projectName = projectName;
  }

  @Override
  protected Point getInitialSize() {
    return new Point(1090, 625);
  }

  @Override
  public void create() {
    // super.create() builds the shell and calls createDialogArea, so the title and message can
    // only be set after it returns.
    super.create();
    getShell().setMinimumSize(new Point(425, 425));
    getShell().setText(String.format(DIALOG_TITLE, projectName));
    // Equals the number of table rows, since buildFlowsToDisplay makes one row per map entry.
    setMessage(String.format(DIALOG_DESCRIPTION, introspectionFlows.size()));
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite dialogComposite = (Composite) super.createDialogArea(parent);

    Composite dialogContentComposite = new Composite(dialogComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(dialogContentComposite);
    GridLayoutFactory.swtDefaults().applyTo(dialogContentComposite);

    // The table must exist before populateFlows, because the posted runnable calls
    // tableViewer.setInput.
    createFlowsTable(dialogContentComposite);
    createDisclaimerArea(dialogContentComposite);
    populateFlows();

    return dialogComposite;
  }

  /**
   * Overrides the default OK and Cancel pair so that only OK is shown, as the default button.
   */
  protected void createButtonsForButtonBar(Composite parent)
  {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
  }

  private void createFlowsTable(Composite parent) {
    Composite tableComposite = new Composite(parent, SWT.NONE);
    GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(tableComposite);
    GridLayoutFactory.swtDefaults().applyTo(tableComposite);

    // Single-row selection that highlights the whole row, with a vertical scrollbar for long flow
    // lists.
    tableViewer = new TableViewer(tableComposite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);

    // createColumns replaces the GridLayout set above with a TableColumnLayout that sizes the
    // columns.
    createColumns(tableComposite);

    tableViewer.getTable().setHeaderVisible(true);
    tableViewer.getTable().setLinesVisible(true);
    // ArrayContentProvider accepts the List of pairs produced by buildFlowsToDisplay.
    tableViewer.setContentProvider(new ArrayContentProvider());
  }

  private void createColumns(Composite tableComposite) {
    TableViewerColumn column1 = createTableViewerColumn("Flow Name", new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        // Each element is one of the pairs built in buildFlowsToDisplay; the left side is the flow
        // name.
        Pair<String, IntrospectionFlow> flow = (Pair<String, IntrospectionFlow>) element;
        return flow.getLeft();
      }
    });

    TableViewerColumn column2 = createTableViewerColumn("Type", new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        Pair<String, IntrospectionFlow> flow = (Pair<String, IntrospectionFlow>) element;
        String type = "";
        // The trigger check runs first, so a flow that is both a trigger and an API implementation
        // shows "Trigger flow"; a flow that is neither shows an empty cell.
        if (flow.getRight().isTrigger()) {
          type = "Trigger flow";
        } else if (flow.getRight().isApiImplementation()) {
          type = "APIkit-generated flow";
        }
        return type;
      }
    });

    // The true argument makes the layout leave room for the vertical scrollbar when it shares
    // width between columns.
    TableColumnLayout tableLayout = new TableColumnLayout(true);
    tableLayout.setColumnData(column1.getColumn(), new ColumnWeightData(LARGE_COLUMN_WEIGHT, MIN_COLUMN_SIZE));
    tableLayout.setColumnData(column2.getColumn(), new ColumnWeightData(LARGE_COLUMN_WEIGHT, MIN_COLUMN_SIZE));
    tableComposite.setLayout(tableLayout);
  }

  private TableViewerColumn createTableViewerColumn(String headerName, CellLabelProvider labelProvider) {
    TableViewerColumn columnViewer = new TableViewerColumn(tableViewer, SWT.LEFT);
    TableColumn column = columnViewer.getColumn();
    column.setText(headerName);
    column.setResizable(true);
    // Columns can be resized but not dragged into another order.
    column.setMoveable(false);
    columnViewer.setLabelProvider(labelProvider);
    return columnViewer;
  }

  private void createDisclaimerArea(Composite parent) {
    Composite disclaimerComposite = new Composite(parent, SWT.NONE);
    // Fills the width and sits at the bottom without grabbing extra height, so the table above
    // takes the extra vertical space.
    GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.END).applyTo(disclaimerComposite);
    // Two columns: the separator and the link span both, while the wrapping message sits in the
    // first.
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(disclaimerComposite);

    Label separator = new Label(disclaimerComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(separator);

    // SWT.WRAP together with the fill-and-grab data lets the text wrap to the dialog's width
    // instead of widening it.
    Label disclaimerMessage = new Label(disclaimerComposite, SWT.WRAP);
    disclaimerMessage.setText(DISCLAIMER_INFO_TEXT);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(disclaimerMessage);

    Link link = new Link(disclaimerComposite, SWT.NONE);
    link.setText(DOCUMENTATION_PAGE_LINK);
    // Clicking the link opens a page in the system's default program; any exception is logged
    // rather than shown to the user.
    link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
      try {
        Program.launch("https://docs.vendor.example/general/pricing");
      } catch (Exception ex) {
        MuleCorePlugin.logError("An error ocurred while opening the link", ex);
      }
    }));
    GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(link);
  }

  private void populateFlows() {
    // The job itself does no work off the UI thread; it only posts the table update, because SWT
    // widgets may only be touched on the display thread. It returns OK at once, before the table
    // is filled.
    Job job = new Job(PROGRESS_BAR_LABEL_FLOW_COUNT) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        Display.getDefault().asyncExec(() -> {
          tableViewer.setInput(buildFlowsToDisplay(introspectionFlows));
          // Enables the table once its rows are in place.
          tableViewer.getTable().setEnabled(true);
        });

        return Status.OK_STATUS;
      }
    };

    // A user job gets progress feedback under the job's label, and INTERACTIVE priority has it
    // scheduled ahead of background jobs.
    job.setUser(true);
    job.setPriority(Job.INTERACTIVE);
    job.schedule();
  }

  private List<Pair<String, IntrospectionFlow>> buildFlowsToDisplay(Map<String, IntrospectionFlow> introspectionFlows) {
    // Makes one pair per entry, in the map's own iteration order; toList returns an unmodifiable
    // list, and an empty map gives an empty table.
    return introspectionFlows.entrySet()
            .stream()
            .map(e -> Pair.of(e.getKey(), e.getValue()))
            .toList();
  }

}
