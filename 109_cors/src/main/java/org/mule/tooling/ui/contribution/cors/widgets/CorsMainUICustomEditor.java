/*
 * Builds the CORS origins editor inside an "Origins Configuration" group: a left column with the
 * origin table and a max-age field, and a right column with method, header and expose-header
 * tables, each under its own toolbar. createControl must run before loadFrom, which fills the
 * origins list from the node properties, and before saveTo, which hands the current origins to the
 * save handler. Selecting an origin rebinds the three child tables and the max-age field to that
 * Origin's own lists and property, so edits there change the Origin directly. The child toolbars
 * start disabled, and every list change calls enableActions on its toolbar.
 */
package org.mule.tooling.ui.contribution.cors.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.contribution.cors.actions.AddValueAction;
import org.mule.tooling.ui.contribution.cors.actions.RemoveValueAction;
import org.mule.tooling.ui.contribution.cors.handlers.LoadCorsModelHandler;
import org.mule.tooling.ui.contribution.cors.handlers.SaveCorsModelHandler;
import org.mule.tooling.ui.contribution.cors.model.Header;
import org.mule.tooling.ui.contribution.cors.model.Method;
import org.mule.tooling.ui.contribution.cors.model.MethodType;
import org.mule.tooling.ui.contribution.cors.model.Origin;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class CorsMainUICustomEditor extends CustomEditor {

	private static final String ACCESS_CONTROL_MAX_AGE = "Access Control Max Age";

	private static final String DEFAULT_HEADER = "defaultHeader";

	private static final String DEFAULT_METHOD = "GET";

	private static final int PARENT_COMPOSITE_HEIGHT = 300;

	private static final String METHOD_COLUMN_TITLE = "Method";

	private static final String ORIGIN_COLUMN_TITLE = "Origin";

	private static final String HEADER_COLUMN_TITLE = "Header";

	private static final String EXPOSE_HEADER_COLUMN_TITLE = "Expose Header";

	private static final String ORIGINS_CONFIGURATION_GROUP_TEXT = "Origins Configuration";

	private AttributesPropertyPage globalElementPage;

	private TableViewer originTableViewer;

	private ToolbarManager methodToolbarManager;

	private ToolbarManager originToolbarManager;

	private ToolbarManager headerToolbarManager;

	private ToolbarManager exposeheaderToolbarManager;

	private TableViewer methodChildTable;

	private TableViewer headerChildTable;

	private TableViewer exposeheaderChildTable;

	/**
	 * Backs the origin table. loadFrom adds to it and saveTo reads it, so both need createControl
	 * to have run first.
	 */
	private WritableList originsInput;

	/**
	 * Replaced on each origin selection with a list that wraps the selected Origin's methods;
	 * headersInput and exposeheadersInput are handled the same way.
	 */
	private WritableList methodsInput;

	private WritableList headersInput;

	private WritableList exposeheadersInput;

	/**
	 * Master value that holds the selected Origin; the max-age binding follows that Origin's
	 * accessControlMaxAge through it.
	 */
	private WritableValue maxAgeWritableValue;

	private Text maxAgeText;

	public CorsMainUICustomEditor(AttributesPropertyPage parentPage,
			AttributeHelper helper) {
		super(parentPage, helper);
	}

	/**
	 * Ignores the new value; the widgets are filled only by loadFrom and by origin selection.
	 */
	@Override
	public void refreshEditor(final String newValue, boolean shouldNotifyObservers) {

	}

	/**
	 * Builds and wires every widget, then returns an empty composite; the visible controls sit in
	 * the group returned by getGroup.
	 */
	@Override
	protected Control createControl(AttributesPropertyPage parentPage) {
		globalElementPage = parentPage;
		// Reuses an existing group when there is one, so building again does not add a second
		// group to the page.
		Group parentComposite = getGroup(globalElementPage);

		// Two equal-width columns: origins on the left, the method and header tables on the right.
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(true)
				.applyTo(parentComposite);
		GridDataFactory defaultGrabGridDataFactory = GridDataFactory
				.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true);
		// Fills the group's cell and gives it a preferred height of 300 pixels.
		defaultGrabGridDataFactory.hint(SWT.DEFAULT, PARENT_COMPOSITE_HEIGHT)
				.applyTo(parentComposite);

		Composite originComposite = new Composite(parentComposite, 0);
		// Uses two columns so the max-age label and text sit side by side below the toolbar and
		// table, which both span the full width.
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false)
				.applyTo(originComposite);
		defaultGrabGridDataFactory.applyTo(originComposite);

		/*
		 * ORIGINS
		 */

		/* BAR */

		Composite originBar = new Composite(originComposite, 0);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
				.grab(true, false).span(2, 1).applyTo(originBar);

		// The add action receives the Origin class and the "url" property name; the remove action
		// takes its list and viewer later through setInputToActions and setViewer.
		originToolbarManager = new ToolbarManager(originBar,
				new RemoveValueAction(), new AddValueAction(Origin.class, "url"));

		/* TABLE */

		GridDataFactory originTableLayoutData = GridDataFactory
				.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
				.span(2, 1);
		SingleColumnTableViewer originColumnTableViewer = new SingleColumnTableViewer(
				originTableLayoutData, originComposite, ORIGIN_COLUMN_TITLE,
				Origin.class, "url");

		originTableViewer = originColumnTableViewer.getTableViewer();
		originColumnTableViewer.setEditingSupport(new OriginEditingSupport(
				originTableViewer));
		TableViewerFocusCellManager originFocusCellManager = new TableViewerFocusCellManager(
				originTableViewer, new FocusCellOwnerDrawHighlighter(
						originTableViewer));
		// Opens a cell editor only on tab traversal, double-click, Enter, F2 or a programmatic
		// request; a single click just selects the row.
		ColumnViewerEditorActivationStrategy originActSupport = new ColumnViewerEditorActivationStrategy(
				originTableViewer) {
			protected boolean isEditorActivationEvent(
					ColumnViewerEditorActivationEvent event) {
				if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION)
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)
						|| (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.F2)) {
					return true;
				}
				return false;
			}
		};
		// Tabbing moves to the next cell, cycles within the row and also moves between rows;
		// keyboard activation lets the keys accepted above open the editor.
		TableViewerEditor.create(originTableViewer, originFocusCellManager,
				originActSupport, ColumnViewerEditor.TABBING_HORIZONTAL
						| ColumnViewerEditor.TABBING_CYCLE_IN_ROW
						| ColumnViewerEditor.TABBING_VERTICAL
						| ColumnViewerEditor.KEYBOARD_ACTIVATION);

		// This listener uses maxAgeText, maxAgeWritableValue and the child tables and toolbars
		// created further down, so no origin may be selected before createControl finishes. An
		// empty selection is ignored, and the child tables keep their last input.
		originTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if (!selection.isEmpty()) {
					Origin firstElement = (Origin) selection.getFirstElement();

					// Changing the master value moves the max-age binding onto this Origin, so
					// later text edits go to its accessControlMaxAge.
					maxAgeWritableValue.setValue(firstElement);
					// A null max age is shown as an empty field rather than being passed to
					// setText.
					maxAgeText.setText(firstElement
							.getAccessControlMaxAge() != null ? firstElement
							.getAccessControlMaxAge() : "");

					// METHODS

					List<Method> methods = firstElement.getMethods();
					// Wraps the Origin's own method list, so adds and removals made through the
					// table change the Origin directly.
					methodsInput = new WritableList(methods, Method.class);
					methodChildTable.setInput(methodsInput);
					// Points the toolbar's actions and viewer at the new list, then updates their
					// enabled state for it.
					methodToolbarManager.setInputToActions(methodsInput);
					methodToolbarManager.setViewer(methodChildTable);
					methodToolbarManager.enableActions();
					// Each newly built list gets its own listener, so the toolbar's state follows
					// whichever origin is currently selected.
					methodsInput.addListChangeListener(new IListChangeListener() {

						@Override
						public void handleListChange(ListChangeEvent event) {
							methodToolbarManager.enableActions();
						}

					});

					// HEADERS

					List<Header> headers = firstElement.getHeaders();
					// Uses the same wiring as the methods, for the selected Origin's request
					// headers.
					headersInput = new WritableList(headers, Header.class);
					headerChildTable.setInput(headersInput);
					headerToolbarManager.setInputToActions(headersInput);
					headerToolbarManager.setViewer(headerChildTable);
					headerToolbarManager.enableActions();
					headersInput.addListChangeListener(new IListChangeListener() {

						@Override
						public void handleListChange(ListChangeEvent event) {
							headerToolbarManager.enableActions();
						}

					});

					// EXPOSE HEADERS

					List<Header> exposeHeaders = firstElement
							.getExposeheaders();
					// Uses the same wiring again, for the exposed headers.
					exposeheadersInput = new WritableList(exposeHeaders,
							Header.class);
					exposeheaderChildTable.setInput(exposeheadersInput);
					exposeheaderToolbarManager
							.setInputToActions(exposeheadersInput);
					exposeheaderToolbarManager
							.setViewer(exposeheaderChildTable);
					exposeheaderToolbarManager.enableActions();
					exposeheadersInput
							.addListChangeListener(new IListChangeListener() {

								@Override
								public void handleListChange(
										ListChangeEvent event) {
									exposeheaderToolbarManager.enableActions();
								}

							});

				}

			}

		});

		// Origins start empty; loadFrom adds the stored ones once the properties are read.
		originsInput = new WritableList(new ArrayList<Origin>(), Origin.class);
		originTableViewer.setInput(originsInput);
		originToolbarManager.setInputToActions(originsInput);
		originToolbarManager.setViewer(originTableViewer);
		originToolbarManager.enableActions();
		// Calls enableActions on every change to the origins list, for example after an add or a
		// remove.
		originsInput.addListChangeListener(new IListChangeListener() {

			@Override
			public void handleListChange(ListChangeEvent event) {
				originToolbarManager.enableActions();
			}

		});

		/* MAX-AGE */

		Label maxAgeLabel = new Label(originComposite, SWT.NONE);
		maxAgeLabel.setText(ACCESS_CONTROL_MAX_AGE);
		GridDataFactory.fillDefaults().grab(false, false)
				.align(SWT.BEGINNING, SWT.END).span(1, 1).applyTo(maxAgeLabel);

		maxAgeText = new Text(originComposite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.FILL, SWT.END).span(1, 1).applyTo(maxAgeText);

		// Holds no Origin at first, so the max-age field is bound to nothing until the first
		// selection.
		maxAgeWritableValue = new WritableValue();
		DataBindingContext databindingContext = new DataBindingContext();
		// The target is the field's text, observed on every modification; the model is
		// accessControlMaxAge of whichever Origin the master value holds.
		IObservableValue targetMaxAge = WidgetProperties.text(SWT.Modify)
				.observe(maxAgeText);
		IObservableValue modelMaxAge = BeanProperties
				.value("accessControlMaxAge").observeDetail(maxAgeWritableValue);

		// Accepts an empty string or any string that contains at least one digit: "", "60" and
		// "60s" pass, while "abc" gets the error "abc is not a number".
		IValidator validator = new IValidator() {
			@Override
			public IStatus validate(Object value) {
				if (value instanceof String) {
					if (value == null || ((String) value).isEmpty()) {
						return ValidationStatus.ok();
					}

					if (value.toString().matches(".*\\d.*")) {
						return ValidationStatus.ok();
					}
				}

				return ValidationStatus.error(value.toString()
						+ " is not a number");
			}
		};
		UpdateValueStrategy strategy = new UpdateValueStrategy();
		// Runs just before the value is written to the model, so text that fails validation never
		// reaches the Origin.
		strategy.setBeforeSetValidator(validator);

		// The model-to-target strategy is null, so the default strategy applies in that direction.
		Binding bindValue = databindingContext.bindValue(targetMaxAge,
				modelMaxAge, strategy, null);

		// Shows the binding's validation status as a decoration at the top left of the field.
		ControlDecorationSupport.create(bindValue, SWT.TOP | SWT.LEFT);

		/*
		 * METHODS & HEADERS & EXPOSE HEADERS
		 */

		Composite innerElementsComposite = new Composite(parentComposite, 0);
		// One column, so the three toolbar-and-table pairs stack vertically.
		GridLayoutFactory.fillDefaults().equalWidth(false)
				.applyTo(innerElementsComposite);
		defaultGrabGridDataFactory.applyTo(innerElementsComposite);

		/* METHOD */

		/* BAR */

		Composite methodBar = new Composite(innerElementsComposite, 0);
		methodBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false));

		// The add action receives the Method class and DEFAULT_METHOD, "GET".
		methodToolbarManager = new ToolbarManager(methodBar,
				new RemoveValueAction(), new AddValueAction(Method.class,
						DEFAULT_METHOD));

		/* TABLE */

		SingleColumnTableViewer methodColumnTableViewer = new SingleColumnTableViewer(
				defaultGrabGridDataFactory, innerElementsComposite,
				METHOD_COLUMN_TITLE, Method.class, "type");

		methodChildTable = methodColumnTableViewer.getTableViewer();
		// Declared final so the activation listener below can reach its cell editor.
		final MethodEditingSupport methodEditingSupport = new MethodEditingSupport(
				methodChildTable);
		methodColumnTableViewer.setEditingSupport(methodEditingSupport);
		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(
				methodChildTable, new FocusCellOwnerDrawHighlighter(
						methodChildTable));
		// Uses the same activation rules as the origin table.
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(
				methodChildTable) {
			protected boolean isEditorActivationEvent(
					ColumnViewerEditorActivationEvent event) {
				if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION)
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)
						|| (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.F2)) {
					return true;
				}
				return false;
			}
		};
		TableViewerEditor.create(methodChildTable, focusCellManager, actSupport,
				ColumnViewerEditor.TABBING_HORIZONTAL
						| ColumnViewerEditor.TABBING_CYCLE_IN_ROW
						| ColumnViewerEditor.TABBING_VERTICAL
						| ColumnViewerEditor.KEYBOARD_ACTIVATION);

		// Before each edit, the cell editor's input is reset to a fresh Method for every
		// MethodType, so it always offers all eight values.
		methodChildTable.getColumnViewerEditor().addEditorActivationListener(
				new ColumnViewerEditorActivationListener() {
					@Override
					public void beforeEditorActivated(
							ColumnViewerEditorActivationEvent event) {
						methodEditingSupport.getCellEditor().setInput(
								MethodType.getMethods());
					}

					@Override
					public void beforeEditorDeactivated(
							ColumnViewerEditorDeactivationEvent event) {
					}

					@Override
					public void afterEditorActivated(
							ColumnViewerEditorActivationEvent event) {
					}

					@Override
					public void afterEditorDeactivated(
							ColumnViewerEditorDeactivationEvent event) {
					}
				});

		// Stays disabled until an origin is selected; the selection listener then enables it with
		// that origin's list. The header and expose-header toolbars below follow the same rule.
		methodToolbarManager.disableActions();

		/* HEADER */

		/* BAR */

		Composite headerBar = new Composite(innerElementsComposite, 0);
		headerBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false));

		// The add action receives the Header class and DEFAULT_HEADER.
		headerToolbarManager = new ToolbarManager(headerBar,
				new RemoveValueAction(), new AddValueAction(Header.class,
						DEFAULT_HEADER));

		/* TABLE */

		SingleColumnTableViewer headerColumnTableViewer = new SingleColumnTableViewer(
				defaultGrabGridDataFactory, innerElementsComposite,
				HEADER_COLUMN_TITLE, Header.class, "value");

		headerChildTable = headerColumnTableViewer.getTableViewer();
		TableViewerFocusCellManager headerFocusCellManager = new TableViewerFocusCellManager(
				headerChildTable, new FocusCellOwnerDrawHighlighter(
						headerChildTable));
		ColumnViewerEditorActivationStrategy headerActSupport = new ColumnViewerEditorActivationStrategy(
				headerChildTable) {
			protected boolean isEditorActivationEvent(
					ColumnViewerEditorActivationEvent event) {
				if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION)
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)
						|| (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.F2)) {
					return true;
				}
				return false;
			}
		};
		TableViewerEditor.create(headerChildTable, headerFocusCellManager,
				headerActSupport, ColumnViewerEditor.TABBING_HORIZONTAL
						| ColumnViewerEditor.TABBING_CYCLE_IN_ROW
						| ColumnViewerEditor.TABBING_VERTICAL
						| ColumnViewerEditor.KEYBOARD_ACTIVATION);
		headerColumnTableViewer.setEditingSupport(new HeaderEditingSupport(
				headerChildTable));

		headerToolbarManager.disableActions();

		/* EXPOSE HEADER */

		/* BAR */

		Composite exposeHeaderBar = new Composite(innerElementsComposite, 0);
		exposeHeaderBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,
				true, false));

		// Uses the same Header class and DEFAULT_HEADER as the header toolbar.
		exposeheaderToolbarManager = new ToolbarManager(exposeHeaderBar,
				new RemoveValueAction(), new AddValueAction(Header.class,
						DEFAULT_HEADER));

		/* TABLE */

		SingleColumnTableViewer exposeheaderColumnTableViewer = new SingleColumnTableViewer(
				defaultGrabGridDataFactory, innerElementsComposite,
				EXPOSE_HEADER_COLUMN_TITLE, Header.class, "value");

		exposeheaderChildTable = exposeheaderColumnTableViewer
				.getTableViewer();
		TableViewerFocusCellManager exposeheaderFocusCellManager = new TableViewerFocusCellManager(
				exposeheaderChildTable, new FocusCellOwnerDrawHighlighter(
						exposeheaderChildTable));
		ColumnViewerEditorActivationStrategy exposeheaderActSupport = new ColumnViewerEditorActivationStrategy(
				exposeheaderChildTable) {
			protected boolean isEditorActivationEvent(
					ColumnViewerEditorActivationEvent event) {
				if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION)
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)
						|| (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.F2)) {
					return true;
				}
				return false;
			}
		};
		TableViewerEditor.create(exposeheaderChildTable,
				exposeheaderFocusCellManager, exposeheaderActSupport,
				ColumnViewerEditor.TABBING_HORIZONTAL
						| ColumnViewerEditor.TABBING_CYCLE_IN_ROW
						| ColumnViewerEditor.TABBING_VERTICAL
						| ColumnViewerEditor.KEYBOARD_ACTIVATION);
		exposeheaderColumnTableViewer.setEditingSupport(new HeaderEditingSupport(
				exposeheaderChildTable));

		exposeheaderToolbarManager.disableActions();

		// Lays out the page so the group and the tables just created get their sizes.
		getParentPage().layout();
		parentPage.layout();

		/* Empty composite returned as the editor's control */
		Composite composite = new Composite(getParentPage(), 0);

		return composite;
	}

	/**
	 * Looks for a child Group of the page whose title matches "Origins Configuration", ignoring
	 * case, and creates one only if none is found.
	 */
	private Group getGroup(AttributesPropertyPage parentPage) {
		Group parent = null;

		for (Control control : parentPage.getChildren()) {
			if (control instanceof Group) {
				Group group = (Group) control;
				if (group.getText().equalsIgnoreCase(
						ORIGINS_CONFIGURATION_GROUP_TEXT)) {
					parent = group;
					break;
				}
			}
		}

		if (parent == null) {
			parent = new Group(parentPage, SWT.NONE);
			parent.setText(ORIGINS_CONFIGURATION_GROUP_TEXT);
		}

		return parent;
	}

	/**
	 * Appends the handler's origins to originsInput, which the origin table shows; any origins
	 * already in the list stay there.
	 */
	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		LoadCorsModelHandler handler = new LoadCorsModelHandler(props);
		List<Origin> origins = handler.loadOrigins();
		originsInput.addAll(origins);
	}

	/**
	 * Copies the current origins, with their edited lists and max ages, into an array and passes
	 * them as a list, together with props, to the save handler.
	 */
	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		Origin[] origins = (Origin[]) originsInput.toArray(new Origin[originsInput.size()]);
		SaveCorsModelHandler handler = new SaveCorsModelHandler(Arrays.asList(origins), props);
		handler.saveOrigins();
	}
}
