/*
 * Builds a three-pane picker for module dependencies: a search pane on the left lists Exchange
 * assets and external modules, a middle pane holds add and remove buttons, and a right pane lists
 * the chosen modules with an editable version cell. Nothing is built until createContent runs, so
 * the getters return null before then. The nested composites only create widgets and expose
 * registration methods and viewers, so searching, moving rows and enabling buttons are wired by
 * the caller. Each checkout row is a ModuleVersionSelection, whose selected version is swapped by
 * ModuleVersionSelectionEditingSupport when the user picks from a read-only combo.
 */
package org.mule.tooling.ui.properties.dependencies;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.core.auth.RegionUrlResolver;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.preferences.ExchangePreferences;
import org.mule.tooling.ui.properties.ClassifierType;
import org.mule.tooling.ui.properties.internal.AssetSelectionAdapter;
import org.mule.tooling.ui.properties.internal.ModuleSelection;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.ui.widgets.search.SearchTextField;
import org.mule.tooling.ui.widgets.table.TypedEditingSupport;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;
import org.mule.tooling.ui.widgets.util.SearchResultLabelProvider;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class AddDependencyView extends Composite
{

  private static final String SEARCH_TABLE_TITLE = "Available compatible modules";
  private static final String CHECKOUT_TABLE_TITLE = "Selected modules";

  /**
   * Read only once, when SearchComposite creates its label, so setSearchTitle must be called
   * before createContent to have any visible effect.
   */
  private String searchTitle = SEARCH_TABLE_TITLE;
  private String checkoutTitle = CHECKOUT_TABLE_TITLE;

  private static final String MULESOFT = "MuleSoft";

  private static final String COL_NAME = "Name";
  private static final String COL_VERSION = "Version";
  private static final String COL_LATEST_VERSION = "Latest version";
  private static final String COL_TYPE = "Asset type";
  private static final String COL_PUBLISHER = "Publisher";

  private static final String MULTI_PAGE_RESULTS_LABEL = "<a>Show more results</a>";

  /**
   * Applied to the whole shell, not to this composite, when the results table is created.
   */
  private static final Point INITIAL_MIN_SIZE = new Point(900, 600);

  private SearchComposite searchComposite;

  private ActionsComposite actionsComposite;

  private CheckoutComposite checkoutComposite;

  public AddDependencyView(Composite parent, int style)
  {
    super(parent, style);
    FormLayoutUtils.setFormLayout(this);
  }

  /**
   * Search must be built first because the checkout pane's top offset is taken from the search
   * field's preferred height. Search spans 0 to 52 percent of the width, actions 52 to 65 percent,
   * and checkout the rest. For example, with a 24 px field the checkout pane starts 34 px down, so
   * its label lines up with the search title below the field.
   */
  public void createContent()
  {
    searchComposite = new SearchComposite(this, SWT.NONE);
    FormLayoutUtils.attach(searchComposite).top(0).left().right(52, 0).bottom();

    actionsComposite = new ActionsComposite(this, SWT.NONE);
    FormLayoutUtils.attach(actionsComposite).top().left(52, 0).right(65, 0).bottom();

    checkoutComposite = new CheckoutComposite(this, SWT.NONE);
    int searchTextSizeHeight = searchComposite.getSearchTextField().computeSize(-1, -1).y;
    FormLayoutUtils.attach(checkoutComposite).top(searchTextSizeHeight + 10).bottom(10).leftFrom(actionsComposite, 0).right();
  }

  public SearchComposite getSearchComposite()
  {
    return searchComposite;
  }

  public ActionsComposite getActionsComposite()
  {
    return actionsComposite;
  }

  public CheckoutComposite getCheckoutComposite()
  {
    return checkoutComposite;
  }

  public String getSearchTitle()
  {
    return searchTitle;
  }

  public void setSearchTitle(String searchTitle)
  {
    this.searchTitle = searchTitle;
  }

  public String getCheckoutTitle()
  {
    return checkoutTitle;
  }

  public void setCheckoutTitle(String checkoutTitle)
  {
    this.checkoutTitle = checkoutTitle;
  }

  public class SearchComposite extends Composite
  {

    private SearchTextField searchTextField;
    private TableViewer resultsTable;
    private List<Organization> organizations = Collections.emptyList();
    private Label label;
    private Link resultsLabelLink;
    private Link openPreferencePage;

    public SearchComposite(Composite parent, int style)
    {
      super(parent, style);
      FormLayoutUtils.setFormLayout(this);
      create();
    }

    /**
     * Order matters because each attachment refers to widgets that must already exist. The label
     * hangs from the search field, the table hangs from the label and from the preference link,
     * and the more-results link hangs from both the table and the preference link. For that reason
     * the preference link is created before the table.
     */
    private void create()
    {
      createSearchText();
      createLabel();
      createPreferencePageLink();
      createTable();
      createMoreResultsLink();
    }

    private void createLabel()
    {
      label = WidgetUtils.label(this, getSearchTitle());
      FormLayoutUtils.attach(label).topFrom(searchTextField, 5).left().right();
    }

    private void createTable()
    {
      getShell().setMinimumSize(INITIAL_MIN_SIZE);
      resultsTable = new TableViewer(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
      resultsTable.getTable().setLinesVisible(true);
      resultsTable.getTable().setHeaderVisible(true);
      resultsTable.setContentProvider(new ArrayContentProvider());

      // The search text is passed as a supplier, so it is read each time a cell is labelled rather
      // than captured at creation.
      SearchResultLabelProvider labelProvider = new SearchResultLabelProvider(() -> searchTextField.getText(),
                                                                              resultsTable.getTable().getFont())
      {
        @Override
        protected String getText(Object element)
        {
          // Result rows may be external modules or Exchange assets; any other element gets a blank
          // name.
          if (element instanceof ExternalContributionMuleModule ext)
          {
            return ext.getLabel();
          }
          if (element instanceof ExchangeAsset asset)
          {
            return asset.getName();
          }
          return "";
        }
      };
      // Owner draw is turned on because the provider is wrapped in a
      // DelegatingStyledCellLabelProvider, which needs it to paint styled text.
      labelProvider.setOwnerDrawEnabled(true);
      WidgetUtils.createColumn(resultsTable, COL_NAME, new DelegatingStyledCellLabelProvider(labelProvider));

      // External modules always show MuleSoft as publisher, while assets resolve their
      // organization id through getOrganizationName.
      WidgetUtils.createColumn(resultsTable, COL_PUBLISHER, element -> {
        if (element instanceof ExternalContributionMuleModule)
        {
          return MULESOFT;
        }
        else if (element instanceof ExchangeAsset asset)
        {
          return getOrganizationName(asset.getOrganizationId());
        }
        else
        {
          return "";
        }
      });
      WidgetUtils.createColumn(resultsTable, COL_TYPE, element -> {
        if (element instanceof ExchangeAsset asset)
        {
          return ClassifierType.mapClassifier(asset.getClassifier());
        }
        return "";
      });
      WidgetUtils.createColumn(resultsTable, COL_LATEST_VERSION, element -> {
        if (element instanceof ExchangeAsset asset)
        {
          return asset.getVersion();
        }
        return "";
      });
      // The four weights apply to the columns in creation order, giving Name 40 percent and
      // Publisher, Asset type and Latest version 20 percent each.
      TableLayout layout = new TableLayout();
      layout.addColumnData(new ColumnWeightData(40));
      layout.addColumnData(new ColumnWeightData(20));
      layout.addColumnData(new ColumnWeightData(20));
      layout.addColumnData(new ColumnWeightData(20));
      resultsTable.getTable().setLayout(layout);
      FormLayoutUtils.attach(resultsTable.getTable()).topFrom(label, 5).left().right().bottomFrom(openPreferencePage);
    }

    /**
     * An id equal to the master org of the current platform region maps to MuleSoft. Otherwise the
     * name of the first organization with that id is used, or an empty string if none matches.
     * Until setOrganizations is called the list is empty, so every non-master asset shows a blank
     * publisher.
     */
    private String getOrganizationName(String organizationId)
    {
      return RegionUrlResolver.getInstance().getPlatformRegion().getMasterOrgId().equals(organizationId)
             ? MULESOFT
             : organizations.stream().filter(org -> org.getId().equals(organizationId)).map(org -> org.getName()).findFirst()
                 .orElse("");
    }

    private void createMoreResultsLink()
    {
      resultsLabelLink = new Link(this, SWT.NONE);
      resultsLabelLink.setText(MULTI_PAGE_RESULTS_LABEL);
      FormLayoutUtils.attach(resultsLabelLink).left().right().topFrom(resultsTable.getTable(), 5).bottomFrom(openPreferencePage,
                                                                                                             5);
    }

    private void createSearchText()
    {
      searchTextField = new SearchTextField(this, "Type a search term to look up in Exchange");
      // When the traversal is a Return key press, doit is ANDed with false, so Enter in the search
      // field does not traverse. Every other traversal keeps its original doit value.
      searchTextField.addTraverseListener(event -> event.doit &= event.detail != SWT.TRAVERSE_RETURN);
      FormLayoutUtils.attach(searchTextField).top().left().right();
    }

    private void createPreferencePageLink()
    {
      openPreferencePage = new Link(this, SWT.NONE);
      openPreferencePage.setText("<A>Open Exchange Preference Page</A>");
      openPreferencePage.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> ExchangePreferences
          .openPreferencePage(getShell())));
      FormLayoutUtils.attach(openPreferencePage).left().right().bottom();
    }

    /**
     * Only the reference is stored; publisher cells already drawn keep their old text until the
     * viewer relabels them.
     */
    public void setOrganizations(List<Organization> organizations)
    {
      this.organizations = organizations;
    }

    /**
     * The caller's listener is not added directly but wrapped in an IdleModifyEventListener bound
     * to the search field.
     */
    public void addSearchListener(ModifyListener listener)
    {
      searchTextField.addModifyListener(new IdleModifyEventListener(listener, searchTextField));
    }

    public void addSelectionListener(ISelectionChangedListener listener)
    {
      resultsTable.addSelectionChangedListener(listener);
    }

    /**
     * Only SWT.DefaultSelection events on the link reach this listener, not SWT.Selection.
     */
    public void addShowMoreListener(Listener listener)
    {
      resultsLabelLink.addListener(SWT.DefaultSelection, listener);
    }

    public Link getResultsLabelLink()
    {
      return resultsLabelLink;
    }

    public SearchTextField getSearchTextField()
    {
      return searchTextField;
    }

    public TableViewer getResultsTable()
    {
      return resultsTable;
    }
  }

  public class ActionsComposite extends Composite
  {

    /**
     * Used both as the layout margin and in the button offsets, so changing it moves both.
     */
    private static final int BORDER = 5;
    private Button addButton;
    private Button removeButton;

    public ActionsComposite(Composite parent, int style)
    {
      super(parent, style);
      FormLayoutUtils.setFormLayout(this, BORDER, BORDER);
      create();
    }

    private void create()
    {
      addButton = new Button(this, SWT.PUSH);
      addButton.setText("Add >");
      // Both buttons start disabled; enabling them is left to whoever holds getAddButton and
      // getRemoveButton.
      addButton.setEnabled(false);
      removeButton = new Button(this, SWT.PUSH);
      removeButton.setText("< Remove");
      removeButton.setEnabled(false);
      int buttonHeight = addButton.computeSize(-1, -1).y;
      // Both buttons are offset from the vertical middle by half a button height plus BORDER. For
      // a 30 px button, add starts 20 px below the middle and remove starts 20 px above it, ending
      // 10 px above the middle. This leaves a 10 px gap with remove above add.
      FormLayoutUtils.attach(addButton).top(50, buttonHeight / 2 + BORDER).left().right();
      FormLayoutUtils.attach(removeButton).top(50, -(buttonHeight / 2 + BORDER)).left().right();
    }

    public void onRemove(Listener selection)
    {
      removeButton.addListener(SWT.Selection, selection);
    }

    public void onAdd(Listener selection)
    {
      addButton.addListener(SWT.Selection, selection);
    }

    public Button getAddButton()
    {
      return addButton;
    }

    public Button getRemoveButton()
    {
      return removeButton;
    }
  }

  public class CheckoutComposite extends Composite
  {

    private TableViewer checkoutTable;

    public CheckoutComposite(Composite parent, int style)
    {
      super(parent, style);
      FormLayoutUtils.setFormLayout(this);
      create();
    }

    private void create()
    {
      // The label text comes from the constant, not from getCheckoutTitle.
      Label label = WidgetUtils.label(this, CHECKOUT_TABLE_TITLE);
      FormLayoutUtils.attach(label).top().left().right();
      checkoutTable = new TableViewer(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
      checkoutTable.getTable().setLinesVisible(true);
      checkoutTable.getTable().setHeaderVisible(true);
      checkoutTable.setContentProvider(new ArrayContentProvider());
      WidgetUtils.createColumn(checkoutTable, COL_NAME, element -> {
        if (element instanceof ModuleVersionSelection moduleSelection)
        {
          return moduleSelection.getName();
        }
        else
        {
          return "";
        }
      });
      WidgetUtils.createColumn(checkoutTable, COL_TYPE, element -> {
        if (element instanceof ModuleVersionSelection moduleSelection)
        {
          // A missing classifier is passed on as an empty string rather than skipped.
          return ClassifierType.mapClassifier(moduleSelection.getCurrentClasiffier().orElse(""));
        }
        else
        {
          return "";
        }
      });
      TableViewerColumn versionColumn = WidgetUtils.createColumn(checkoutTable, COL_VERSION, element -> {
        if (element instanceof ModuleVersionSelection moduleSelection)
        {
          return moduleSelection.getCurrentVersion();
        }
        else
        {
          return "";
        }
      });
      // Index 2 is the version column, the third one created. Whether a row shows the drop-down
      // hint is decided by DependencyUtils.isVersionEditable.
      WidgetUtils.addDropDownHint(checkoutTable, 2, DependencyUtils::isVersionEditable);
      versionColumn.setEditingSupport(new ModuleVersionSelectionEditingSupport(checkoutTable));
      // The weights follow creation order: Name 40, Asset type 30, Version 30.
      TableLayout layout = new TableLayout();
      layout.addColumnData(new ColumnWeightData(40));
      layout.addColumnData(new ColumnWeightData(30));
      layout.addColumnData(new ColumnWeightData(30));
      checkoutTable.getTable().setLayout(layout);
      FormLayoutUtils.attach(checkoutTable.getTable()).topFrom(label, 5).left().right().bottom();
    }

    public void addSelectionListener(ISelectionChangedListener listener)
    {
      checkoutTable.addSelectionChangedListener(listener);
    }

    public TableViewer getCheckoutTable()
    {
      return checkoutTable;
    }
  }


  /**
   * Pairs the originally chosen module with the versions it may switch to. The original always
   * supplies the name, while selectedVersion starts as the original and is replaced by the
   * adapter's output for a matching asset. availableVersions is empty until setAvailableVersions
   * is called, so any version change before then throws.
   */
  public static class ModuleVersionSelection
  {
    private final ModuleSelection original;
    private ModuleSelection selectedVersion;
    private List<ExchangeAsset> availableVersions;
    private Function<ExchangeAsset, AssetSelectionAdapter> adapterFunction;

    public ModuleVersionSelection(ModuleSelection original, Function<ExchangeAsset, AssetSelectionAdapter> adapterFunction)
    {
      this.original = original;
      this.selectedVersion = original;
      this.availableVersions = Collections.emptyList();
      this.adapterFunction = adapterFunction;
    }

    public ModuleSelection getSelectedModule()
    {
      return selectedVersion;
    }

    public void setCurrentVersion(String value)
    {
      // The first asset whose version string equals the value wins, so duplicates resolve to the
      // earliest. With available versions 1.0 and 2.0, passing 3.0 throws IllegalArgumentException
      // and leaves selectedVersion unchanged.
      selectedVersion = availableVersions.stream().filter(asset -> asset.getVersion().equals(value))
          .map(asset -> adapterFunction.apply(asset)).findFirst().orElseThrow(() -> new IllegalArgumentException("version: "
              + value + ", available: " + availableVersions));
    }

    public String getCurrentVersion()
    {
      return selectedVersion.getVersion();
    }

    /**
     * A null selection gives an empty Optional. Otherwise the selected module is cast to
     * AssetSelectionAdapter, so it must be one.
     */
    public Optional<String> getCurrentClasiffier()
    {
      return Optional.ofNullable(selectedVersion).map(asset -> ((AssetSelectionAdapter) asset).getAssetClassifier());
    }

    /**
     * The name comes from the original even after a version switch, so the Name column stays
     * stable.
     */
    public String getName()
    {
      return original.getName();
    }

    public void setAvailableVersions(List<ExchangeAsset> list)
    {
      this.availableVersions = list;
    }

    /**
     * Builds a new list of version strings in asset order on each call, so duplicates are kept.
     */
    public List<String> getAvailableVersions()
    {
      return availableVersions.stream().map(asset -> asset.getVersion()).collect(Collectors.toList());
    }

    @Override
    public String toString()
    {
      return "ModuleVersionSelection [original=" + original + ", selectedVersion=" + selectedVersion + ", availableVersions="
          + availableVersions + "]";
    }
  }

  /**
   * Makes the checkout table's version cell editable through a read-only combo that drops down on
   * key activation and lists the row's available versions as plain strings.
   */
  static final class ModuleVersionSelectionEditingSupport
      extends TypedEditingSupport<ModuleVersionSelection, String>
  {

    private final ComboBoxViewerCellEditor cellEditor;

    /**
     * Remembers which row the combo was last opened for. The combo listener compares it by
     * identity with the table's selected row before applying a version.
     */
    ModuleVersionSelection currentElement;

    private ModuleVersionSelectionEditingSupport(ColumnViewer viewer)
    {
      super(viewer);
      this.cellEditor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
      cellEditor.setActivationStyle(ComboBoxViewerCellEditor.DROP_DOWN_ON_KEY_ACTIVATION);
      cellEditor.setContentProvider(new ArrayContentProvider());
      cellEditor.setLabelProvider(new LabelProvider());
      // Applies the picked version as soon as the combo selection changes, before setElementValue
      // commits. Both null checks cover an empty combo or no pick.
      cellEditor.getViewer().addSelectionChangedListener(new ISelectionChangedListener()
      {

        @Override
        public void selectionChanged(final SelectionChangedEvent event)
        {
          final IStructuredSelection structuredSelection = event.getStructuredSelection();
          if (structuredSelection != null)
          { // check if something is selected, can be null of no elements
            String version = (String) structuredSelection.getFirstElement();
            if (version != null)
            { // check if something is in the selection, can be null is
              // nothing selected

              final Object firstElement = viewer.getStructuredSelection().getFirstElement();
              if (firstElement instanceof ModuleVersionSelection selection)
              {
                // Guards against a combo selection event landing on a different row than the one
                // being edited.
                if (currentElement == selection)
                {
                  selection.setCurrentVersion(version);
                }
              }
            }
          }
        }
      });

    }

    @Override
    protected void setElementValue(final ModuleVersionSelection element, final String value)
    {
      if (value != null)
      {
        element.setCurrentVersion(value);
        // Passing null for the properties makes the viewer refresh every label of that row, so the
        // Asset type column follows the new version too.
        getViewer().update(element, null);
      }
    }

    @Override
    protected String getValueFrom(final ModuleVersionSelection element)
    {
      final String currentVersion = element.getCurrentVersion();
      return currentVersion;
    }

    @Override
    protected CellEditor getCellEditorFor(ModuleVersionSelection element)
    {
      // The combo is shared by all rows, so its input and preselected version are reset from this
      // row on each activation.
      currentElement = element;
      ModuleVersionSelection moduleVersionSelection = element;


      List<String> availableVersionsList = moduleVersionSelection.getAvailableVersions();
      // The list is copied into an array for the combo's ArrayContentProvider.
      String[] availableVersions = availableVersionsList.toArray(new String[availableVersionsList.size()]);

      cellEditor.setInput(availableVersions);
      cellEditor.getViewer().setSelection(new StructuredSelection(moduleVersionSelection.getCurrentVersion()));

      return cellEditor;
    }

    @Override
    protected boolean canEditElement(ModuleVersionSelection element)
    {
      return isVersionEditable(element);
    }

    /**
     * True only for a ModuleVersionSelection with more than one available version. A row with zero
     * or one version, or any other object, cannot be edited.
     */
    public static boolean isVersionEditable(Object object)
    {

      if (object instanceof ModuleVersionSelection && ((ModuleVersionSelection) object).getAvailableVersions().size() > 1)
      {
        return true;
      }
      return false;
    }
  }

}
