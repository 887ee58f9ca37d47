/*
 * Edits a MIME type attribute in an SWT property page: a combo or radio-group viewer chooses the
 * base type from enum options, and a "Parameters" panel below holds one ParameterComposite per
 * MIME type parameter. Text such as "application/json; charset=UTF-8" is parsed with
 * jakarta.activation.MimeType. The base type becomes the stored value, each parameter is merged
 * into the panel, and saveTo joins them back through MimeTypeHelper. The parameters list, the
 * empty-panel placeholder and the toolbar's enablement are kept in step by addParameter,
 * onParameterRemoved and clearParameters. Composites report their own removal through the event
 * bus, which calls back onParameterRemoved.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import jakarta.activation.MimeType;
import jakarta.activation.MimeTypeParameterList;
import jakarta.activation.MimeTypeParseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.nebula.jface.viewer.radiogroup.RadioGroupViewer;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.LayoutPropertiesEditorRequest;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedListener;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedObservable;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.IRefresheableEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.mimetype.IParameterRemovedListener;
import org.mule.tooling.ui.modules.core.widgets.editors.mimetype.MimeTypeEvents;
import org.mule.tooling.ui.modules.core.widgets.editors.mimetype.MimeTypeHelper;
import org.mule.tooling.ui.modules.core.widgets.editors.mimetype.ParameterComposite;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ButtonAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.IEditorSelectionListener;
import org.mule.tooling.ui.modules.core.widgets.meta.IHasListener;
import org.mule.tooling.ui.modules.core.widgets.meta.Sort;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.weave.engine.WeaveEngineHelperManager;
import org.mule.tooling.weave.engine.WeaveModule;
import org.osgi.framework.Version;

/**
 * Implements IParameterRemovedListener so that initialize can register it for
 * MimeTypeEvents.ON_PARAMETER_REMOVED on the editor's event bus.
 */
public class MimeTypeFieldEditor extends LabelledFieldEditor implements IRefresheableEditor, IEditorValueModifiedObservable, IParameterRemovedListener {

	/**
	 * Viewer built by createViewer. Every path that sets its input passes an EnumOption array, and
	 * label, selection and lookup code casts elements to EnumOption.
	 */
	protected StructuredViewer cmb;
	/**
	 * Last committed base type, without parameters. getValue returns it when called off the UI
	 * thread, and onSelectionChange compares against it to detect a type change.
	 */
	protected String value;
	/**
	 * True while setValue repopulates the viewer, so that onSelectionChange keeps the value just
	 * assigned instead of reading back a half-rebuilt selection.
	 */
	private boolean inSet;
	/**
	 * Reentrancy guard. Validating other editors or notifying listeners inside onSelectionChange
	 * can cause another selection change, which then returns at once.
	 */
	private boolean onSelectionChangeCalled = false;
	private Set<IEditorValueModifiedListener> valueModifiedListeners;
	private Action buttonAction;
	private String buttonEnablementClass;
	private SimpleContentProposalProvider contentProposal;
	private List<IPropertyValueChangeListener> propertyValueChangeListeners;
	private IdleModifyEventListener modifyListener;
	private EventBus eventBus;
	private EventBusHelper eventBusHelper;
	/**
	 * Nested property collections whose names start with "@", captured by loadFrom in
	 * child-element-chooser mode. They are marked erased on the next save so that only the newly
	 * chosen child remains.
	 */
	private List<PropertyCollection> previousDefinitions = new ArrayList<>();
	private Composite parametersListWrapper;
	/**
	 * One composite per MIME parameter, in insertion order. While it is empty the placeholder
	 * emptyCanvasComposite is shown and the remove-all toolbar is disabled.
	 */
	private List<ParameterComposite> parameters;
	private Composite buttonsWrapper;
	private ToolBar parametersToolbar;
	/**
	 * Placeholder shown while no parameters exist. The first addParameter disposes it, and it is
	 * recreated whenever the list becomes empty again.
	 */
	private Composite emptyCanvasComposite;

	public MimeTypeFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
		super(ctx, atr, parent);
		initialize();
	}

	/**
	 * Creates the parameters list and a fresh event bus, and subscribes this editor to
	 * parameter-removed events. The helper is a local held only by the dispose listener, which
	 * unregisters it and detaches itself when the parent page is disposed.
	 */
	protected void initialize() {
		parameters = new ArrayList<>();
		eventBus = new EventBus();
		EventBusHelper eventBusHelper = new EventBusHelper();
		eventBusHelper.registerListener(eventBus, MimeTypeEvents.ON_PARAMETER_REMOVED, this);
		getParentPage().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				eventBusHelper.unregister();
				getParentPage().removeDisposeListener(this);
			}
		});
	}

	/**
	 * Has an effect only when the label is a CLabel. Passing false clears the image and sets an
	 * empty tooltip, so the indicator can be switched on and off repeatedly.
	 */
	public void toggleWarningIndicator(boolean showWarningIndicator) {
		Image image = null;
		String tooltip = "";
		if (showWarningIndicator) {
			image = WidgetsImages.getImage("/icons/notification/warning-16x16.png");
			tooltip = "There was a problem fetching metadata for this element or its global connector, please check your configuration.";
		}

		if (label instanceof CLabel) {
			CLabel clabel = (CLabel) label;
			clabel.setImage(image);
			clabel.setToolTipText(tooltip);
			clabel.redraw();
		}
	}

	/**
	 * Adds a toolbar button only for EnumHelper attributes that name a button class and are not
	 * button-disabled. Running the button delegates to enumHelper.click and then refreshes the
	 * editor with the current value. Type choosers without a button class only record
	 * buttonEnablementClass.
	 */
	@Override
	protected void createExtraContent(Composite parent) {
		super.createExtraContent(parent);
		if (!(getHelper() instanceof EnumHelper)) {
			return;
		}
		final EnumHelper enumHelper = (EnumHelper) getHelper();
		String buttonClass = enumHelper.getButtonClass();
		if (enumHelper.isTypeChooser() || StringUtils.isNotBlank(buttonClass)) {
			buttonEnablementClass = enumHelper.getButtonEnablementClass();
			if (!enumHelper.isButtonDisabled() && StringUtils.isNotBlank(buttonClass)) {
				ToolBarManager toolBarManager = new ToolBarManager();
				buttonAction = new Action() {

					@Override
					public void run() {
						AttributesPropertyPage parentPage = getParentPage();
						enumHelper.click(MimeTypeFieldEditor.this, parentPage, buttonClass);
						refreshEditor(getValue(), false);
					}
				};
				String buttonCaption = enumHelper.getButtonCaption();
				if (StringUtils.isNotBlank(buttonCaption)) {
					buttonAction.setText(buttonCaption);
				}
				buttonAction.setToolTipText(enumHelper.getButtonTooltip());
				ImageDescriptor buttonImage = enumHelper.getButtonImageDescriptor();
				if (buttonImage != null) {
					buttonAction.setImageDescriptor(buttonImage);
					buttonAction.setDisabledImageDescriptor(enumHelper.getButtonDisabledImageDescriptor());
				}
				toolBarManager.add(buttonAction);
				ToolBar toolbar = toolBarManager.createControl(parent);
				// A negative horizontal indent shifts the toolbar 7 pixels left, toward the field.
				toolbar.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).indent(-7, 0).create());
				refreshButtonStatus();
			}
		}
	}

	/**
	 * Acts only when both a button and an enablement class exist, so a button with no enablement
	 * class keeps its default enabled state. Called again after loads and refreshes.
	 */
	private void refreshButtonStatus() {
		if (buttonAction != null && StringUtils.isNotBlank(buttonEnablementClass)) {
			buttonAction.setEnabled(StringUtils.isBlank(buttonEnablementClass) || buttonEnabled(buttonEnablementClass));
		}
	}

	/**
	 * Loads the class through ButtonAttributeHelper's class loader and calls its no-argument
	 * constructor on every call. Any failure, such as a missing class, a wrong type or an
	 * exception in isEnabled, yields false and disables the button.
	 */
	private boolean buttonEnabled(String buttonEnablementClass) {
		boolean buttonEnabled = false;
		try {
			IButtonEnablement enablement = (IButtonEnablement) ButtonAttributeHelper.class.getClassLoader().loadClass(buttonEnablementClass).newInstance();
			buttonEnabled = enablement.isEnabled(getHelper(), getParentPage());
		} catch (Exception e) {
		}
		return buttonEnabled;
	}

	private boolean isEnumHelper() {
		return attributeHelper instanceof EnumHelper;
	}

	/**
	 * Returning true makes createViewer build an editable combo rather than a read-only one, and
	 * makes getValue and setValue work with the combo's free text. Subclasses may override it.
	 */
	protected boolean allowsCustomValues() {
		return true;
	}


	private String getOptionText(EnumOption option) {
		return option.caption;
	}

	@Override
	protected Control internalCreateControl(Composite parent) {
		Composite composite = new Composite(parent, 4);
		// An empty label with no text is added directly to parent, taking a cell in the parent's
		// layout beside the composite.
		new Label(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		final boolean allowsCustom = allowsCustomValues();
		cmb = createViewer(attributeHelper, composite, allowsCustom);
		GridDataFactory.fillDefaults().applyTo(cmb.getControl());
		cmb.getControl().setToolTipText(getHelper().getDescription());
		if (isEnumHelper()) {
			EnumHelper enumHelper = (EnumHelper) getHelper();
			if (enumHelper.isTypeChooser()) {
				// Type choosers switch to the core plugin's shared bus, so the
				// DataSenseTypeChangedEvent fired in onSelectionChange goes to that bus. Parameter
				// composites created afterwards receive this bus too.
				eventBus = MuleCorePlugin.getEventBus();
				// Sets the eventBusHelper field, which the control's dispose listener below checks
				// before unregistering.
				eventBusHelper = new EventBusHelper();
			}
		}
		contentProposal = WidgetUtils.enableContentProposal(cmb.getControl());
		cmb.setContentProvider(new ArrayContentProvider());
		// Shows each option's caption. Both branches of the method produce the same caption text.
		cmb.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				EnumOption option = (EnumOption) element;
				String name = getOptionText(option);
				if (mustShowOptionsValues() && !option.isEmptyOption()) {
					name = getOptionText(option);
				}
				return name;
			}
		});

		// A default ViewerComparator orders options by their label text, so the visible order
		// follows captions whatever order calcOptions produced.
		cmb.setComparator(new ViewerComparator());
		final ISelectionChangedListener selectionChangeListener = new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChange(true);
			}
		};
		cmb.addSelectionChangedListener(selectionChangeListener);
		// Disposing the control detaches the selection listener and, for type choosers,
		// unregisters the helper and drops the bus reference.
		cmb.getControl().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				cmb.removeSelectionChangedListener(selectionChangeListener);
				if (eventBusHelper != null) {
					eventBusHelper.unregister();
					eventBus = null;
				}
			}
		});

		final Composite parametersGroup = new Composite(composite, 4);
		GridLayoutFactory.fillDefaults().applyTo(parametersGroup);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(parametersGroup);

		// createTitle must run before createEmptyCanvasInformation, because the placeholder code
		// disables parametersToolbar, which createTitle creates.
		createTitle(parametersGroup);
		

		this.parametersListWrapper = new Composite(parametersGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(parametersListWrapper);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(parametersListWrapper);

		createEmptyCanvasInformation();

		this.buttonsWrapper = new Composite(parametersGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttonsWrapper);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonsWrapper);

		Button addParameterButton = new Button(buttonsWrapper, 1048576);
		addParameterButton.setText("Add Parameter");
		// Each click adds a blank parameter bound to the DataWeave module for the current value,
		// then revalidates the page so the new empty entry is checked.
		addParameterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ParameterComposite parameterComposite = createParameterComposite();
				parameterComposite.setModule(WeaveEngineHelperManager.getModule(value, getParentPage().getMuleProject()));
				addParameter(parameterComposite);
				getParentPage().validate();

			};
		});

		// Runs last, once the viewer, the parameter panel and the toolbar all exist, because
		// parsing the stored value may add parameter composites.
		initInput();
		return composite;
	}

	/**
	 * Composites are parented to parametersListWrapper and share the editor's current event bus.
	 * Subclasses can override this to supply another composite type.
	 */
	protected ParameterComposite createParameterComposite() {
		return new ParameterComposite(parametersListWrapper, eventBus, getParentPage().getMessageFlowNode(), getParentPage().getContext());
	}

	/**
	 * Called at creation and whenever the parameter list empties. It disables the remove-all
	 * toolbar because there is nothing left to remove.
	 */
	private void createEmptyCanvasInformation() {
		emptyCanvasComposite = new Composite(parametersListWrapper, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(5, 5, 5, 5).applyTo(emptyCanvasComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(emptyCanvasComposite);

		Label emptyCanvasLabel = new Label(emptyCanvasComposite, SWT.CENTER);
		emptyCanvasLabel.setText("Click in the button below to add a parameter");
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(emptyCanvasLabel);
		parametersToolbar.setEnabled(false);

	}

	/**
	 * Installs a modify listener on combo viewers. On each text change it parses the text as a
	 * MIME type, merges its parameters into the panel, rewrites the combo to the bare base type
	 * through setValue, and may notify value observers.
	 */
	private void addModifierListener() {
		if (cmb.getControl() instanceof Combo && modifyListener == null) {
			final Combo enumCombo = (Combo) cmb.getControl();
			ModifyListener baseListener = new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					if (enumCombo != null && !enumCombo.isDisposed()) {
						String newValue = ((Combo) e.getSource()).getText();
						String baseType = newValue;

						if (StringUtils.isNotBlank(newValue)) {
							try {
								MimeType mimeType = new MimeType(newValue);

								// For example, "application/xml; encoding=UTF-8" yields base type
								// "application/xml" and a parameter encoding=UTF-8. A parse
								// failure leaves baseType equal to the raw text.
								baseType = mimeType.getBaseType();
								Optional<WeaveModule> module = WeaveEngineHelperManager.getModule(baseType, getParentPage().getMuleProject());
								MimeTypeParameterList newParameters = mimeType.getParameters();
								addNewParameters(module, newParameters);

								for (ParameterComposite parameterComposite : parameters) {
									parameterComposite.setModule(WeaveEngineHelperManager.getModule(value, getParentPage().getMuleProject()));
								}

							} catch (MimeTypeParseException parseException) {
								
							}
						}

						// When the typed text carried parameters, newValue differs from baseType,
						// and setValue strips them from the combo so they live only in the
						// composites. The resulting text change reaches this listener again with
						// text equal to the base type.
						if (!newValue.equals(baseType) || !value.equals(baseType)) {
							setValue(baseType);
						}

						if (baseType == null && value != null || !baseType.equals(value)) {
							notifyObservers();
						}
					}
				}
			};
			// Editable combos get the listener wrapped in an IdleModifyEventListener built with
			// 1000L. Read-only combos, whose text changes only by selection, get the base listener
			// directly. Each listener is removed when the combo is disposed.
			if ((enumCombo.getStyle() & SWT.READ_ONLY) == 0) {
				modifyListener = new IdleModifyEventListener(1000L, baseListener, enumCombo);
				enumCombo.addModifyListener(modifyListener);
				enumCombo.addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent e) {
						enumCombo.removeModifyListener(modifyListener);
					}
				});
			} else {
				enumCombo.addModifyListener(baseListener);
				enumCombo.addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent e) {
						enumCombo.removeModifyListener(baseListener);
					}
				});
			}
		}
	}

	/**
	 * Merges rather than replaces. Existing composites whose key is not among the names are left
	 * untouched. For example, with a charset entry present, "text/plain; charset=UTF-8;
	 * format=flowed" updates charset to UTF-8 and creates a new format entry.
	 */
	protected void addNewParameters(Optional<WeaveModule> module, MimeTypeParameterList mimeTypeParameters) {

		List<String> newParameters = Collections.list(mimeTypeParameters.getNames());
		newParameters.forEach(name -> {
			// Matches on exact key equality, so a differently cased name creates a second
			// composite.
			Optional<ParameterComposite> existingParameter = parameters.stream().filter(parameter -> name.equals(parameter.getKey())).findAny();

			ParameterComposite parameterComposite;
			if (existingParameter.isPresent()) {
				parameterComposite = existingParameter.get();
			} else {
				parameterComposite = createParameterComposite();
				parameterComposite.setKey(name);
				addParameter(parameterComposite);
			}

			parameterComposite.setModule(module);
			parameterComposite.setValue(mimeTypeParameters.get(name));
			
		});
	}

	/**
	 * Builds the header row, a "Parameters" label plus a toolbar holding
	 * RemoveAllParametersAction, followed by a horizontal separator in parent.
	 */
	private void createTitle(Composite parent) {
		Composite titleWrapper = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).extendedMargins(5, 5, 5, 0).applyTo(titleWrapper);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(titleWrapper);

		Label titleLabel = new Label(titleWrapper, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.END).grab(true, false).applyTo(titleLabel);
		titleLabel.setText("Parameters");
		
		parametersToolbar = new ToolBar(titleWrapper, 4);
		ToolBarManager parametersToolbarManager = new ToolBarManager(parametersToolbar);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(parametersToolbar);
		parametersToolbarManager.add(new RemoveAllParametersAction());
		parametersToolbarManager.update(true);
		
		Label separatorLabel = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().applyTo(separatorLabel);
		separatorLabel.setEnabled(false);
	}

	/**
	 * Radio groups are used only for EnumHelper attributes flagged as radio groups, laid out
	 * according to isHorizontal. Otherwise the combo is editable when allowsCustom is true and
	 * read-only when it is false.
	 */
	private StructuredViewer createViewer(AttributeHelper helper, Composite parent, boolean allowsCustom) {
		if (helper instanceof EnumHelper && ((EnumHelper) helper).isRadioGroup()) {
			return new RadioGroupViewer(parent, ((EnumHelper) helper).isHorizontal() ? SWT.HORIZONTAL : SWT.VERTICAL);
		}
		return new ComboViewer(parent, allowsCustom ? SWT.NONE : SWT.READ_ONLY);
	}

	/**
	 * Also revalidates the whole page, so errors reported by parameter composites and other
	 * editors are refreshed together.
	 */
	@Override
	public void validate() {
		super.validate();
		getParentPage().validate();
	}

	/**
	 * Mirrors the modify listener for the stored value. It parses parameters into the panel, fills
	 * the options through refreshEditor with the base type, and calls setValue only when value is
	 * already non-null.
	 */
	protected void initInput() {
		String newValue = getValue();
		String baseType = newValue;

		if (StringUtils.isNotBlank(newValue)) {
			try {
				MimeType mimeType = new MimeType(newValue);
				baseType = mimeType.getBaseType();
				Optional<WeaveModule> module = WeaveEngineHelperManager.getModule(baseType, getParentPage().getMuleProject());

				MimeTypeParameterList newParameters = mimeType.getParameters();
				addNewParameters(module, newParameters);

				for (ParameterComposite parameterComposite : parameters) {
					parameterComposite.setModule(WeaveEngineHelperManager.getModule(value, getParentPage().getMuleProject()));
				}

			} catch (MimeTypeParseException parseException) {
				
			}
		}

		refreshEditor(baseType, false);

		if (value != null) {
			setValue(baseType);
		}
	}

	@Override
	public final void refreshEditor(String value, boolean shouldNotifyObservers) {
		if (!ExpressionUtils.isExpressionOrProperty(value)) {
			List<EnumOption> options = calcOptions();
			refreshButtonStatus();
			updateContentProposals(options);
			if (cmb.getControl() instanceof Combo) {
				Combo combo = (Combo) cmb.getControl();
				String currentContent = combo.getText();
				// The selection and typed text are captured before setInput replaces the combo's
				// items, so they can be restored afterwards.
				ISelection selection = cmb.getSelection();
				cmb.setInput(options.toArray());
				if (!selection.isEmpty()) {
					cmb.setSelection(selection);
				} else if (StringUtils.isNotBlank(currentContent)) {
					if (allowsCustomValues()) {
						combo.setText(currentContent);
					}
				} else if (options.size() == 1 && StringUtils.isEmpty(options.get(0).value)) {
					cmb.setSelection(new StructuredSelection(options.get(0)));
				}
			} else {
				cmb.setInput(options.toArray());
				// For radio groups, a lone option is always selected.
				if (options.size() == 1) {
					cmb.setSelection(new StructuredSelection(options.get(0)));
				}
			}
			setSelection(value, options);
		}
	}

	/**
	 * Acts only for EnumHelper attributes with a value calculator. The calculator maps the raw
	 * value to an option value, and when no option matches, the current selection is left as it
	 * is.
	 */
	protected void setSelection(String value, List<EnumOption> options) {
		if (attributeHelper instanceof EnumHelper) {
			IValueCalculator valueCalculator = getAttributes().getValueCalculator();
			if (valueCalculator != null) {
				String enumValue = valueCalculator.value(value, this, node);
				final EnumOption enumOption = getEnumOptionFrom(options, enumValue);
				if (enumOption != null) {
					cmb.setSelection(new StructuredSelection(enumOption));
				}
			}
		}
	}

	/**
	 * Returns the first option whose value equals enumValue exactly, or null if none does.
	 */
	private EnumOption getEnumOptionFrom(List<EnumOption> options, String enumValue) {
		for (final EnumOption enumOption : options) {
			if (enumOption.value.equals(enumValue)) {
				return enumOption;
			}
		}
		return null;
	}

	private EnumHelper getAttributes() {
		return (EnumHelper) attributeHelper;
	}

	private boolean mustShowOptionsValues() {
		return isEnumHelper();
	}

	/**
	 * Takes one of two paths. With an options calculator it delegates, stores the result back into
	 * the helper and sorts it ascending, returning an empty list when there is no parent page yet.
	 * Otherwise it filters the helper's static options by version, optionally prepends the empty
	 * option and sorts.
	 */
	protected List<EnumOption> calcOptions() {
		EnumHelper enumHelper = getAttributes();
		IOptionsCalculator calc = enumHelper.getOptionsCalculator();

		if (calc != null) {
			if (getParentPage() != null) {
				List<EnumOption> options = calc.options(this, node);
				enumHelper.setOptions(options);
				EnumOption.sortOptions(options, Sort.ASC);
				return options;
			} else {
				return new ArrayList<EnumOption>();
			}
		}

		Collection<EnumOption> options2 = enumHelper.getOptions();
		// The HashSet drops duplicate options by EnumOption equality and discards declaration
		// order, so the final order comes only from sortOptions.
		HashSet<EnumOption> options = new HashSet<EnumOption>();
		for (EnumOption option : options2) {
			if (option.getVersions() != null) {
				String attribute = option.getVersions();

				// enterprise versions are compared using ';EE' as the separator
				attribute = attribute.replace(".EE", ";EE");

				// For example, versions "[3.5.0,4.0.0).EE" become "[3.5.0,4.0.0);EE" and are cut
				// to "[3.5.0,4.0.0)". The option is then skipped unless the context version
				// contains ';', and is otherwise kept only if that version falls in the OSGi
				// range.
				if (attribute.length() > 0) {
					int indexOf = attribute.indexOf(';');
					String version = context.getVersion();
					if (indexOf != -1) {
						attribute = attribute.substring(0, indexOf);
						if (version.indexOf(';') == -1) {
							continue;
						}
					}
					VersionRange versionRange = new VersionRange(attribute);
					// A trailing ';' is dropped from the context version before it is parsed as an
					// OSGi Version. Options with no versions string are always kept.
					if (version.charAt(version.length() - 1) == ';') {
						version = version.substring(0, version.length() - 1);
					}
					if (!versionRange.isIncluded(new Version(version))) {
						// ignore the options
						continue;
					}
				}
			}
			options.add(option);
		}
		boolean removeEmptyOption = isEnumHelper() && getAttributes().isRemoveEmptyOption();
		boolean isAutoSort = isEnumHelper() && getAttributes().isAutoSort();
		ArrayList<EnumOption> sortedOptions = new ArrayList<>(options);
		// The empty option is inserted at index 0 only when the helper asks for it and the enum
		// helper does not remove empty options.
		if (!removeEmptyOption && attributeHelper.shouldAddEmptyOption()) {
			sortedOptions.add(0, EnumOption.getEmptyOption(attributeHelper));
		}
		if (isAutoSort) {
			org.mule.tooling.ui.modules.core.widgets.meta.EnumOption.sortOptions(sortedOptions, Sort.ASC);
		} else {
			org.mule.tooling.ui.modules.core.widgets.meta.EnumOption.sortOptions(sortedOptions, Sort.NONE);
		}
		return sortedOptions;
	}

	@Override
	public String getPublicValue() {
		return getValue();
	}

	/**
	 * Off the UI thread it returns the cached value. On it, non-blank combo text is trimmed and
	 * matched against option captions, giving the option's value, so " JSON " with caption "JSON"
	 * returns that option's value. Unmatched text is returned as typed, and blank text falls back
	 * to the selected option's value or "".
	 */
	@Override
	public String getValue() {
		if (Display.getCurrent() == null) {
			return value;
		}
		if (allowsCustomValues()) {
			String text = ((Combo) cmb.getControl()).getText();
			if (StringUtils.isNotBlank(text)) {
				Collection<EnumOption> options = null;
				if (attributeHelper instanceof EnumHelper) {
					options = getAttributes().getOptions();
				} else {
					options = calcOptions();
				}
				for (EnumOption option : options) {
					String totalName = getOptionText(option);
					String trimmedName = text.trim();
					if (totalName.equals(trimmedName) || getOptionText(option).equals(trimmedName)) {
						return option.value;
					}
				}
				return text;
			}
		}
		EnumOption option = getSelectedEnumOption();
		if (option != null && option.value != null) {
			return option.value;
		}
		return "";
	}

	// returns the selected option itself rather than its value
	public EnumOption getSelectedEnumOption() {
		// Returns null when nothing is selected.
		IStructuredSelection selection = (IStructuredSelection) cmb.getSelection();
		EnumOption option = (EnumOption) selection.getFirstElement();
		return option;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
		inSet = true;
		try {
			List<EnumOption> options = calcOptions(value);
			cmb.setInput(options.toArray());
			updateContentProposals(options);
			for (EnumOption candidate : options) {
				if (candidate.value != null && candidate.value.equals(value)) {
					cmb.setSelection(new StructuredSelection(candidate), true);
					return;
				}
			}
			if (allowsCustomValues()) {
				((ComboViewer) cmb).getCombo().setText(value);
			}
		} finally {
			inSet = false;
		}
	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		if (isEnumHelper() && getAttributes().isChildElementChooser()) {
			saveWhenChildElementChooser(node, props);
		} else {
			if (getHelper().isTransient()) {
				return;
			}
			if (isEnabled) {
				String value = MimeTypeHelper.getValueWithParameters(getValue(), parameters);
				boolean hasEmptyValue = value == null || value.length() == 0;
				if (hadValue) {
					if (hasEmptyValue) {
						props.addProperty("auxiliary;erased;" + attributeHelper.getId(), "true");
					} else {
						props.removeProperty("auxiliary;erased;" + attributeHelper.getId());
					}
				}
				if (value == null) {
					return;
				}
				props.addProperty(attributeHelper.getId(), value);
			}
		}
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		if (isEnumHelper() && getAttributes().isChildElementChooser()) {
			loadWhenChildElementChooser(node, props);
			previousDefinitions = loadPreviousDefinitions(props);
		} else {
			super.loadFrom(node, props);
			initInput();
		}
		// The modify listener is installed after the value is loaded, so the first load's own text
		// changes do not go through it.
		if (cmb instanceof ComboViewer) {
			addModifierListener();
		}
		refreshButtonStatus();

	}

	/**
	 * Selects the first option whose non-blank value is contained in a nested collection name,
	 * scanning in key-set order. If none matches it sets "", and it does nothing when the editor
	 * is disabled.
	 */
	private void loadWhenChildElementChooser(IMessageFlowNode node, PropertyCollectionMap props) {
		if (isEnabled) {
			List<EnumOption> options = calcOptions();
			Set<String> keySet = props.getPropertyCollections().keySet();
			for (String propertyCollectionName : keySet) {
				for (EnumOption option : options) {
					if (StringUtils.isNotBlank(option.value) && propertyCollectionName.contains(option.value)) {
						setValue(option.value);
						return;
					}
				}
			}
			setValue("");
		}
	}

	private void saveWhenChildElementChooser(IMessageFlowNode node, PropertyCollectionMap props) {
		if (isEnabled) {
			EnumOption option = getSelectedEnumOption();
			if (option == null || option.isEmptyOption()) {
				clearPreviousDefinitions(props);
				return;
			}
			clearPreviousDefinitions(props);
			PropertyCollection currentNestedElement = new PropertyCollection();
			currentNestedElement.setName(createId(value));
			currentNestedElement.setElement(MessageFlowUtils.createElement(node, currentNestedElement, getHelper().getXmlOrder()));
			props.addPropertyCollection(currentNestedElement.getName(), new PropertyCollectionMap(currentNestedElement));

		}
	}

	/**
	 * Subclass hook. This implementation ignores valueToSet and returns the same options as
	 * calcOptions().
	 */
	protected List<EnumOption> calcOptions(String valueToSet) {
		return calcOptions();
	}

	/**
	 * Refreshes value unless setValue is running, validates every AbstractFieldEditor on the page
	 * and then the page itself, and notifies the helper's selection listener and the property
	 * listeners. For type choosers it fires a DataSenseTypeChangedEvent only when the value
	 * actually changed.
	 */
	protected void onSelectionChange(boolean shouldNotify) {
		if (onSelectionChangeCalled) {
			return;
		}
		try {
			onSelectionChangeCalled = true;
			String oldValue = value;
			if (!inSet) {
				value = getValue();
			}
			AttributesPropertyPage parentPage = getParentPage();
			if (parentPage != null) {
				if (!inSet) {
					value = getValue();
				}
				for (IFieldEditor f : parentPage.getEditors().values()) {
					if (f instanceof AbstractFieldEditor) {
						AbstractFieldEditor fa = (AbstractFieldEditor) f;
						fa.validate();
					}
				}
				parentPage.validate();
			}
			AttributeHelper helper = getHelper();
			if (helper instanceof IHasListener) {
				IEditorSelectionListener listener2 = ((IHasListener) helper).getListener();
				if (listener2 != null) {
					listener2.selectionChanged(this);
				}
			}
			for (IPropertyValueChangeListener propertyValueChangeListener : getPropertyValueChangeListeners()) {
				// Property listeners receive the attribute id, an empty old value and the current
				// base value.
				propertyValueChangeListener.propertyChanged(helper.getId(), "", getValue());
			}
			if (helper instanceof EnumHelper) {
				EnumHelper enumHelper = (EnumHelper) helper;
				if (enumHelper.isTypeChooser() && !oldValue.equals(value)) {
					eventBus.fireEvent(DataSenseTypeChangedEvent.newInstance());
				}
			}
		} finally {
			onSelectionChangeCalled = false;
		}
	}

	private List<IPropertyValueChangeListener> getPropertyValueChangeListeners() {
		if (propertyValueChangeListeners == null) {
			propertyValueChangeListeners = new ArrayList<IPropertyValueChangeListener>();
		}
		return propertyValueChangeListeners;
	}

	/**
	 * Observers receive getValue(), the base type only, without the parameters.
	 */
	protected void notifyObservers() {
		for (IEditorValueModifiedListener valueModifiedListener : getValueModifiedListeners()) {
			valueModifiedListener.valueModified(getValue());
		}
	}

	@Override
	public void addModificationListener(IEditorValueModifiedListener listener) {
		getValueModifiedListeners().add(listener);
	}

	/**
	 * A HashSet, so a listener added twice is notified once per change.
	 */
	private Set<IEditorValueModifiedListener> getValueModifiedListeners() {
		if (valueModifiedListeners == null) {
			valueModifiedListeners = new HashSet<IEditorValueModifiedListener>();
		}
		return valueModifiedListeners;
	}

	/**
	 * Returns a fresh list copied from the viewer's input, or null when the input is not an array,
	 * for example before any input has been set.
	 */
	public List<EnumOption> getOptions() {
		Object input = cmb.getInput();
		List<EnumOption> options = new ArrayList<EnumOption>();
		if (input instanceof Object[]) {
			for (Object o : (Object[]) input) {
				options.add((EnumOption) o);
			}
			return options;
		}
		return null;
	}

	@Override
	protected boolean shouldInitDefaultProperty(PropertyCollectionMap props, AttributeHelper helper) {
		// Always true, so default property initialisation runs for this editor regardless of its
		// arguments.
		return true;
	}

	@Override
	public void accept(IFieldEditorVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Proposals are the option captions in option order. The update is skipped until content
	 * proposal has been enabled on the control.
	 */
	private void updateContentProposals(List<EnumOption> options) {
		String[] proposals = new String[options.size()];
		for (int i = 0; i < options.size(); i++) {
			String totalName = getOptionText(options.get(i));
			proposals[i] = totalName;
		}
		if (contentProposal != null) {
			contentProposal.setProposals(proposals);
		}
	}

	/**
	 * When parameters already exist, the user is asked whether to replace them; the dialog's
	 * toggle state goes to the plug-in preference store under the given key. Yes clears the panel
	 * first, otherwise the new entries are merged into the existing ones.
	 */
	public void setProperties(Map<String, String> properties) {

		if (!parameters.isEmpty()) {
			MessageDialogWithToggle openYesNoQuestion = MessageDialogWithToggle.openYesNoQuestion(WidgetUtils.getShell(), "Replace all the properties", "Do you want to remove current MIMEType properties and replace them with new ones?", "Don't ask again, allways replace", false, MuleUIPlugin.getDefault()
					.getPreferenceStore(), "allways_replace_reader_properties");
			if (openYesNoQuestion.getReturnCode() == IDialogConstants.YES_ID) {
				clearParameters();
			}
		}

		// Parsing runs inside SilentRunner.run. A blank selected value adds nothing, and each
		// entry updates the composite with the same key or creates one, bound to the module for
		// the selected base type.
		SilentRunner.run(() -> {
			String selectedValue = getValue();
			if (!StringUtils.isBlank(selectedValue)) {
				MimeType mimeType = new MimeType(selectedValue);
				Optional<WeaveModule> module = WeaveEngineHelperManager.getModule(mimeType.getBaseType(), getParentPage().getMuleProject());
				properties.entrySet().stream().forEach(entry -> {
					Optional<ParameterComposite> existingParameter = parameters.stream().filter(parameter -> entry.getKey().equals(parameter.getKey())).findAny();
					
					ParameterComposite parameterComposite;
					if (existingParameter.isPresent()) {
						parameterComposite = existingParameter.get();
					} else {
						parameterComposite = createParameterComposite();
						parameterComposite.setKey(entry.getKey());
						addParameter(parameterComposite);
					}

					parameterComposite.setModule(module);
					parameterComposite.setValue(entry.getValue());
				});
			}
		});
	}

	@Override
	public void addPropertyChangeListener(IPropertyValueChangeListener propertyListener) {
		getPropertyValueChangeListeners().add(propertyListener);
	}

	@Override
	public void removeAllPropertyValueChangeListeners() {
		getPropertyValueChangeListeners().clear();
	}

	/**
	 * Sorts the nested collections and keeps those named with a leading "@", the same form that
	 * createId produces.
	 */
	private List<PropertyCollection> loadPreviousDefinitions(PropertyCollectionMap props) {
		List<PropertyCollection> previousDefinitions = new ArrayList<PropertyCollection>();
		final PropertyCollection properties = props.asPropertyCollection();
		ChildElementAttributeHelper.sortNestedProperties(properties);
		List<PropertyCollection> propertyCollections = properties.getPropertyCollections();
		for (PropertyCollection c : propertyCollections) {
			String name = c.getName();
			if (name != null && name.length() > 0 && name.startsWith("@")) {
				previousDefinitions.add(c);
			}
		}
		return previousDefinitions;
	}

	private String createId(String definition) {
		return "@" + definition + ";0";
	}

	/**
	 * Each remembered collection is flagged erased and written back under its own name, so the
	 * save records its removal.
	 */
	private void clearPreviousDefinitions(PropertyCollectionMap props) {
		for (PropertyCollection oldPropertyCollection : previousDefinitions) {
			oldPropertyCollection.setErased(true);
			props.addPropertyCollection(oldPropertyCollection.getName(), new PropertyCollectionMap(oldPropertyCollection));
		}
	}

	/**
	 * The composite is already a child of parametersListWrapper through createParameterComposite;
	 * this method registers it, swaps out the placeholder on the first entry, enables remove-all
	 * and relayouts.
	 */
	protected void addParameter(ParameterComposite parameter) {
		if (parameters.isEmpty()) {
			emptyCanvasComposite.dispose();
		}
		parameters.add(parameter);
		parametersToolbar.setEnabled(true);

		recalculateEditorSize();

	}

	/**
	 * Lays out the whole page, marking every descendant as changed, then fires a
	 * LayoutPropertiesEditorRequest on the UtilsPlugin event bus.
	 */
	protected void recalculateEditorSize() {
		getParentPage().layout(true, true);
		UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
	}

	@Override
	public void onParameterRemoved(ParameterComposite parameter) {

		parameters.remove(parameter);

		if (parameters.isEmpty()) {
			createEmptyCanvasInformation();
		}
		recalculateEditorSize();
		getParentPage().validate();
	}

	/**
	 * Disposes every child of the wrapper, including the placeholder, then recreates the
	 * placeholder, which also disables the remove-all toolbar.
	 */
	protected void clearParameters() {

		for (Control control : parametersListWrapper.getChildren()) {
			if (!control.isDisposed()) {
				control.dispose();
			}
		}

		parameters.clear();

		createEmptyCanvasInformation();
		recalculateEditorSize();
		getParentPage().validate();

	}

	/**
	 * Toolbar action in the parameters header that removes every parameter after the user
	 * confirms.
	 */
	private class RemoveAllParametersAction extends Action {

		private static final String DELETE_ALL_CONFIRMATION_MESSAGE = "Are you sure you want to delete all parameters?";
		private static final String DELETE_ALL_CONFIRMATION_TITLE = "Remove all parameters";

		public RemoveAllParametersAction() {
			setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL));
			setId("Remove all parameters");
			setToolTipText("Remove all parameters");
		}

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		@Override
		public void run() {
			// Answering no leaves the parameters untouched.
			boolean sure = MessageDialog.openQuestion(getParentPage().getShell(), DELETE_ALL_CONFIRMATION_TITLE, DELETE_ALL_CONFIRMATION_MESSAGE);
			if (sure) {
				clearParameters();
			}
		}

	}

}
