/*
 * Drives a tree-table editor. handle() binds the editor's TreeViewer to an in-memory list of root
 * TreeTableElements, installs label and editing support on the name column, and gives the editor
 * add, remove, move-up and move-down actions plus a delete-key shortcut. Each action changes
 * either the root list or a parent's children, refreshes the viewer and then reports an
 * EditorActions value to every registered listener. The list from setElements becomes the viewer
 * input itself, so it must be set before handle(), and later changes show only after reload.
 * Subclasses adjust behaviour through the protected factory and hook methods.
 */
package org.mule.tooling.ui.widgets.treetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TreeTableEditorPresenter<T extends TreeTableEditor> {

/**
 * Reported to TreeTableEditorListener after each change; LOAD is sent once per handle() call.
 */
public enum EditorActions {
		ADD, REMOVE, MOVE_UP, MOVE_DOWN, LOAD, MODIFY;
	}

	private List<TreeTableEditorListener> listeners = new ArrayList<TreeTableEditorListener>();
	private List<TreeTableElement> elements;

	public TreeTableEditorPresenter() {
		setElements(new ArrayList<TreeTableElement>());
	}

	/**
	 * The content provider is set before setInput, which JFace requires, and LOAD is reported
	 * before the first refresh.
	 */
	public void handle(final T editor) {
		final TreeViewer treeViewer = editor.getTreeViewer();

		setColumsEditingSupport(editor, treeViewer);
		setActions(editor, treeViewer);

		treeViewer.getControl().addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				// Runs the editor's current remove action, which itself reports REMOVE, so
				// listeners receive REMOVE twice for one delete key press on a non-empty
				// selection.
				if ((e.keyCode == 127) && !treeViewer.getSelection().isEmpty()) { //del  key
					editor.getRemoveElement().onActionPerform();
					TreeTableEditorPresenter.this.notify(EditorActions.REMOVE);
				}
			}
		});

		treeViewer.setContentProvider(new TreeTableEditorContentProvider());
		treeViewer.setInput(getElements());
		notify(EditorActions.LOAD);
		reload(treeViewer);
	}

	protected void setColumsEditingSupport(T editor, TreeViewer treeViewer) {
		editor.getNameColumn().setLabelProvider(new ElementNameLabelProvider());
		editor.getNameColumn().setEditingSupport(new TypeElementNameEditingSupport(treeViewer));
	}

	protected void setActions(T editor, TreeViewer treeViewer) {
		editor.setAddElement(createAddAction(treeViewer));
		editor.setRemoveElement(createRemoveAction(treeViewer));
		editor.setMoveUpElement(createMoveUpAction(treeViewer));
		editor.setMoveDownElement(createMoveDownAction(treeViewer));
	}

	protected void reload(TreeViewer treeViewer) {
		treeViewer.refresh();
	}

	/**
	 * Removes every selected element. One that has no parent or sits in the root list leaves the
	 * root list; any other is detached from its parent. The refresh and the REMOVE notice happen
	 * once, after all removals.
	 */
	protected IActionHandler createRemoveAction(final TreeViewer treeViewer) {
		return new IActionHandler() {

			@Override
			public void onActionPerform() {
				ISelection selection = treeViewer.getSelection();
				if (!selection.isEmpty()) {
					StructuredSelection treeSelection = (StructuredSelection) selection;
					for (Object selected : treeSelection.toArray()) {
						TreeTableElement element = (TreeTableElement) selected;
						TreeTableElement parent = element.getParent();
						if ((parent == null) || getElements().contains(element)) {
							// Si no tiene parent == o si tiene parent (no muestro el parent) pero sin embargo es parte del ROOT
							getElements().remove(element);
						} else {
							parent.removeChild(element);
						}
					}
					reload(treeViewer);
					TreeTableEditorPresenter.this.notify(EditorActions.REMOVE);
				}
			}
		};
	}

	/**
	 * Moves the selected block one place toward the start. The selection must be non-empty and all
	 * its items must share one parent by reference; children are edited on a copy that is written
	 * back with setChildren.
	 */
	protected IActionHandler createMoveUpAction(final TreeViewer treeViewer) {
		return new IActionHandler() {

			@Override
			public void onActionPerform() {
				StructuredSelection selection = (StructuredSelection) treeViewer.getSelection();
				if (!selection.isEmpty() && canMoveSelectedElements(selection)) {
					TreeTableElement firstElement = (TreeTableElement) selection.getFirstElement();
					TreeTableElement parent = firstElement.getParent();
					if (parent != null) {
						// updates the parent children.
						List<TreeTableElement> brothers = new ArrayList<TreeTableElement>(Arrays.asList(parent
								.getChildren()));
						moveDownElement(selection, firstElement, brothers);

						parent.setChildren(brothers.toArray(new TreeTableElement[brothers.size()]));
					} else {
						moveDownElement(selection, firstElement, getElements());
					}
					reload(treeViewer);
					TreeTableEditorPresenter.this.notify(EditorActions.MOVE_UP);
				}
			}

			// Takes the sibling just before the first selected item and reinserts it after the
			// block: for [A,B,C,D] with B and C selected, A is removed, giving [B,C,D], and
			// inserted at 1+2-1=2, giving [B,C,A,D]. Nothing happens when the first item is
			// already at index 0. The block is taken as contiguous and starting at
			// getFirstElement.
			protected void moveDownElement(StructuredSelection selection, TreeTableElement firstElement,
					List<TreeTableElement> elements) {
				int indexOfFirstElement = elements.indexOf(firstElement);
				if (indexOfFirstElement > 0) {
					TreeTableElement previousElement = elements.get(indexOfFirstElement - 1);
					elements.remove(previousElement);
					elements.add(indexOfFirstElement + selection.size() - 1, previousElement);
				}
			}
		};
	}

	/**
	 * Moves the selected block one place toward the end, with the same shared-parent rule and the
	 * same copy-and-write-back of children as the move-up action.
	 */
	protected IActionHandler createMoveDownAction(final TreeViewer treeViewer) {
		return new IActionHandler() {

			@Override
			public void onActionPerform() {
				StructuredSelection selection = (StructuredSelection) treeViewer.getSelection();
				if (!selection.isEmpty() && canMoveSelectedElements(selection)) {
					TreeTableElement firstElement = (TreeTableElement) selection.getFirstElement();
					TreeTableElement parent = firstElement.getParent();

					if (parent != null) {
						// updates the parent children.
						List<TreeTableElement> brothers = new ArrayList<TreeTableElement>(Arrays.asList(parent
								.getChildren()));
						moveDownElement(selection, firstElement, brothers);

						parent.setChildren(brothers.toArray(new TreeTableElement[brothers.size()]));
					} else {
						moveDownElement(selection, firstElement, getElements());
					}

					reload(treeViewer);
					TreeTableEditorPresenter.this.notify(EditorActions.MOVE_DOWN);
				}
			}

			// Takes the sibling just after the block and reinserts it before it: for [A,B,C,D]
			// with B and C selected, D at index 1+2=3 is removed and inserted at 1, giving
			// [A,D,B,C]. When the block already reaches the end, index plus size equals the list
			// size and nothing moves.
			protected void moveDownElement(StructuredSelection selection, TreeTableElement firstElement,
					List<TreeTableElement> elements) {
				int indexOfFirstElement = elements.indexOf(firstElement);
				if ((indexOfFirstElement + selection.size()) < elements.size()) {
					TreeTableElement postElement = elements.get(indexOfFirstElement + selection.size());
					elements.remove(postElement);
					elements.add(indexOfFirstElement, postElement);
				}
			}
		};
	}

	/**
	 * Compares each parent by identity with the first selected element's parent, so a selection
	 * that mixes root items (null parent) with nested ones is rejected.
	 */
	protected boolean canMoveSelectedElements(StructuredSelection treeSelection) {
		TreeTableElement parent = ((TreeTableElement) treeSelection.getFirstElement()).getParent();
		for (Iterator<TreeTableElement> iterator = treeSelection.iterator(); iterator.hasNext();) {
			TreeTableElement element = iterator.next();
			if (element.getParent() != parent) {
				return false;
			}
		}
		return true;
	}

	protected IActionHandler createAddAction(TreeViewer treeViewer) {
		return doCreateAddAction(treeViewer, "field_");
	}

	/**
	 * elementsNumber starts at the root list size when the action is built and grows on every add,
	 * including adds into a child, so root names need not be consecutive.
	 */
	protected IActionHandler doCreateAddAction(final TreeViewer treeViewer, final String fieldBaseName) {
		return new IActionHandler() {
			private int elementsNumber;

			{
				this.elementsNumber = getElements().size();
			}

			@Override
			public void onActionPerform() {
				// With 3 root elements when the action was built, the first root add is named
				// field_3 and the next field_4.
				int fieldNumber = elementsNumber++;
				StructuredSelection selection = (StructuredSelection) treeViewer.getSelection();
				boolean addToRoot = true;
				if (!selection.isEmpty()) {
					TreeTableElement element = (TreeTableElement) selection.getFirstElement();
					// A selected element that accepts children gets the new item as a child
					// numbered children length plus one, so two existing children give field_3;
					// otherwise the item goes to the root list even when something is selected.
					if (element.supportChildrens()) {
						addToRoot = false;
						fieldNumber = element.getChildren().length + 1;
					}
				}
				String name = fieldBaseName + fieldNumber;
				TreeTableElement childElement = createElementToAdd(name);
				if (addToRoot) {
					getElements().add(childElement);
				} else {
					TreeTableElement element = (TreeTableElement) selection.getFirstElement();
					QName parentQName = element.getQname();
					// The child's QName keeps the parent's namespace URI and prefix with the new
					// local name, replacing the plain QName from createElementToAdd.
					childElement.setQname(new QName(parentQName.getNamespaceURI(), name, parentQName.getPrefix()));
					element.addChild(childElement);
				}
				reload(treeViewer);
				
				// Expands the tree down to the new element so it is visible, and opens it one
				// level.
				treeViewer.expandToLevel(childElement, 1);
				TreeTableEditorPresenter.this.notify(EditorActions.ADD);
			}
		};
	}

	protected TreeTableElement createElementToAdd(String name) {
		return new TreeTableElement(new QName(name));
	}

	public void setElements(List<TreeTableElement> elements) {
		this.elements = elements;
	}

	public List<TreeTableElement> getElements() {
		return elements;
	}

	/**
	 * Listeners are called in registration order; adding or removing a listener inside a callback
	 * makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	protected void notify(EditorActions action) {
		for (TreeTableEditorListener treeTableEditorListener : listeners) {
			treeTableEditorListener.actionPerformed(action);
		}
	}

	public void addListener(TreeTableEditorListener listener) {
		listeners.add(listener);
	}

	public void removeListener(TreeTableEditorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Hook for subclasses; returning false makes the name column read-only.
	 */
	protected boolean canEditElementName() {
		return true;
	}

	public static class ElementNameLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			TreeTableElement e = (TreeTableElement) element;
			// A null name is shown as "<unknown>" rather than as a blank cell.
			return e.getName() == null ? "<unknown>" : e.getName();
		}

		@Override
		public Image getImage(Object element) {
			TreeTableElement e = (TreeTableElement) element;
			return e.getImage();
		}

	}

	public class TypeElementNameEditingSupport extends EditingSupport {

		public TypeElementNameEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// A new text editor is built for each edit, with the tree's own control as its parent.
			return new CustomTextCellEditor((Composite) getViewer().getControl(), SWT.BORDER);
		}

		@Override
		protected boolean canEdit(Object element) {
			return canEditElementName();
		}

		@Override
		protected Object getValue(Object element) {
			TreeTableElement e = (TreeTableElement) element;
			return e.getName();
		}

		@Override
		protected void setValue(Object element, Object value) {
			TreeTableElement e = (TreeTableElement) element;
			// Stores the value as text, refreshes only this element's label and reports MODIFY;
			// when editing is disabled, nothing changes and no notice is sent.
			if (canEdit(element)) {
				e.setName(value.toString());
				getViewer().update(e, null);
				TreeTableEditorPresenter.this.notify(EditorActions.MODIFY);
			}
		}

	}

	private static final class CustomTextCellEditor extends TextCellEditor {
		/**
		 * Zero means no minimum, which leaves the default layout height in place.
		 */
		private int minHeight = 0;

		public CustomTextCellEditor(Composite parent, int style) {
			super(parent, style);
			Text text = (Text) getControl();
			Font font = text.getFont();
			FontData[] fontData = font.getFontData();
			if (fontData != null && fontData.length > 0) {
				// A font height of 9 gives a minimum height of 16.
				minHeight = fontData[0].getHeight() + 7; // extra padding
			}
		}

		@Override
		public LayoutData getLayoutData() {
			LayoutData data = super.getLayoutData();
			if (minHeight > 0) {
				data.minimumHeight = minHeight;
			}
			return data;
		}

	}

	public interface TreeTableEditorListener {

		public void actionPerformed(EditorActions action);

	}

}
