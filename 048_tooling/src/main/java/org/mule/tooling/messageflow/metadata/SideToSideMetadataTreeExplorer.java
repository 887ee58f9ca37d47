/*
 * Shows a flow element's input and output metadata side by side as two tabbed trees. It lets the
 * user tick, per element (attributes, payload or a variable), whether its actual or expected type
 * is propagated. updateMetadata picks the actual/expected metadata pair for each side, loads it
 * into a tree and expands it, then lays a checkbox editor over each deep item. Checkbox state is
 * read from and written back into propagationPreference, the container the metadata assistant
 * service supplies on each update. Each click edits that container and then re-derives every
 * checkbox in the same tree from it.
 */
package org.mule.tooling.messageflow.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.metadata.custom.metadata.assistant.CustomMetadataAssistantService;
import org.mule.tooling.metadata.custom.metadata.assistant.MetadataActualExpectedParametersContainer;
import org.mule.tooling.metadata.custom.metadata.assistant.MetadataActualExpectedPreference;
import org.mule.tooling.metadata.custom.metadata.assistant.MetadataActualExpectedSelectionType;
import org.mule.tooling.metadata.datasense.MetadataPair;
import org.mule.tooling.ui.widgets.search.LimitedLevelPatternFilter;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class SideToSideMetadataTreeExplorer extends Composite {

  /**
   * Keys under which each checkbox button stores, via setData, its side (INPUT/OUTPUT), the
   * propagation type read from its item text, the uppercased element name and the root type used
   * to look its preference up.
   */
  private static final String ROOT_TYPE = "ROOT_TYPE";
  private static final String ELEMENT_NAME = "ELEMENT_NAME";
  private static final String ACTUAL_EXPECTED = "ACTUAL_EXPECTED";
  private static final String METADATA_TYPE = "METADATA_TYPE";
  /**
   * Data key cleared on each item that receives a checkbox, right after that item's text is
   * prefixed.
   */
  private static final String STYLE_KEY = "org.eclipse.jfacestyled_label_key_0";
  /**
   * Prefixed to the text of each item with a checkbox, leaving room at the left for the 15-pixel
   * button that the TreeEditor places over the item.
   */
  private static final String TEXT_SEPARATOR = "      ";
  /**
   * Depth limit shared by the pattern filters and the content providers of both trees.
   */
  private static final int MAX_RECURSION_LEVEL = 16;
  /**
   * Levels expanded right after new input is set; only items that exist after this expansion are
   * visited by iterateItem and receive checkboxes.
   */
  private static final int DEFAULT_EXPAND_LEVEL = 3;
  private static final String OUTPUT_LABEL = "Output Metadata";
  private static final String OUTPUT = "Output";
  private static final String INPUT = "Input";
  private static final String INPUT_LABEL = "Input Metadata";
  private FilteredCheckboxTree inputMetadataTree;
  private FilteredCheckboxTree outputMetadataTree;

  private EventBusHelper eventBusHelper;
  private CustomMetadataAssistantService customMetadataAssistantService;
  /**
   * Replaced on every updateMetadata call and changed in place by handleCheckboxCheck; it is null
   * until the first update, and checkboxes exist only after an update, so clicks never see it
   * null.
   */
  private MetadataActualExpectedParametersContainer propagationPreference;
  private CTabFolder inputMetadataViewer;
  private CTabFolder outputMetadataViewer;

  /**
   * Lays the explorer out as a four-column grid spanning four parent columns, builds both trees,
   * and unregisters the event bus helper on dispose. The service is stored after createControl,
   * which does not use it; updateMetadata is its first user.
   */
  public SideToSideMetadataTreeExplorer(Composite parent, int style, CustomMetadataAssistantService customMetadataAssistantService) {
    super(parent, style);
    setBackgroundMode(SWT.INHERIT_FORCE);
    this.eventBusHelper = new EventBusHelper();
    GridLayoutFactory.swtDefaults().numColumns(4).margins(0, 0)
        .spacing(0, 0).equalWidth(true).applyTo(this);

    GridData gridData = new GridData(SWT.FILL, SWT.LEFT, true, false, 4, 1);
    gridData.minimumHeight = 200;
    gridData.horizontalIndent = 7;
    setLayoutData(gridData);
    createControl(this);

    addDisposeListener((e) -> controlDisposed());
    this.customMetadataAssistantService = customMetadataAssistantService;
  }

  /**
   * Both tab folders sit in a two-column grid of unequal widths, input on the left and output on
   * the right, each spanning two rows; each tree gets its own LimitedLevelPatternFilter capped at
   * MAX_RECURSION_LEVEL.
   */
  protected void createControl(Composite parent) {
    Composite editorComposite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0)
        .spacing(0, 0).equalWidth(false).applyTo(editorComposite);

    GridData editorGridData = new GridData(SWT.FILL, SWT.CENTER, true, true, 4, 2);
    editorGridData.minimumHeight = 300;
    editorComposite.setLayoutData(editorGridData);

    inputMetadataViewer = new CTabFolder(editorComposite, SWT.NONE);
    inputMetadataTree = new FilteredCheckboxTree(inputMetadataViewer, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, new LimitedLevelPatternFilter(MAX_RECURSION_LEVEL));
    generateViewer(inputMetadataViewer, inputMetadataTree, INPUT_LABEL);

    outputMetadataViewer = new CTabFolder(editorComposite, SWT.NONE);
    outputMetadataTree = new FilteredCheckboxTree(outputMetadataViewer, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, new LimitedLevelPatternFilter(MAX_RECURSION_LEVEL));
    generateViewer(outputMetadataViewer, outputMetadataTree, OUTPUT_LABEL);
    setTabSelectionToZero();
  }

  /**
   * Wires one tree into its tab folder: label provider, depth-limited content provider, tooltip
   * support, and a CTabItem whose control is the tree, which becomes the tab at index 0 that
   * setTabSelectionToZero selects.
   */
  public void generateViewer(CTabFolder viewer, FilteredCheckboxTree tree, String ctabText) {
    GridData gridData = new GridData(SWT.FILL, SWT.LEFT, true, true, 1, 2);
    gridData.heightHint = 300;
    gridData.widthHint = 150;
    viewer.setLayoutData(gridData);
    viewer.setBorderVisible(false);

    GraphicalTreeLabelProvider metadataTreeLabelProvider = new GraphicalTreeLabelProvider();

    tree.getViewer().setLabelProvider(metadataTreeLabelProvider);
    tree.getViewer().setContentProvider(new GraphicalTreeContentProvider(MAX_RECURSION_LEVEL));
    tree.setBackgroundMode(SWT.INHERIT_FORCE);

    ColumnViewerToolTipSupport.enableFor(tree.getViewer());
    CTabItem cTab = new CTabItem(viewer, SWT.BORDER);
    cTab.setText(ctabText);
    cTab.setControl(tree);
  }

  public void unregisterFromEvents() {
    eventBusHelper.unregister();
  }


  private void controlDisposed() {
    unregisterFromEvents();
  }

  /**
   * Returns the node last given to setInput on the input tree, cast unchecked; a JFace viewer
   * returns null here before any input is set.
   */
  public GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>> getInput() {
    return (GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>>) inputMetadataTree.getViewer().getInput();
  }

  public GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>> getOutput() {
    return (GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>>) outputMetadataTree.getViewer().getInput();
  }

  /**
   * Root node with no data of its own; its children come from a
   * MetadataEventGraphicalChildrenProvider built on the actual/expected pair. Protected so a
   * subclass can supply a different root.
   */
  protected GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>> createGraphicalTreeNode(MetadataPair<MetadataEvent, MetadataEvent> metadataPair) {
    return new GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>>(null, null, null,
                                                                             new MetadataEventGraphicalChildrenProvider(metadataPair));
  }

  /**
   * Uses one element's propagation info as both first and last element, so both trees describe the
   * same element.
   */
  public void updateMetadata(PropagationInfo propagationInfo) {
    updateMetadata(propagationInfo, propagationInfo);
  }

  /**
   * Returns silently when the explorer or either tree is disposed. For a flow, actual input is its
   * expected type, expected input its input type, actual output its incoming type and expected
   * output its output type. For any other element they are the incoming, expected-input, result
   * and expected types.
   */
  public void updateMetadata(PropagationInfo firstElementMetadata, PropagationInfo lastElementMetadata) {
    if (isDisposed() || inputMetadataTree.isDisposed() || outputMetadataTree.isDisposed()) {
      return;
    }

    MetadataEvent actualInputMetadata = (firstElementMetadata.isFlow()) ? firstElementMetadata.getExpectedMetadataType()
        : firstElementMetadata.getIncomingMetadataType();
    MetadataEvent expectedInputMetadata = (firstElementMetadata.isFlow()) ? firstElementMetadata.getInputMetadataType()
        : firstElementMetadata.getExpectedInputMetadataType();
    MetadataEvent actualOutputMetadata = (lastElementMetadata.isFlow()) ? lastElementMetadata.getIncomingMetadataType()
        : lastElementMetadata.getResultMetadataType();
    MetadataEvent expectedOutputMetadata = (lastElementMetadata.isFlow()) ? lastElementMetadata.getOutputMetadataType()
        : lastElementMetadata.getExpectedMetadataType();

    // A new container is fetched on every update and replaces the field, so checkbox edits to the
    // previous one are reachable only if a caller kept it from getPropagationPreference.
    propagationPreference = customMetadataAssistantService.getActualExpectedMetadataParametersContainer(firstElementMetadata,
                                                                                                        lastElementMetadata);
    Map<String, Map<String, MetadataActualExpectedSelectionType>> preferenceMap = buildPreferenceMap(propagationPreference);

    MetadataPair<MetadataEvent, MetadataEvent> inputMetadataPair = new MetadataPair<MetadataEvent, MetadataEvent>(actualInputMetadata,
                                                                                                                  expectedInputMetadata);
    // setInput must come before expandToLevel, and the expansion before generateCheckboxes,
    // because only items the expansion has created can be visited and given editors.
    inputMetadataTree.getViewer().setInput(createGraphicalTreeNode(inputMetadataPair));
    inputMetadataTree.getViewer().expandToLevel(DEFAULT_EXPAND_LEVEL);
    // preferenceMap.get(INPUT) is non-null because buildPreferenceMap always puts both INPUT and
    // OUTPUT.
    generateCheckboxes(inputMetadataTree, preferenceMap.get(INPUT), INPUT);

    MetadataPair<MetadataEvent, MetadataEvent> outputMetadataPair =
        new MetadataPair<MetadataEvent, MetadataEvent>(actualOutputMetadata, expectedOutputMetadata);
    outputMetadataTree.getViewer().setInput(createGraphicalTreeNode(outputMetadataPair));
    outputMetadataTree.getViewer().expandToLevel(DEFAULT_EXPAND_LEVEL);
    generateCheckboxes(outputMetadataTree, preferenceMap.get(OUTPUT), OUTPUT);
  }

  /**
   * Removes the checkbox wrappers left from the previous input, then walks every top-level item
   * recursively to add new ones. A new Expand listener is added to the tree on each call.
   */
  private void generateCheckboxes(FilteredCheckboxTree treeComponent, Map<String, MetadataActualExpectedSelectionType> preferenceMap,
                                  String metadataType) {
    Tree tree = treeComponent.getViewer().getTree();

    // Clears the second column of the children of an expanded item
    tree.addListener(SWT.Expand, new Listener() {

      public void handleEvent(Event event) {
        Arrays.asList(((TreeItem) event.item).getItems()).forEach(item -> {
          item.setText(1, "");
        });

      }
    });

    // The tree's child controls are the wrapper composites iterateItem made for earlier input,
    // bound to items of that input, so they are disposed before new ones are created.
    Arrays.asList(tree.getChildren()).forEach(child -> child.dispose());
    for (TreeItem item : Arrays.asList(tree.getItems())) {
      iterateItem(item, tree, preferenceMap, metadataType);
    }
  }

  /**
   * Only items at depth two or more (having a grandparent) with non-empty text get a checkbox;
   * levels zero and one are only traversed. Each button records its side, type, element and root
   * type so handleCheckboxCheck can find its preference without the item.
   */
  private void iterateItem(TreeItem item, Tree tree, Map<String, MetadataActualExpectedSelectionType> preferenceMap,
                           String metadataType) {
    if (item.getParentItem() != null && item.getParentItem().getParentItem() != null && !item.getText().isEmpty()) {
      TreeEditor editor = new TreeEditor(tree);
      Composite wrapper = new Composite(tree, SWT.NO_BACKGROUND);
      Button checkboxButton = new Button(wrapper, SWT.CHECK | SWT.NO_BACKGROUND);
      checkboxButton.setSize(15, 15);
      editor.minimumWidth = 14;
      editor.horizontalAlignment = SWT.LEFT;

      // Shifts the label right so the checkbox does not cover it; the prefix is spaces only, so
      // the type parsed from parentheses below is unaffected.
      item.setText(TEXT_SEPARATOR + item.getText());
      item.setData(STYLE_KEY, null);

      editor.setEditor(wrapper, item);

      // The element is the parent item's text uppercased to match buildPreferenceMap keys, e.g.
      // parent "Payload" gives "PAYLOAD". The type is the first parenthesized part of this item's
      // text, e.g. "      String (Expected)" gives "Expected", or null with no parentheses.
      String parentItemElement = item.getParentItem().getText().toUpperCase();
      String rootElementType = item.getParentItem().getText();
      String propagationType = StringUtils.substringBetween(item.getText(), "(", ")");
      // Items whose element has no preference stay unchecked and keep the parent text as root
      // type. For a variable the parent is the variable's name and the grandparent "Variables", so
      // the root type becomes "Variables" and the name stays the element.
      if (preferenceMap.containsKey(parentItemElement)) {
        setCheckboxSelection(preferenceMap, checkboxButton, parentItemElement, propagationType);
        if (item.getParentItem().getParentItem().getText().equalsIgnoreCase("Variables")) {
          rootElementType = item.getParentItem().getParentItem().getText();
        }
      }

      // Defaulting runs after setCheckboxSelection, so a missing type checks the box initially yet
      // is stored as "Actual" for later clicks and refreshes.
      if (propagationType == null) {
        propagationType = "Actual";
      }
      checkboxButton.setData(METADATA_TYPE, metadataType);
      checkboxButton.setData(ACTUAL_EXPECTED, propagationType);
      checkboxButton.setData(ELEMENT_NAME, parentItemElement);
      checkboxButton.setData(ROOT_TYPE, rootElementType);

      checkboxButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> handleCheckboxCheck((Button) e.getSource())));
    }
    // Recurses into every child, whether or not this item received a checkbox.
    for (TreeItem child : Arrays.asList(item.getItems())) {
      iterateItem(child, tree, preferenceMap, metadataType);
    }
  }

  /**
   * Checks the button when the item names no type, or when the element's stored preference equals
   * the item's type ignoring case; e.g. with PAYLOAD preferring "Expected", the "(Expected)" item
   * is checked and "(Actual)" is left as is. It never unchecks, and callers ensure the key exists.
   */
  private void setCheckboxSelection(Map<String, MetadataActualExpectedSelectionType> preferenceMap, Button checkboxButton,
                                    String parentItemElement, String propagationType) {
    if (StringUtils.isEmpty(propagationType) || (!StringUtils.isEmpty(propagationType) && preferenceMap
        .get(parentItemElement).getMetadataActualExpectedPreference().equalsIgnoreCase(propagationType))) {
      checkboxButton.setSelection(true);
    }
  }

  /**
   * The composite is the tree; each of its children is taken to be a wrapper holding one Button,
   * as iterateItem builds them. Every button is cleared and re-checked only if its element's
   * preference on its side matches its type, so checking an element's "Expected" button unchecks
   * its "Actual" one.
   */
  private void refreshCheckboxes(Composite composite,
                                 Map<String, Map<String, MetadataActualExpectedSelectionType>> map) {
    List<Control> childs = new ArrayList<Control>();
      Arrays.asList(composite.getChildren()).forEach(container -> {
        childs.addAll(Arrays.asList(((Composite) container).getChildren()));
      });
    childs.forEach(child -> {
      Button btn = (Button) child;
      btn.setSelection(false);
      String metadataType = btn.getData(METADATA_TYPE).toString();
      String actualExpected = (btn.getData(ACTUAL_EXPECTED) != null) ? btn.getData(ACTUAL_EXPECTED).toString() : null;
      String elementName = btn.getData(ELEMENT_NAME).toString();

      // map.get(metadataType) picks the INPUT or OUTPUT map matching the side stored on the
      // button; the element name was stored uppercased, like the keys.
      map.get(metadataType).keySet().forEach(key -> {
        if (key.equalsIgnoreCase(elementName)) {
          if (actualExpected == null || map.get(metadataType).get(key).getMetadataActualExpectedPreference().equalsIgnoreCase(actualExpected)) {
            btn.setSelection(Boolean.TRUE);
          }
        }
      });
    });
  }

  /**
   * Checking sets the element's selection type from the button's type via find, unchecking sets
   * NONE. Matching preferences are found by root type and side, filtered by element name ignoring
   * case, and changed in place. The map is then rebuilt and every checkbox in this tree refreshed;
   * the button's parent is its wrapper and the wrapper's parent the tree.
   */
  private void handleCheckboxCheck(Button button) {
    String metadataType = button.getData(METADATA_TYPE).toString();
    String actualExpected = (button.getData(ACTUAL_EXPECTED) != null) ? button.getData(ACTUAL_EXPECTED).toString() : null;
    String elementName = button.getData(ELEMENT_NAME).toString();
    String rootType = button.getData(ROOT_TYPE).toString();

    MetadataActualExpectedSelectionType propagationType =
        (button.getSelection()) ? MetadataActualExpectedSelectionType.find(actualExpected) : MetadataActualExpectedSelectionType.NONE;
    List<MetadataActualExpectedPreference> preferenceInput = propagationPreference.findMetadataPreference(rootType, metadataType);
    preferenceInput.forEach(pref -> {
      if (pref.getElementName().equalsIgnoreCase(elementName)) {
        pref.setMetadataSelectionType(propagationType);
      }
    });
    refreshCheckboxes(button.getParent().getParent(), buildPreferenceMap(propagationPreference));
  }


  /**
   * Builds two maps, under INPUT and OUTPUT, from uppercased element name to selection type,
   * covering attributes, payload and each variable of that side. If two entries share an
   * uppercased name the later put wins, so a variable named like payload or attributes overrides
   * it.
   */
  private Map<String, Map<String, MetadataActualExpectedSelectionType>> buildPreferenceMap(MetadataActualExpectedParametersContainer propagationPreference) {
    // Builds an input map
    Map<String, MetadataActualExpectedSelectionType> preferenceMapInput = new HashMap<String, MetadataActualExpectedSelectionType>();
    preferenceMapInput.put((propagationPreference.getInputAttributesPreference().getElementName().toUpperCase()),
                           propagationPreference.getInputAttributesPreference().getMetadataSelectionType());
    preferenceMapInput.put((propagationPreference.getInputPayloadPreference().getElementName().toUpperCase()),
                           propagationPreference.getInputPayloadPreference().getMetadataSelectionType());
    // Maps all the input variables
    for (MetadataActualExpectedPreference preference : propagationPreference.getInputVariablesPreferences()) {
      preferenceMapInput.put((preference.getElementName().toUpperCase()), preference.getMetadataSelectionType());
    }
    // Builds an output map
    Map<String, MetadataActualExpectedSelectionType> preferenceMapOutput = new HashMap<String, MetadataActualExpectedSelectionType>();
    preferenceMapOutput.put((propagationPreference.getOutputAttributesPreference().getElementName().toUpperCase()),
                            propagationPreference.getOutputAttributesPreference().getMetadataSelectionType());
    preferenceMapOutput.put((propagationPreference.getOutputPayloadPreference().getElementName().toUpperCase()),
                            propagationPreference.getOutputPayloadPreference().getMetadataSelectionType());
    // Maps all the output variables
    for (MetadataActualExpectedPreference preference : propagationPreference.getOutputVariablesPreferences()) {
      preferenceMapOutput.put((preference.getElementName().toUpperCase()), preference.getMetadataSelectionType());
    }
    // Unify everything
    Map<String, Map<String, MetadataActualExpectedSelectionType>> preferences =
        new HashMap<String, Map<String, MetadataActualExpectedSelectionType>>();
    preferences.put(INPUT, preferenceMapInput);
    preferences.put(OUTPUT, preferenceMapOutput);
    return preferences;
  }

  /**
   * Selects tab index 0 in each folder so both trees are visible.
   */
  public void setTabSelectionToZero() {
    inputMetadataViewer.setSelection(0);
    outputMetadataViewer.setSelection(0);
  }

  /**
   * Returns the container as edited by checkbox clicks since the last updateMetadata, or null
   * before the first one.
   */
  public MetadataActualExpectedParametersContainer getPropagationPreference() {
    return this.propagationPreference;
  }
}
