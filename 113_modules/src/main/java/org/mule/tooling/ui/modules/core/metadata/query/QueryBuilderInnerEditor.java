/*
 * Builds and drives an SWT panel for composing a DataSense query: a types tree, a checkable fields
 * tree, a filter area that toggles between a row-based basic editor and a text advanced editor,
 * order-by and direction combos, and digit-only limit and offset boxes. createControl must run
 * first, since it builds every widget and then parses the initial query text. That text is first
 * checked with ValidatorQueryVisit and, when no errors are found, replayed into the widgets with
 * QueryBuilderQueryVisit. Selecting a type reloads the field tree, sort combo and filter rows from
 * that type's metadata structure, which sits in a field that the advanced editor's field provider
 * also reads. updateQueryBuilderObject turns the current widget state back into a fresh
 * QueryBuilder, which getQueryBuilder then returns.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.TypeMetaDataModel;
import org.mule.common.query.DefaultOperatorVisitor;
import org.mule.common.query.DefaultQueryBuilder;
import org.mule.common.query.DefaultQueryVisitor;
import org.mule.common.query.DsqlQuery;
import org.mule.common.query.DsqlQueryVisitor;
import org.mule.common.query.Field;
import org.mule.common.query.QueryBuilder;
import org.mule.common.query.Type;
import org.mule.common.query.dsql.parser.MuleDsqlParser;
import org.mule.common.query.dsql.parser.QueryModelOperatorFactory;
import org.mule.common.query.dsql.parser.exception.DsqlParsingException;
import org.mule.common.query.expression.And;
import org.mule.common.query.expression.BinaryOperator;
import org.mule.common.query.expression.Direction;
import org.mule.common.query.expression.Expression;
import org.mule.common.query.expression.FieldComparation;
import org.mule.common.query.expression.OperatorVisitor;
import org.mule.common.query.expression.Value;
import org.mule.tooling.core.mel.partitioner.MELDocumentPartitioner;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataRetrievalManager;
import org.mule.tooling.ui.modules.core.metadata.action.GetMetadataTypeStructure;
import org.mule.tooling.ui.modules.core.metadata.query.internal.SelectCapableViewerFilter;
import org.mule.tooling.ui.modules.core.metadata.query.internal.SortByCapableViewerFilter;
import org.mule.tooling.ui.modules.core.metadata.query.viewer.FilterViewerConfiguration;
import org.mule.tooling.ui.modules.core.metadata.queue.DataSenseSerialProcessQueue;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.meta.QueryControlHelper;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.script.ScriptEditorComposite;
import org.mule.tooling.ui.widgets.tree.NameProvidingFunction;
import org.mule.tooling.ui.widgets.tree.SelectAllFilteredTree;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;

public class QueryBuilderInnerEditor {

  /**
   * Separator handed to the fields tree for joining nested field names into paths; validation in
   * flattenFields builds its paths with the same dot, e.g. "address.city".
   */
  private static final String FIELDS_SEPARATOR = ".";

  private StudioFilteredTree typeFilteredTree;
  private TreeViewer typesViewer;

  private SelectAllFilteredTree<IMetadataStructureElement> structureFilteredTree;
  private TreeViewer structureViewer;

  private QueryBuilderFilterList queryFilters;
  private ComboViewer sortByComboViewer;
  private ComboViewer sortDirectionComboViewer;
  /**
   * Type last picked in the types tree, set by its selection listener; null until a type is
   * picked, and the metadata lookups that depend on it then return null as well.
   */
  protected MetaDataKey selectedType;
  private EventBus bus;
  private IMuleProject muleProject;

  private Group parentCompositeGroup;

  private QueryBuilder queryBuilder;

  /**
   * Initial query text from the constructor, read once by loadExistingQuery.
   */
  private String queryText;

  private Text offsetText;

  private Text limitText;

  private String configRefName;

  /**
   * Structure of the selected type, shared by the selection listener, the basic filter rows, the
   * advanced editor's field provider and addFilterCondition; null when no type is selected or its
   * metadata could not be found in the cache.
   */
  private MetaDataModel metaDataStructureForSelectedType;
  /**
   * Bus event that createFilterEditor listens to, so the panel is laid out again whenever a filter
   * row is added or deleted.
   */
  public static final EventType<IFiltersChangedListener> ON_FILTERS_CHANGED = EventType.id("ON_FILTERS_CHANGED");

  private MuleConfiguration muleConfiguration;

  private QueryBuilderFieldProvider fieldProvider;

  private Button basic;
  private Button advanced;

  private ScriptEditorComposite scriptEditorComposite;

  /**
   * Stacks the basic filter list and the advanced script editor inside filterEditor; topControl
   * decides which of the two is visible.
   */
  private StackLayout filterEditorLayout;

  private Composite filterEditor;

  private QueryControlHelper helper;

  private List<String> operationCategories;

  private IMessageFlowNode node;

  private AttributeContext context;

  private IHost host;

  /**
   * Only stores the collaborators; no widget exists until createControl is called, and the other
   * public methods rely on those widgets.
   */
  public QueryBuilderInnerEditor(IMuleProject muleProject, MuleConfiguration muleConfiguration, String configRefName,
                                 QueryControlHelper helper, String currentQueryText, EventBus bus,
                                 List<String> operationCategories, IMessageFlowNode node, AttributeContext context, IHost host)

  {
    this.muleProject = muleProject;
    this.muleConfiguration = muleConfiguration;
    this.configRefName = configRefName;
    this.queryText = currentQueryText;
    this.bus = bus;
    this.helper = helper;
    this.operationCategories = operationCategories;
    this.node = node;
    this.context = context;
    this.host = host;
  }

  private IMuleProject getMuleProject() {
    return muleProject;
  }

  private MuleConfiguration getMuleConfiguration() {
    return muleConfiguration;
  }

  private String getCurrentConfigRef() {
    return configRefName;
  }

  private QueryControlHelper getHelper() {
    return helper;
  }

  /**
   * Lays out a four-column group: a horizontal sash with types on the left and fields on the
   * right, then a filter group holding the filter editor, the order-by and direction combos, and
   * the limit and offset boxes.
   */
  public Composite createControl(Composite parent) {
    parentCompositeGroup = new Group(parent, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(4).equalWidth(false).applyTo(parentCompositeGroup);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(parentCompositeGroup);

    SashForm sashForm = new SashForm(parentCompositeGroup, SWT.HORIZONTAL);
    GridLayoutFactory.swtDefaults().numColumns(4).equalWidth(false).applyTo(sashForm);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(4, 1).applyTo(sashForm);

    Composite leftSashComposite = new Composite(sashForm, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).applyTo(leftSashComposite);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).applyTo(leftSashComposite);

    Label objectLabel = new Label(leftSashComposite, SWT.NONE);
    objectLabel.setText("Types");
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).grab(true, false).span(2, 1).applyTo(objectLabel);

    doCreateObjectViewer(leftSashComposite);

    Composite rightSashComposite = new Composite(sashForm, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).applyTo(rightSashComposite);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).applyTo(rightSashComposite);

    Label fieldLabel = new Label(rightSashComposite, SWT.NONE);
    fieldLabel.setText("Fields");
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).grab(true, false).span(2, 1).applyTo(fieldLabel);

    doCreateFieldViewer(rightSashComposite);

    Group filterGroup = new Group(parentCompositeGroup, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(4).equalWidth(false).applyTo(filterGroup);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).span(4, 1).grab(true, true).applyTo(filterGroup);
    createFilterEditor(filterGroup);

    Label sortByLabel = new Label(filterGroup, SWT.NONE);
    sortByLabel.setText("Order By:");
    // Order-by, limit and offset controls are hidden rather than left out when the helper
    // disallows them, so the grid keeps its column positions.
    sortByLabel.setVisible(getHelper().allowsOrderBy());
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).grab(false, false).span(1, 1).applyTo(sortByLabel);
    doCreateSortCombo(filterGroup);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(1, 1)
        .applyTo(sortByComboViewer.getControl());

    doCreateDirectionCombo(filterGroup);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.END).grab(true, false).span(1, 1)
        .applyTo(sortDirectionComboViewer.getControl());
    
    // Offset and Limit text boxes
    Label limitLabel = new Label(filterGroup, SWT.NONE);
    limitLabel.setText("Limit:");
    limitText = new Text(filterGroup, SWT.BORDER);
    
    limitLabel.setVisible(getHelper().allowsLimit());
    limitText.setVisible(getHelper().allowsLimit());
    
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(limitText);
    
    Label offsetLabel = new Label(filterGroup, SWT.NONE);
    offsetLabel.setText("Offset:");
    offsetText = new Text(filterGroup, SWT.BORDER);
    
    offsetLabel.setVisible(getHelper().allowsOffset());
    offsetText.setVisible(getHelper().allowsOffset());
    
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(offsetText);
    
    // Shared by limit and offset: editing keys always pass, and any other change is kept only if
    // its text is all digits, so typing "42" works while "4a" or "-1" is rejected.
    VerifyListener verifyListener = new VerifyListener() {
      
      @Override
      public void verifyText(VerifyEvent e) {
        switch(e.keyCode){
        case SWT.BS: case SWT.DEL: case SWT.ARROW_LEFT: case SWT.ARROW_RIGHT:
        case SWT.HOME: case SWT.END:
          return;
        }
        if ( !StringUtils.isNumeric( e.text )) {
          e.doit = false;
        }
      }
    };
    
    offsetText.addVerifyListener( verifyListener );
    limitText.addVerifyListener( verifyListener );
    
    // Runs last because replaying the query touches the types tree, fields tree, combos, limit and
    // offset boxes and script editor, all of which must already exist.
    loadExistingQuery();

    return parentCompositeGroup;
  }

  /**
   * Offers ASC, DESC and NONE with NONE preselected; updateQueryBuilderObject sets no direction
   * when NONE is chosen, leaving the query's default order.
   */
  private void doCreateDirectionCombo(Group filterGroup) {
    Label sortDirectionLabel = new Label(filterGroup, SWT.NONE);
    sortDirectionLabel.setText("Direction:");
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).grab(false, false).span(1, 1).applyTo(sortDirectionLabel);
    sortDirectionComboViewer = new ComboViewer(filterGroup, SWT.READ_ONLY | SWT.BORDER);
    sortDirectionComboViewer.setContentProvider(new ArrayContentProvider());
    sortDirectionComboViewer.setLabelProvider(new LabelProvider());
    sortDirectionComboViewer.setInput(Arrays
        .asList(new DirectionDecorator[] { DirectionDecorator.ASC, DirectionDecorator.DESC, DirectionDecorator.NONE })
        .toArray(new DirectionDecorator[0]));
    sortDirectionComboViewer.setSelection(new StructuredSelection(DirectionDecorator.NONE));
    sortDirectionLabel.setVisible(getHelper().allowsOrderBy());
    sortDirectionComboViewer.getControl().setVisible(getHelper().allowsOrderBy());
  }

  /**
   * Builds the Basic/Advanced radio pair above a stacked area that holds the row-based filter list
   * and a script editor; Basic starts selected and its list is the first top control.
   */
  public void createFilterEditor(Group filterGroup) {
    Label label = new Label(filterGroup, SWT.NONE);
    label.setText("Filter");
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).span(3, 1).grab(true, true).applyTo(label);

    Composite filterSelector = new Composite(filterGroup, SWT.NONE);
    GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(2).equalWidth(false).applyTo(filterSelector);
    GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.BEGINNING).grab(true, true).applyTo(filterSelector);
    basic = new Button(filterSelector, SWT.RADIO);
    basic.setText("Basic");
    basic.setSelection(true);
    advanced = new Button(filterSelector, SWT.RADIO);
    advanced.setText("Advanced");

    Label separatorLabel = new Label(filterGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridDataFactory.fillDefaults().span(4, 1).indent(5, 0).applyTo(separatorLabel);
    separatorLabel.setEnabled(false);

    filterEditor = new Composite(filterGroup, SWT.NONE);

    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).span(4, 1).grab(true, true).applyTo(filterEditor);
    filterEditorLayout = new StackLayout();
    filterEditor.setLayout(filterEditorLayout);

    queryFilters = new QueryBuilderFilterList(filterEditor, bus);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(4, 1).applyTo(queryFilters);

    // Adding or removing a row changes the list's height, so the whole group is redrawn and laid
    // out again to resize the stacked area.
    bus.registerListener(QueryBuilderInnerEditor.ON_FILTERS_CHANGED, new IFiltersChangedListener() {

      @Override
      public void onDeleteFilter(String id) {
        parentCompositeGroup.redraw();
        parentCompositeGroup.layout();
      }

      @Override
      public void onAddFilter() {
        parentCompositeGroup.redraw();
        parentCompositeGroup.layout();

      }
    }, 90);
    // The provider starts with whatever structure is held now, which is null before any type is
    // picked; the types selection listener later feeds it each new structure through
    // setMetadataModel.
    fieldProvider = new QueryBuilderFieldProvider(metaDataStructureForSelectedType);
    IObjectRef<AutocompleteConfiguration> params = AutocompleteConfiguration.getObjectRef(node, context, null);
    scriptEditorComposite =
        new ScriptEditorComposite(new MELDocumentPartitioner(), new FilterViewerConfiguration(fieldProvider,
                                                                                              getHelper().allowsAndOperator(),
                                                                                              getHelper().allowsOrOperator(),
                                                                                              params),
                                  filterEditor, SWT.BORDER);
                                  
    filterEditorLayout.topControl = queryFilters;
    filterEditor.layout();
    // Radio buttons fire a selection event both for the button turning off and for the one turning
    // on, so each handler routes through widgetDefaultSelected and the show methods check
    // getSelection before acting.
    basic.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        widgetDefaultSelected(e);
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        showBasicEditor();
      }
    });
    advanced.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        widgetDefaultSelected(e);
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        showAdvanceEditor();
      }
    });
  }

  /**
   * Acts only when the Advanced radio is on. It renders the basic rows as DSQL text into the
   * script editor before showing it; when no row is complete the expression is null and the editor
   * keeps its existing text.
   */
  public void showAdvanceEditor() {
    if (advanced.getSelection()) {
      updateTextFilter(getBasicExpression());
      filterEditorLayout.topControl = scriptEditorComposite;
      filterEditor.layout();
    }
  }

  /**
   * Selects the key whose id equals the type name and refreshes the held structure directly, so
   * later replay steps such as order by and comparisons can find the type's fields.
   * findMetaDataKeyForType throws when no key matches; loadExistingQuery only gets here after
   * ValidatorQueryVisit found a matching key.
   */
  private void selectType(Type type) {
    TreePath treePath = new TreePath(new Object[] { findMetaDataKeyForType(type) });
    TreeSelection selection = new TreeSelection(treePath);
    typesViewer.setSelection(selection, true);
    typesViewer.getTree().setSelection(typesViewer.getTree().getSelection());
    metaDataStructureForSelectedType = getMetaDataStructureForSelectedType();

  }

  private MetaDataKey findMetaDataKeyForType(Type type) {
    return Iterables.find(getMetaDataKeys(), isMetaDataKeyForType(type));
  }

  /**
   * Scans the type's fields by exact name; if several share a name the last one wins. When nothing
   * matches, the combo keeps its current selection.
   */
  private void selectOrderBy(Field field) {
    MetaDataField targetField = null;
    List<MetaDataField> fields = MetadataHelpers.collectFields(getMetaDataStructureForSelectedType());
    for (MetaDataField metadataField : fields) {
      if (metadataField.getName().equals(field.getName())) {
        targetField = metadataField;
      }
    }

    if (targetField != null) {
      sortByComboViewer.setSelection(new StructuredSelection(new DefaultMetadataStructureElement(targetField)), true);
    }

  }

  /**
   * Maps the query's direction to the matching combo entry through
   * DirectionDecorator.fromQueryDirection.
   */
  protected void selectDirection(Direction direction) {
    sortDirectionComboViewer.setSelection(new StructuredSelection(DirectionDecorator.fromQueryDirection(direction)), true);
  }

  /**
   * Does nothing on null or empty text. Otherwise validation runs first; only when it yields no
   * errors are warnings shown and the query replayed into the widgets, with the filter also
   * rendered into the advanced editor. A parse exception becomes one general error, and any errors
   * end in an error dialog with nothing loaded.
   */
  private void loadExistingQuery() {
    String queryString = queryText;
    if (!StringUtils.isEmpty(queryString)) {
      HashSet<IDsqlParsingError> errorSet = new HashSet<QueryBuilderInnerEditor.IDsqlParsingError>();
      HashSet<IDsqlParsingError> warningSet = new HashSet<QueryBuilderInnerEditor.IDsqlParsingError>();
      MuleDsqlParser parser = new MuleDsqlParser();
      try {
        // replaceAll removes every "dsql:" occurrence in the string, not only a leading one.
        DsqlQuery parse = parser.parse(queryString.replaceAll("dsql:", ""));
        parse.accept(new ValidatorQueryVisit(errorSet, warningSet));
        if (errorSet.isEmpty()) {
          showParsingWarningMessage(warningSet);
          parse.accept(new QueryBuilderQueryVisit());
          Expression filterExpression = parse.getFilterExpression();
          updateTextFilter(filterExpression);
        }

      } catch (DsqlParsingException e) {
        // The parser message is stored in the error, but getErrorMessage shows a fixed text for
        // this error type instead.
        errorSet.add(new DefaultDsqlParsingError(DsqlParsingErrorType.GENERAL_PARSE_ERROR, e.getMessage()));
      }

      if (!errorSet.isEmpty()) {
        showParsingErrorMessage(errorSet);
      }
    }

  }

  /**
   * Shown before the replay, so the user learns which requested fields will be missing from the
   * selection.
   */
  private void showParsingWarningMessage(Set<IDsqlParsingError> warningSet) {
    if (!warningSet.isEmpty()) {
      String warningMessages = getErrorMessage(warningSet);
      MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warnings parsing query", "The following warnings where found while parsing your dsql expression:\n"
          + warningMessages);
    }
  }

  /**
   * Builds one bullet per error, each on a new line prefixed by "* ", in the set's iteration
   * order; an empty set yields no bullets.
   */
  public String getErrorMessage(Set<IDsqlParsingError> warningSet) {
    String warningMessages = "";
        for (IDsqlParsingError error : warningSet) {
          warningMessages += "\n* " + getErrorMessage(error);
        }
    return warningMessages;
  }

  /**
   * General parse errors get a fixed user-facing text instead of the parser message and OR gets a
   * fixed notice; every other type shows its own stored string, e.g. an INVALID_TYPE error for
   * type X shows "Required type (X) is not valid."
   */
  public String getErrorMessage(IDsqlParsingError error) {
    String errorMessage;
    switch (error.getErrorType()) {
    case GENERAL_PARSE_ERROR:
      errorMessage = "Malformed DataSense Query Language expression.\n\nPlease, check your query.";
      break;
    case OR_FOUND:
      errorMessage = "OR expressions currently not supported in Query Builder.";
      break;
    case INVALID_TYPE:
      errorMessage = error.getErrorString();
      break;
    case INVALID_FIELDS:
      errorMessage = error.getErrorString();
      break;
    default:
      errorMessage = error.getErrorString();
      break;
    }
    return errorMessage;
  }

  /**
   * Converts an expression back to DSQL text through DsqlQueryVisitor and replaces the script
   * editor's text; null leaves the editor unchanged.
   */
  public void updateTextFilter(Expression filterExpression) {
    if (filterExpression != null) {
      DsqlQueryVisitor queryVisitor = new DsqlQueryVisitor();
      filterExpression.accept(queryVisitor);
      String dsqlQuery = queryVisitor.dsqlQuery();
      scriptEditorComposite.setText(dsqlQuery);
    }
  }

  private void showParsingErrorMessage(HashSet<IDsqlParsingError> errorSet) {
    String errorMessages = getErrorMessage(errorSet);
    MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error parsing query", "The following errors where found while parsing your dsql expression:\n"
        + errorMessages);
  }

  /**
   * The combo lists the type's fields through the structure content provider; its input and a
   * sort-capable filter are set by the types selection listener once a type is picked.
   */
  private ComboViewer doCreateSortCombo(Composite parentComposite) {
    sortByComboViewer = new ComboViewer(parentComposite, SWT.READ_ONLY | SWT.BORDER);
    sortByComboViewer.setContentProvider(new StructureTreeContentProvider(true));
    sortByComboViewer.setLabelProvider(new SimpleStructureTypesLabelProvider());
    sortByComboViewer.getControl().setVisible(getHelper().allowsOrderBy());

    return sortByComboViewer;
  }

  /**
   * Check-box tree of the selected type's fields with a pattern filter; the name function and
   * separator let the tree report checked items as field paths, which getSelectedStructureFields
   * passes to the query builder. The select-capable filter is added by the types selection
   * listener after input is set.
   */
  private StructuredViewer doCreateFieldViewer(Composite composite) {

    PatternFilter filter = new PatternFilter();

    NameProvidingFunction<IMetadataStructureElement> nameProvidingFunction =
        new NameProvidingFunction<IMetadataStructureElement>() {

          @Override
          public String getName(IMetadataStructureElement element) {
            return element.getName();
          }
        };
    structureFilteredTree =
        new SelectAllFilteredTree<IMetadataStructureElement>(composite, SWT.MULTI | SWT.CHECK | SWT.BORDER
            | SWT.V_SCROLL | SWT.H_SCROLL, filter, true, nameProvidingFunction, FIELDS_SEPARATOR);
    structureViewer = structureFilteredTree.getViewer();
    structureViewer.setLabelProvider(new StructureTypesLabelProvider());
    structureViewer.setContentProvider(new StructureTreeContentProvider());
    structureFilteredTree.getViewer().getTree().setHeaderVisible(false);
    structureViewer.setUseHashlookup(true);
    // Adds extra height to each tree row.

    structureViewer.getControl().addListener(SWT.MeasureItem, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // Row height is the font height plus 5 pixels of padding; a 15-pixel font, for example,
        // gives 20-pixel rows.
        event.height = event.gc.getFontMetrics().getHeight() + 5;
      }
    });
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 200).span(2, 1)
        .applyTo(structureFilteredTree);

    return structureViewer;
  }

  /**
   * Null when no type is selected; otherwise delegates to getMetaDataStructure for the selected
   * key.
   */
  private MetaDataModel getMetaDataStructureForSelectedType() {
    MetaDataModel metadataKeyStructure = null;
    if (selectedType != null) {
      metadataKeyStructure = getMetaDataStructure(selectedType);
    }
    return metadataKeyStructure;
  }

  /**
   * Reads the project's types cache for this config ref; on a miss it queues a structure fetch on
   * the serial DataSense queue and reads the cache again. If the entry is still absent after that,
   * null is returned and callers see no fields.
   */
  private MetaDataModel getMetaDataStructure(MetaDataKey type) {
    String currentConfigRef = getCurrentConfigRef();
    MetaDataModel metadataKeyStructure =
        MetadataCacheManager.getTypesCacheFor(getMuleProject()).getMetadataKeyStructure(currentConfigRef, type);
    if (metadataKeyStructure == null) {
      GetMetadataTypeStructure getMetadataStructure =
          new GetMetadataTypeStructure(getMuleProject(), getMuleConfiguration(), currentConfigRef, type, true);
      DataSenseSerialProcessQueue.getInstace().queue(getMetadataStructure);

      metadataKeyStructure =
          MetadataCacheManager.getTypesCacheFor(getMuleProject()).getMetadataKeyStructure(currentConfigRef, type);
    }
    return metadataKeyStructure;
  }

  /**
   * Keys come from the retrieval manager and are narrowed to this operation's categories; then
   * only TypeMetaDataModel keys marked from-capable are kept, and keys of any other class are
   * dropped. Used both to fill the types tree and to validate a parsed type.
   */
  private List<MetaDataKey> getMetaDataKeys() {
    // We need to filter by category too
    List<MetaDataKey> metadataKeys =
        MetadataRetrievalManager.retrieveMetadataKeys(getMuleConfiguration(), getMuleProject(), getCurrentConfigRef(), true);
    List<MetaDataKey> filteredKeys = MetadataHelpers.getFilteredMetadataKeysByCategory(metadataKeys, operationCategories);
    // Keep only the from-capable types

    final List<MetaDataKey> resultKeys = new ArrayList<MetaDataKey>();
    for (MetaDataKey metaDataKey : filteredKeys) {
      if (metaDataKey instanceof TypeMetaDataModel) {
        TypeMetaDataModel typeModel = (TypeMetaDataModel) metaDataKey;
        if (typeModel.isFromCapable()) {
          resultKeys.add(metaDataKey);
        }
      }
    }

    return resultKeys;
  }

  /**
   * Single-select, sorted tree of the queryable types, labelled with display information derived
   * from a test copy of the node. Its post-selection listener is the point from which every
   * dependent control is reloaded.
   */
  private StructuredViewer doCreateObjectViewer(Composite composite) {
    typeFilteredTree = new StudioFilteredTree(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter());
    typesViewer = typeFilteredTree.getViewer();
    typesViewer.setContentProvider(new QueryTypesTreeContentProvider());
    MessageFlowNode updatedNode = MessageFlowUtils.generateNodeToTest(node, host);
    typesViewer.setLabelProvider(new QueryTypesLabelProvider(MetadataHelpers.getMetadataKeyDisplay(updatedNode, getMuleProject())));
    typesViewer.setUseHashlookup(true);
    typeFilteredTree.getViewer().getTree().setHeaderVisible(false);
    typesViewer.setSorter(new ViewerSorter());
    typesViewer.setInput(filterFromCapable(getMetaDataKeys()));

    // Adds extra height to each tree row.
    typesViewer.getControl().addListener(SWT.MeasureItem, new Listener() {
      @Override
      public void handleEvent(Event event) {
        event.height = event.gc.getFontMetrics().getHeight() + 5;
      }
    });
    // The lock serves as a re-entrancy guard on the UI thread: a nested selection event fired
    // while the listener is still running sees a hold count above one and is skipped, so only the
    // outermost change reloads the panes.
    final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    final WriteLock writeLock = rwLock.writeLock();
    typesViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        try {
          writeLock.lock();
          if (writeLock.getHoldCount() == 1) {
            TreeSelection treeSelection = (TreeSelection) event.getSelection();
            // Acts only on exactly one selected key. It stores the key, loads its structure, hands
            // that to the field provider, field tree and sort combo, clears limit and offset, and
            // rebuilds the filter rows, so limits, offsets and rows from the previous type are
            // discarded.
            if (!treeSelection.isEmpty() && treeSelection.size() == 1) {
              MetaDataKey key = (MetaDataKey) treeSelection.getFirstElement();
              selectedType = key;
              metaDataStructureForSelectedType = getMetaDataStructureForSelectedType();

              fieldProvider.setMetadataModel(metaDataStructureForSelectedType);

              structureFilteredTree.setInput(metaDataStructureForSelectedType);
              UiUtils.addFilterToViewer(structureViewer, new SelectCapableViewerFilter());

              // The combo gets the same structure, and the added filter keeps only fields that can
              // be sorted on.
              sortByComboViewer.setInput(metaDataStructureForSelectedType);
              UiUtils.addFilterToViewer(sortByComboViewer, new SortByCapableViewerFilter());

              limitText.setText("");
              offsetText.setText("");

              queryFilters.clear();
              queryFilters.setInput(metaDataStructureForSelectedType);

              queryFilters.layout();
              parentCompositeGroup.layout();
              parentCompositeGroup.redraw();

            }
          }
        } finally {
          writeLock.unlock();
        }
      }
    });

    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 200).span(2, 1)
        .applyTo(typeFilteredTree);

    return typesViewer;
  }

  /**
   * Keeps TypeMetaDataModel keys that are from-capable and returns them typed as Object, the form
   * setInput accepts.
   */
  private Object filterFromCapable(List<MetaDataKey> metaDataKeys) {
    List<MetaDataKey> fromCapables = new ArrayList<MetaDataKey>();
    for (MetaDataKey metaDataKey : metaDataKeys) {
      if (metaDataKey instanceof TypeMetaDataModel) {
        TypeMetaDataModel typeMetaDataModel = (TypeMetaDataModel) metaDataKey;
        if (typeMetaDataModel.isFromCapable())
          fromCapables.add(metaDataKey);
      }
    }
    return fromCapables;
  }

  /**
   * Replaces queryBuilder with a fresh builder on each call, so getQueryBuilder returns null
   * before the first call. With no type selected the builder stays empty; with a type but no
   * checked fields only the type is added. Returns false only when building the filter throws,
   * after an error dialog and a switch to Advanced.
   */
  public boolean updateQueryBuilderObject() {
    queryBuilder = new DefaultQueryBuilder();

    MetaDataKey selectedType = getSelectedType();
    if (selectedType != null) {
      queryBuilder.addType(new Type(selectedType.getId()));
      List<String> selectedStructureFields = getSelectedStructureFields();

      if (selectedStructureFields != null && selectedStructureFields.size() > 0) {

        for (String fieldName : selectedStructureFields) {
          queryBuilder.addField(new Field(fieldName));
        }

        Expression expression = null;
        try {
          expression = getExpression();
        } catch (Exception e1) {
          handleAdvancedExpressionException(e1);
          return false;
        }
        if (expression != null) {
          queryBuilder.setFilterExpression(expression);
        }

        // The verify listener keeps these boxes digit-only, so Integer.valueOf receives digits; an
        // empty box means no limit or offset.
        String limit = limitText.getText();
        if (!StringUtils.isEmpty(limit)) {
          queryBuilder.setLimit(Integer.valueOf(limit));
        }

        String offset = offsetText.getText();
        if (!StringUtils.isEmpty(offset)) {
          queryBuilder.setOffset(Integer.valueOf(offset));
        }

        // An order-by field is added only when a real field, not the empty placeholder, is chosen;
        // the direction goes in only with it and only when it is not NONE.
        ISelection selection = sortByComboViewer.getSelection();
        if (!selection.isEmpty()) {
          IMetadataStructureElement strSelection = (IMetadataStructureElement) ((StructuredSelection) selection).getFirstElement();
          if (!IMetadataStructureElement.EMPTY_ELEMENT.equals(strSelection)) {
            queryBuilder.addOrderByField(new Field(strSelection.getField().getName()));
            ISelection directionSelection = sortDirectionComboViewer.getSelection();
            if (!directionSelection.isEmpty()) {
              DirectionDecorator direction = (DirectionDecorator) ((StructuredSelection) directionSelection).getFirstElement();
              if (direction != DirectionDecorator.NONE) {
                queryBuilder.setDirection(direction.getDirection());
              }
            }
          }
        }
      }
    }
    return true;
  }

  public QueryBuilder getQueryBuilder() {
    return queryBuilder;
  }

  /**
   * Reads the filter from whichever editor the radio buttons mark as active.
   */
  private Expression getExpression() {
    Expression expression = null;
    if (basic.getSelection()) {
      expression = getBasicExpression();
    } else {
      expression = getAdvancedExpression();
    }
    return expression;
  }

  /**
   * Wraps the condition in a placeholder query so the parser accepts a bare WHERE clause: "x = 1"
   * becomes "SELECT T FROM D WHERE x = 1", and only the filter expression is kept. Empty text
   * gives null; text that fails to parse throws, and callers catch that.
   */
  protected Expression getAdvancedExpression() {
    Expression expression = null;
    String text = scriptEditorComposite.getText();
    if (!StringUtils.isEmpty(text)) {
      expression = new MuleDsqlParser().parse("SELECT T FROM D WHERE " + text).getFilterExpression();
    }
    return expression;
  }

  /**
   * Each filter row with both a field and an operator becomes one comparison; half-filled rows are
   * skipped. Rows are taken in the filter map's key order and AND-ed together; with no complete
   * rows the result is null.
   */
  public Expression getBasicExpression() {
    List<FieldComparation> comparations = new ArrayList<FieldComparation>();
    Map<String, FilterByControl> filters = queryFilters.getFilters();
    Set<String> keys = filters.keySet();
    for (String id : keys) {
      FilterByControl filterByControl = filters.get(id);
      IMetadataStructureElement fieldSelection = filterByControl.getFieldSelection();
      if (fieldSelection != null) {
        BinaryOperator operatorSelection = filterByControl.getOperatorSelection();
        if (operatorSelection != null) {
          FieldComparation fieldComparation =
              new FieldComparation(operatorSelection, new Field(fieldSelection.getField().getName()),
                  filterByControl.getValue());
          comparations.add(fieldComparation);
        }
      }
    }

    Expression expression = createAndExpression(comparations);

    return expression;
  }

  /**
   * Builds a left-nested And tree: [a] gives a, [a, b] gives And(a, b), and [a, b, c] splits into
   * [a, b] and [c], giving And(And(a, b), c). An empty list returns null.
   */
  private Expression createAndExpression(List<FieldComparation> comparations) {
    Object result = null;
    if (comparations.size() > 0) {
      if (comparations.size() == 1) {
        result = comparations.get(0);
      } else {
        if (comparations.size() == 2) {
          result =
              new And(createAndExpression(Arrays.asList(comparations.get(0))),
                  createAndExpression(Arrays.asList(comparations.get(1))));
        } else {
          result =
              new And(createAndExpression(comparations.subList(0, comparations.size() - 1)),
                  createAndExpression(comparations.subList(comparations.size() - 1, comparations.size())));
        }
      }
    }
    return (Expression) result;
  }

  /**
   * Reads the tree's current selection rather than the selectedType field, taking the first
   * element.
   */
  private MetaDataKey getSelectedType() {
    MetaDataKey metadataKey = null;
    ISelection selection = typesViewer.getSelection();
    if (selection != null) {
      TreeSelection treeSelection = (TreeSelection) selection;
      if (treeSelection.size() > 0) {
        metadataKey = (MetaDataKey) treeSelection.getFirstElement();
      }
    }
    return metadataKey;
  }

  private List<String> getSelectedStructureFields() {
    return structureFilteredTree.getSelectedPaths();
  }

  /**
   * Acts only when Basic is on. It rebuilds the rows by parsing the advanced text and replaying
   * its comparisons through addFilterCondition; OR nodes and unknown fields are collected as
   * numbered messages such as "1) Basic View does not support OR." A parse failure reports the
   * error and flips the radios back.
   */
  protected void showBasicEditor() {
    if (basic.getSelection()) {
      final List<String> errorMessages = new ArrayList<String>();
      // Rows are cleared before parsing, so after a parse failure the hidden basic list stays
      // empty.
      queryFilters.clear();
      queryFilters.setInput(metaDataStructureForSelectedType);

      Expression advancedExpression = null;
      try {
        advancedExpression = getAdvancedExpression();
      } catch (Exception e) {
        handleAdvancedExpressionException(e);
        return;
      }

      if (advancedExpression != null) {
        advancedExpression.accept(new DefaultQueryVisitor() {

          @Override
          public void visitOR() {
            errorMessages.add("Basic View does not support OR.");
          }

          @Override
          public void visitComparison(String operator, Field field, Value value) {
            if (!addFilterCondition(operator, field, value)) {
              errorMessages.add("Field '" + field.getName() + "' was not found");
            }
          }
        });
      }
      boolean showBasic = true;

      if (!errorMessages.isEmpty()) {
        String errorMessage = "";
        int i = 1;
        for (String error : errorMessages) {
          errorMessage += "\n" + i++ + ") " + error;
        }
        // The question lists every collected problem; the affirmative answer switches to Basic and
        // drops what it cannot show, the other keeps Advanced.
        showBasic =
            MessageDialog
                .openQuestion(Display.getCurrent().getActiveShell(), "Expression has error",
                              "Your expression can not be represented in the Basic view. If you proceed you may loose information. Click OK to proceed or Cancel to stay in the Advanced view.\nCaused : "
                                  + errorMessage);
      }
      if (showBasic) {
        filterEditorLayout.topControl = queryFilters;
        filterEditor.layout(true, true);
      } else {
        // Only the radios flip here; the stack still shows the advanced editor, so it stays
        // visible.
        selectAdvanced();
      }
    }
  }

  /**
   * Shows the parser's message and moves the radios to Advanced, so the text that failed stays
   * where it can be edited.
   */
  protected void handleAdvancedExpressionException(Exception e1) {
    MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error parsing Filter",
                            "The following error was found while parsing your filter expression :\n" + e1.getMessage());
    selectAdvanced();
  }

  protected void selectAdvanced() {
    basic.setSelection(false);
    advanced.setSelection(true);
  }

  /**
   * Loads the type structure on demand if none is held, then looks for the field by exact name;
   * the last match wins. A match adds one row with the operator taken from the trimmed operator
   * text and the value as a string; no match logs a warning, adds nothing and returns false so
   * callers can fall back to Advanced.
   */
  protected boolean addFilterCondition(String operator, Field field, Value<?> value) {
    boolean fieldFound = true;
    List<ExpressionEditorField> list = new ArrayList<ExpressionEditorField>();

    if (metaDataStructureForSelectedType == null) {
      metaDataStructureForSelectedType = getMetaDataStructureForSelectedType();
    }
    List<MetaDataField> fields = MetadataHelpers.collectFields(metaDataStructureForSelectedType);
    MetaDataField targetMetadataField = null;
    for (MetaDataField metadataField : fields) {
      if (metadataField.getName().equals(field.getName())) {
        targetMetadataField = metadataField;
      }
    }
    if (targetMetadataField == null) {
      ModulesActivator.logWarning("Trying to add a filter condition over a field that does not belong to the type's structure. Expression was: \""
          + field.getName() + operator + value + "\"", null);
      fieldFound = false;
    } else {
      BinaryOperator operatorObject =
          (BinaryOperator) QueryModelOperatorFactory.getInstance().getOperator(operator.trim());
      list.add(new ExpressionEditorField(field.getName(), targetMetadataField, operatorObject, value.toString()));
      queryFilters.addContents(list);
    }

    return fieldFound;
  }

  private List<String> transformToNamesCollection(List<Field> fields) {
    List<String> fieldNames = new ArrayList<String>(fields.size());
    for (Field field : fields) {
      fieldNames.add(field.getName());
    }
    return fieldNames;
  }

  /**
   * Matches a key whose id equals the type name, e.g. a key with id "Account" matches a Type named
   * "Account".
   */
  protected Predicate<MetaDataKey> isMetaDataKeyForType(final Type type) {
    return new Predicate<MetaDataKey>() {

      @Override
      public boolean apply(MetaDataKey key) {
        return key.getId().equals(type.getName());
      }

    };
  }

  /**
   * Replays a parsed query into the widgets: the first type is selected, fields are checked, the
   * first order-by field and its direction, limit and offset are filled in, and each comparison
   * becomes a basic row. An OR or a comparison on an unknown field switches to Advanced.
   */
  private final class QueryBuilderQueryVisit extends DefaultQueryVisitor {

    @Override
    public void visitTypes(List<Type> types) {
      // Only the first type is used; the loop exits after one pass.
      for (Iterator<Type> iterator = types.iterator(); iterator.hasNext();) {
        Type type = iterator.next();
        selectType(type);
        break;
      }
    }

    @Override
    public void visitOrderByFields(List<Field> orderByFields, Direction direction) {
      for (Iterator<Field> iterator = orderByFields.iterator(); iterator.hasNext();) {
        Field field = iterator.next();
        selectOrderBy(field);
        if (direction != null) {
          selectDirection(direction);
        }
        break;
      }
    }

    @Override
    public void visitOffset(int offset) {
      offsetText.setText(String.valueOf(offset));
    }

    /**
     * Basic rows cannot express OR, so the replay switches to Advanced; the text built here from
     * rows added so far is replaced with the whole filter at the end of loadExistingQuery.
     */
    @Override
    public void visitOR() {
      selectAdvanced();
      showAdvanceEditor();
    }

    @Override
    public void visitLimit(int limit) {
      limitText.setText(String.valueOf(limit));
    }

    @Override
    public void visitInitPrecedence() {
    }

    /**
     * Checks the parsed field names in the fields tree; an empty list leaves the checks untouched.
     */
    @Override
    public void visitFields(List<Field> fields) {
      if (fields.size() > 0) {
        structureFilteredTree.markSelectedPaths(transformToNamesCollection(fields));
      }
    }

    @Override
    public void visitEndPrecedence() {
    }

    /**
     * A comparison on a field the structure lacks cannot become a row, so the filter moves to
     * Advanced.
     */
    @Override
    public void visitComparison(String operator, Field field, Value value) {
      if (!addFilterCondition(operator, field, value)) {
        selectAdvanced();
        showAdvanceEditor();
      }
    }

    @Override
    public void visitBeginExpression() {
    }

    @Override
    public void visitAnd() {
      // nothing to do here
    }

    @Override
    public OperatorVisitor operatorVisitor() {
      return new DefaultOperatorVisitor();
    }

  }

  /**
   * Checks a parsed query against the available metadata without touching the widgets: an unknown
   * first type is an error, and requested fields absent from that type become one combined
   * warning. Only types and fields are examined; every other visit does nothing.
   */
  private final class ValidatorQueryVisit extends DefaultQueryVisitor {
    private final Set<IDsqlParsingError> errorSet;
    private final Set<IDsqlParsingError> warningSet;
    private Type type;

    private ValidatorQueryVisit(Set<IDsqlParsingError> errorSet, Set<IDsqlParsingError> warningSet) {
      this.errorSet = errorSet;
      this.warningSet = warningSet;
    }

    @Override
    public void visitTypes(List<Type> types) {
      for (Iterator<Type> iterator = types.iterator(); iterator.hasNext();) {
        Type type = iterator.next();
        validateType(type);
        break;
      }
    }

    protected void validateType(Type type) {
      // The type is remembered only when a key with its id exists, so visitFields skips field
      // checks for an unknown type.
      boolean exists = Iterables.any(getMetaDataKeys(), isMetaDataKeyForType(type));
      if (exists) {
        this.type = type;
      } else {
        errorSet.add(new DefaultDsqlParsingError(DsqlParsingErrorType.INVALID_TYPE, "Required type (" + type.getName()
            + ") is not valid."));
      }
    }

    @Override
    public void visitOrderByFields(List<Field> orderByFields, Direction direction) {
      // nothing to do here
    }

    @Override
    public void visitOffset(int offset) {
      // nothing to do here
    }

    @Override
    public void visitOR() {
      // nothing to do here
    }

    @Override
    public void visitLimit(int limit) {
      // nothing to do here
    }

    @Override
    public void visitInitPrecedence() {
      // nothing to do here
    }

    @Override
    public void visitFields(List<Field> fields) {
      // Null when validateType did not accept a type; field checks need a known type.
      if (type == null) {
        return;
      }

      // Tries the cache by type name first; on a miss the key is looked up and its structure
      // fetched, relying on validateType having already found a key with this id.
      IMetadataTypesCache typesCache = MetadataCacheManager.getTypesCacheFor(getMuleProject());
      MetaDataModel metadataKeyStructure =
          typesCache.getMetadataKeyStructure(getCurrentConfigRef(), type.getName());
      if (metadataKeyStructure == null) {
        MetaDataKey metaDataKey = Iterables.find(getMetaDataKeys(), isMetaDataKeyForType(type));
        metadataKeyStructure = getMetaDataStructure(metaDataKey);
      }
      List<Field> invalidFields = filterInvalidFields(metadataKeyStructure, fields);
      if (!invalidFields.isEmpty()) {
        // All invalid names go into a single warning, joined with ", ", e.g. "foo, bar" for two
        // misspelled fields.
        warningSet.add(new DefaultDsqlParsingError(DsqlParsingErrorType.INVALID_FIELDS, MessageFormat
            .format("The following fields do not belong to the specified type ({0}) and will not be shown in the selection, please verify that they are properly spelled: {1}.",
                    type.getName(), StringUtils.join(transformToNamesCollection(invalidFields), ", "))));
      }
    }

    /**
     * Returns the requested fields whose names match neither a top-level field nor a one-level
     * nested path of the structure.
     */
    public List<Field> filterInvalidFields(MetaDataModel metadataKeyStructure, List<Field> fields) {
      final List<MetaDataField> metaDataFields = MetadataHelpers.collectFields(metadataKeyStructure);
      return Lists.newArrayList(Iterables.filter(fields, new Predicate<Field>() {

        @Override
        public boolean apply(final Field field) {
          return !anyMetaDataFieldWithName(field.getName(), metaDataFields);
        }

      }));
    }

    /**
     * Rebuilds the flattened name list on every call, so the cost grows with the number of
     * requested fields times the structure size.
     */
    protected boolean anyMetaDataFieldWithName(String name, List<MetaDataField> metaDataFields) {
      List<String> flattenedFieldNames = flattenFields(metaDataFields);
      return Iterables.any(flattenedFieldNames, new Predicate<String>() {

        @Override
        public boolean apply(String metaDataFieldName) {
          return metaDataFieldName.equals(name);
        }
      });
    }

    /**
     * Lists each field and, one level down, its children as dotted paths: a field "address" with a
     * child "city" yields "address" and "address.city"; deeper levels are not included.
     */
    private List<String> flattenFields(List<MetaDataField> metaDataFields) {
      List<String> flattenedNames = new ArrayList<String>();
      for (MetaDataField metaDataField : metaDataFields) {
        List<MetaDataField> collectFields = MetadataHelpers.collectFields(metaDataField.getMetaDataModel());
        String baseFieldName = metaDataField.getName();
        flattenedNames.add(baseFieldName);
        if (collectFields.size() > 0) {
          for (MetaDataField field : collectFields) {
            flattenedNames.add(baseFieldName + "." + field.getName());
          }
        }
      }
      return flattenedNames;
    }

    @Override
    public void visitEndPrecedence() {
      // nothing to do here
    }

    @Override
    public void visitComparison(String operator, Field field, Value value) {
      // nothing to do here
    }

    @Override
    public void visitBeginExpression() {
      // nothing to do here
    }

    @Override
    public void visitAnd() {
      // nothing to do here
    }

    @Override
    public OperatorVisitor operatorVisitor() {
      return new DefaultOperatorVisitor();
    }
  }

  /**
   * Categories that getErrorMessage maps to user-facing text.
   */
  private static enum DsqlParsingErrorType {
    GENERAL_PARSE_ERROR,
    OR_FOUND,
    INVALID_TYPE,
    INVALID_FIELDS;
  }

  private interface IDsqlParsingError {

    String getErrorString();

    DsqlParsingErrorType getErrorType();

  }

  /**
   * Value object for a parse error or warning; equality covers the owning editor, the type and the
   * text, so the HashSets in loadExistingQuery keep one copy of identical entries.
   */
  private class DefaultDsqlParsingError implements IDsqlParsingError {
    private String errorString;
    private DsqlParsingErrorType type;

    public DefaultDsqlParsingError(DsqlParsingErrorType type, String errorString) {
      this.type = type;
      this.errorString = errorString;
    }

    @Override
    public String getErrorString() {
      return errorString;
    }

    @Override
    public DsqlParsingErrorType getErrorType() {
      return type;
    }

    /**
     * Combines the outer instance, text and type with the 31-multiplier scheme, matching the
     * fields equals compares.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + getOuterType().hashCode();
      result = prime * result + ((errorString == null) ? 0 : errorString.hashCode());
      result = prime * result + ((type == null) ? 0 : type.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      DefaultDsqlParsingError other = (DefaultDsqlParsingError) obj;
      if (!getOuterType().equals(other.getOuterType()))
        return false;
      if (errorString == null) {
        if (other.errorString != null)
          return false;
      } else if (!errorString.equals(other.errorString))
        return false;
      if (type != other.type)
        return false;
      return true;
    }

    private QueryBuilderInnerEditor getOuterType() {
      return QueryBuilderInnerEditor.this;
    }
  }
}
