/*
 * Edits an attribute whose value is picked from a list of EnumOption entries, shown either as a
 * combo box or as a radio group. Options come from the helper's options calculator or from its
 * static options filtered by version range, and refreshEditor and setLiteralValue push them into
 * the viewer as input and then reselect the current value. A selection change refreshes the cached
 * value, revalidates the editors of the parent page and informs selection and property listeners,
 * while edits in a combo notify modification listeners. Value-provider events from the core event
 * bus trigger a refresh, and in child-element-chooser mode loading and saving add or erase nested
 * property collections named like "@value;0".
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.nebula.jface.viewer.radiogroup.RadioGroupViewer;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.client.ToolingValueProviderErrorNotification;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedListener;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedObservable;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.IRefresheableEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.options.RefreshTypesButton;
import org.mule.tooling.ui.modules.core.widgets.editors.options.ValueProviderEventHandler;
import org.mule.tooling.ui.modules.core.widgets.editors.options.ValueProviderEventTypes;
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
import org.mule.tooling.ui.widgets.listener.IdleSelectionEventListener;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.script.ScriptUtils;
import org.osgi.framework.Version;

/**
 * The viewer must exist before any refresh, selection or value call, because nearly every method
 * reads cmb; internalCreateControl builds it and then runs initInput.
 */
public class EnumFieldEditor extends ExpressionWrapperFieldEditor implements IRefresheableEditor, IEditorValueModifiedObservable {

  /**
   * Holds the viewer of the most recently created editor whose attribute id is "engine"; the
   * dispose listener added with it resets this to null when that control goes away.
   */
  protected static StructuredViewer lastEnum;
  /**
   * Either a ComboViewer or a RadioGroupViewer from createViewer; its input is an Object[] of
   * EnumOption, except in selection-dialog mode, where it can be a one-element List.
   */
  protected StructuredViewer cmb;
  /**
   * Cached literal value, written by setLiteralValue and by onSelectionChange outside a set;
   * validate, initInput and saveWhenChildElementChooser read it instead of the control.
   */
  protected String value;
  /**
   * True only while setLiteralValue runs, so selection events it triggers do not overwrite value
   * with the half-updated control contents.
   */
  private boolean inSet;
  /**
   * Reentrancy guard: listeners and validation run inside onSelectionChange may change the
   * selection again, and this flag makes such nested calls return at once.
   */
  private boolean onSelectionChangeCalled = false;
  private Set<IEditorValueModifiedListener> valueModifiedListeners;
  private Action buttonAction;
  private Action extraButtonAction;
  private SimpleContentProposalProvider contentProposal;
  private List<IPropertyValueChangeListener> propertyValueChangeListeners;
  private EventBus eventBus;
  private EventBusHelper eventBusHelper;
  /**
   * Nested collections whose names start with "@", captured on load; saving marks them erased
   * before writing the newly chosen one.
   */
  private List<PropertyCollection> previousDefinitions = new ArrayList<PropertyCollection>();
  /**
   * Remains null unless createExtraContent sets it; every read in this class first checks that
   * buttonAction is non-null, and buttonAction is only set after this field is assigned.
   */
  private Optional<IButtonEnablement> actionButtonEnablement;
  /**
   * Set only alongside extraButtonAction in addExtraButton, and read only after extraButtonAction
   * is checked for null.
   */
  private Optional<IButtonEnablement> extraActionButtonEnablement;
  /**
   * A non-null value means a listener is attached to the combo; addModifierListener and
   * removeModifierListener use this as their flag.
   */
  private ModifyListener modifyListener;
  private DisposeListener disposeListener;


  public EnumFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
    super(ctx, atr, parent);
  }

  /**
   * Passing true shows the warning icon and a fixed tooltip on the label; false clears both with a
   * null image and an empty tooltip. Labels that are not a CLabel are left untouched.
   */
  public void toogleWarningIndicator(boolean showWarningIndicator) {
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
   * A toolbar is built only when the helper is an EnumHelper, it is a type chooser or names a
   * button class, its enablement class yields an object and the button is not disabled. For
   * example, a blank enablement class makes createButtonEnablementObject return null, so the
   * Optional is empty and no toolbar appears.
   */
  @Override
  protected void createExtraContent(final Composite parent) {
    super.createExtraContent(parent);

    if (!(getHelper() instanceof EnumHelper)) {
      return;
    }
    EnumHelper enumHelper = (EnumHelper) getHelper();

    String buttonClass = enumHelper.getButtonClass();

    if (enumHelper.isTypeChooser() || StringUtils.isNotBlank(buttonClass)) {
      actionButtonEnablement = Optional.ofNullable(createButtonEnablementObject(enumHelper));

      if(!enumHelper.isButtonDisabled() && actionButtonEnablement.isPresent()) {
        final ToolBarManager toolBarManager = new ToolBarManager();
        addButton(enumHelper, buttonClass, toolBarManager);
        addExtraButton(enumHelper, toolBarManager);

        // The control is created after both actions are added, so the toolbar shows every action
        // added above.
        final ToolBar toolbar = toolBarManager.createControl(parent);
        toolbar.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).indent(-7, 0).create());
        // Sets the buttons' initial enabled state from the enablement objects just created.
        refreshButtonStatus();
      }
    }
  }

  /**
   * Only selection-dialog editors get this second button; its enablement comes from a
   * RefreshTypesButtonEnabler rather than from the helper's configured class.
   */
  private void addExtraButton(EnumHelper enumHelper, ToolBarManager toolBarManager) {
    if(enumHelper.isUseSelectionDialog()) {
      extraButtonAction = new RefreshTypesButton() {

        public void run() {
          AttributesPropertyPage parentPage = getParentPage();
          new RefreshTypesAction().click(EnumFieldEditor.this, parentPage);
          // After the click, the viewer is refreshed with the current value so it reflects any
          // option changes, without notifying observers.
          refreshEditor(getValue(), false);
        }

      };

      toolBarManager.add(extraButtonAction);
      extraActionButtonEnablement = Optional.ofNullable(new RefreshTypesButtonEnabler());
    }
  }

  /**
   * The caption is set only when non-blank, and the disabled image is set only when an enabled
   * image exists; the tooltip is set unconditionally.
   */
  private void addButton(final EnumHelper enumHelper, final String buttonClass, final ToolBarManager toolBarManager) {
    buttonAction = new Action() {

      public void run() {
        AttributesPropertyPage parentPage = getParentPage();
        // The helper performs the click with the configured button class, and the editor then
        // refreshes its options.
        enumHelper.click(EnumFieldEditor.this, parentPage, buttonClass);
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
  }

  /**
   * Returns null for a blank class name; otherwise the class is loaded through the class loader of
   * ButtonAttributeHelper and created with its no-argument constructor. Any failure to load,
   * instantiate or cast becomes a RuntimeException naming the class.
   */
  private IButtonEnablement createButtonEnablementObject(EnumHelper enumHelper) {
    String buttonEnablementClass = enumHelper.getButtonEnablementClass();
    
    if(StringUtils.isBlank(buttonEnablementClass)) {
      return null;
    }
    try {
      return (IButtonEnablement) ButtonAttributeHelper.class.getClassLoader().loadClass(buttonEnablementClass).newInstance();
    } catch(Exception e) {
      throw new RuntimeException("Unable to create button enablement object with class ["+buttonEnablementClass+"]");
    }
  }
  
  /**
   * Buttons that were never created are skipped, so this is safe to call on editors without a
   * toolbar.
   */
  private void refreshButtonStatus() {
    refreshButton(buttonAction, actionButtonEnablement);
    refreshButton(extraButtonAction, extraActionButtonEnablement);
  }

  /**
   * Each enablement object decides from the helper and the parent page; the result replaces the
   * action's enabled state.
   */
  private void refreshButton(Action buttonAction, Optional<IButtonEnablement> actionButtonEnablement) {
    if (buttonAction != null && actionButtonEnablement.isPresent()) {
      buttonAction.setEnabled(actionButtonEnablement.get().isEnabled(getHelper(), getParentPage()));
    }
  }

  private boolean isEnumHelper() {
    return attributeHelper instanceof EnumHelper;
  }

  /**
   * Custom text is allowed only for an EnumHelper that reports isAllowsCustom; this also decides
   * whether the combo is editable.
   */
  protected boolean allowsCustomValues() {
    if (isEnumHelper() && getAttributes().isAllowsCustom()) {
      return true;
    } else {
      return false;
    }
  }

  private String getOptionText(EnumOption option) {
    return option.caption;
  }

  /**
   * Steps run in this order because initInput, last, needs the content provider, label provider
   * and content proposals set up first. The event-bus listener registered here is unregistered by
   * the dispose listener further down.
   */
  protected Control internalCreateControl(Composite parent) {

    final boolean allowsCustom = allowsCustomValues();

    cmb = createViewer(attributeHelper, parent, allowsCustom);

    cmb.getControl().setToolTipText(getHelper().getDescription());
    if (isEnumHelper()) {

      EnumHelper enumHelper = (EnumHelper) getHelper();

      // The bus and helper are fetched once; the dispose listener below resets eventBus to null,
      // so a later call fetches it again and creates a new helper.
      if (eventBus == null) {
        eventBus = MuleCorePlugin.getEventBus();
        eventBusHelper = new EventBusHelper();
      }

      // Editors with a provider name match incoming events against that name, and the others match
      // against the helper id.
      if (StringUtils.isNotEmpty(enumHelper.getProviderName())) {
        eventBusHelper.registerUIListener(eventBus, ValueProviderEventTypes.VALUE_PROVIDER_EVENT,
            new ValueProviderEventHandler() {

              @Override
              public void onSuccess(String editorId) {
                // The error is cleared on every success event, before the editor id is compared.
                setError(null);
                AttributeHelper helper = getHelper();
                boolean belongsToEditor = editorId.equals(((EnumHelper) helper).getProviderName());
                // Disposed controls are skipped because the event may arrive after the editor was
                // closed.
                if (belongsToEditor && !cmb.getControl().isDisposed()) {

                  // The option for the current value is looked up before refreshEditor replaces
                  // the input, so it can be reselected afterwards.
                  EnumOption enumOption = getEnumOptionFrom(calcOptions(), getValue());
                  refreshEditor(getValue(), false);
                  if (enumOption != null) {
                    cmb.setSelection(new StructuredSelection(enumOption));
                  }
                }
              }

              @Override
              public void onError(String editorId, ToolingValueProviderErrorNotification error) {
                // Errors are shown whatever editor id they carry.
                setError(error.getMessage());
              }
            });
      } else {
        eventBusHelper.registerUIListener(eventBus, ValueProviderEventTypes.VALUE_PROVIDER_EVENT,
            new ValueProviderEventHandler() {

              @Override
              public void onSuccess(String editorId) {
                if (getHelper().getId().equals(editorId)) {

                  EnumOption enumOption = getEnumOptionFrom(calcOptions(), getValue());
                  refreshEditor(getValue(), false);
                  if (enumOption != null) {
                    cmb.setSelection(new StructuredSelection(enumOption));
                  }
                }
              }

              @Override
              public void onError(String editorId, ToolingValueProviderErrorNotification error) {
                setError(error.getMessage());
              }
            });
      }
    }
    
    // The proposals start empty here and are filled by updateContentProposals with option
    // captions.
    contentProposal = WidgetUtils.enableContentProposal(cmb.getControl());

    if (attributeHelper.getId().equals("engine")) {
      lastEnum = cmb;
      cmb.getControl().addDisposeListener(__ -> lastEnum = null);
    }

    cmb.setContentProvider(new ArrayContentProvider());

    // Each element is an EnumOption and is shown by its caption.
    cmb.setLabelProvider(new LabelProvider() {

      public String getText(Object element) {
        EnumOption option = (EnumOption) element;

        String name = getOptionText(option);

        if (mustShowOptionsValues() && !option.isEmptyOption()) {
          name = getOptionText(option);
        }

        return name;
      }
    });
    // A default ViewerComparator orders the displayed options by their label text.
    cmb.setComparator(new ViewerComparator());

    // Type choosers wrap this listener in an IdleSelectionEventListener, while other editors react
    // to each selection change directly.
    ISelectionChangedListener selectionChangeListener = event -> onSelectionChange(true);

    if(isTypeChooser()) {
      IdleSelectionEventListener listener = new IdleSelectionEventListener(selectionChangeListener, cmb.getControl());
      cmb.addSelectionChangedListener(listener);
    } else {
      cmb.addSelectionChangedListener(selectionChangeListener);
    }

    // Disposal detaches the selection listener and unregisters the value-provider handler, so no
    // handler touches the disposed control.
    cmb.getControl().addDisposeListener(__ -> {
      cmb.removeSelectionChangedListener(selectionChangeListener);
      if (eventBusHelper != null) {
        eventBusHelper.unregister();
        eventBus = null;
      }
    });

    initInput();
    return cmb.getControl();
  }

  /**
   * This is a no-op unless the control is a Combo with a listener attached; clearing
   * modifyListener lets addModifierListener attach a fresh one later.
   */
  private void removeModifierListener() {
    if (!(cmb.getControl() instanceof Combo) || modifyListener == null) {
      return;
    }
    Combo enumCombo = (Combo) cmb.getControl();
    enumCombo.removeModifyListener(modifyListener);
    enumCombo.removeDisposeListener(disposeListener);
    modifyListener = null;
  }

  /**
   * A listener is added only to a Combo that has none, so repeated loads do not stack listeners.
   */
  private void addModifierListener() {
    if (!(cmb.getControl() instanceof Combo) || this.modifyListener != null) {
      return;
    }
    Combo enumCombo = (Combo) cmb.getControl();
    ModifyListener baseListener = (__) -> {
      if (enumCombo != null && !enumCombo.isDisposed()) {
        notifyObservers();
      }
    };

    // For example, a combo created with SWT.READ_ONLY has that bit set, so isReadOnly is true and
    // baseListener is used directly.
    boolean isReadOnly = (enumCombo.getStyle() & SWT.READ_ONLY) != 0;
    // Editable combos get baseListener wrapped in an IdleModifyEventListener with the argument
    // 1000L, while read-only combos notify on every modification.
    this.modifyListener = !isReadOnly ? new IdleModifyEventListener(1000L, baseListener, enumCombo) : baseListener;
    enumCombo.addModifyListener(this.modifyListener);
    // The dispose listener detaches the modify listener when the combo goes away.
    this.disposeListener = (__) -> enumCombo.removeModifyListener(modifyListener);
    enumCombo.addDisposeListener(disposeListener);
  }

  /**
   * A radio group is used when the EnumHelper asks for one, laid out horizontally or vertically;
   * otherwise a combo is used, editable only when custom values are allowed. Pasted scripts are
   * watched only in editable combos that support expressions.
   */
  private StructuredViewer createViewer(AttributeHelper helper, Composite parent, boolean allowsCustom) {
    if (helper instanceof EnumHelper && ((EnumHelper) helper).isRadioGroup()) {
      return new RadioGroupViewer(parent, ((EnumHelper) helper).isHorizontal() ? SWT.HORIZONTAL : SWT.VERTICAL);
    } else {
      ComboViewer comboViewer = new ComboViewer(parent, allowsCustom ? SWT.NONE : SWT.READ_ONLY);

      if (allowsCustom && supportExpressions()) {
        comboViewer.getCombo().addVerifyListener(new PasteActionListener());
      }
      return comboViewer;
    }
  }

  /**
   * Without options, or when the value contains a property placeholder, the inherited validation
   * applies. A type chooser whose value matches no option reports the combo text instead: options
   * [a, b] with the combo showing "c" give "Invalid field value: c". The parent page is validated
   * last on each path.
   */
  public void validate() {

    List<EnumOption> options = getOptions();
    // getOptions returns null when the input is not an array, as with the List used in
    // selection-dialog mode.
    if (options == null || options.isEmpty() || ExpressionUtils.hasPropertyPlaceholder(value)) {
      super.validate();

    } else {
      Optional<EnumOption> selectedOption = options.stream().filter(x -> x.value.equals(value)).findFirst();

      if (selectedOption.isPresent() || !isTypeChooser()) {
        super.validate();
      } else {
        Combo combo = (Combo) cmb.getControl();
        String currentContent = combo.getText();

        if (StringUtils.isNotBlank(currentContent)) {
          setError("Invalid field value: " + currentContent);
        } else {
          super.validate();
        }
      }
    }
    getParentPage().validate();
  }

  /**
   * Refreshing first fills the options, and then any value stored before the control existed is
   * reapplied.
   */
  protected void initInput() {
    refreshEditor(getValue(), false);
    if (this.value != null) {
      setValue(this.value);
    }
  }

  private boolean shouldUseSelectionDialog() {
    if (getHelper() instanceof EnumHelper) {
      EnumHelper enumHelper = ((EnumHelper) getHelper());
      return enumHelper.isUseSelectionDialog();
    }
    return false;
  }


  /**
   * Values that are expressions or properties return early, leaving the viewer as it is. Otherwise
   * the behaviour depends on the mode: selection-dialog editors only update button enablement,
   * combos keep the existing selection or text when they can, and radio groups get the new input.
   * Button status and the selection for value are updated at the end.
   */
  public final void refreshEditor(String value, boolean shouldNotifyObservers) {
    if (ExpressionUtils.isExpressionOrProperty(value)){
      return;
    }
    List<EnumOption> options = calcOptions();

    // In this mode the button is enabled only when at least one option exists, and the input is
    // left untouched here.
    if (shouldUseSelectionDialog()) {
      boolean notEmpty = !options.isEmpty();

      if (buttonAction != null && actionButtonEnablement.isPresent()) {
        actionButtonEnablement.get().setEnabled(notEmpty);
      }
    } else if (cmb.getControl() instanceof Combo) {
      updateContentProposals(options);
      Combo combo = (Combo) cmb.getControl();
      String currentContent = combo.getText();
      ISelection selection = cmb.getSelection();

      // The input is replaced only when the option set changed, which avoids losing the user's
      // selection on an unchanged list.
      if (hasDifferentOptions(options)) {
        cmb.setInput(options.toArray());
      }

      // Order of preference: keep the previous selection, then keep custom text if allowed, then
      // select a lone option. For example, a single option with a non-empty value and an empty
      // combo is selected automatically, unless the editor is an optional GlobalRefEditor.
      if (!(selection.isEmpty())) {
        cmb.setSelection(selection);
      } else if (StringUtils.isNotBlank(currentContent)) {
        if (allowsCustomValues()) {
          combo.setText(currentContent);
        }
      } else if (options.size() == 1 && StringUtils.isNotEmpty(options.get(0).value) && isNotGlobalRefOrIsRequiredGlobalRef()) {
        cmb.setSelection(new StructuredSelection(options.get(0)));
      }
    } else {
      cmb.setInput(options.toArray());
      if (options.size() == 1) {
        cmb.setSelection(new StructuredSelection(options.get(0)));
      }
    }

    refreshButtonStatus();
    setSelection(value, options);
  }

  /**
   * False only for a GlobalRefEditor whose attribute is optional, so those editors are not filled
   * in automatically.
   */
  private boolean isNotGlobalRefOrIsRequiredGlobalRef() {
    if (this instanceof GlobalRefEditor && !attributeHelper.isRequired()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns true when there is no input yet, when the sizes differ, or when a current element is
   * missing from the new list according to contains. Two lists holding the same elements in a
   * different order count as equal.
   */
  private boolean hasDifferentOptions(List<EnumOption> options) {
    if (cmb.getInput() != null) {
      List<Object> cmbOptions = Arrays.asList((Object[]) cmb.getInput());
      if (cmbOptions.size() == options.size()) {
        for (Object enumOption : cmbOptions) {
          if (!(options.contains(enumOption))) {
            return true;
          }
        }
        return false;
      }
    }
    return true;
  }

  /**
   * A value calculator, if configured, transforms value first; when no option matches the result,
   * the viewer is left unchanged.
   */
  public void setSelection(String value, List<EnumOption> options) {
    if (attributeHelper instanceof EnumHelper) {
      IValueCalculator valueCalculator = getAttributes().getValueCalculator();

      if (valueCalculator != null) {
        value = valueCalculator.value(value, this, node);
      }
      EnumOption enumOption = getEnumOptionFrom(options, value);
      if (enumOption != null) {
        // In selection-dialog mode the input shrinks to the one matching option so that the viewer
        // shows only it.
        if (shouldUseSelectionDialog()) {
          cmb.setInput(Arrays.asList(enumOption));
          cmb.setSelection(new StructuredSelection(enumOption));
        } else if (allowsCustomValues()) {
          ((ComboViewer) cmb).getCombo().setText(enumOption.value);
        } else {
          cmb.setSelection(new StructuredSelection(enumOption));
        }
      }
    }
  }

  /**
   * Returns the first option whose value equals value, or null when none does.
   */
  private EnumOption getEnumOptionFrom(List<EnumOption> options, String value) {
    for (EnumOption enumOption : options) {
      if (enumOption.value.equals(value))
        return enumOption;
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
   * With a calculator, options are computed only once a parent page exists; they are stored back
   * into the helper and sorted ascending, and an empty list is returned before that. Without one,
   * the helper's static options are filtered by version range, an empty option may be added, and
   * the result is sorted.
   */
  public List<EnumOption> calcOptions() {

    EnumHelper enumHelper = getAttributes();
    IOptionsCalculator calculator = enumHelper.getOptionsCalculator();

    if (calculator != null) {
      if (getParentPage() != null) {
        List<EnumOption> options = calculator.options(this, node);
        enumHelper.setOptions(options);
        EnumOption.sortOptions(options, Sort.ASC);
        return options;
      }
      return new ArrayList<>();
    } else {
      Collection<EnumOption> allOptions = enumHelper.getOptions();
      // The HashSet drops options that are equal, and because it keeps no order, the list is
      // sorted afterwards.
      HashSet<EnumOption> options = new HashSet<EnumOption>();

      nextOption: for (EnumOption option : allOptions) {
        if (option.getVersions() != null) {
          String versionRangeText = option.getVersions();

          // Text after a semicolon marks an option as needing a context version that contains ';'.
          // For example, "[3.5.0,4.0.0).EE" becomes "[3.5.0,4.0.0);EE", the range "[3.5.0,4.0.0)"
          // is kept, and the option is skipped for context "3.7.0".
          versionRangeText = versionRangeText.replace(".EE", ";EE");

          // An empty versions string applies no filter, so the option is kept.
          if (versionRangeText.length() > 0) {
            int semicolonIndex = versionRangeText.indexOf(';');
            String version = context.getVersion();

            if (semicolonIndex != -1) {
              versionRangeText = versionRangeText.substring(0, semicolonIndex);
              if (version.indexOf(';') == -1) {
                continue nextOption;
              }
            }

            VersionRange versionRange = new VersionRange(versionRangeText);
            // A trailing ';' is removed before parsing: context "3.7.0;" is checked as 3.7.0,
            // which lies inside [3.5.0,4.0.0).
            if (version.charAt(version.length() - 1) == ';') {
              version = version.substring(0, version.length() - 1);
            }
            if (!versionRange.isIncluded(new Version(version))) {
              continue nextOption;
            }
          }
        }
        options.add(option);
      }

      boolean removeEmptyOption = isEnumHelper() && getAttributes().isRemoveEmptyOption();
      boolean isAutoSort = isEnumHelper() && getAttributes().isAutoSort();
      ArrayList<EnumOption> sortedOptions = new ArrayList<EnumOption>(options);

      // The empty option goes first unless the helper asks to remove it or the attribute does not
      // want one.
      if (!removeEmptyOption && attributeHelper.shouldAddEmptyOption()) {
        sortedOptions.add(0, EnumOption.getEmptyOption(attributeHelper));
      }

      if (isAutoSort) {
        EnumOption.sortOptions(sortedOptions, Sort.ASC);
      } else {
        EnumOption.sortOptions(sortedOptions, Sort.NONE);
      }
      return sortedOptions;
    }
  }

  public String getPublicValue() {
    return getValue();
  }

  /**
   * Off the UI thread, or once disposed, the cached value is returned. In editable combos, typed
   * text is matched against captions after trimming, so " Yes " gives the value of the option
   * captioned "Yes", and unmatched text such as "maybe" is returned as typed. Otherwise the
   * selected option's value is returned, or "" when nothing is selected.
   */
  public String getLiteralValue() {
    if (Display.getCurrent() == null || isDisposed()) {
      return value;
    }

    if (allowsCustomValues()) {
      String trimmedName = ((Combo) cmb.getControl()).getText().trim();

      if (StringUtils.isNotBlank(trimmedName)) {

        Collection<EnumOption> options = null;
        // EnumHelper editors compare against the helper's stored options, which the calculator
        // path of calcOptions keeps up to date.
        if (attributeHelper instanceof EnumHelper) {
          options = getAttributes().getOptions();
        } else {
          options = calcOptions();
        }

        for (EnumOption option : options) {
          if (getOptionText(option).trim().equals(trimmedName)) {
            return option.value;
          }
        }
        return trimmedName;
      }
    }

    EnumOption option = getSelectedEnumOption();

    if (option == null || option.value == null) {
      return "";
    } else {
      return option.value;
    }
  }

  /**
   * Returns null when the selection is empty.
   */
  protected EnumOption getSelectedEnumOption() {
    IStructuredSelection selection = (IStructuredSelection) cmb.getSelection();
    return (EnumOption) selection.getFirstElement();
  }


  /**
   * inSet stays true for the whole update and is reset in the finally block, even on an early
   * return or an exception. A matching option is selected and revealed; if none matches, editable
   * combos take the raw text and other viewers keep their previous selection.
   */
  public void setLiteralValue(String value) {
    this.value = value;
    inSet = true;
    try {
      List<EnumOption> options = calcOptions(value);
      if (shouldUseSelectionDialog()) {
        if (buttonAction != null && actionButtonEnablement.isPresent()) {
          actionButtonEnablement.get().setEnabled(!options.isEmpty());
        }
      } else {

        // The input is replaced on each call, unlike in refreshEditor, which replaces it only when
        // the options change.
        cmb.setInput(options.toArray());
        updateContentProposals(options);
      }
      for (EnumOption option : options) {
        if (option.value != null && option.value.equals(value)) {
          if (shouldUseSelectionDialog()) {
            cmb.setInput(Arrays.asList(option));
          }
          cmb.setSelection(new StructuredSelection(option), true);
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

  /**
   * Child-element choosers store the choice as a nested collection, while other editors use the
   * inherited saving.
   */
  @Override
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    if (isEnumHelper() && getAttributes().isChildElementChooser()) {
      saveWhenChildElementChooser(node, props);
    } else {
      super.saveTo(node, props);
    }

  }

  /**
   * The modify listener is detached while loading so that values set from the model do not notify
   * observers, and it is reattached afterwards.
   */
  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    if (cmb instanceof ComboViewer)
      removeModifierListener();
    if (isEnumHelper() && getAttributes().isChildElementChooser()) {
      loadWhenChildElementChooser(node, props);
      previousDefinitions = loadPreviousDefinitions(props);
    } else {
      super.loadFrom(node, props);
    }
    if (cmb instanceof ComboViewer)
      addModifierListener();

    refreshButtonStatus();
  }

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
      if (option != null && !option.isEmptyOption()) {
        clearPreviousDefinitions(props);

        PropertyCollection currentNestedElement = new PropertyCollection();
        currentNestedElement.setName(createId(value));
        currentNestedElement.setElement(MessageFlowUtils.createElement(node, currentNestedElement, getHelper().getXmlOrder()));
        props.addPropertyCollection(currentNestedElement.getName(), new PropertyCollectionMap(currentNestedElement));
      } else {
        clearPreviousDefinitions(props);
      }
    }
  }


  /**
   * Subclasses may use the value being set; this class ignores it.
   */
  protected List<EnumOption> calcOptions(String valueToSet) {
    return calcOptions();
  }

  /**
   * Outside setLiteralValue the cached value is refreshed first, then all AbstractFieldEditor
   * editors on the page and the page itself are validated. The helper's selection listener and the
   * property listeners run after that, and the property listeners receive "" as the old value.
   */
  protected void onSelectionChange(boolean shoudNotifyObservers) {
    if (onSelectionChangeCalled || isDisposed()) {
      return;
    }
    try {
      onSelectionChangeCalled = true;
      if (!inSet)
        value = getValue();
      AttributesPropertyPage parentPage = getParentPage();
      if (parentPage != null) {
        if (!inSet)
          value = getValue();
        for (IFieldEditor f : parentPage.getEditors().values()) {
          if (f instanceof AbstractFieldEditor) {
            ((AbstractFieldEditor) f).validate();
          }
        }
        parentPage.validate();
      }
      final AttributeHelper helper = getHelper();
      if (helper instanceof IHasListener) {
        IEditorSelectionListener listener = ((IHasListener) helper).getListener();
        if (listener != null) {
          listener.selectionChanged(this);
        }
      }
      for (IPropertyValueChangeListener propertyValueChangeListener : getPropertyValueChangeListeners()) {
        propertyValueChangeListener.propertyChanged(helper.getId(), "", getValue());
      }
    } finally {
      onSelectionChangeCalled = false;
    }
  }

  private boolean isTypeChooser() {
    AttributeHelper helper = getHelper();
    if ((helper instanceof EnumHelper)) {
      EnumHelper enumHelper = (EnumHelper) helper;
      return enumHelper.isTypeChooser();
    }
    return false;
  }

  /**
   * Created lazily, so removeAllPropertyValueChangeListeners works before any listener is added.
   */
  private List<IPropertyValueChangeListener> getPropertyValueChangeListeners() {
    if (propertyValueChangeListeners == null) {
      propertyValueChangeListeners = new ArrayList<IPropertyValueChangeListener>();
    }
    return propertyValueChangeListeners;
  }

  /**
   * Each modification listener receives the current value; the combo's modify listener calls this.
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
   * A HashSet, so a listener added twice is stored and notified once.
   */
  private Set<IEditorValueModifiedListener> getValueModifiedListeners() {
    if (valueModifiedListeners == null) {
      valueModifiedListeners = new HashSet<IEditorValueModifiedListener>();
    }
    return valueModifiedListeners;
  }

  /**
   * Copies the array input into a new list; returns null when the input is not an Object[], either
   * because none was set or because selection-dialog mode set a List.
   */
  public List<EnumOption> getOptions() {
    Object input = cmb.getInput();
    List<EnumOption> options = new ArrayList<EnumOption>();

    if (input instanceof Object[]) {
      for (Object element : (Object[]) input) {
        options.add((EnumOption) element);
      }
      return options;
    }
    return null;
  }

  protected boolean shouldInitDefaultProperty(PropertyCollectionMap props, AttributeHelper helper) {
    return true;
  }

  public void accept(IFieldEditorVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Proposals are the option captions in option order; nothing is stored before the proposal
   * provider exists.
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

  public void addPropertyChangeListener(IPropertyValueChangeListener propertyListener) {
    getPropertyValueChangeListeners().add(propertyListener);
  }

  @Override
  public void removeAllPropertyValueChangeListeners() {
    getPropertyValueChangeListeners().clear();
  }

  /**
   * Nested collections are sorted first, and then only names starting with "@", the form createId
   * produces, are kept.
   */
  private List<PropertyCollection> loadPreviousDefinitions(PropertyCollectionMap props) {
    List<PropertyCollection> previousDefinitions = new ArrayList<PropertyCollection>();
    PropertyCollection properties = props.asPropertyCollection();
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
   * Each old definition is flagged erased and added to props again under its own name, so the
   * erased flag reaches the saved properties.
   */
  private void clearPreviousDefinitions(PropertyCollectionMap props) {
    for (PropertyCollection oldPropertyCollection : previousDefinitions) {
      oldPropertyCollection.setErased(true);
      props.addPropertyCollection(oldPropertyCollection.getName(), new PropertyCollectionMap(oldPropertyCollection));
    }
  }

  /**
   * False when no main button was created or when it is currently disabled.
   */
  public boolean isButtonActionEnabled() {
    if (buttonAction != null && buttonAction.isEnabled()) {
      return true;
    }
    return false;
  }

  public boolean hasListenerMatching(Predicate<IEditorValueModifiedListener> predicate) {
    return getValueModifiedListeners().stream().anyMatch(predicate);
  }

  /**
   * Attached only to editable combos in editors that support expressions. When the inserted text
   * is a script, the switch to expression mode is queued with asyncExec so it runs after the
   * verify event finishes; the text itself is still inserted.
   */
  private final class PasteActionListener implements VerifyListener {

    public void verifyText(VerifyEvent event) {
      String pasted = event.text;

      if (ScriptUtils.isScript(pasted)) {
        Display.getCurrent().asyncExec(() ->
            EnumFieldEditor.this.switchToExpression()
        );
      }
    }
  }
}
