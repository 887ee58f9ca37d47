/*
 * Lays out a vertical tab menu on the left and, on the right, a bordered content area with a
 * message logger above a stack-layout editor that shows one page at a time. Three lists stay
 * parallel by index: the inner items, the menu's elements, and the page controls in elements.
 * createNewItem inserts into the first two, and an item's setControl then inserts its page into
 * the third at the item's index, so setControl must run before that tab is selected. Disposing a
 * page control removes its item from all three lists.
 */
package org.mule.tooling.ui.widgets.tab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.mule.tooling.ui.widgets.IItem;
import org.mule.tooling.ui.widgets.IMessageLogger;
import org.mule.tooling.ui.widgets.MessageLogger;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class VerticalPropertiesTabFolder extends Composite implements IItemContainer, DisposeListener {

	/**
	 * Left-hand tab list; its element order matches items, and its selection events drive
	 * setSelection.
	 */
	private TabbedPropertyList tabMenu;
	private Composite editor;
	private List<Control> elements;
	private List<VerticalTabItem> items;
	private MessageLogger messageLogger;
	/**
	 * Layout of editor; its topControl decides which page is visible.
	 */
	private StackLayout editorLayout;
	private Color borderColor;
	/**
	 * Width of the drawn left border line, also used as the content container's left margin so
	 * pages start to the right of the line.
	 */
	private int styleableBorderWidth;

	public VerticalPropertiesTabFolder(Composite parent, int style) {
		super(parent, style);
		this.borderColor = getDisplay().getSystemColor(SWT.COLOR_BLACK);
		this.styleableBorderWidth = 1;
		GridLayout layout = new WidgetUtils().createNoBorderGridLayout(2, false);
		this.elements = new ArrayList<Control>();
		this.items = new ArrayList<VerticalPropertiesTabFolder.VerticalTabItem>();
		setLayout(layout);

		// createControl reads the border width, so the fields above must be set before it runs.
		createControl();

		this.addDisposeListener(this);
	}

	private void createControl() {
		this.tabMenu = new TabbedPropertyList(this, new TabbedPropertySheetWidgetFactory());
		this.tabMenu.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		// Event type 13 is SWT's selection event; a click in the menu shows the page at the chosen
		// index.
		this.tabMenu.addListener(13, new Listener() {
			@Override
			public void handleEvent(Event event) {
				VerticalPropertiesTabFolder.this.setSelection(VerticalPropertiesTabFolder.this.tabMenu
						.getSelectionIndex());
			}
		});

		Composite container = new Composite(this, 4);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout createNoBorderGridLayout = new WidgetUtils().createNoBorderGridLayout(1, false);
		createNoBorderGridLayout.marginLeft = getStyleableBorderWidth();
		container.setLayout(createNoBorderGridLayout);
		// Draws the left border line of the content area
		container.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(getBorderColor());
				e.gc.setLineWidth(getStyleableBorderWidth());
				// The margin is copied again on each paint, so a width set later through
				// setStyleableBorderWidth reaches the layout, though it only shows after the next
				// layout pass.
				createNoBorderGridLayout.marginLeft = getStyleableBorderWidth();
				e.gc.drawLine(0, 0, 0, container.getBounds().height);
			}
		});

		this.messageLogger = new MessageLogger(container, SWT.NONE);
		this.messageLogger.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		this.editor = new Composite(container, SWT.NONE);
		this.editorLayout = new StackLayout();
		this.editor.setLayout(this.editorLayout);
		this.editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// INHERIT_FORCE makes every page placed in the editor draw on this white background.
		this.editor.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.editor.setBackgroundMode(SWT.INHERIT_FORCE);
	}

	public IMessageLogger getMessageLogger() {
		return this.messageLogger;
	}

	@Override
	public IItem[] getItems() {
		// Items are read from the menu, so the array follows the menu's order; each tab item there
		// is a VerticalTabItem added by createNewItem.
		TabbedPropertyList.ListElement[] elements = this.tabMenu.getElements();
		IItem[] result = new IItem[elements.length];
		int resultIndex = 0;
		for (TabbedPropertyList.ListElement listElement : elements) {
			result[resultIndex] = (IItem) listElement.getTabItem();
			resultIndex++;
		}
		return result;
	}

	@Override
	public Composite getContentContainer() {
		return this.editor;
	}

	@Override
	public IItem createNewItem(int style, int index) {
		VerticalTabItem verticalTabItem = new VerticalTabItem();
		// The same index goes to items and the menu so both stay aligned; an index larger than the
		// current count makes the list insertion throw.
		this.items.add(index, verticalTabItem);
		this.tabMenu.addElement(index, verticalTabItem);
		this.tabMenu.redraw();
		return verticalTabItem;
	}

	public void removeItem(int index) {
		// Detaching the listener before the removals keeps the page control from calling back into
		// removeItem; the index must be valid in items, elements and the menu.
		this.items.get(index).removeListener();
		this.items.remove(index);
		this.elements.remove(index);
		this.tabMenu.removeElement(index);
	}

	@Override
	public void setSelection(int index) {
		// Throws if no page has been registered at this index through the item's setControl.
		this.editorLayout.topControl = this.elements.get(index);
		this.tabMenu.select(index);
		this.editor.layout();
	}

	@Override
	public IItem createNewItem(int style) {
		// Appends: the new item's index equals the current number of menu elements.
		return createNewItem(style, this.tabMenu.getElements().length);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Detaching from every page stops their disposal from calling removeItem against the lists
		// cleared below.
		for (VerticalTabItem item : this.items) {
			item.removeListener();
		}
		this.items.clear();
		this.elements.clear();
		this.removeDisposeListener(this);
	}

	/**
	 * Tab entry owned by the folder; its position in items is its index everywhere, and it listens
	 * for its page control's disposal to remove itself.
	 */
	private class VerticalTabItem implements IItem, ITabItem, DisposeListener {

		private Image image;
		private Control control;
		private String text = "";

		@Override
		public Image getImage() {
			return this.image;
		}

		@Override
		public boolean isSelected() {
			// Always false; the visible tab is set on the menu through setSelection.
			return false;
		}

		@Override
		public boolean isIndented() {
			return false;
		}

		@Override
		public Control getControl() {
			return this.control;
		}

		@Override
		public String getText() {
			return this.text;
		}

		@Override
		public void dispose() {
			// Disposing the page fires this item's widgetDisposed, which removes the item from the
			// folder.
			this.control.dispose();
		}

		@Override
		public void setText(String text) {
			this.text = text;
		}

		protected int getIndex() {
			// indexOf uses equals, which this class leaves as identity; once the item is removed
			// the result is -1.
			return VerticalPropertiesTabFolder.this.items.indexOf(this);
		}

		@Override
		public void setControl(Control control) {
			// The old page stops reporting its disposal, so replacing it does not remove this
			// item.
			if (this.control != null) {
				removeListener();
			}

			this.control = control;

			if (this.control != null) {
				this.control.addDisposeListener(this);
			}

			// The page is inserted at this item's position so elements stays parallel to items.
			VerticalPropertiesTabFolder.this.elements.add(getIndex(), control);
		}

		protected void removeListener() {
			this.control.removeDisposeListener(this);
		}

		@Override
		public void setToolTipText(String toolTip) {
			VerticalPropertiesTabFolder.this.tabMenu.getElementAt(getIndex()).setToolTipText(toolTip);
		}

		@Override
		public void widgetDisposed(DisposeEvent e) {
			// Runs when the page control is disposed, dropping this item, its page and its menu
			// entry.
			VerticalPropertiesTabFolder.this.removeItem(getIndex());
		}

		@Override
		public String getId() {
			return null;
		}

	}

	public Color getBorderColor() {
		return this.borderColor;
	}

	public void setBorderColor(Color borderColor) {
		// Only stored; the new color is used at the next paint of the content container.
		this.borderColor = borderColor;
	}

	public int getStyleableBorderWidth() {
		return this.styleableBorderWidth;
	}

	public void setStyleableBorderWidth(int styleableBorderWidth) {
		this.styleableBorderWidth = styleableBorderWidth;
	}

	@Override
	public void refreshItems() {
		this.tabMenu.refreshItems();
	}

}
