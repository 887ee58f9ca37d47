/*
 * Draws the connections between a left and a right filtered tree on a double-buffered SWT canvas,
 * and manages a floating auto-mapping button. Each paint walks the mapping list: nested lambda MAP
 * levels become filled context bands between two items, FILTER levels put an icon at the left
 * edge, mappings whose left item is gone but whose right item remains get an fx icon, and every
 * other pair gets a straight or curved arrow. The list is re-sorted in place whenever the selected
 * context in the left tree changes, so lambda bands are painted first and mappings inside the
 * context last, on top. Scrolling, expanding or selecting in either tree triggers a redraw, and
 * setInputSplitter must run before reload or setHoverItem. An event-bus activation shows the
 * button; a click, lost focus, a context menu or a change of selection hides it.
 */
package org.mule.tooling.dfl.ui.graphical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.dfl.ui.css.IMappingGraphStyle;
import org.mule.tooling.dfl.ui.css.MappingGraphStyle;
import org.mule.tooling.dfl.ui.graphical.events.AutoMappingClickEvent;
import org.mule.tooling.dfl.ui.graphical.events.GraphicalEventTypes;
import org.mule.tooling.dfl.ui.graphical.events.IAutoMappingActivation;
import org.mule.tooling.dfl.ui.graphical.listener.GenericRedrawFunction;
import org.mule.tooling.dfl.ui.graphical.listener.RedrawSelectionChangedListener;
import org.mule.tooling.dfl.ui.graphical.listener.RedrawTreeViewerListener;
import org.mule.tooling.dfl.ui.graphical.listener.ScrollBarSelectionListener;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.model.LambdaOperator;
import org.mule.tooling.dfl.ui.graphical.model.containers.IMappingInfo;
import org.mule.tooling.dfl.ui.graphical.model.containers.IMappingReference;
import org.mule.tooling.dfl.ui.graphical.model.containers.LambdaMappingInfo;
import org.mule.tooling.dfl.ui.graphical.providers.LeftConnectorProvider;
import org.mule.tooling.dfl.ui.graphical.providers.RightConnectorProvider;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalTreeItem;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.util.TreeViewerHelper;
import org.mule.tooling.dfl.ui.input.CustomResourceTreeViewer;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.ui.splitter.Splitter;
import org.mule.tooling.ui.widgets.SquareButton;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.eventbus.EventBus;

/**
 * Also its own paint listener: registerListeners adds it, so every repaint of this composite goes
 * through paintControl.
 */
public class MappingPainter extends Composite implements PaintListener {

  /**
   * Orders mappings for painting, since later entries are drawn over earlier ones.
   * CompareToBuilder ranks false before true, so the keys give lambda mappings before plain ones,
   * then mappings outside the selected context before those inside, then ascending z-index.
   * Example: a lambda outside the context with z-index 5 sorts before a plain mapping inside it
   * with z-index 0, because the first key already differs.
   */
  private static final class CustomComparator implements Comparator<ITreeGraphicalMapping> {

    /**
     * Left-tree root of the selected context; when empty, no mapping counts as inside.
     */
    private Optional<TreeItem> rootOfSelectedContext;

    public CustomComparator(Optional<TreeItem> root) {
      rootOfSelectedContext = root;
    }

    @Override
    public int compare(ITreeGraphicalMapping o1, ITreeGraphicalMapping o2) {

      boolean o1IsLambda = o1.getSourceElement() instanceof LambdaMappingInfo;
      boolean o2IsLambda = o2.getSourceElement() instanceof LambdaMappingInfo;

      TreeItem leftTreeItemElement1 = o1.getLeftItem().getTreeItem();

      Boolean o1IsInsiseContext = false;
      if (rootOfSelectedContext.isPresent())
        o1IsInsiseContext = TreeViewerHelper.isContained(rootOfSelectedContext.get(), leftTreeItemElement1);

      TreeItem leftTreeItemElement2 = o2.getLeftItem().getTreeItem();

      Boolean o2IsInsideContext = false;
      if (rootOfSelectedContext.isPresent())
        o2IsInsideContext = TreeViewerHelper.isContained(rootOfSelectedContext.get(), leftTreeItemElement2);

      int element1ZIndex = o1.getZIndex();
      int element2ZIndex = o2.getZIndex();

      CompareToBuilder comparator = new CompareToBuilder();
      comparator
          .append(!o1IsLambda, !o2IsLambda)
          .append(o1IsInsiseContext, o2IsInsideContext)
          .append(element1ZIndex, element2ZIndex);
      return comparator.toComparison();

    }
  }

  /**
   * Colours, opacities and line styles for arrows and context bands, also handed out through
   * getMappingGraphStyle.
   */
  private final IMappingGraphStyle style = new MappingGraphStyle();

  /**
   * Loaded once, when the class is initialised, from the theme folder active at that time; bounds
   * are cached below for centring.
   */
  private static final Image fxImage = ImagesHelper.getImage(ThemeUtils.getCurrentTheme().getDflImgFolder() + "fx-16x16.png");
  private static final Image filterImage = ImagesHelper.getImage("icons/filter.png");

  private static final Image errorMessageImage = ImagesHelper.getImage("icons/error_message.png");
  private static final Image emptyMessageImage = ImagesHelper.getImage("icons/empty_message.png");
  private static final Rectangle fxImageBounds = fxImage.getBounds();

  private static final Rectangle filterImageBounds = filterImage.getBounds();

  /**
   * Read on every arrow paint, so a change to the curve preference shows at the next redraw.
   */
  private static final IPreferenceStore preferenceStore = DFLExtendedActivator.getInstance().getPreferenceStore();


  private org.mule.tooling.ui.splitter.Splitter splitter;
  private TreeViewer leftViewer;
  private TreeViewer rightViewer;
  private FilteredTree leftFilteredTree;
  private FilteredTree rightFilteredTree;
  /**
   * Vertical offsets added to tree-relative y values to place them in this composite. The left one
   * applies to arrow and band starts, filter icons and the message image; the right one to arrow
   * and band ends, fx icons and the button.
   */
  private int leftMargin;
  private int rightMargin;
  /**
   * An arrow whose left item is this item is drawn in the hover colour unless it is selected.
   */
  private TreeItem hoverItem;
  /**
   * Cached row heights where -1 means not read yet; calculateTreeHeight fills them on first use
   * and nothing here resets them.
   */
  private int rightItemHeight = -1;
  private int leftItemHeight = -1;
  /**
   * Set by showErrorMessage, cleared by reload(List); while set, the error image is painted
   * instead of the empty image.
   */
  private boolean showErrorMessage;
  /**
   * Sorted in place by doPaint, so the list returned by getMappings and the one passed to
   * reload(List) change order too.
   */
  private List<ITreeGraphicalMapping> mappings;

  private final EventBus eventBus;
  /**
   * Right-tree row the auto-mapping button sits beside; set by an activation and read when placing
   * the button and swapping its focus and menu listeners.
   */
  private TreeItem treeItem;
  private SquareButton autoMappingButton;
  private Runnable hideAutoMappingButton;
  /**
   * Currently registered listener of each kind, kept so the next activation can remove it before
   * adding its replacement.
   */
  private FocusAdapter autoMappingFocusHandler;
  private MenuDetectListener autoMappingMenuHandler;
  private SelectionAdapter autoMappingClickHandler;
  private SelectionAdapter autoMappingChangeSelectionHandler;
  /**
   * Context root used for the last sort. It is null before the first paint, and
   * Optional.equals(null) is false, so the first paint always sorts.
   */
  private Optional<TreeItem> lastRootOfSelectedContext;

  public MappingPainter(Composite parent, EventBus eventBus, int style) {
    // DOUBLE_BUFFERED is OR-ed into the caller's style so the connectors are drawn off-screen and
    // shown in one step.
    super(parent, style | SWT.DOUBLE_BUFFERED);
    this.eventBus = eventBus;
    this.mappings = new ArrayList<ITreeGraphicalMapping>();
    this.autoMappingButton = new SquareButton(this, SWT.NONE);
    this.autoMappingButton.setImage(ImagesHelper.getImage("icons/light.png"));
    ThemeUtils.setCssId(autoMappingButton, "SquareButtonWithAnchor");
    // Starts hidden at its preferred size; only an activation shows it and gives it a location.
    this.autoMappingButton.setVisible(false);
    this.autoMappingButton.setImagePadding(6);
    this.autoMappingButton.setInnerMarginWidth(0);
    this.autoMappingButton.setRoundedCorners(false);
    this.autoMappingButton.setSquareCornesWithAnchor(true);
    this.autoMappingButton.setToolTipText("Explode mapping");
    Point size = this.autoMappingButton.computeSize(-1, -1);
    this.autoMappingButton.setSize(size);
    this.hideAutoMappingButton = new HideAutoMappingButton(this.autoMappingButton);
    // Tree listeners are not added here; they wait until both filtered trees are set.
    this.eventBus.registerListener(GraphicalEventTypes.ON_AUTO_MAPPING_ACTIVATION, new AutoMappingActivationHandler(this));
    registerListeners();
  }

  public List<ITreeGraphicalMapping> getMappings() {
    return mappings;
  }

  /**
   * The splitter must already be set through setInputSplitter, otherwise this throws.
   */
  public void setHoverItem(TreeItem hoverItem) {
    this.hoverItem = hoverItem;
    splitter.setHoverItem(hoverItem);
  }

  /**
   * Listeners are registered only once the other tree is also set, so the second of the two
   * setters is the one that wires the redraws.
   */
  public void setLeftFilteredTree(FilteredTree tree) {
    leftFilteredTree = tree;
    leftViewer = leftFilteredTree.getViewer();
    registerTreeListeners();
  }

  public void setRightFilteredTree(FilteredTree tree) {
    rightFilteredTree = tree;
    rightViewer = rightFilteredTree.getViewer();
    registerTreeListeners();
  }

  public FilteredTree getLeftFilteredTree() {
    return leftFilteredTree;
  }

  public FilteredTree getRightFilteredTree() {
    return rightFilteredTree;
  }

  public TreeViewer getLeftViewer() {
    return leftViewer;
  }

  public TreeViewer getRightViewer() {
    return rightViewer;
  }

  /**
   * Repaints with the current mappings; does nothing after disposal.
   */
  public void reload() {
    if (isDisposed()) {
      return;
    }
    splitter.redrawSashes();
    redraw();
  }

  /**
   * Replaces the mapping list and hands the same list to new connector providers for both splitter
   * sides. Both viewers must be CustomResourceTreeViewer instances or the casts fail, and both
   * trees and the splitter must already be set.
   */
  public void reload(List<ITreeGraphicalMapping> mappings) {
    showErrorMessage = false;
    this.mappings = mappings;
    // Because an empty context equals this value, the next paint sorts the new list only if it
    // finds a selected context.
    this.lastRootOfSelectedContext = Optional.empty();
    ((CustomResourceTreeViewer) leftFilteredTree.getViewer()).setMappingPainter(this);
    ((CustomResourceTreeViewer) rightFilteredTree.getViewer()).setMappingPainter(this);
    splitter.setConnectorProvider(0, new LeftConnectorProvider(leftFilteredTree, this.mappings));
    splitter.setConnectorProvider(1, new RightConnectorProvider(rightFilteredTree, leftFilteredTree, this.mappings));
    // Disposal is checked only after the providers are installed, so a disposed painter still
    // updates the splitter but skips the redraw.
    if (isDisposed()) {
      return;
    }
    splitter.redrawSashes();
    redraw();
  }

  /**
   * Calls refresh on each mapping; it does not repaint by itself.
   */
  public void refreshItems() {
    if (mappings == null) {
      return;
    }
    for (ITreeGraphicalMapping graphicalMapping : mappings) {
      graphicalMapping.refresh();
    }
  }

  @Override
  public void paintControl(PaintEvent pe) {
    if (isDisposed()) {
      return;
    }
    doPaint(pe);
  }

  /**
   * Any exception is caught and logged, so a failing mapping ends this paint instead of
   * propagating out of the paint event.
   */
  protected void doPaint(PaintEvent pe) {
    try {
      // Repositioned on every paint so the button follows its row when the right tree scrolls.
      computeLocationForAutoMappingButton();
      GC gc = pe.gc;
      Tree leftTree = getLeftViewer().getTree();
      TreeItem[] leftSelection = leftTree.getSelection();

      Tree rightTree = getRightViewer().getTree();
      TreeItem[] rightSelection = rightTree.getSelection();
      // Re-sorting only when the context differs from the one used last keeps the order stable
      // across repaints with the same selection.
      Optional<TreeItem> rootOfSelectedContext = TreeViewerHelper.findSelectedContext(leftSelection, mappings);
      if (!rootOfSelectedContext.equals(lastRootOfSelectedContext)) {
        Collections.sort(mappings, new CustomComparator(rootOfSelectedContext));
      }
      this.lastRootOfSelectedContext = rootOfSelectedContext;

      // Cleared only when a band or an arrow is painted; filter and fx icons do not count, so a
      // view showing only those still gets the empty image.
      boolean showInitialMessage = true;
      // Per-paint sets that stop the same fx target, or the same left and right item pair, being
      // painted twice when several mappings share them.
      Set<TreeItem> fxIndicators = new HashSet<TreeItem>();
      Set<ConnectorEndpoint> connectorEndpoints = new HashSet<ConnectorEndpoint>();
      Rectangle leftTreeClientArea = null;
      Rectangle rightTreeClientArea = null;

      // Client areas are read only when the list is non-empty; otherwise the loop never runs and
      // they stay null.
      if (!mappings.isEmpty()) {
        leftTreeClientArea = leftTree.getClientArea();
        rightTreeClientArea = rightTree.getClientArea();
      }

      for (ITreeGraphicalMapping mapping : mappings) {
        IMappingInfo sourceElement = mapping.getSourceElement();
        if (sourceElement instanceof LambdaMappingInfo) {
          // Walks the chain of nested lambdas through getMappingInfo. Each MAP level asks for a
          // band and each FILTER level for a filter icon, all on this mapping's own left and right
          // items, so after the first MAP band the endpoint set skips any deeper MAP level.
          do {
            LambdaMappingInfo lambda = (LambdaMappingInfo) sourceElement;
            if (LambdaOperator.MAP.equals(lambda.getOperator())) {
              GraphicalTreeItem leftGraphicalTreeItem = mapping.getLeftItem();
              GraphicalTreeItem rightGraphicalTreeItem = mapping.getRightItem();

              if (!leftGraphicalTreeItem.isDisposed() && !rightGraphicalTreeItem.isDisposed()) {

                // Runs before any tree item or y value is read from these wrappers.
                leftGraphicalTreeItem.computeVisibleItem();
                rightGraphicalTreeItem.computeVisibleItem();

                if (connectorEndpoints.add(new ConnectorEndpoint(leftGraphicalTreeItem.getTreeItem(), rightGraphicalTreeItem.getTreeItem()))) {
                  rightItemHeight = calculateTreeHeight(rightGraphicalTreeItem, this.rightItemHeight);
                  leftItemHeight = calculateTreeHeight(leftGraphicalTreeItem, this.leftItemHeight);

                  // A band starts at the top of each item, not its middle, and spans the height
                  // TreeViewerHelper computes from the item and the row height.
                  int yLeft = leftGraphicalTreeItem.getInitialYAxis(leftTreeClientArea);
                  int yRight = rightGraphicalTreeItem.getInitialYAxis(rightTreeClientArea);

                  int leftContextHeight = TreeViewerHelper.calculateHeight(leftGraphicalTreeItem.getTreeItem(), leftItemHeight);
                  int rightContextHeight = TreeViewerHelper.calculateHeight(rightGraphicalTreeItem.getTreeItem(), rightItemHeight);

                  // Bands inside the selected context get the selected colours and a solid border;
                  // the others get the plain colours and a dotted border.
                  boolean isMappingInsideContext = false;
                  if (rootOfSelectedContext.isPresent())
                    isMappingInsideContext = TreeViewerHelper.isContained(rootOfSelectedContext.get(), leftGraphicalTreeItem.getTreeItem());

                  showInitialMessage = false;

                  paintContext(pe.gc, isMappingInsideContext, yLeft, yRight, leftContextHeight, rightContextHeight);

                }
              }
            } else if (LambdaOperator.FILTER.equals(lambda.getOperator())) {
              // Only the left side is used for a filter, so a disposed right item does not stop
              // the icon.
              GraphicalTreeItem leftGraphicalTreeItem = mapping.getLeftItem();
              if (!leftGraphicalTreeItem.isDisposed()) {
                leftGraphicalTreeItem.computeVisibleItem();
                leftItemHeight = calculateTreeHeight(leftGraphicalTreeItem, this.leftItemHeight);
                int initialLeftY = leftGraphicalTreeItem.getInitialYAxis(leftTreeClientArea);
                // This getMiddleYAxis takes the item top and the row height; the arrow branch uses
                // the overload taking the height and the client area.
                int middleLeftY = leftGraphicalTreeItem.getMiddleYAxis(initialLeftY, leftItemHeight);
                painterFilterIcon(pe.gc, initialLeftY, middleLeftY);
              }

            }
            sourceElement = lambda.getMappingInfo();
          } while (sourceElement instanceof LambdaMappingInfo);
        } else {
          // A plain mapping gets an arrow when both ends exist, or only an fx icon at the right
          // edge when its left end is gone.
          GraphicalTreeItem leftGraphicalTreeItem = mapping.getLeftItem();
          GraphicalTreeItem rightGraphicalTreeItem = mapping.getRightItem();

          if (leftGraphicalTreeItem.isDisposed() || rightGraphicalTreeItem.isDisposed()) {
            // The fx indicator is only painted for non-empty mappings whose target item is available
            if (rightGraphicalTreeItem.isDisposed() || sourceElement.isEmpty()) {
              continue;
            }
            rightGraphicalTreeItem.computeVisibleItem();
            // A right item gets at most one fx icon per paint, however many mappings target it.
            if (fxIndicators.add(rightGraphicalTreeItem.getTreeItem())) {
              rightItemHeight = calculateTreeHeight(rightGraphicalTreeItem, this.rightItemHeight);
              int initialRightY = rightGraphicalTreeItem.getInitialYAxis(rightTreeClientArea);
              int middleRightY = rightGraphicalTreeItem.getMiddleYAxis(initialRightY, rightItemHeight);
              paintFx(gc, initialRightY, middleRightY);
            }
          } else {
            leftGraphicalTreeItem.computeVisibleItem();
            rightGraphicalTreeItem.computeVisibleItem();

            ConnectorEndpoint connector = new ConnectorEndpoint(leftGraphicalTreeItem.getTreeItem(), rightGraphicalTreeItem.getTreeItem());

            if (connectorEndpoints.add(connector)) {
              rightItemHeight = calculateTreeHeight(rightGraphicalTreeItem, this.rightItemHeight);
              leftItemHeight = calculateTreeHeight(leftGraphicalTreeItem, this.leftItemHeight);

              int yLeft = leftGraphicalTreeItem.getMiddleYAxis(leftItemHeight, leftTreeClientArea);
              int yRight = rightGraphicalTreeItem.getMiddleYAxis(rightItemHeight, rightTreeClientArea);
              // Highlighted only when both ends are selected in their trees; selecting one side
              // alone leaves the hover or normal colour.
              boolean selected = checkSelection(leftSelection, leftGraphicalTreeItem.getTreeItem()) && checkSelection(rightSelection, rightGraphicalTreeItem.getTreeItem());
              showInitialMessage = false;

              // One unreachable end is enough to give the whole arrow the unreachable style and
              // opacity.
              boolean reachable = leftGraphicalTreeItem.isReachable() && rightGraphicalTreeItem.isReachable();
              paintArrow(gc, reachable, selected, yLeft, yRight, leftGraphicalTreeItem.getTreeItem());
            }
          }
        }
      }
      // The error image wins over the empty image.
      if (showErrorMessage) {
        showMessage(gc, errorMessageImage);
      } else {
        if (showInitialMessage) {
          showMessage(gc, emptyMessageImage);
        }
      }
    } catch (Exception exception) {
      MuleCorePlugin.logError("Error painting connectors", exception);
    }
  }

  /**
   * Returns the cached height unless it is the -1 sentinel, in which case it reads the owning
   * tree's item height. Example: the first call with -1 on a tree with 20-pixel rows returns 20;
   * the caller stores it, and later calls return 20 without asking the tree again.
   */
  private int calculateTreeHeight(GraphicalTreeItem graphicalTreeItem, int currentHeight) {
    int newHeight = currentHeight;
    if (newHeight == -1) {
      Tree tree = graphicalTreeItem.getTreeItem().getParent();
      newHeight = tree.getItemHeight();
    }
    return newHeight;
  }

  /**
   * Linear search by equals; a null or empty selection counts as not selected.
   */
  private boolean checkSelection(TreeItem[] selection, TreeItem treeItem) {
    if (selection == null || selection.length == 0)
      return false;
    for (TreeItem selectedItem : selection) {
      if (selectedItem.equals(treeItem))
        return true;
    }
    return false;
  }

  private void registerListeners() {
    addPaintListener(this);
  }

  /**
   * Returns until both viewers exist. One listener of each kind is shared by the two trees, and
   * each redraws this painter on vertical scrolling, on expand or collapse and on selection
   * change, so connectors track the rows.
   */
  private void registerTreeListeners() {
    if ((getLeftViewer() == null) || (getRightViewer() == null)) {
      return;
    }

    SelectionListener scrollbarListener = new ScrollBarSelectionListener<MappingPainter>(this, new GenericRedrawFunction());
    getLeftViewer().getTree().getVerticalBar().addSelectionListener(scrollbarListener);
    getRightViewer().getTree().getVerticalBar().addSelectionListener(scrollbarListener);

    ITreeViewerListener treeListener = new RedrawTreeViewerListener<MappingPainter>(this, new GenericRedrawFunction());
    getLeftViewer().addTreeListener(treeListener);
    getRightViewer().addTreeListener(treeListener);

    ISelectionChangedListener selectionChangedListener = new RedrawSelectionChangedListener<MappingPainter>(this, new GenericRedrawFunction());
    getLeftViewer().addSelectionChangedListener(selectionChangedListener);
    getRightViewer().addSelectionChangedListener(selectionChangedListener);
  }


  /**
   * Must be called before reload, reload(List) or setHoverItem, which all use the splitter.
   */
  public void setInputSplitter(Splitter inputSashForm) {
    this.splitter = inputSashForm;
  }


  public void setLeftMargin(int leftMargin) {
    this.leftMargin = leftMargin;
  }

  public void setRightMargin(int rightMargin) {
    this.rightMargin = rightMargin;
  }

  public IMappingGraphStyle getMappingGraphStyle() {
    return style;
  }

  /**
   * Only sets the flag; the image appears at the next paint.
   */
  public void showErrorMessage() {
    this.showErrorMessage = true;
  }

  public EventBus getEventBus() {
    return eventBus;
  }

  /**
   * Runs the hide runnable on the default display's UI thread and waits for it, which lets the
   * focus handler's timer thread call this; on the UI thread itself syncExec runs the runnable
   * directly.
   */
  public void hideButton() {
    Display.getDefault().syncExec(this.hideAutoMappingButton);
  }

  /**
   * Keeps exactly one click listener on the button, bound to the nodes of the latest activation,
   * by removing the previous one first.
   */
  private void refreshAutoMappingClickHandler(MappingPainter mappingPainter, MappingNode sourceMappingNode,
                                              MappingNode targetMappingNode) {
    if (this.autoMappingClickHandler != null) {
      this.autoMappingButton.removeSelectionListener(this.autoMappingClickHandler);
    }
    this.autoMappingClickHandler = new AutoMappingClickHandler(mappingPainter, sourceMappingNode, targetMappingNode);
    this.autoMappingButton.addSelectionListener(this.autoMappingClickHandler);
  }

  /**
   * treeItem must already be set; the previous handler is removed through the current treeItem's
   * tree before the new one is added there.
   */
  private void refreshAutoMappingFocusHandler(MappingPainter mappingPainter) {
    if (this.autoMappingFocusHandler != null) {
      this.treeItem.getParent().removeFocusListener(this.autoMappingFocusHandler);
    }
    this.autoMappingFocusHandler = new AutoMappingFocusHandler(mappingPainter);
    this.treeItem.getParent().addFocusListener(this.autoMappingFocusHandler);
  }

  /**
   * Same one-at-a-time pattern for context-menu detection on the current treeItem's tree.
   */
  public void refreshAutoMappingMenuHandler(MappingPainter mappingPainter) {
    if (this.autoMappingMenuHandler != null) {
      this.treeItem.getParent().removeMenuDetectListener(this.autoMappingMenuHandler);
    }
    this.autoMappingMenuHandler = new AutoMappingMenuHandler(mappingPainter);
    this.treeItem.getParent().addMenuDetectListener(this.autoMappingMenuHandler);
  }

  /**
   * Uses the item passed in; the new handler remembers it so that selecting any other row hides
   * the button.
   */
  private void refreshAutoMappingSelectionHandler(MappingPainter mappingPainter, TreeItem treeItem) {
    if (this.autoMappingChangeSelectionHandler != null) {
      treeItem.getParent().removeSelectionListener(this.autoMappingChangeSelectionHandler);
    }
    this.autoMappingChangeSelectionHandler = new AutoMappingChangeSelection(mappingPainter, treeItem);
    treeItem.getParent().addSelectionListener(this.autoMappingChangeSelectionHandler);

  }

  /**
   * Places the button 6 pixels in from the right edge, level with the row's text. Example: text
   * top 40, client area y 0, header 20 and rightMargin 30 give 90, so the button top lands at 91.
   * Nothing moves while the button is hidden or no row is known.
   */
  private void computeLocationForAutoMappingButton() {
    if (this.autoMappingButton.isDisposed()) {
      return;
    }
    if (this.autoMappingButton.isVisible() && treeItem != null) {
      Tree tree = treeItem.getParent();
      final int initialYAxis = treeItem.getTextBounds(0).y - tree.getClientArea().y + tree.getHeaderHeight() + rightMargin;
      this.autoMappingButton.setLocation(this.getBounds().width - this.autoMappingButton.getSize().x - 6, initialYAxis + 1);
    }
  }

  /**
   * Centres the image, lifts it by half the left margin and clamps both coordinates at 0. Example:
   * 200 by 300 bounds, a 64 by 64 image and leftMargin 30 give x 68 and y 150 - 32 - 15 = 103.
   */
  private void showMessage(GC gc, Image image) {
    Rectangle bounds = getBounds();
    int totalWidth = bounds.width;
    int middleX = totalWidth / 2;
    int initialY = bounds.height / 2;

    Rectangle imageBounds = image.getBounds();

    gc.setAlpha(0xff);
    gc.setForeground(style.getMappingLineColor());
    gc.drawImage(image, Math.max(0, middleX - imageBounds.width / 2), Math.max(0, initialY - imageBounds.height / 2 - leftMargin / 2));

  }

  /**
   * Draws one connector from x 0 at leftY plus leftMargin to the full width at rightY plus
   * rightMargin. Colour priority is selected, then hover, then normal; each style opacity is a
   * fraction scaled to the 0 to 255 alpha.
   */
  private void paintArrow(GC gc, boolean reachable, boolean selected, final int leftY, final int rightY, TreeItem leftItem) {

    int leftItemY = leftY;
    int rightItemY = rightY;

    leftItemY += leftMargin;

    rightItemY += rightMargin;

    gc.setAntialias(SWT.ON);
    if (selected) {
      gc.setAlpha((int) (255.0F * style.getMappingSelectedLineOpacity()));
      gc.setBackground(style.getMappingSelectedLineColor());
      gc.setForeground(style.getMappingSelectedLineColor());
    } else {
      if (leftItem == hoverItem) {
        gc.setAlpha((int) (255.0F * style.getMappingHoverLineOpacity()));
        gc.setBackground(style.getMappingHoverLineColor());
        gc.setForeground(style.getMappingHoverLineColor());
      } else {
        gc.setAlpha((int) (255.0F * style.getMappingLineOpacity()));
        gc.setBackground(style.getMappingLineColor());
        gc.setForeground(style.getMappingLineColor());
      }
    }

    gc.setLineWidth(0);
    // Applied after the colour, so an unreachable connector's opacity replaces the selected, hover
    // or normal alpha while the colour stays.
    if (reachable) {
      gc.setLineStyle(style.getMappingLineStyle());
    } else {
      gc.setLineStyle(style.getUnreachableMappingLineStyle());
      gc.setAlpha((int) (255.0F * style.getUnreachableMappingLineOpacity()));
    }

    int areaWidth = getBounds().width;
    int finalX = areaWidth;

    // The curve is two quadratic segments meeting at the horizontal middle. Example: width 300
    // gives a middle of 150 and control points at 100 and 200; leftItemY 40 and rightItemY 100
    // give a meeting y of 40 - (40 - 100) / 2 = 70.
    if (preferenceStore.getBoolean("dataweave.curvearrow")) {
      int middleX = finalX / 2;
      int firstControlPointCoordX = finalX / 3;
      int lastControlPointCoordX = finalX - 0 - firstControlPointCoordX;
      int middleYBetweenLeftAndRight = leftItemY - (leftItemY - rightItemY) / 2;
      // A path holds a native resource, so it is disposed right after drawing.
      Path path = new Path(Display.getCurrent());
      path.moveTo(0, leftItemY);
      path.quadTo(firstControlPointCoordX, leftItemY, middleX, middleYBetweenLeftAndRight);
      path.quadTo(lastControlPointCoordX, rightItemY, finalX, rightItemY);
      gc.drawPath(path);
      path.dispose();
    } else {
      gc.drawLine(0, leftItemY, finalX, rightItemY);
    }
  }


  /**
   * Builds a band: the upper edge curves from the left item top to the right item top like a
   * curved arrow, drops down the right edge by the right context height, and the lower edge curves
   * back to the left bottom. Example after margins: leftItemY 50 with height 60 and rightItemY 110
   * with height 20 give lower ends 110 and 130, an upper middle of 80 and a lower middle of 120.
   */
  private void paintContext(GC gc, boolean isMappingInsideContext, final int leftY, final int rightY, int leftContextHeight,
                            int rightContextHeight) {

    int leftItemY = leftY;
    int rightItemY = rightY;

    leftItemY += leftMargin;
    rightItemY += rightMargin;

    int lowerLeftItemY = leftItemY + leftContextHeight;
    int lowerRightItemY = rightItemY + rightContextHeight;

    gc.setAntialias(SWT.ON);

    gc.setLineStyle(isMappingInsideContext ? SWT.LINE_SOLID : SWT.LINE_DOT);

    gc.setLineWidth(0);

    int finalX = getBounds().width;

    int middleX = finalX / 2;
    int firstControlPointCoordX = finalX / 3;
    int lastControlPointCoordX = finalX - firstControlPointCoordX;
    int middleUpperYBetweenLeftAndRight = leftItemY - (leftItemY - rightItemY) / 2;
    int middleLowerYBetweenLeftAndRight = lowerLeftItemY - (lowerLeftItemY - lowerRightItemY) / 2;

    Path path = new Path(Display.getCurrent());

    path.moveTo(0, leftItemY);
    path.quadTo(firstControlPointCoordX, leftItemY, middleX, middleUpperYBetweenLeftAndRight);
    path.quadTo(lastControlPointCoordX, rightItemY, finalX, rightItemY);

    path.lineTo(finalX, rightItemY + rightContextHeight);

    path.quadTo(lastControlPointCoordX, lowerRightItemY, middleX, middleLowerYBetweenLeftAndRight);
    path.quadTo(firstControlPointCoordX, lowerLeftItemY, 0, lowerLeftItemY);

    // The border is stroked first with its own opacity, then the same path is filled with the fill
    // colour and opacity.
    if (isMappingInsideContext) {
      gc.setAlpha((int) (255.0F * style.getMappingSelectedContextBorderOpacity()));
      gc.setForeground(style.getMappingSelectedContextBorderColor());
      gc.drawPath(path);

      gc.setAlpha((int) (255.0F * style.getMappingSelectedContextOpacity()));
      gc.setBackground(style.getMappingSelectedContextColor());
    } else {
      gc.setAlpha((int) (255.0F * style.getMappingContextBorderOpacity()));
      gc.setForeground(style.getMappingContextBorderColor());
      gc.drawPath(path);

      gc.setAlpha((int) (255.0F * style.getMappingContextOpacity()));
      gc.setBackground(style.getMappingContextColor());
    }

    gc.fillPath(path);
    path.dispose();
  }

  /**
   * Draws the fx icon flush with the right edge, centred on the row middle plus rightMargin. Rows
   * whose middle is negative or past the bottom of the right tree less the margin are skipped.
   * Example: tree y 0, height 400 and margin 30 give a limit of 370, so a middle of 380 draws
   * nothing.
   */
  private void paintFx(GC gc, int initialRightY, int middleRightY) {
    Rectangle bounds = getRightFilteredTree().getBounds();
    int maxRightY = (bounds.y + bounds.height) - rightMargin;

    int middleRightItemY = middleRightY;
    middleRightItemY += rightMargin;

    if ((middleRightItemY < rightMargin) || (middleRightY > maxRightY)) {
      return;
    }

    gc.setAntialias(SWT.ON);
    gc.setAlpha(0xff);
    gc.setBackground(WeaveUIConstants.BLACK);
    gc.setForeground(WeaveUIConstants.BLACK);
    gc.setLineStyle(SWT.LINE_DASH);
    gc.setLineWidth(0);

    int areaWidth = getBounds().width;
    int finalX = areaWidth - fxImageBounds.width;

    gc.drawImage(fxImage, finalX, middleRightItemY - fxImageBounds.height / 2);
  }

  /**
   * Same bounds test as paintFx, against the left tree and leftMargin, with the icon drawn 5
   * pixels from the left edge.
   */
  private void painterFilterIcon(GC gc, int initialLeftY, int middleLeftY) {
    Rectangle bounds = getLeftFilteredTree().getBounds();
    int maxLeftY = (bounds.y + bounds.height) - leftMargin;

    int middleLeftItemY = middleLeftY;
    middleLeftItemY += leftMargin;

    if ((middleLeftItemY < leftMargin) || (middleLeftY > maxLeftY)) {
      return;
    }

    gc.setAntialias(SWT.ON);
    gc.setAlpha(0xff);
    gc.setBackground(WeaveUIConstants.BLACK);
    gc.setForeground(WeaveUIConstants.BLACK);
    gc.setLineStyle(SWT.LINE_DASH);
    gc.setLineWidth(0);

    gc.drawImage(filterImage, 5, middleLeftItemY - filterImageBounds.height / 2);
  }

  /**
   * Handles an activation from the bus: finds the right-tree row for the target node, places the
   * button beside it, rebinds the click, focus, menu and selection listeners, then shows it.
   */
  private static final class AutoMappingActivationHandler implements IAutoMappingActivation {

    private MappingPainter mappingPainter;

    public AutoMappingActivationHandler(MappingPainter mappingPainter) {
      this.mappingPainter = mappingPainter;
    }

    @Override
    public void onAutoMappingActivation(MappingNode sourceMappingNode, MappingNode targetMappingNode) {
      TreeItem[] items = mappingPainter.rightViewer.getTree().getItems();

      MappingReferenceProvider mappingReferenceProvider = new MappingReferenceProvider(targetMappingNode);
      boolean inputIsXml = GraphicalToolHelper.checkXMLType(mappingReferenceProvider, items);

      // Payload references into XML input start matching at segment 1; every other case starts at
      // 0.
      int initialSegment = 0;
      if (GraphicalToolHelper.isPayloadReference(mappingReferenceProvider)) {
        if (inputIsXml)
          initialSegment = 1;
      }

      mappingPainter.treeItem = GraphicalToolHelper.findTreeItem(mappingReferenceProvider, items, initialSegment);
      mappingPainter.computeLocationForAutoMappingButton();
      mappingPainter.refreshAutoMappingClickHandler(mappingPainter, sourceMappingNode, targetMappingNode);
      mappingPainter.refreshAutoMappingFocusHandler(mappingPainter);
      mappingPainter.refreshAutoMappingMenuHandler(mappingPainter);
      mappingPainter.refreshAutoMappingSelectionHandler(mappingPainter, mappingPainter.treeItem);

      // Focus moves to the target tree after the focus handler is attached, so leaving that tree
      // later starts the delayed hide.
      mappingPainter.treeItem.getParent().setFocus();

      mappingPainter.autoMappingButton.setVisible(true);
    }
  }

  /**
   * The disposal check covers a delayed hide that runs after the widget is gone.
   */
  private final class HideAutoMappingButton implements Runnable {

    private SquareButton autoMappingButton;

    public HideAutoMappingButton(SquareButton autoMappingButton) {
      this.autoMappingButton = autoMappingButton;
    }

    @Override
    public void run() {
      if (this.autoMappingButton.isDisposed()) {
        return;
      }
      if (this.autoMappingButton.isVisible()) {
        this.autoMappingButton.setVisible(false);
      }
    }
  }

  /**
   * Adapts a target node to IMappingReference for the lookup helpers; Optional.of throws if the
   * node's reference is null.
   */
  private static final class MappingReferenceProvider implements IMappingReference {

    private final MappingNode targetMappingNode;

    private MappingReferenceProvider(MappingNode targetMappingNode) {
      this.targetMappingNode = targetMappingNode;
    }

    @Override
    public Optional<? extends AbstractReference> getReference() {
      return Optional.of(targetMappingNode.getReference());
    }
  }

  /**
   * Fires the click event with the activation's nodes on the painter's bus, then hides the button.
   */
  private static final class AutoMappingClickHandler extends SelectionAdapter {

    private final MappingPainter mappingPainter;
    private final MappingNode sourceMappingNode;
    private final MappingNode targetMappingNode;

    private AutoMappingClickHandler(MappingPainter mappingPainter, MappingNode sourceMappingNode,
                                    MappingNode targetMappingNode) {
      this.mappingPainter = mappingPainter;
      this.sourceMappingNode = sourceMappingNode;
      this.targetMappingNode = targetMappingNode;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      mappingPainter.getEventBus()
          .fireEvent(new AutoMappingClickEvent(sourceMappingNode, targetMappingNode));
      mappingPainter.hideButton();
    }
  }

  /**
   * The TimerTask runs on the timer's own thread, which is why hideButton goes through syncExec.
   */
  static final class AutoMappingFocusHandler extends FocusAdapter {

    final MappingPainter mappingPainter;

    public AutoMappingFocusHandler(MappingPainter mappingPainter) {
      this.mappingPainter = mappingPainter;
    }

    @Override
    public void focusLost(FocusEvent e) {
      Timer timer = new Timer();
      // Delayed so that a click on the button is still handled before it is hidden
      timer.schedule(new TimerTask() {

        @Override
        public void run() {
          mappingPainter.hideButton();
        }
      }, 250);
    }
  }

  /**
   * Any context menu on the target tree hides the button.
   */
  private static final class AutoMappingMenuHandler implements MenuDetectListener {

    private final MappingPainter mappingPainter;

    public AutoMappingMenuHandler(MappingPainter mappingPainter) {
      this.mappingPainter = mappingPainter;
    }

    @Override
    public void menuDetected(MenuDetectEvent e) {
      mappingPainter.hideButton();
    }
  }

  /**
   * Keeps the button while the selection event names its own row, compared by identity; a
   * selection of any other item hides it.
   */
  private static final class AutoMappingChangeSelection extends SelectionAdapter {

    private final TreeItem treeItem;
    private final MappingPainter mappingPainter;

    public AutoMappingChangeSelection(MappingPainter mappingPainter, TreeItem treeItem) {
      this.mappingPainter = mappingPainter;
      this.treeItem = treeItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      if (e.item != this.treeItem) {
        mappingPainter.hideButton();
      }
    }

  }

}
