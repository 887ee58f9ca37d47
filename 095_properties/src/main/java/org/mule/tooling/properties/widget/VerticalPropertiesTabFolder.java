/*
 * A composite with a MessageLogger on top and, below it, a vertical tab list beside an editor
 * whose StackLayout shows one control at a time. Creating a tab inserts a VerticalTabItem into
 * items and into the tab list. Later, setControl inserts that tab's control into elements at the
 * same index, so the three lists are kept aligned by position. Selecting a tab, either in the list
 * or through setSelection, brings the matching control to the top. When a tab's control is
 * disposed, that tab is removed from all three lists.
 */
package org.mule.tooling.properties.widget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.mule.tooling.messageflow.dialog.IItem;
import org.mule.tooling.messageflow.dialog.IItemContainer;
import org.mule.tooling.ui.widgets.tab.ITabItem;
import org.mule.tooling.ui.widgets.tab.TabbedPropertyList;
import org.mule.tooling.ui.widgets.tab.TabbedPropertySheetWidgetFactory;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class VerticalPropertiesTabFolder extends Composite implements IItemContainer, DisposeListener{
	
	private TabbedPropertyList tabMenu;
	private Composite editor;
	/**
	 * Tab controls in the same order as items; an entry is added only when a tab's control is set.
	 */
	private List<Control> elements;
	/**
	 * Tabs in display order; getIndex finds a tab's position here.
	 */
	private List<VerticalTabItem> items;
	private MessageLogger messageLogger;
	private StackLayout editorLayout;

	public VerticalPropertiesTabFolder(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new WidgetUtils().createNoBorderGridLayout(1, false);
		elements = new ArrayList<Control>();
		items = new ArrayList<VerticalPropertiesTabFolder.VerticalTabItem>();
		setLayout(layout);
		createControl();
		addDisposeListener(this);
	}


	private void createControl() {
		messageLogger = new MessageLogger(this, SWT.NONE);
		messageLogger.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite container = new Composite(this, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new WidgetUtils().createNoBorderGridLayout(2,false));
	    tabMenu = new TabbedPropertyList(container, new TabbedPropertySheetWidgetFactory());
		tabMenu.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		// User clicks go through setSelection so the editor's top control follows the list.
		tabMenu.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				setSelection(tabMenu.getSelectionIndex());
			}
		});
		editor = new Composite(container, SWT.NONE);
		editorLayout = new StackLayout();
		editor.setLayout(editorLayout);
		editor.setLayoutData(new GridData(GridData.FILL_BOTH));
		editor.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		editor.setBackgroundMode(SWT.INHERIT_FORCE);
	}

	public IMessageLogger getMessageLogger() {
		return messageLogger;
	}
	
	/**
	 * Reads tabs from the tab list rather than from items, casting each element's tab item to
	 * IItem.
	 */
	public IItem[] getItems() {
		TabbedPropertyList.ListElement[] tabElements = tabMenu.getElements();
		IItem[] result = new IItem[tabElements.length];
		int resultIndex = 0;
		for (TabbedPropertyList.ListElement listElement : tabElements) {
			result[resultIndex]=(IItem) listElement.getTabItem();
			resultIndex++;
		}
		return result;
	}

	@Override
	public Composite getContentContainer() {
		return editor;
	}

	/**
	 * index must lie in 0..items.size(), or List.add throws; the tab's control is attached later
	 * with setControl.
	 */
	public IItem createNewItem(int style, int index) {
		VerticalTabItem verticalTabItem = new VerticalTabItem(); 
		items.add(index, verticalTabItem);
		tabMenu.addElement(index, verticalTabItem);
		tabMenu.redraw();
		return verticalTabItem;
	}
	
	/**
	 * Removes the same position from all three lists so they stay aligned.
	 */
	private void removeItem(int index){
		items.remove(index);
		elements.remove(index);
		tabMenu.removeElement(index);
	}

	@Override
	public void setSelection(int index) {
		// Needs a control at this position in elements; an index at or past elements' size throws.
		editorLayout.topControl = elements.get(index);
		tabMenu.select(index);
		editor.layout();
	}

	@Override
	public IItem createNewItem(int style) {
		// Appends after the last existing tab.
		return createNewItem(style, tabMenu.getElements().length);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		for (VerticalTabItem item : items) {
			item.removeListener();
		}
		items.clear();
		elements.clear();
		removeDisposeListener(this);
	}
	
	private class VerticalTabItem implements IItem, ITabItem, DisposeListener {
		
		private Image image;
		private Control control;
		private String text = "";
		
		public VerticalTabItem() {}

		@Override
		public Image getImage() {
			return image;
		}

		@Override
		public boolean isSelected() {
			return false;
		}

		@Override
		public boolean isIndented() {
			return false;
		}

		public Control getControl() {
			return control;
		}

		@Override
		public String getText() {
			return text;
		}

		/**
		 * Disposing the control fires widgetDisposed below, which removes this tab from the
		 * folder.
		 */
		public void dispose() {
			control.dispose();
		}

		@Override
		public void setText(String text) {
			this.text = text;
			refresh();
		}
		
		private void refresh(){
			tabMenu.refreshItems();
		}

		protected int getIndex() {
			// Position in items, or -1 once this tab has been removed.
			return items.indexOf(this);
		}

		@Override
		public void setControl(Control control) {
			if (this.control != null){
				removeListener();
			}
			this.control = control;
			if (this.control != null){
				this.control.addDisposeListener(this);
			}
			// Inserts at this tab's current index so elements lines up with items.
			elements.add(getIndex(), control);
			refresh();
		}

		protected void removeListener() {
			control.removeDisposeListener(this);
		}

		@Override
		public void setToolTipText(String toolTip) {
			// The tooltip goes onto the tab list element at this tab's position.
			tabMenu.getElementAt(getIndex()).setToolTipText(toolTip);
			refresh();
		}

		@Override
		public void widgetDisposed(DisposeEvent e) {
			// getIndex must be read before removeItem takes this tab out of items.
			removeItem(getIndex());
			removeListener();
		}
		
	}

}
