/*
 * Abstract base for one row of a dynamic table. The row is a four-column wrapper inside the rows
 * container that holds an error-marker area, the subclass controls, a content area built from the
 * row's type, and a remove toolbar. The constructor builds all of this by calling doCreateControls
 * and then createSelectionContent, which asks getType for the type and uses its factory to create
 * the content. Removing the row disposes the wrapper and fires a row-deleted event carrying this
 * row on the event bus. save delegates to the content's persistence strategy and stamps the result
 * with the type id.
 */
package org.mule.tooling.ui.widgets.dynamic.table;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.dynamic.table.events.ITableRowDeletedListener;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public abstract class DynamicRow {

	private EventBus eventBus;
	private Composite rowsContainer;
	private Composite errorWrapper;
	private ToolBar toolbar;
	private Composite wrapper;
	private TypesManager typesManager;
	private Composite contentWrapper;
	private DynamicContent content;
	private DynamicContentType contentType;
	/**
	 * Only stored and returned here; the row itself never reads it.
	 */
	private boolean loading;

	/**
	 * Overridable methods run from here before subclass field initializers, so doCreateControls
	 * and getType must not rely on the subclass's own instance fields.
	 */
	public DynamicRow(Composite parent, EventBus eventBus,TypesManager typesManager) {
		super();
		this.rowsContainer = parent;
		this.eventBus = eventBus;
		this.typesManager = typesManager;
		createControls();
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public boolean isLoading() {
		return loading;
	}


	public DynamicContent getContent() {
		return content;
	}

	public DynamicContentType getContentType() {
		return contentType;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public TypesManager getTypesManager() {
		return typesManager;
	}

	/**
	 * Each call adds another label, so two calls without clearError show two icons. The whole
	 * wrapper tree is relaid out so the icon takes space.
	 */
	public void showError(String message) {
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(errorWrapper);
		GridDataFactory.fillDefaults().applyTo(errorWrapper);
		Label errorLabel = new Label(errorWrapper, SWT.NONE);
		errorLabel.setImage(WidgetsImages.ERROR_IMAGE);
		errorLabel.setToolTipText(message);
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.END, SWT.CENTER).applyTo(errorLabel);
		this.wrapper.layout(true, true);
	}

	/**
	 * Disposes the markers and resets minSize to 0 so the empty error area collapses.
	 */
	public void clearError() {
		for (Control child : errorWrapper.getChildren()) {
			if (!child.isDisposed())
				child.dispose();
		}
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(errorWrapper);
		GridDataFactory.fillDefaults().minSize(0, 0).applyTo(errorWrapper);
		this.wrapper.layout(true, true);
	}

	/**
	 * Types not returned by getContentOptions are ignored; contains uses equals, which
	 * DynamicContentType does not override, so identity decides. The content already built is not
	 * rebuilt.
	 */
	public void setContentType(DynamicContentType newType) {
		if (!getContentOptions().contains(newType))
			return;
		this.contentType = newType;
	}

	/**
	 * T is inferred by the caller. The saved id is always overwritten with the current content
	 * type's id, and content must already exist.
	 */
	public <T extends DynamicContentConfiguration> T save() {
		TablePersistenceStrategy<T> persistenceStrategy = getContent().getPersistenceStrategy();

		T save = persistenceStrategy.save();
		save.setId(getContentType().getId());
		return save;
	}

	/**
	 * In creation order the error area comes first and the remove toolbar last, with subclass
	 * controls placed between them.
	 */
	protected void createControls() {
		this.wrapper = new Composite(this.rowsContainer, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(wrapper);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);

		this.errorWrapper = new Composite(wrapper, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(errorWrapper);
		GridDataFactory.fillDefaults().minSize(0, 0).applyTo(errorWrapper);

		doCreateControls();
		createSelectionContent();
	}

	/**
	 * Disposes the old toolbar and content area so that, once recreated, they follow any subclass
	 * controls. The content area is created before the toolbar so that remove stays last. getType
	 * must return a type with a factory.
	 */
	protected void createSelectionContent() {
		if (this.toolbar != null)
			this.toolbar.dispose();
		if (this.contentWrapper != null) {
			contentWrapper.dispose();
			content = null;
		}
		this.contentWrapper = createParameterWrapper(getWrappper());
		this.contentType = getType();
		this.content = this.contentType.getFactory().create();
		createContent();
		this.toolbar = createParameterToolbar(getWrappper());

	}

	protected Composite getWrappper() {
		return this.wrapper;
	}

	protected Composite getRowsContainer() {
		return this.rowsContainer;
	}

	private ToolBar createParameterToolbar(Composite wrapper) {
		ToolBar toolbar = new ToolBar(wrapper, 4);
		ToolBarManager parametersToolbarManager = new ToolBarManager(toolbar);
		parametersToolbarManager.add(new RemoveParameterAction());
		// Forcing the update creates the tool item for the action right away.
		parametersToolbarManager.update(true);
		return toolbar;
	}

	private Composite createParameterWrapper(Composite parent) {
		Composite wrapper = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(wrapper);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);
		return wrapper;
	}

	private class RemoveParameterAction extends Action {

		public RemoveParameterAction() {
			super("remove");
			setImageDescriptor(DynamicTableImages.REMOVE_PARAMETER_IMAGE);
		}

		@Override
		public void run() {
			// Only the widgets are disposed; listeners receive this row object through the event
			// and handle the rest.
			getWrappper().dispose();
			getRowsContainer().layout();
			notifyContentRemoved();
		}
	}

	private void notifyContentRemoved() {
		this.eventBus.fireEvent(new IEvent<ITableRowDeletedListener>() {
			@Override
			public EventType<ITableRowDeletedListener> getAssociatedType() {
				return ITableRowDeletedListener.ON_TABLE_ROW_DELETED;
			}

			@Override
			public void dispatch(ITableRowDeletedListener handler) {
				handler.removed(DynamicRow.this);
			}
		});
	}

	private void createContent() {
		this.content.createControls(this.contentWrapper);
	}

	/**
	 * The default is the full type list of the types manager, and setContentType checks membership
	 * against it.
	 */
	protected List<DynamicContentType> getContentOptions() {
		return getTypesManager().getTypes();
	}

	public abstract void update();

	/**
	 * Called during construction and on every rebuild by createSelectionContent.
	 */
	protected abstract DynamicContentType getType();

	protected abstract void doCreateControls();

}
