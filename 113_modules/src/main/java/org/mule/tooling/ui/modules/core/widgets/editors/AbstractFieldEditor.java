/*
 * Base behaviour for an SWT field editor on an attribute property page. A subclass builds the
 * widget in createControl; Modify and Selection events on it lead through doValidate, a deferred
 * internalInit and BasicFieldEditorValidator to setError, which swaps lazily built info and error
 * decorations and then revalidates the parent page. loadFrom reads a value from a
 * PropertyCollectionMap and applies defaults and an "auxiliary;erased;<id>" marker. saveTo writes
 * the value back and keeps that marker current. An optional canvas switcher toggles the
 * isExpression flag and calls subclass hooks for each mode.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.onpositive.ide.ui.ControlDecoration;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IPropsInterestedValueConverter;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.IValidatorWithSeverity;
import org.mule.tooling.ui.modules.core.widgets.IValueConverter;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;
import org.mule.tooling.ui.modules.core.widgets.meta.propertypage.PageWithControlsProvider;
import org.mule.tooling.ui.widgets.group.CollapsableGroup;
import org.mule.tooling.utils.LazyValue;
import org.mule.tooling.utils.eventbus.EventBus;

public abstract class AbstractFieldEditor extends BaseAbstractFieldEditor implements FieldEditorValueAware, FieldEditorValidator {

  private static final String BASIC_MODE_TOOLTIP = "Click to switch field to basic mode";
  private static final String EXPRESSION_MODE_TOOLTIP = "Click to switch field to expression mode";

  /**
   * Platform decoration images taken from the shared registry; the four icon images below are
   * created once when the class loads and are shared by every editor instance.
   */
  private static final Image ERROR_IMAGE = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
      .getImage();
  private static final Image INFO_IMAGE = FieldDecorationRegistry.getDefault()
      .getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage();

  static Image expImage =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core", "/icons/Expression-16x16.png").createImage();
  static Image bsImage =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core", "/icons/Basic-16x16.png").createImage();
  static Image fxImage = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core", "/icons/fx.png")
      .createImage();
  static Image fxDarkImage =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core", "/icons/fx-dark.png").createImage();


  /**
   * Widget that receives listeners and decorations; set by createControl and replaced only through
   * changeEventControl.
   */
  protected Control control;

  /**
   * Fires "value" changes; internalInit and sendValue always pass null as the old value, so each
   * call notifies listeners.
   */
  protected PropertyChangeSupport support = new PropertyChangeSupport(this);

  protected final AttributeContext context;

  protected boolean isEnabled = true;
  protected boolean isErased = false;
  /**
   * True when loading found a stored value or a non-null default; saveTo only maintains the erased
   * marker when this is set.
   */
  protected boolean hadValue = false;
  protected Object userData = null;
  protected IMessageFlowNode node;

  private AttributesPropertyPage parentPage;
  protected Listener listener;
  protected DisposeListener disposeListener;

  private LazyValue<ControlDecoration> infoDecoration;
  private LazyValue<ControlDecoration> errorDecoration;
  private boolean isExpression;
  protected String error;

  private Canvas toExpressionEditorCanvas;

  /**
   * True only while loadFrom runs, so callers can tell user edits from programmatic loading.
   */
  protected boolean loading;

  private EventBus eventBus = new EventBus();

  private SeverityProvider defaultSeverityProvider = DefaultSeverityProvider.INSTANCE;
  /**
   * Chosen by the latest setError call: the default provider for validator errors, a fixed 4 for
   * the required-field error.
   */
  protected SeverityProvider severityProvider = defaultSeverityProvider;
  private FieldEditorValidator validator = new BasicFieldEditorValidator();

  public AbstractFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
    this(ctx, atr, parent, null);
  }

  /**
   * createControl runs here before node and the listeners are assigned, and before any subclass
   * field initializers, so it must not rely on them; setEventControl then attaches to whatever
   * getEventControl returns.
   */
  public AbstractFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent, IMessageFlowNode node) {
    super(atr);
    context = ctx;
    this.control = createControl(parent);
    this.node = node;
    this.listener = new EventControlListener();
    this.disposeListener = new EventControlDisposeListener();
    setEventControl(getEventControl());
  }

  public EventBus getEventBus() {
    return eventBus;
  }

  public boolean isLoading() {
    return loading;
  }

  /**
   * Disabling hides the error and clears it through setError(null), which also shows the info
   * decoration; re-enabling shows the error again only if something has set one since.
   */
  @Override
  public void setEnabled(boolean selection) {
    this.isEnabled = selection;
    getEventControl().setEnabled(this.isEnabled);
    if (errorDecoration != null) {
      if (this.isEnabled) {
        if (this.error != null) {
          errorDecoration.getOrCompute().show();
        }
      } else {
        errorDecoration.getOrCompute().hide();
        setError(null);
      }
    }
  }

  /**
   * The context flag is true unless the nearest PageWithControlsProvider ancestor reports
   * GlobalComponentMeta metadata.
   */
  protected FieldEditorContext createFieldEditorContext(Composite parent) {
    AbstractComponentMeta associatedMeta = getAbstractComponentMeta(parent);
    return new FieldEditorContext(this, !isGlobalElementPage(associatedMeta));
  }

  /**
   * Reads the node from the parent page, not the node field set by setNode or loadFrom that
   * validators and getProperty use.
   */
  public IMessageFlowNode getNode() {
    return getParentPage().getMessageFlowNode();
  }

  @Override
  public boolean isEnabled() {
    return isEnabled;
  }

  @Override
  public Control getControl() {
    return control;
  }

  /**
   * Relies on createExpressionSwitcher having built the canvas. Leaving expression mode asks for
   * confirmation only when the current value is an expression; open() returns the pressed button
   * index, so anything but 0 ("Ok"), including closing the dialog, keeps expression mode.
   */
  public void enableDisableExpressionEditor() {
    if (!isExpression()) {
      enableExpressionEditor();
    } else {
      if (doBasicExpressionFieldCheck(getValue())) {
        MessageDialog messageDialog = new MessageDialog(getControl().getShell(), "Warning", null,
                                                        "Warning: going back to basic mode will make you lose your expression.",
                                                        MessageDialog.WARNING, new String[] {"Ok", "Cancel"},
                                                        4);
        if (messageDialog.open() != 0) {
          return;
        }
      }
      setExpression(false);
      switchFromExpression();
      // Repaints so the paint listener draws the icon for the new mode.
      toExpressionEditorCanvas.redraw();
    }
  }

  protected void enableExpressionEditor() {
    setExpression(true);
    switchToExpression();
    toExpressionEditorCanvas.redraw();
  }

  /**
   * Builds nothing unless the attribute supports expressions, in which case
   * toExpressionEditorCanvas stays null.
   */
  protected void createExpressionSwitcher(Composite cParent) {
    if (attributeHelper.isSupportsExpressions()) {
      toExpressionEditorCanvas = new Canvas(cParent, SWT.NONE);
      // Draws the icon of the mode a click would switch to: the expression icon while in basic
      // mode, the basic icon while in expression mode.
      toExpressionEditorCanvas.addPaintListener(e -> {
        if (!isExpression()) {
          e.gc.drawImage(expImage, 2, 1);
        } else {
          e.gc.drawImage(bsImage, 2, 1);
        }
      });
      toExpressionEditorCanvas.addMouseListener(new MouseAdapter() {

        @Override
        public void mouseUp(MouseEvent e) {
          enableDisableExpressionEditor();
        }

      });
      toExpressionEditorCanvas.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));

      // Uses GridData, so the parent composite is expected to use a GridLayout; the width comes
      // from switchOffset, 30 by default, with a height of 20.
      toExpressionEditorCanvas.setLayoutData(GridDataFactory.fillDefaults().hint(switchOffset(), 20).create());
      // The tooltip content is built on each hover, so its text follows the mode at that moment.
      new ToolTip(toExpressionEditorCanvas) {

        @Override
        protected Composite createToolTipContentArea(Event event, Composite parent) {
          Composite c = new Composite(parent, 0);
          FillLayout layout = new FillLayout();
          layout.marginHeight = 4;
          layout.marginWidth = 4;
          c.setLayout(layout);
          Label ls = new Label(c, 0);
          if (isExpression()) {
            ls.setText(getBasicModeTooltip());
          } else {
            ls.setText(getExpressionModeTooltip());
          }
          return c;
        }
      };
    }
  }

  protected int switchOffset() {
    return 30;
  }

  /**
   * Hooks for subclasses to rebuild their UI when the mode changes; they are called after the flag
   * is already updated.
   */
  protected void switchFromExpression() {
  }

  protected void switchToExpression() {
  }

  /**
   * Applies the same tooltip to the control and every descendant, so hovering any inner widget
   * shows it.
   */
  private void setTooltipTextRec(Control control, String description) {
    control.setToolTipText(description);
    if (control instanceof Composite) {
      Composite composite = (Composite) control;
      Control[] children = composite.getChildren();
      for (Control child : children) {
        setTooltipTextRec(child, description);
      }
    }
  }

  @Override
  public Control getEventControl() {
    return control;
  }

  /**
   * Decorations already built for a previous control are hidden before fresh lazy ones are
   * created, so only the current control shows decorations.
   */
  private void setEventControl(Control control) {
    control.addListener(SWT.Modify, listener);
    control.addListener(SWT.Selection, listener);
    control.addDisposeListener(disposeListener);
    if (infoDecoration != null) {
      infoDecoration.getOrCompute().hide();
    }
    if (errorDecoration != null) {
      errorDecoration.getOrCompute().hide();
    }


    infoDecoration = buildInfoDecoration();
    errorDecoration = buildErrorDecorator();

  }

  /**
   * Detaches both listeners and the dispose listener from the old control before attaching to the
   * new one, so events from the old control no longer trigger validation.
   */
  protected void changeEventControl(Control control) {
    if (this.control != null) {
      this.control.removeListener(SWT.Modify, listener);
      this.control.removeListener(SWT.Selection, listener);
      this.control.removeDisposeListener(disposeListener);
    }
    this.control = control;
    setEventControl(control);
  }

  protected Control getInfoDecorationControl() {
    return getEventControl();
  }

  protected Control getErrorDecorationControl() {
    return getEventControl();
  }

  public void init() {
    internalInit();
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    support.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertChangeListener(PropertyChangeListener listener) {
    support.removePropertyChangeListener(listener);
  }

  public FieldEditorValidator getValidator() {
    return validator;
  }

  @Override
  public void validate() {
    getValidator().validate();
  }

  protected void validateParent() {
    if (parentPage != null) {
      parentPage.validate();
    }
  }

  /**
   * Errors are suppressed while the nearest enclosing CollapsableGroup is collapsed; with no such
   * group they are always reported.
   */
  protected boolean shouldReportErrorMessage() {
    CollapsableGroup collapsableGroup = getAssociatedCollapsableGroup();
    if (collapsableGroup != null) {
      if (!collapsableGroup.isExpanded()) {
        return false;
      }
    }
    return true;
  }

  /**
   * A blank error counts as OK. Otherwise the location is "<page name>/<caption>", for example
   * "General/Host" for a Host field on a page named General.
   */
  public Message getError() {
    if (StringUtils.isBlank(error)) {
      return ValidationConstants.MESSAGE_OK;
    }
    return MessageBuilder.newErrorMessage(error, getParentPage().getName() + "/" + getHelper().getCaption()).build();
  }

  public void setError(String errorDescription) {
    setError(errorDescription, defaultSeverityProvider);
  }

  /**
   * The error text is stored even when the widget is disposed, so getError still reports it; only
   * the decoration update is skipped.
   */
  private void setError(String errorDescription, SeverityProvider provider) {
    severityProvider = provider;
    error = errorDescription;
    if (!isDisposed()) {
      onErrorSet(errorDescription);
    }
  }

  /**
   * A non-null error on a disabled field or inside a collapsed group changes no decoration, but
   * getError still returns it.
   */
  private void onErrorSet(String errorDescription) {
    if (errorDescription == null) {
      errorDecoration.getOrCompute().hide();
      infoDecoration.getOrCompute().show();
    } else if (isEnabled() && shouldReportErrorMessage()) {
      showError(errorDescription);
    }
  }

  private void showError(String errorDescription) {
    infoDecoration.getOrCompute().hide();
    ControlDecoration errorControl = errorDecoration.getOrCompute();
    errorControl.setDescriptionText(errorDescription);
    errorControl.show();

    // Severity 1 switches the icon to the warning image and any other severity to the error image;
    // without a severity-aware validator the current image stays.
    IValidator helperValidator = getHelper().getValidator();
    if (helperValidator instanceof IValidatorWithSeverity) {
      IValidatorWithSeverity validatorWithSeverity = (IValidatorWithSeverity) helperValidator;
      String fieldDecorationId = (validatorWithSeverity.getSeverity() == 1)
          ? FieldDecorationRegistry.DEC_WARNING
          : FieldDecorationRegistry.DEC_ERROR;
      errorControl.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(fieldDecorationId).getImage());
    }
  }


  /**
   * Supplies the value returned by getSeverity; swapped per error so a required-field failure can
   * carry its own severity.
   */
  private interface SeverityProvider {

    int getSeverity(IFieldEditor field);

  }


  @Override
  public int getDecoratorMarginWidth() {
    return 1;
  }

  /**
   * Modify and Selection events both go to doValidate, so typing and selection changes run the
   * same validation.
   */
  private class EventControlListener implements Listener {

    @Override
    public void handleEvent(Event e) {
      doValidate();
    }
  }


  /**
   * Removes the listeners from getEventControl() at disposal, which is the current control if
   * changeEventControl replaced the original one.
   */
  private final class EventControlDisposeListener implements DisposeListener {

    @Override
    public void widgetDisposed(DisposeEvent e) {
      getEventControl().removeListener(SWT.Modify, listener);
      getEventControl().removeListener(SWT.Selection, listener);
    }
  }


  /**
   * Sets at most one error per run, in priority order: required-but-empty, then the helper's
   * validator, else clears the error. Each path that sets an error then revalidates the parent
   * page, except the entity-aware path while the control is disabled.
   */
  private final class BasicFieldEditorValidator implements FieldEditorValidator {

    @Override
    public void validate() {
      // A disabled editor keeps whatever error it had; setEnabled(false) has already cleared it.
      if (!isEnabled) {
        return;
      }
      AttributeHelper attributeHelper = AbstractFieldEditor.this.attributeHelper;
      String value = getValue();
      // A null value is validated as an empty string, so it counts as empty for required fields.
      if (value == null) {
        value = "";
      }
      if (attributeHelper == null) {
        if (AbstractFieldEditor.this.attributeHelper.isShowOnlyInInbound()
            || AbstractFieldEditor.this.attributeHelper.isShowOnlyInOutbound()) {
          attributeHelper = AbstractFieldEditor.this.attributeHelper;
        }
      }
      if (attributeHelper == null) {
        return;
      }
      // For example, a required attribute with id "host", no saveAs and an empty value gives
      // "Attribute 'host' is required" with severity 4; if the group is collapsed, control falls
      // through to the helper validator instead.
      boolean requiredAttributeWasEmpty =
          attributeHelper.isRequired() && !attributeHelper.isAcceptsEmptyValue() && StringUtils.isEmpty(value)
              && AbstractFieldEditor.this.isEnabled();
      if (requiredAttributeWasEmpty && shouldReportErrorMessage()) {
        String attributeLabel =
            StringUtils.isNotBlank(attributeHelper.getSaveAs()) ? attributeHelper.getSaveAs() : attributeHelper.getId();
        String string =
            (attributeHelper.isAttribute() ? "Attribute '" : "Element '") + attributeLabel + "' is required";

        setError(string, new StaticSeverityProvider(4));
        validateParent();
        return;
      }
      IValidator helperValidator = attributeHelper.getValidator();
      if (helperValidator != null) {
        // Entity-aware validators also receive the node and this editor, and run only while the
        // widget is enabled; otherwise the previous error stays unchanged.
        if (helperValidator instanceof IEntityAwareValidator) {
          IEntityAwareValidator eav = (IEntityAwareValidator) helperValidator;
          final boolean enabled = getControl().isEnabled();
          if (enabled) {
            String validate = eav.validate(value, context, node, AbstractFieldEditor.this);
            setError(validate);
            validateParent();
          }
          return;
        }
        String validate = helperValidator.validate(value, context, attributeHelper);
        setError(validate);
        validateParent();
        return;
      }
      setError(null);
      validateParent();
    }
  }


  /**
   * Uses the severity of a severity-aware validator and 4 in every other case.
   */
  private static class DefaultSeverityProvider implements SeverityProvider {

    public final static DefaultSeverityProvider INSTANCE = new DefaultSeverityProvider();

    @Override
    public int getSeverity(IFieldEditor field) {
      if (field.getHelper().getValidator() instanceof IValidatorWithSeverity) {
        IValidatorWithSeverity vm = (IValidatorWithSeverity) field.getHelper().getValidator();
        return vm.getSeverity();
      }
      return 4;
    }

  }

  private static class StaticSeverityProvider implements SeverityProvider {

    private int severity;

    public StaticSeverityProvider(int severity) {
      this.severity = severity;
    }

    @Override
    public int getSeverity(IFieldEditor field) {
      return severity;
    }

  }

  protected abstract Control createControl(Composite parent);

  public String getPublicValue() {
    return getValue();
  }

  /**
   * Walks all ancestors of the control and returns the nearest CollapsableGroup, or null.
   */
  private CollapsableGroup getAssociatedCollapsableGroup() {
    Control myControl = getControl();
    while (myControl.getParent() != null) {
      Composite parent = myControl.getParent();
      if ((Object) parent instanceof CollapsableGroup) {
        return (CollapsableGroup) (Object) parent;
      }
      myControl = parent;
    }
    return null;
  }

  /**
   * Caches the first AttributesPropertyPage found above the event control; the control is expected
   * to sit under one, because the walk does not stop at the root.
   */
  @Override
  public AttributesPropertyPage getParentPage() {
    if (parentPage != null) {
      return parentPage;
    }
    Control eventControl = getEventControl();
    if (eventControl == null) {
      return null;
    }
    Composite parent = eventControl.getParent();
    while (!(parent instanceof AttributesPropertyPage))
      parent = parent.getParent();
    parentPage = (AttributesPropertyPage) parent;
    return parentPage;
  }

  /**
   * The loading flag is reset in finally, so it cannot stay set if loading throws.
   */
  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    try {
      loading = true;
      setNode(node);
      String property = getProperty(props);
      hadValue = StringUtils.isNotEmpty(property);
      // With no stored value, the default is used only when shouldInitDefaultProperty allows it;
      // otherwise the field loads as "".
      if (!hadValue) {
        property = shouldInitDefaultProperty(props, attributeHelper) ? initPropertyDefault() : "";
      }
      // An erased marker wins over any default: a field the user cleared reloads as "" instead of
      // showing the default again.
      if (isErased(props)) {
        isErased = true;
        property = "";
      }
      // The value is null only when a default was requested but initPropertyDefault found none, so
      // setEmptyValue is the hook for that case.
      if (property != null) {
        setValue(property);
      } else {
        setEmptyValue();
      }
      // Validates and fires "value" even while loading; doValidate would skip an event-driven run
      // during a page load, but this direct call always runs.
      internalInit();
    } finally {
      loading = false;
    }
  }

  /**
   * Reads the raw value under the attribute id (null if absent), passes it through the
   * loaded-value modifier, then converts it from the XML form to the model form; a converter that
   * implements IPropsInterestedValueConverter also sees the whole map.
   */
  public String getProperty(PropertyCollectionMap props) {
    String fieldId = attributeHelper.getId();
    String property = props.getProperty(fieldId, null);
    ILoadedValueModifier valueModifier = attributeHelper.getLoadedValueModifier();
    if (valueModifier != null) {
      property = valueModifier.getModifiedValue(this, node, props, property);
    }
    IValueConverter persistence = attributeHelper.getPersistence();
    if (persistence != null) {
      if (persistence instanceof IPropsInterestedValueConverter) {
        IPropsInterestedValueConverter pm = (IPropsInterestedValueConverter) persistence;
        property = pm.convertXMLToModel(property, props);
      } else {
        property = persistence.convertXMLToModel(property);
      }
    }
    return property;
  }

  private boolean isErased(PropertyCollectionMap props) {
    String key = "auxiliary;erased;" + attributeHelper.getId();
    String value = props.getProperty(key, null);
    // Boolean.parseBoolean yields true only for "true" ignoring case, so a missing key means not
    // erased.
    return Boolean.parseBoolean(value);
  }

  protected void setEmptyValue() {
  }

  /**
   * A default is applied when the helper's default is a non-blank String or when the helper is an
   * AttributeReader.NameHelper.
   */
  protected boolean shouldInitDefaultProperty(PropertyCollectionMap props, AttributeHelper helper) {
    boolean hasDefaultValue = helper.getDefaultValue() instanceof String &&
        StringUtils.isNotBlank((String) helper.getDefaultValue());
    if (!(attributeHelper instanceof AttributeReader.NameHelper) && !hasDefaultValue) {
      return false;
    }
    return true;
  }

  /**
   * Setting hadValue here means clearing a defaulted field later writes the erased marker, just as
   * for a stored value.
   */
  protected String initPropertyDefault() {
    Object defaultValue = attributeHelper.getDefaultValue();
    String property = null;
    if (defaultValue != null) {
      property = defaultValue.toString();
      hadValue = true;
    }
    return property;
  }

  /**
   * Transient attributes and disabled editors write nothing. For example, a field loaded as "8081"
   * and cleared by the user saves id="" plus the erased marker "true", so the next load shows ""
   * rather than the default.
   */
  @Override
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    if (getHelper().isTransient()) {
      return;
    }
    if (isEnabled) {
      String value = getValue();
      boolean hasEmptyValue = value == null || value.length() == 0;
      if (hadValue) {
        // Remember that a previously set value was cleared by the user
        if (hasEmptyValue) {
          props.addProperty("auxiliary;erased;" + attributeHelper.getId(), "true");
        } else {
          props.removeProperty("auxiliary;erased;" + attributeHelper.getId());
        }
      }
      // A null value writes nothing, while an empty string is stored under the id.
      if (value == null) {
        return;
      }
      props.addProperty(attributeHelper.getId(), value);
    }
  }

  /**
   * Falls back to the global definition when the module lookup throws; a null definition from the
   * first lookup also lands there, since the resulting NullPointerException is a RuntimeException.
   */
  protected AbstractComponentMeta getMeta(String type) {
    try {
      NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(type);
      return definition.getService(AbstractComponentMeta.class);
    } catch (RuntimeException e) {
      NodeDefinition definition = MuleCorePlugin.getModuleManager().getGlobalDefinition(type);
      if (definition != null) {
        return definition.getService(AbstractComponentMeta.class);
      }
      return null;
    }
  }

  protected void internalInit() {
    validate();
    support.firePropertyChange("value", null, getValue());
  }

  public void sendValue() {
    support.firePropertyChange("value", null, getValue());
  }

  @Override
  public void setParentPage(AttributesPropertyPage attributesPropertyPage) {
    parentPage = attributesPropertyPage;

  }

  /**
   * Runs only once a parent page is set and it is not loading. The work is queued with asyncExec
   * on the current display, so this must be called on the UI thread; the deferred run is skipped
   * if the control has been disposed in the meantime.
   */
  protected void doValidate() {
    if (parentPage != null && !parentPage.insideLoad()) {
      Display.getCurrent().asyncExec(() -> {
        if (getEventControl() != null && !getEventControl().isDisposed()) {
          internalInit();
        }
      });
    }
  }

  public int getSeverity() {
    return severityProvider.getSeverity(this);
  }

  protected String getBasicModeTooltip() {
    return BASIC_MODE_TOOLTIP;
  }

  protected String getExpressionModeTooltip() {
    return EXPRESSION_MODE_TOOLTIP;
  }

  protected boolean doBasicExpressionFieldCheck(String value) {
    return ExpressionUtils.isExpression(value);
  }

  @Override
  public Control getContentControl() {
    return getControl();
  }

  @Override
  public final String toString() {
    // Produces "SimpleClassName(id=value)", built from the runtime class name and the current
    // value.
    return getClass().getSimpleName() + "(" + attributeHelper.getId() + "=" + getValue() + ")";
  }

  public Object getUserData() {
    return userData;
  }

  public void setUserData(Object userData) {
    this.userData = userData;
  }

  /**
   * Does nothing while there is no error, so it cannot show an empty error decoration.
   */
  public void showErrorDecoration(boolean show) {
    if (error != null && !show) {
      errorDecoration.getOrCompute().hide();
    }
    if (error != null && show) {
      errorDecoration.getOrCompute().show();
    }
  }

  public boolean isExpression() {
    return isExpression;
  }

  public void setExpression(boolean isExpression) {
    this.isExpression = isExpression;
  }

  public AttributeContext getContext() {
    return context;
  }

  public void setNode(IMessageFlowNode node) {
    this.node = node;
  }

  public LazyValue<ControlDecoration> getErrorDecoration() {
    return errorDecoration;
  }

  protected boolean isGlobalElementPage(AbstractComponentMeta associatedMeta) {
    return associatedMeta instanceof GlobalComponentMeta;
  }

  /**
   * Starts from the given composite itself and returns the metadata of the first
   * PageWithControlsProvider going up, or null if there is none.
   */
  protected AbstractComponentMeta getAbstractComponentMeta(Composite parentPage) {
    AbstractComponentMeta rootPage = null;
    Composite currentPage = parentPage;
    while (currentPage != null) {
      if (currentPage instanceof PageWithControlsProvider) {
        rootPage = ((PageWithControlsProvider) currentPage).getAssociatedMetadata();
        break;
      } else {
        currentPage = currentPage.getParent();
      }
    }
    return rootPage;
  }

  /**
   * The info decoration shows the attribute description; only BooleanFieldEditor places it top
   * right and also copies the text as a tooltip onto its whole control tree, preferring a
   * non-empty warning message.
   */
  private LazyValue<ControlDecoration> buildInfoDecoration() {
    return new LazyValue<ControlDecoration>(() -> {
      AttributeHelper atr = getHelper();
      FieldDecoration dec = new FieldDecoration(INFO_IMAGE, atr.getDescription());
      Control infoDecorationControl = getInfoDecorationControl();
      boolean showOnlyOnFocus = !(AbstractFieldEditor.this instanceof BooleanFieldEditor);
      ControlDecoration decoration = new ControlDecoration(infoDecorationControl,
                                                           showOnlyOnFocus ? SWT.LEFT | SWT.BOTTOM : SWT.RIGHT | SWT.TOP);
      decoration.setMarginWidth(getDecoratorMarginWidth());
      decoration.setImage(dec.getImage());
      decoration.setDescriptionText(dec.getDescription());
      decoration.setShowHover(true);
      decoration.setShowOnlyOnFocus(true);
      if (!showOnlyOnFocus) {
        setTooltipTextRec(infoDecorationControl,
                          StringUtils.isNotEmpty(atr.getWarningMessage()) ? atr.getWarningMessage() : dec.getDescription());
      }
      return decoration;
    });
  }

  /**
   * Starts hidden with the error image; showError reveals it and may swap the image for the
   * warning one.
   */
  private LazyValue<ControlDecoration> buildErrorDecorator() {
    return new LazyValue<ControlDecoration>(() -> {
      ControlDecoration decoration = new ControlDecoration(getErrorDecorationControl(), SWT.LEFT | SWT.BOTTOM);
      decoration.setMarginWidth(getDecoratorMarginWidth());
      decoration.setImage(ERROR_IMAGE);
      decoration.hide();
      return decoration;
    });
  }

}
