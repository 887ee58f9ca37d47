/*
 * Stacks several child IPropertiesEditor pages in a single SWT StackLayout and shows one page at a
 * time. Subclasses register pages through addPage inside addPages. The setters for title handler,
 * element, project and flow editor then forward each value to every page. createControl runs
 * setup, builds each page's control into the stack and shows the first page that handles the
 * element. Each time a page is shown, the toolbar is rebuilt from that page's actions, a switch
 * action for the other pages that handle the element, and the items captured in addActions. apply,
 * onSave and a page's onOpen/onClose reach only the selected page.
 */
package org.mule.tooling.properties.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.ui.widgets.action.DropdownAction;
import org.mule.tooling.utils.eventbus.EventBus;

public abstract class MultiPagePropertiesEditor<T> implements IPropertiesEditor<T> {

	/**
	 * Registration order defines page indexes: EditorPosition.index points back into this list.
	 */
	private List<PropertiesEditorDescriptor> editorDescriptors;
	/**
	 * Filled in createControl in the same order as editorDescriptors and cleared by onClose, so a
	 * later createControl renumbers from zero.
	 */
	private List<EditorPosition> editorControls;
	private Composite container;
	private StackLayout layout;
	private T element;

	private IToolBarManager toolbar;

	/**
	 * Null until a page is shown and again after onClose; most delegating methods check it first.
	 */
	private EditorPosition selectedEditor;

	private EventBus bus;

	private IPropertiesTitle titleHandler;

	/**
	 * Snapshot of the toolbar taken in addActions; it is re-added after every rebuild because
	 * updateSelectedEditor empties the toolbar.
	 */
	private IContributionItem[] defaultToolBarItems;
  private IMuleProject project;
  private MultiPageMessageFlowEditor editor;

	public MultiPagePropertiesEditor() {
		setBus(new EventBus(true));

		editorControls = new ArrayList<EditorPosition>();
		editorDescriptors = new ArrayList<PropertiesEditorDescriptor>();
		// Runs from this constructor, before subclass field initializers, so addPages must not
		// depend on subclass fields; the lists above are created first so addPage has somewhere to
		// store pages.
		addPages();
	}

	protected abstract void addPages();

	protected abstract void setup();

	/**
	 * Pairs a page's index in editorDescriptors with the control that page created.
	 */
	private class EditorPosition {
		private int index;
		private Control editorControl;

		public EditorPosition(int index, Control editorControl) {
			this.index = index;
			this.editorControl = editorControl;
		}

		public int getIndex() {
			return index;
		}

		public Control getEditorControl() {
			return editorControl;
		}

	}

	/**
	 * The image and description are reused as the label and icon of the action that switches to
	 * this page.
	 */
	private class PropertiesEditorDescriptor {
		private IPropertiesEditor<T> editor;
		private ImageDescriptor image;
		private String description;

		public PropertiesEditorDescriptor(IPropertiesEditor<T> editor, ImageDescriptor image, String description) {
			this.editor = editor;
			this.image = image;
			this.description = description;
		}

		public IPropertiesEditor<T> getEditor() {
			return editor;
		}

		public ImageDescriptor getImage() {
			return image;
		}

		public String getDescription() {
			return description;
		}
	}

	@Override
	public boolean requiresMultiPageEditorShown() {
		// Delegates to the shown page; with no page shown the answer is false.
		if (getCurrentEditor() != null && getCurrentEditor().requiresMultiPageEditorShown()) {
			return true;
		}

		return false;
	}

	public MultiPageMessageFlowEditor getEditor() {
    return editor;
  }

	public IMuleProject getProject() {
    return project;
  }

  public void setTitleHandler(IPropertiesTitle control) {
		titleHandler = control;
		for (PropertiesEditorDescriptor editorDescriptor : editorDescriptors) {
			editorDescriptor.getEditor().setTitleHandler(control);
		}
	}

	public IPropertiesTitle getTitleHandler() {
		return titleHandler;
	}

	public T getElement() {
		return element;
	}

	@Override
	public void setEditElement(T element) {
		this.element = element;
		for (PropertiesEditorDescriptor editorDescriptor : editorDescriptors) {
			editorDescriptor.getEditor().setEditElement(element);
		}

	}

	@Override
	public void setMuleProject(IMuleProject muleProject) {
    this.project = muleProject;
    for (PropertiesEditorDescriptor editorDescriptor : editorDescriptors) {
      editorDescriptor.getEditor().setMuleProject(muleProject);
    }
	}

	@Override
	public Control createControl(Composite parent) {
		// setup runs before any child control exists, and addActions must already have supplied
		// the toolbar, since showing the first page rebuilds it.
		setup();

		container = new Composite(parent, SWT.NULL);
		layout = new StackLayout();
		container.setLayout(layout);

		EditorPosition toSelect = null;
		int index = 0;
		for (PropertiesEditorDescriptor editorDescriptor : editorDescriptors) {
			Control editorControl = editorDescriptor.getEditor().createControl(container);
			EditorPosition e = new EditorPosition(index, editorControl);
			editorControls.add(e);
			// The first page that handles the element wins: with pages A (no), B (yes), C (yes), B
			// is shown and C is reachable only through the toolbar.
			if (editorDescriptor.getEditor().handles(element) && toSelect == null) {
				toSelect = e;
			}
			index++;
		}

		showPage(toSelect);
		return container;
	}

	protected Composite getContainer() {
		return container;
	}

	/**
	 * Rebuilds the toolbar and raises the selected control; does nothing while no page is
	 * selected.
	 */
	protected void updateSelectedEditor() {
		if (selectedEditor != null) {
			// removeAll also drops the default items, which is why addDefaultItems runs again
			// further down.
			toolbar.removeAll();

			editorDescriptors.get(selectedEditor.getIndex()).getEditor().addActions(toolbar);

			List<Action> viewActions = new ArrayList<Action>();
			for (EditorPosition editorPosition : editorControls) {
				if (selectedEditor != editorPosition) {
					// Copied into a final local so the anonymous action can capture the index.
					final int hidenEditorIndex = editorPosition.getIndex();
					PropertiesEditorDescriptor hidenEditorDescriptor = editorDescriptors.get(hidenEditorIndex);
					// Pages that do not handle the element get no switch action.
					if (hidenEditorDescriptor.getEditor().handles(element)) {
						ImageDescriptor actionImage = hidenEditorDescriptor.getImage();
						final String actionDescription = hidenEditorDescriptor.getDescription();
						viewActions.add(new Action(actionDescription, actionImage) {
							@Override
							public void run() {
								showPage(hidenEditorIndex);
							}
						});
					}
				}
			}

			// One alternative becomes a plain button. Several become a dropdown labelled with the
			// current page's description and image: with three handling pages and page 0 shown,
			// pages 1 and 2 go into the dropdown. The cast means the toolbar must be a
			// ToolBarManager whenever there is more than one alternative.
			if (!viewActions.isEmpty()) {
				if (viewActions.size() == 1) {
					toolbar.add(viewActions.get(0));
				} else {
					PropertiesEditorDescriptor descriptor = editorDescriptors.get(selectedEditor.getIndex());
					DropdownAction switchAction = new DropdownAction(descriptor.getDescription(), descriptor.getImage(), ((ToolBarManager) toolbar).getControl());
					switchAction.addAll(viewActions);
					toolbar.add(switchAction);
				}
			}

			addDefaultItems(toolbar);

			// StackLayout shows only topControl, and container.layout() is needed for the swap to
			// appear on screen.
			layout.topControl = selectedEditor.getEditorControl();

			container.layout();

			toolbar.update(true);
		}
	}

	protected void addDefaultItems(IToolBarManager toolbar) {
		for(IContributionItem item: defaultToolBarItems)
			toolbar.add(item);
	}

	public void addPage(IPropertiesEditor<T> editor, ImageDescriptor image, String description) {
		editorDescriptors.add(new PropertiesEditorDescriptor(editor, image, description));
	}

	@Override
	public void addActions(IToolBarManager toolbar) {
		this.toolbar = toolbar;
		// Captured before any page adds actions, so only the host's own items count as defaults.
		defaultToolBarItems = toolbar.getItems();
	}

	@Override
	public void setEditor(MultiPageMessageFlowEditor muleFlowEditor) {
	  editor = muleFlowEditor;
		for (PropertiesEditorDescriptor editorDescriptor : editorDescriptors) {
			editorDescriptor.getEditor().setEditor(muleFlowEditor);
		}

	}

	@Override
	public void apply(boolean immediate) {
		if (selectedEditor != null) {
			// Applies the selected page, then rebuilds the toolbar and re-raises its control.
			editorDescriptors.get(selectedEditor.getIndex()).getEditor().apply(immediate);
			updateSelectedEditor();
		}
	}

	@Override
	public void onClose() {
		// Only acts if a page was shown: it closes that page, forgets the controls and removes
		// every listener from the current bus, while the registered pages stay for reuse.
		if (selectedEditor != null) {
			closeSelectedEditor();
			selectedEditor = null;
			editorControls.clear();
			this.bus.cleanAllListeners();
		}
	}

	@Override
	public void onSave() {
		// Only the selected page is saved; the other pages get no onSave.
		editorDescriptors.get(selectedEditor.getIndex()).getEditor().onSave();
	}

	@Override
	public void onOpen() {
	}

	public EventBus getBus() {
		return bus;
	}

	public void setBus(EventBus bus) {
		this.bus = bus;
	}

	/**
	 * Looks the position up by index and then follows the same path as showPage(EditorPosition).
	 */
	protected void showPage(int hideEditorIndex) {
		showPage(getEditor(hideEditorIndex));
	}

	protected EditorPosition getEditor(int editorIndex) {
		// Returns null for an index at or past the number of created controls, for example any
		// index before createControl has run.
		return editorIndex < editorControls.size() ? editorControls.get(editorIndex) : null;
	}

	protected void showPage(EditorPosition editorPosition) {
		// The current page is applied even when the target does not handle the element and no
		// switch takes place.
		applySelectedEditor();

		// Re-showing the selected page is allowed: it is applied, closed and then opened again.
		if (editorDescriptors.get(editorPosition.getIndex()).getEditor().handles(element)) {

			if (selectedEditor != null) {
				closeSelectedEditor();
			}
			doShowPage(editorPosition);
		}
	}

	protected void applySelectedEditor() {
		if (selectedEditor != null) {
			// apply(false) is the non-immediate variant, used on every page switch.
			editorDescriptors.get(selectedEditor.getIndex()).getEditor().apply(false);
		}
	}

	protected void closeSelectedEditor() {
		IPropertiesEditor<T> currentEditor = getCurrentEditor();
		if (currentEditor != null) {
			currentEditor.onClose();
		}
	}

	/**
	 * Resolves the selected position back to its page through the shared index; null while nothing
	 * is shown.
	 */
	public IPropertiesEditor<T> getCurrentEditor() {
		IPropertiesEditor<T> currentEditor = null;
		if (selectedEditor != null) {
			currentEditor = editorDescriptors.get(selectedEditor.getIndex()).getEditor();
		}
		return currentEditor;
	}

	protected void doShowPage(EditorPosition editorPosition) {
		// The selection is set before the toolbar rebuild, and onOpen comes last, so the page
		// fills its control once it is already on top.
		selectedEditor = editorPosition;
		updateSelectedEditor();
		if (selectedEditor != null) {
			editorDescriptors.get(selectedEditor.getIndex()).getEditor().onOpen();
		}
	}

}
