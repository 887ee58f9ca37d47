/*
 * Edits the REST API definition location of a configuration element through one text field, with
 * reload, browse and search controls beside it. Each edit of the field validates the page and
 * shows or hides an error marker from the status that validate() leaves in currentStatus. It also
 * calls fireComponentModified, which stores a recalculation flag on the node and notifies the
 * registered listeners. loadFrom fills the field from the first nested collection that has a
 * non-blank location. saveTo rebuilds the property collections so the location is written to a
 * configuration child element, or an existing child is marked erased when the field is blank.
 */
package org.mule.tooling.rest.consumer.editor.global.raml;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CallableWithArgument;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.cache.persistence.MetadataCachePersistenceManager;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertiesMap;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.rest.consumer.HttpConnector;
import org.mule.tooling.rest.consumer.HttpConstants;
import org.mule.tooling.rest.consumer.HttpConnectorImages;
import org.mule.tooling.rest.consumer.utils.RamlCache;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.authentication.utils.IStudioLoginRequired;
import org.mule.tooling.ui.authentication.widgets.WebLogin;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedListener;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedObservable;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.dynamic.DynamicFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicEditorsAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.widgets.MessageDecorator;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.tellanor.editor.compatibility.validation.ErrorInfoWrapper;
import org.tellanor.editor.compatibility.validation.ValidationResultWrapper;

public class RamlConfigurationCustomEditor extends CustomEditor implements IEditorValueModifiedObservable {

	/**
	 * Name of the auxiliary node property that fireComponentModified writes, holding "true" or
	 * "false" as returned by shouldRecalcValues.
	 */
	public static final String SHOULD_RECALC_VALUES = "shouldRecalcValues";

	private FromLibraryRamlLocator fromLibraryRamlLocator;
	private FromClasspathRamlLocator fromClasspathRamlLocator;
	/**
	 * Listeners registered through addModificationListener; each one receives the current
	 * location, in registration order, on every fireComponentModified call.
	 */
	List<IEditorValueModifiedListener> observers;

	private Text ramlLocationText;
	/**
	 * Status left by the last validate() call; the text modify listener reads it to decide whether
	 * the error marker is shown and with which message.
	 */
	private IStatus currentStatus = Status.OK_STATUS;

	private MessageDecorator errorDecoration;
	private IdleModifyEventListener idleListener;

	public RamlConfigurationCustomEditor(AttributesPropertyPage parentPage, AttributeHelper helper, AttributeGroup attributeGroup, Composite groupComposite) {
		super(parentPage, helper, attributeGroup, groupComposite);
		fromLibraryRamlLocator = new FromLibraryRamlLocator(parentPage.getShell());
		fromClasspathRamlLocator = new FromClasspathRamlLocator();
	}

	@Override
	protected void initialize() {
		this.observers = new ArrayList<IEditorValueModifiedListener>();
	}

	@Override
	public void refreshEditor(String refreshedValue, boolean cascade) {

	}

	@Override
	protected Control createControl(final AttributesPropertyPage parentPage) {
		Composite parentComposite = getGroupComposite();

		GridLayoutFactory.fillDefaults().extendedMargins(14, 5, 0, 0).applyTo(parentComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(parentComposite);

		final Composite ramlLocationComposite = new Composite(parentComposite, SWT.NONE);
		// Five columns on the first row: label, error marker, location text, reload toolbar and
		// Browse button. The search link then spans all five on its own row.
		GridLayoutFactory.fillDefaults().numColumns(5).equalWidth(false).applyTo(ramlLocationComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(ramlLocationComposite);

		// Create the RAML Label
		Label ramlLocationLabel = new Label(ramlLocationComposite, SWT.WRAP);
		ramlLocationLabel.setToolTipText("It allows to load a REST API definition from the classpath project");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(ramlLocationLabel);
		ramlLocationLabel.setText("REST API Location:");

		errorDecoration = new MessageDecorator(ramlLocationComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.END).grab(false, false).applyTo(errorDecoration);
		errorDecoration.setImage(HttpConnectorImages.ERROR_IMAGE);
		errorDecoration.hide();

		// Create the RAML Location Text
		ramlLocationText = new Text(ramlLocationComposite, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(350, SWT.DEFAULT).grab(true, false).applyTo(ramlLocationText);
		ramlLocationText.setMessage("Enter a valid REST API Location");

		// The listener can only be bound after ramlLocationText exists, so this call must stay
		// after the Text is created.
		bindRamlUrl();

		ToolBar toolBar = new ToolBar(ramlLocationComposite, SWT.FLAT | SWT.RIGHT);
		ToolBarManager manager = new ToolBarManager(toolBar);

		Action reloadRamlAction = new Action("&Reload Raml", HttpConnector.getDefault().getImageRegistry().getDescriptor("RELOAD_RAML")) {

			@Override
			public void run() {
				// With a blank location nothing happens. Otherwise the cached parse is dropped and
				// reloaded, listeners are notified, and the connector metadata and type caches for
				// the node's name are reset.
				String ramlLocation = getRamlLocation();
				if (StringUtils.isNotBlank(ramlLocation)) {
					clearCache(ramlLocation, parentPage.getMuleProject());
					fireComponentModified();
					refreshMetadata(parentPage);
				}
			}
		};
		manager.add(reloadRamlAction);

		// Create the Reload RAML button
		manager.update(true);
		toolBar.pack();
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(toolBar);

		// Create the Select RAML Button 
		final Button searchRamlButton = new Button(ramlLocationComposite, SWT.PUSH);
		GridDataFactory.fillDefaults().indent(-6, 2).align(SWT.BEGINNING, SWT.CENTER)
		.grab(false, false).applyTo(searchRamlButton);
		searchRamlButton.setText("Browse");
		searchRamlButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// A blank result, such as a cancelled selection, leaves the field as it was;
				// otherwise setText fires the modify listener like a typed edit.
				String ramlLocation = fromClasspathRamlLocator.execute();
				if (StringUtils.isNotBlank(ramlLocation)) {
					ramlLocationText.setText(ramlLocation);
				}

			}
		});

		Link ramlLibraryLink = new Link(ramlLocationComposite, SWT.SINGLE);
		ramlLibraryLink.setText("<a href=\"\">Search in Exchange</a>");
		ramlLibraryLink.setToolTipText("It will load an API definition from Exchange");
		ramlLibraryLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// runRequiringLogin calls onAfterSuccessfulLogin or onAfterFailedLogin, so the
				// search dialog opens only once a user is signed in.
				new IStudioLoginRequired() {

					@Override
					public void onAfterSuccessfulLogin(AuthUser activeUser) {
						fromLibraryRamlLocator.execute(new CallableWithArgument<String, Void>() {
							@Override
							public Void call(String param) {
								if (StringUtils.isNotBlank(param)) {
									ramlLocationText.setText(param);
								}
								return null;
							}
						});
					}

					@Override
					public void onAfterFailedLogin() {
						// Not signed in, or the token is no longer valid: the sign-in dialog first.
						WebLogin webLogin = new WebLogin();
						// If the sign-in dialog is cancelled, nothing more happens. If it
						// succeeds, the user is saved as the active user and the search proceeds
						// as on a successful login.
						if (webLogin.open() == Window.OK) {
							CoreUtils.getLoginManager().saveActiveAuthUser(webLogin.getActiveUser());
							onAfterSuccessfulLogin(webLogin.getActiveUser());
						}
					}
				}.runRequiringLogin("raml-exchange-search");
			}
		});

		GridDataFactory.fillDefaults().span(5, 1).align(SWT.END, SWT.CENTER).grab(false, false).applyTo(ramlLibraryLink);

		return ramlLocationComposite;
	}

	/**
	 * Attaches the validating modify listener to the location text and detaches it when the text
	 * is disposed.
	 */
	private void bindRamlUrl() {
		idleListener = new IdleModifyEventListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Validation runs on every change, blank or not. For a blank field, validate()
				// returns OK and the marker and listeners are left untouched.
				getParentPage().validate();
				if (StringUtils.isNotBlank(getRamlLocation())) {
					fireComponentModified();
					if (Status.OK_STATUS.equals(currentStatus)) {
						errorDecoration.setDescriptionText("");
						errorDecoration.hide();
					} else {
						errorDecoration.setDescriptionText(currentStatus.getMessage());
						errorDecoration.show();

					}
				}

			}
		}, ramlLocationText);
		ramlLocationText.addModifyListener(idleListener);
		// Removing the listener on dispose keeps it from acting on a disposed editor.
		ramlLocationText.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				ramlLocationText.removeModifyListener(idleListener);
			}
		});
	}

	/**
	 * Takes the location from the first nested collection that has a non-blank "location"
	 * property. Collections without simple properties or with a blank location are skipped, and if
	 * none qualifies the text stays unchanged.
	 */
	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		try {

			// Detaching the listener keeps this programmatic setText from validating, firing
			// modifications or opening the overwrite dialog while values are loaded.
			ramlLocationText.removeModifyListener(idleListener);

			Collection<PropertyCollectionMap> values = props.getPropertyCollections().values();
			for (PropertyCollectionMap propertiesMap : values) {
				PropertiesMap simpleProperties = propertiesMap.getPropertiesMap();
				if (simpleProperties == null) {
					continue;
				}
				String propertyValue = simpleProperties.getProperty("location", "");

				if (!(StringUtils.isNotBlank(propertyValue))) {
					continue;
				}

				ramlLocationText.setText(propertyValue);
				return;
			}
		} finally {
			// The finally block reattaches the listener on every exit, including the early return
			// and any exception.
			ramlLocationText.addModifyListener(idleListener);
		}
	}

	/**
	 * Rebuilds the property collections from scratch. A non-blank location becomes a single
	 * collection holding "location". A blank location with an existing child element becomes an
	 * erased collection. A blank location with no child leaves the map empty.
	 */
	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		props.getPropertyCollections().clear();

		String ramlLocation = getRamlLocation();
		// A blank location passes onlyExisting as true, so no new element is created just to be
		// erased; a non-blank one may create the child element.
		PropertyCollection apiConfiguration = new PropertyCollection(getApiConfigurationElement(node, StringUtils.isBlank(ramlLocation)));
		apiConfiguration.setName(HttpConstants.API_CONFIGURATION_STORE_ID);
		if (!StringUtils.isBlank(ramlLocation)) {
			PropertyCollectionMap subMap = new PropertyCollectionMap(apiConfiguration);
			subMap.addProperty("location", ramlLocation);

			props.addPropertyCollection(HttpConstants.API_CONFIGURATION_STORE_ID, subMap);

		} else if (apiConfiguration.getElement() != null) {
			// The child the configuration had is written as erased, which takes it out of the XML.
			apiConfiguration.setErased(true);
			props.addPropertyCollection(HttpConstants.API_CONFIGURATION_STORE_ID, new PropertyCollectionMap(apiConfiguration));
		}
	}

	/**
	 * The XML element of the node's REST API configuration child: the one it has, else (for a location to write) a
	 * new one in the node's document; null when the node has no element.
	 */
	private IElementWrapper getApiConfigurationElement(IMessageFlowNode node, boolean onlyExisting) {
		if (node == null || node.getElement() == null) {
			return null;
		}
		// An existing configuration child is reused so its element is updated in place rather than
		// duplicated.
		IReadOnlyPropertyCollection existing = node.getProperties().getPropertyCollection(HttpConstants.API_CONFIGURATION_STORE_ID);
		if (existing != null && existing.getElement() != null) {
			return existing.getElement();
		}
		if (onlyExisting) {
			return null;
		}
		PropertyCollection collection = new PropertyCollection();
		collection.setName(HttpConstants.API_CONFIGURATION_STORE_ID);
		return MessageFlowUtils.createElement(node, collection);
	}

	/**
	 * Checks run in order, and the first failure becomes both the stored and the returned status.
	 * A blank location is OK. Next the location must resolve to a URI in the project, then parse
	 * to a result, and finally that result must be valid.
	 */
	@Override
	public IStatus validate() {
		currentStatus = Status.OK_STATUS;

		String ramlSelectedResource = getRamlLocation();
		if (StringUtils.isBlank(ramlSelectedResource)) {
			return currentStatus;
		}

		String pathFromResource = CoreUtils.getURIFromResource(getParentPage().getMuleProject(), ramlSelectedResource);
		if (pathFromResource == null) {
			currentStatus = createErrorStatus(ramlSelectedResource + " should be a valid URL or a file in the classpath");
			return currentStatus;
		}

		RamlCache.RamlParseResult ramlParseResult = RamlUtils.getRaml(pathFromResource);
		if (ramlParseResult == null) {
			currentStatus = createErrorStatus(ramlSelectedResource + " could not be found");
			return currentStatus;
		}
		if (!ramlParseResult.isValid()) {
			currentStatus = createErrorStatus(createRamlErrorMessage(ramlSelectedResource, ramlParseResult.getValidationResults()));
			return currentStatus;
		}

		return currentStatus;
	}

	/**
	 * Produces a header line naming the location, followed by one line per distinct validation
	 * message.
	 */
	private String createRamlErrorMessage(String location, List<ValidationResultWrapper> validations) {
		StringBuilder errorMessage = new StringBuilder("Errors were found in '").append(location).append("':\n").append(concatValidationMessages(validations));
		return errorMessage.toString();
	}

	private String concatValidationMessages(List<ValidationResultWrapper> validations) {
		final Set<String> messages = FluentIterable.from(validations).transform(new Function<ValidationResultWrapper, String>() {

			@Override
			public String apply(ValidationResultWrapper validationResult) {
				ErrorInfoWrapper errorInfo = validationResult.getErrorInfo();

				String includeName = errorInfo.getIncludeName();
				// A result that is not from an include, or that has no include name, is labelled
				// "Root file".
				includeName = includeName == null /* include name is null for validation messages from root file */|| !validationResult.isInclude() ? "Root file" : includeName;

				int startLine = errorInfo.getStartLine();
				if (startLine < 0) {
					return MessageFormat.format("- [{0}] {1}", includeName, validationResult.getMessage());
				}
				int startColumn = errorInfo.getStartColumn();
				if (startColumn < 0) {
					return MessageFormat.format("- [{0} @ line {1}] {2}", includeName, startLine, validationResult.getMessage());

				} else {
					return MessageFormat.format("- [{0} @ line {1}, column {2}] {3}", includeName, startLine, startColumn, validationResult.getMessage());
				}
			}
		}).toSet();

		return StringUtils.join(messages, "\n");
	}

	private IStatus createErrorStatus(String message) {
		return new Status(IStatus.ERROR, "org.mule.tooling.rest.consumer", message);
	}

	/**
	 * Returns the raw field text, untrimmed, so every caller tests it with isBlank or isNotBlank.
	 */
	public String getRamlLocation() {
		return ramlLocationText.getText();
	}

	/**
	 * Both caches are keyed by the node's "name" property value; all project caches are then
	 * persisted.
	 */
	protected void refreshMetadata(AttributesPropertyPage page) {
		String name = PropertiesUtils.getPropertyValue(page.getMessageFlowNode(), "name");
		IMuleProject muleProject = page.getMuleProject();
		MetadataCacheManager.getCacheFor(muleProject).resetConnectorMetadata(name);
		MetadataCacheManager.getTypesCacheFor(muleProject).resetTypes(name);
		MetadataCachePersistenceManager.saveAllCaches(muleProject);
	}

	protected void reloadEditorsData(final AttributesPropertyPage page) {
		page.validate();
	}

	/**
	 * Removes the parsed definition for the resolved URI and immediately parses it again, so the
	 * cache holds a fresh entry.
	 */
	private void clearCache(String location, IMuleProject muleProject) {
		String ramlURI = CoreUtils.getURIFromResource(muleProject, location);
		RamlCache.getInstance().remove(ramlURI);
		RamlCache.getInstance().getRaml(ramlURI);

	}

	@Override
	public void addModificationListener(IEditorValueModifiedListener observer) {
		observers.add(observer);
	}

	/**
	 * Writes the recalculation flag before notifying observers, so they see the flag that matches
	 * this location. Computing the flag may open a modal dialog.
	 */
	public void fireComponentModified() {
		Property property = PropertiesUtils.createAuxiliary(SHOULD_RECALC_VALUES, String.valueOf(shouldRecalcValues()));
		this.getParentPage().getMessageFlowNode().getPropertiesForEdit(null).addProperty(property);

		for (IEditorValueModifiedListener iEditorValueModifiedListener : observers) {
			iEditorValueModifiedListener.valueModified(getRamlLocation());
		}
	}

	/**
	 * Returns false for an invalid location, and true when no dependent field has a value.
	 * Otherwise it asks the user: MessageDialog.open returns the pressed button's index and
	 * Window.OK is 0, so only "Replace all values" gives true.
	 */
	private boolean shouldRecalcValues() {

		boolean isValid = validate().equals(Status.OK_STATUS);
		if (!isValid) {
			return false;
		}
		if (areAllDependentFieldsBlank()) {
			return true;
		}
		String DIALOG_TITLE = "HTTP configuration overriden";
		String DIALOG_MESSAGE = "Your current configuration will be overwritten by the values \u200b\u200bspecified in the new RAML file. Do you wish to proceed?";
		String[] dialogButtonLabels = {"Replace all values", "Do not replace"};
		Shell activeShell = Display.getDefault().getActiveShell();
		MessageDialog replaceValuesDialog = new MessageDialog(activeShell, DIALOG_TITLE, null, DIALOG_MESSAGE, MessageDialog.WARNING, dialogButtonLabels, 0);
		if (replaceValuesDialog.open() == Window.OK) {
			return true;
		}
		return false;
	}

	/**
	 * A dependent editor is any editor, on any open page, whose recalcWhen equals this editor's
	 * id. One non-blank dependent is enough to return false.
	 */
	private boolean areAllDependentFieldsBlank() {
		String id = getHelper().getId();
		List<AttributesPropertyPage> allOpenPages = getParentPage().getAllOpenPages();
		for (AttributesPropertyPage page : allOpenPages) {
			Collection<IFieldEditor> editors = page.getResolvedEditors();
			for (IFieldEditor editor : editors) {
				if (id.equals(editor.getHelper().getRecalcWhen()) && !areAllFieldsBlank(editor)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The first matching type decides what counts as blank. A dynamic combo is blank with no
	 * selection or the empty option. An enum is blank when null or equal to its first option. A
	 * plain field is blank when null or whitespace. Any other editor type counts as blank.
	 */
	private boolean areAllFieldsBlank(IFieldEditor editor) {
		if (editor instanceof DynamicFieldEditor) {
			IStructuredSelection selection = ((DynamicFieldEditor) editor).getComboViewer().getStructuredSelection();
			if (!selection.isEmpty() && !selection.getFirstElement().equals(DynamicEditorsAttributeHelper.EMPTY_OPTION)) {
				return false;
			}
		} else if (editor instanceof EnumFieldEditor) {
			EnumFieldEditor enumFieldEditor = (EnumFieldEditor) editor;
			String value = enumFieldEditor.getValue();
			EnumOption defaultOption = (EnumOption) enumFieldEditor.getOptions().get(0);
			if (value != null && !value.equals(defaultOption.value)) {
				return false;
			}
		} else if (editor instanceof AbstractFieldEditor) {
			String value = ((AbstractFieldEditor) editor).getValue();
			if (value != null && !StringUtils.isBlank(value)) {
				return false;
			}
		}
		return true;
	}

}
