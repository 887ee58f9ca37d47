/*
 * Connects the left (input) and right (output) tree viewers of a MappingPainter to drop,
 * row-height, selection, key, tree-expansion, hover, selection-changed and double-click listeners,
 * and rebuilds connector state each time the script yields new mappings. registerListener must run
 * before processMappings, because processMappings uses the expander handler that registerListener
 * creates. processMappings wraps each mapping for both filtered trees and reloads the painter. It
 * then passes new left and right connector providers to the highlighting providers, shortcut
 * handlers and label providers, each of which keeps the latest ones in fields. Output-tree drops,
 * shortcuts and double-clicks route script edits through the shared TwoWayHandler.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.dfl.ui.embedded.editor.DFLTextViewerUndoManager;
import org.mule.tooling.dfl.ui.graphical.MappingPainter;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.dfl.ui.graphical.listener.ExpanderCollapserHandler;
import org.mule.tooling.dfl.ui.graphical.model.IGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.model.TreeGraphicalMappingAdapter;
import org.mule.tooling.dfl.ui.graphical.providers.IConnectorProvider;
import org.mule.tooling.dfl.ui.graphical.providers.LeftConnectorProvider;
import org.mule.tooling.dfl.ui.graphical.providers.RightConnectorProvider;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.ui.dfl.contribution.editor.action.SingleStructuredSelection;
import org.mule.tooling.ui.dfl.contribution.editor.script.DeleteAssignmentAction;
import org.mule.tooling.ui.dfl.contribution.editor.script.WeaveGraphicalTreeLabelProvider;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.InputContextMenuProvider;

/**
 * This handler is applied over the graphical mapping view and has the main job of
 * registering listeners. In addition, as a GraphicalUnitOfWorkCallback, it builds
 * the tree graphical mappings and hands them to the painter and providers.
 */
public class GraphicalListenerHandler implements GraphicalUnitOfWorkCallback  {
	/**
	 * Supplies both viewers and both filtered trees; every listener and provider here reads them
	 * from this painter.
	 */
	private MappingPainter mappingPainter;
	/**
	 * Null until registerListener creates it from the two viewers.
	 */
	private ExpanderCollapserHandler expanderCollapserHandler;
	/**
	 * May be null; processMappings checks for null before updating it.
	 */
	private InputContextMenuProvider inputContextMenuProvider;

	/**
	 * Reused for the life of this handler; their connector providers arrive only with
	 * processMappings, so selections made earlier are ignored.
	 */
	private HighlightingProvider leftHighlightingProvider = new HighlightingProvider();
	private HighlightingProvider rightHighlightingProvider = new HighlightingProvider();

	/**
	 * Created once; registerListener sets their two-way handler and menu provider, and each
	 * processMappings call replaces their connector provider.
	 */
	private ShortcutsHandler leftShortcutsHandler = new LeftShortcutsHandler();
	private RightShortcutsHandler rightShortcutsHandler = new RightShortcutsHandler();

	public GraphicalListenerHandler(MappingPainter mappingPainter, final InputContextMenuProvider inputContextMenuProvider) {
		this.mappingPainter = mappingPainter;
		this.inputContextMenuProvider = inputContextMenuProvider;
	}

	/**
	 * Reads both viewers from the painter, so the painter must already have created them before
	 * this is called.
	 */
	public void registerListener(final TwoWayHandler twoWayHandler) {
		TreeViewer inputTreeViewer = mappingPainter.getLeftViewer();
		final TreeViewer outputTreeViewer = mappingPainter.getRightViewer();

		expanderCollapserHandler = new ExpanderCollapserHandler(inputTreeViewer,
				outputTreeViewer);

		// Drops are accepted only on the output tree, as copy or move, and only with
		// LocalSelectionTransfer data, which carries a selection within the same running
		// workbench.
		DropTargetListener dropListener = new OutputTreeDropListener(twoWayHandler, outputTreeViewer);
		mappingPainter
				.getRightViewer()
				.addDropSupport(
						DND.DROP_COPY | DND.DROP_MOVE,
						new Transfer[] { LocalSelectionTransfer.getTransfer() },
						dropListener);

		// Each tree gets its own RowHeightDefinition for SWT.MeasureItem, the event SWT sends when
		// it measures a row.
		inputTreeViewer.getTree().addListener(SWT.MeasureItem, new RowHeightDefinition());
        outputTreeViewer.getTree().addListener(SWT.MeasureItem, new RowHeightDefinition());

		inputTreeViewer.getTree().addSelectionListener(leftHighlightingProvider);
		outputTreeViewer.getTree().addSelectionListener(rightHighlightingProvider);
		
		inputTreeViewer.getTree().addKeyListener(leftShortcutsHandler);
		outputTreeViewer.getTree().addKeyListener(rightShortcutsHandler);

		// Both shortcut handlers share the same TwoWayHandler and menu provider; only their
		// connector providers differ.
		leftShortcutsHandler.setTwoWayHandler(twoWayHandler);
		leftShortcutsHandler.setInputContextMenuProvider(inputContextMenuProvider);

		rightShortcutsHandler.setTwoWayHandler(twoWayHandler);
		rightShortcutsHandler.setInputContextMenuProvider(inputContextMenuProvider);

		inputTreeViewer.addTreeListener(expanderCollapserHandler);
		outputTreeViewer.addTreeListener(expanderCollapserHandler);

		// Hover tracking is attached only to the input tree, and the same listener also hears its
		// vertical scroll bar so hovering can pause just after a scroll.
		HoverListener hoverListener = new HoverListener(mappingPainter.getLeftViewer(), mappingPainter);
		inputTreeViewer.getTree().addMouseMoveListener(hoverListener);
		inputTreeViewer.getTree().addMouseTrackListener(hoverListener);
		inputTreeViewer.getTree().getVerticalBar().addSelectionListener(hoverListener);

		// highlighting the nodes in the code when the node is selected on the view
		outputTreeViewer
				.addSelectionChangedListener(new CodeHighlightingService(
						twoWayHandler));

		// double clicking a node on the view generates its weave equivalent in the code editor
		outputTreeViewer.addDoubleClickListener(new OutputTreeViewerDoubleClick(
				twoWayHandler));
	}

	@Override
	public void processMappings(List<IGraphicalMapping> mappings) {
		FilteredTree leftFilteredTree = mappingPainter.getLeftFilteredTree();
		FilteredTree rightFilteredTree = mappingPainter.getRightFilteredTree();

		// Each mapping is wrapped with both filtered trees, in input order, so one wrapper list
		// backs the painter, the menu provider and both connector providers.
		List<ITreeGraphicalMapping> treeMappings = Lists
				.newArrayListWithExpectedSize(mappings.size());
		for (IGraphicalMapping iGraphicalMapping : mappings) {
			treeMappings.add(new TreeGraphicalMappingAdapter(leftFilteredTree,
					rightFilteredTree, iGraphicalMapping));
		}

		mappingPainter.reload(treeMappings);

		if (inputContextMenuProvider != null) {
			inputContextMenuProvider.updateMappings(treeMappings);
		}

		// New providers are built on every call over the same wrapper list; the right provider
		// also receives the left filtered tree.
		LeftConnectorProvider leftConnectorProvider = new LeftConnectorProvider(
				leftFilteredTree, treeMappings);
		RightConnectorProvider rightConnectorProvider = new RightConnectorProvider(
				rightFilteredTree, leftFilteredTree, treeMappings);

		// The pairing is crossed: a left selection finds connectors through the left provider and
		// selects in the right tree through its mirror, and the reverse holds for the right side.
		leftHighlightingProvider.setConnectorProvider(leftConnectorProvider);
		leftHighlightingProvider
				.setMirrorConnectorProvider(rightConnectorProvider);

		rightHighlightingProvider.setConnectorProvider(rightConnectorProvider);
		rightHighlightingProvider
				.setMirrorConnectorProvider(leftConnectorProvider);

		// Shortcut handlers get only their own side's provider, which both searches the mappings
		// and supplies the tree whose selection they read.
		leftShortcutsHandler.setConnectorProvider(leftConnectorProvider);
		rightShortcutsHandler.setConnectorProvider(rightConnectorProvider);

		// hand the left connectors to the left label provider and refresh its labels
		if(mappingPainter.getLeftViewer().getLabelProvider() instanceof WeaveGraphicalTreeLabelProvider) {
			WeaveGraphicalTreeLabelProvider labelProvider = (WeaveGraphicalTreeLabelProvider) mappingPainter.getLeftViewer().getLabelProvider();
			labelProvider.setConnectorProvider(leftConnectorProvider);
			mappingPainter.getLeftViewer().refresh();
		}

        // hand the right connectors to the right label provider and refresh its labels
        if(mappingPainter.getRightViewer().getLabelProvider() instanceof WeaveGraphicalTreeLabelProvider) {
			WeaveGraphicalTreeLabelProvider labelProvider = (WeaveGraphicalTreeLabelProvider) mappingPainter.getRightViewer().getLabelProvider();
        	labelProvider.setConnectorProvider(rightConnectorProvider);
        	mappingPainter.getRightViewer().refresh();
        }
        
		// Requires registerListener to have run first, since expanderCollapserHandler is assigned
		// only there; it runs after both viewers are refreshed.
		expanderCollapserHandler.storeExpandedPaths();
	}

	/**
	 * Mirrors a selection from one tree onto the other. Every mapping whose connector item is the
	 * selected item contributes its mirror connector item, and all of these become the other
	 * tree's selection. For example, an input field mapped to two output fields selects both
	 * output rows, while an unmapped item clears the other tree's selection.
	 */
	private static final class HighlightingProvider implements SelectionListener {
		private IConnectorProvider connectorProvider;
		private IConnectorProvider mirrorConnectorProvider;

		@Override
		public void widgetSelected(SelectionEvent e) {
			TreeItem currentItem = (TreeItem) e.item;
			// Skips events that arrive before processMappings has supplied both providers, as well
			// as events that carry no item.
			if (connectorProvider == null || mirrorConnectorProvider == null
					|| currentItem == null) {
				return;
			}

			final List<ITreeGraphicalMapping> mappings = connectorProvider
					.getMappings();

			List<TreeItem> mirrorItems = Lists.newArrayList();
			for (ITreeGraphicalMapping mapping : mappings) {
				TreeItem connectorItem = connectorProvider
						.getConnectorItem(mapping);
				// Compares by identity, so only the very TreeItem widget the provider returns for
				// a mapping counts as a match.
				if (connectorItem == currentItem) {
					mirrorItems.add(connectorProvider
							.getMirrorConnectorItem(mapping));
				}
			}

			Tree mirrorTree = mirrorConnectorProvider.getFilteredTree()
					.getViewer().getTree();
			if (mirrorItems.size() > 0) {
				mirrorTree
						.setSelection(mirrorItems.toArray(new TreeItem[0]));
			} else {
				mirrorTree.deselectAll();
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void setConnectorProvider(
				IConnectorProvider connectorProvider) {
			this.connectorProvider = connectorProvider;
		}

		public void setMirrorConnectorProvider(
				IConnectorProvider mirrorConnectorProvider) {
			this.mirrorConnectorProvider = mirrorConnectorProvider;
		}
	}

	/**
	 * Key handling shared by both trees: Ctrl+Shift+G (or Command+Shift+G) runs goToMapping and
	 * Delete runs delete, and subclasses define what each does.
	 */
	private static abstract class ShortcutsHandler extends KeyAdapter {

		protected TwoWayHandler twoWayHandler;

		protected IConnectorProvider connectorProvider;

		protected InputContextMenuProvider inputContextMenuProvider;

		public ShortcutsHandler() {
			super();
		}

		public abstract void goToMapping();

		public void setConnectorProvider(
				IConnectorProvider connectorProvider) {
			this.connectorProvider = connectorProvider;
		}

		public abstract void delete();

		public void setInputContextMenuProvider(
				InputContextMenuProvider inputContextMenuProvider) {
			this.inputContextMenuProvider = inputContextMenuProvider;
		}

		public void setTwoWayHandler(TwoWayHandler twoWayHandler) {
			this.twoWayHandler = twoWayHandler;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			boolean isShiftPress = (e.stateMask & SWT.SHIFT) == SWT.SHIFT;
			// Either Command or Ctrl counts, so the shortcut works with both modifier conventions.
			boolean isCommandPress = (e.stateMask & SWT.COMMAND) == SWT.COMMAND
					|| (e.stateMask & SWT.CTRL) == SWT.CTRL;
			boolean isDel = SWT.DEL == e.keyCode;

			// SWT reports letter keys as lowercase characters, so 'g' matches even while Shift is
			// held; Delete needs no modifiers.
			if (isCommandPress && isShiftPress && e.keyCode == 'g') {
				goToMapping();
			} else if (isDel) {
				delete();
			}
		}
	}

	/**
	 * Handles shortcuts on the input tree: go-to can lead to one or several outputs, and Delete
	 * does nothing.
	 */
	private static final class LeftShortcutsHandler extends ShortcutsHandler {

		@Override
		public void delete() {

			//Not implemented for the left panel
		}

		@Override
		public void goToMapping() {
			// Only the first selected input item is considered; an empty selection ends here.
			TreeItem[] selection = connectorProvider.getFilteredTree()
					.getViewer().getTree().getSelection();
			if (selection.length == 0) {
				return;
			}
			List<ITreeGraphicalMapping> multiplesOutput = new ArrayList<ITreeGraphicalMapping>();
			TreeItem selectedItem = selection[0];

			final List<ITreeGraphicalMapping> mappings = connectorProvider
					.getMappings();
			for (ITreeGraphicalMapping mapping : mappings) {
				TreeItem connectorItem = connectorProvider
						.getConnectorItem(mapping);
				if (connectorItem == selectedItem) {
					multiplesOutput.add(mapping);
				}
			}
			// With exactly one mapping, the editor caret moves to the code of that mapping's
			// output node. With several, the context menu is flagged as a go-to menu and opened on
			// the input tree so the user can pick one. With none, nothing happens.
			if (multiplesOutput.size() == 1) {
				Optional<KeyValuePairContainer> keyValuePairContainer = twoWayHandler
						.performFindKeyValuePairWork(new SingleStructuredSelection(
								multiplesOutput.get(0).getRightItem().getNode()));
				twoWayHandler.assignCaretPosition(keyValuePairContainer);
			} else if (multiplesOutput.size() > 1) {
				 inputContextMenuProvider.setGoToAction(true);
				 twoWayHandler.getMappingPainter().
				 getLeftFilteredTree()
				 .getViewer().getControl()
				 .getMenu().setVisible(true);

			}

		}

	}

	/**
	 * Handles shortcuts on the output tree: go-to jumps to code, and Delete removes the assignment
	 * for the selection.
	 */
	private static final class RightShortcutsHandler extends ShortcutsHandler {

		@Override
		public void goToMapping() {
			TreeItem[] selection = connectorProvider.getFilteredTree()
					.getViewer().getTree().getSelection();
			if (selection.length == 0) {
				return;
			}
			// Walks the selected output items in order and stops at the first one that has a
			// mapping, so any later selected items are never reached.
			for (TreeItem selectedItem : selection) {
				final List<ITreeGraphicalMapping> mappings = connectorProvider
						.getMappings();

				for (ITreeGraphicalMapping mapping : mappings) {
					TreeItem connectorItem = connectorProvider
							.getConnectorItem(mapping);
					if (connectorItem == selectedItem) {
						Optional<KeyValuePairContainer> keyValuePairContainer = twoWayHandler
								.performFindKeyValuePairWork(new SingleStructuredSelection(
										mapping.getRightItem().getNode()));
						twoWayHandler
								.assignCaretPosition(keyValuePairContainer);

						return;
					}
				}
			}
		}

		@Override
		public void delete() {

			// Builds the action against the output viewer, so it acts on that viewer's selection,
			// and runs it only if it reports itself enabled.
			DeleteAssignmentAction deleteAssignmentAction = new DeleteAssignmentAction(
					twoWayHandler, connectorProvider.getFilteredTree()
							.getViewer());
			if (deleteAssignmentAction.isEnabled()) {
				deleteAssignmentAction.run();
			}
		}

	}

	/**
	 * Highlights the input row under the mouse with ALUMINUM_2, restores its saved background once
	 * it is left, and tells the painter which item is hovered before reloading it. prevItem and
	 * background hold the single highlighted row and its original color.
	 */
	private static final class HoverListener implements MouseMoveListener, MouseTrackListener, SelectionListener {

		private Color background;
		private TreeItem prevItem = null;
		/**
		 * -1 means no scroll has happened yet; each selection event on the vertical scroll bar
		 * stores the current time here.
		 */
		private long lastScrollingTimestamp = -1;
		private TreeViewer viewer;
		private MappingPainter mappingPainter;

		public HoverListener(TreeViewer viewer, MappingPainter mappingPainter) {
			this.viewer = viewer;
			this.mappingPainter = mappingPainter;
		}

		@Override
		public void mouseMove(MouseEvent event) {

			// Mouse moves within 150 ms of the last scroll are ignored. For example, after a
			// scroll at t=1000, a move at t=1150 is skipped because 1150 < 1150 is false, while a
			// move at t=1151 is handled.
			if ((lastScrollingTimestamp + getScrollingThreshhold()) < System.currentTimeMillis() ) {

				// Yields null when the pointer is over empty space below the rows.
				TreeItem item = viewer.getTree().getItem(new Point(event.x, event.y));

				// The previous row is restored only if it differs from the current one and has not
				// been disposed, since setting a color on a disposed item throws.
				if (prevItem != null && !prevItem.equals(item) && !prevItem.isDisposed()) {
					prevItem.setBackground(background);
				}
				if (item != null && !item.equals(prevItem)) {
					// The row's own color is captured before it is overwritten so that leaving the
					// row can put it back.
					background = item.getBackground();
					prevItem = item;
					item.setBackground(WeaveUIConstants.ALUMINUM_2);
					mappingPainter.setHoverItem(item);
					mappingPainter.reload();
				}
			}
		}

		@Override
		public void mouseEnter(MouseEvent e) {
			// Do nothing
		}

		@Override
		public void mouseExit(MouseEvent e) {
			// Leaving the tree restores the highlighted row and clears the painter's hover item;
			// if no row is highlighted, nothing is redrawn.
			if (prevItem != null && !prevItem.isDisposed()){
				prevItem.setBackground(background);
				prevItem = null;
				mappingPainter.setHoverItem(null);
				mappingPainter.reload();
			}
		}

		@Override
		public void mouseHover(MouseEvent e) {
			// Do nothing
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			lastScrollingTimestamp = System.currentTimeMillis();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// Do nothing
		}

		private int getScrollingThreshhold() {
			// The hover pause after scrolling, in milliseconds.
			return 150;
		}
	}

	/**
	 * Generates code for a double-clicked output node, but only while the script has no
	 * error-severity issues; otherwise it shows an error dialog and stops.
	 */
	private static final class OutputTreeViewerDoubleClick implements IDoubleClickListener {

		private final TwoWayHandler twoWayHandler;

		private OutputTreeViewerDoubleClick(TwoWayHandler twoWayHandler) {
			this.twoWayHandler = twoWayHandler;
		}

		@Override
		public void doubleClick(final DoubleClickEvent event) {
			if (scriptHasErrors()) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Invalid script", "The current state is not valid. Fix the script to enable code generation.");
				return;
			}
			// The editor's undo manager must be a DFLTextViewerUndoManager, or this cast throws
			// ClassCastException.
			DFLTextViewerUndoManager textViewerUndoManager = (DFLTextViewerUndoManager)twoWayHandler.getEditor().getViewer().getUndoManager();
			// Only the code-generation work is placed between the begin and end of the cross
			// compound change; deselecting, formatting, highlighting and the view refresh happen
			// after it closes.
			textViewerUndoManager.beginCrossCompoundChange();
			twoWayHandler.performOutputTreeDoubleClickWork(event);
			textViewerUndoManager.endCrossCompoundChange();
			twoWayHandler.deselect();
			twoWayHandler.applyFormatter();
			twoWayHandler.highlightSelection((IStructuredSelection) event.getSelection());
			twoWayHandler.refreshGraphicalView();
		}

		/**
		 * A null issue list counts as no errors, and warnings and infos never block generation.
		 */
		private Boolean scriptHasErrors() {
			XtextDocument document = twoWayHandler.getEditor().getDocument();
			List<Issue> maybeIssues = twoWayHandler.getErrorManager().getIssues(document);

			return (Boolean) Optional.ofNullable(maybeIssues).map(this::containsAnyError).orElse(false);
		}

		private boolean containsAnyError(List<Issue> issues){
			return issues.stream().anyMatch(issue->Severity.ERROR.equals(issue.getSeverity()));
		}
	}
}
