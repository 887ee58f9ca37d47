/*
 * Edits one composite key attribute as a row of dropdowns, one EnumFieldEditor per inner attribute
 * helper, placed in the page's "general" group or in a new group titled after the attribute. Every
 * editor's MultiTypeChooserOptionsCalculator gets this class's editor list and one
 * SharedEnumOptionsProvider, so each level can filter its options by the levels before it. The
 * editors are chained by change listeners, and a change on the last one reaches propertyChanged,
 * which fires a DataSense type change once every level has a value. loadFrom splits the stored key
 * by the separator across the editors, saveTo joins them back, and DataSense job results toggle a
 * warning on the first editor.
 */
package org.mule.tooling.ui.modules.core.metadata.multilevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IDataSenseJobListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.DataSenseTypeChangedEvent;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.MultiTypeChooserControlHelper;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class MultiTypeChooserEditor extends CustomEditor implements IPropertyValueChangeListener, IDataSenseJobListener {

  /**
   * Key components in level order, with index 0 as the first level. The same list instance is
   * handed to every calculator, so replacing it after createControl would leave the calculators
   * reading a stale list.
   */
  private List<EnumFieldEditor> enumFieldEditors;
  private EventBus eventBus;
  private EventBusHelper eventBusHelper;
  /**
   * Last composite key that was loaded or announced. propertyChanged fires an event only when the
   * newly joined key differs from it.
   */
  private String oldCompositeKeyValue;

  /**
   * Global config reference this editor was last loaded or refreshed for. refreshEditor compares
   * against it to skip repeated refreshes.
   */
  private String configRefName;

  /**
   * One options provider shared by all level calculators. It is cleared when the container is
   * disposed.
   */
  private SharedEnumOptionsProvider sharedOptionsProvider;

  @Override
  protected void initialize() {
    oldCompositeKeyValue = "";
    enumFieldEditors = new ArrayList<EnumFieldEditor>();
    sharedOptionsProvider = new SharedEnumOptionsProvider();
  }

  public MultiTypeChooserEditor(AttributesPropertyPage parentPage, AttributeHelper helper,
                                AttributeGroup attributeGroup, Composite groupComposite) {
    super(parentPage, helper, attributeGroup, groupComposite);
  }

  /**
   * A repeated non-empty config reference is a no-op. Otherwise every level is blanked before any
   * editor refreshes, so no editor refreshes while another level still holds an old value.
   * Resetting oldCompositeKeyValue makes the next complete selection fire a type change, even if
   * it equals the previous key.
   */
  public void refreshEditor(String newValue, boolean shouldNotifyObservers) {
    if (StringUtils.isNotEmpty(configRefName) && configRefName.equals(newValue)) {
      return;
    }
    this.configRefName = newValue;
    if (!getEnumFieldEditors().isEmpty()) {
      for (EnumFieldEditor editor : getEnumFieldEditors()) {
        editor.setValue("");
      }
      for (EnumFieldEditor editor : getEnumFieldEditors()) {
        editor.refreshEditor("", false);
        editor.validate();
      }
    }

    getParentPage().validate();
    oldCompositeKeyValue = "";
  }

  @Override
  protected Control createControl(AttributesPropertyPage parentPage) {
    MultiTypeChooserControlHelper multiTypeControlHelper = getControlHelper();

    Group container = getGroup(parentPage, multiTypeControlHelper);

    // Level editors are created in helper order. Each editor's calculator is wired to the shared
    // editor list and provider before its first refresh, so options can already be computed when
    // it refreshes.
    for (AttributeHelper helper : multiTypeControlHelper.getInnerAttributeHelpers()) {
      EnumFieldEditor enumEditor = new EnumFieldEditor(new AttributeContext(), helper, container);
      getEnumFieldEditors().add(enumEditor);
      enumEditor.setParentPage(parentPage);
      EnumHelper enumHelper = (EnumHelper) enumEditor.getHelper();
      MultiTypeChooserOptionsCalculator calculator = (MultiTypeChooserOptionsCalculator) enumHelper.getOptionsCalculator();
      calculator.setEnumFieldEditors(getEnumFieldEditors());
      calculator.setSharedOptionsProvider(sharedOptionsProvider);
      enumEditor.setValue("");
      enumEditor.refreshEditor("", false);
    }

    // Listeners are added only after all editors exist, because each link needs the next editor.
    addPropertyChangeListeners();

    registerEventBus(container);

    GridDataFactory.fillDefaults().grab(true, false).applyTo(container);
    return container;
  }

  /**
   * Links each editor to the next. A change in level i reaches a KeyComponentValueChangeListener
   * for level i+1 with that level's calculator, and only the last level reports to this editor.
   * With levels A, B and C, A notifies B's listener, B notifies C's listener, and C notifies
   * propertyChanged.
   */
  private void addPropertyChangeListeners() {
    EnumFieldEditor previous = null;

    for (EnumFieldEditor editor : getEnumFieldEditors()) {
      EnumHelper enumHelper = (EnumHelper) editor.getHelper();
      MultiTypeChooserOptionsCalculator calculator = (MultiTypeChooserOptionsCalculator) enumHelper.getOptionsCalculator();
      if (previous != null) {
        previous.addPropertyChangeListener(new KeyComponentValueChangeListener(editor, calculator));
      }
      previous = editor;
    }

    previous.addPropertyChangeListener(this);
  }

  
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    configRefName = MetadataUtils.getGlobalReference(node);

    List<EnumFieldEditor> editors = getEnumFieldEditors();
    // Without a config reference the stored key is ignored, and only the first level is refreshed
    // empty.
    if (StringUtils.isNotEmpty(configRefName)) {

      String propertyValue = props.getProperty(getControlHelper().getAttributeName(), "");
      // Recording the loaded key keeps propertyChanged from firing a type change just because the
      // same selection was reloaded.
      oldCompositeKeyValue = propertyValue;
      // Pattern.quote makes the separator split literally rather than as a regex. With separator
      // "|", the stored value "Sales|Account" gives the levels "Sales" and "Account".
      String[] components = propertyValue.split(Pattern.quote(getSeparator()));

      int index = 0;
      String lastValue = "";
      for (EnumFieldEditor editor : editors) {
        String value = getValue(components, index);
        lastValue = value;
        editor.setValue(value);
        index += 1;
      }
      if (!editors.isEmpty()) {
        editors.get(0).refreshEditor(lastValue, false);
      }
    } else {
      if (!editors.isEmpty()) {
        editors.get(0).refreshEditor("", false);
      }
    }
  }

  /**
   * Levels beyond the stored components get an empty value. For example, one component spread over
   * three editors leaves the last two editors blank.
   */
  private String getValue(String[] components, int index) {
    if (index >= components.length) {
      return "";
    }
    return components[index];

  }

  private String getSeparator() {
    return getControlHelper().getSeparator();
  }

  
  /**
   * Disposed and blank levels are skipped. With separator "|", the values "a", "" and "c" are
   * saved as "a|c", and no values at all saves an empty string.
   */
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    List<String> values = new ArrayList<String>();

    for (EnumFieldEditor keyComponent : enumFieldEditors) {
      if (!keyComponent.isDisposed() && StringUtils.isNotBlank(keyComponent.getValue())) {
        values.add(keyComponent.getValue());
      }
    }

    if (!values.isEmpty()) {
      if (values.size() == 1) {
        props.addProperty(getControlHelper().getAttributeName(), values.get(0));
      } else {
        props.addProperty(getControlHelper().getAttributeName(), StringUtils.join(values, getSeparator()));
      }
    } else {
      props.addProperty(getControlHelper().getAttributeName(), "");
    }
  }

  
  /**
   * Partial selections are ignored, and an event fires only when every level is non-blank and the
   * joined key differs from the last one. With "Sales" and "Account" selected and separator "|",
   * the key "Sales|Account" is compared against oldCompositeKeyValue.
   */
  public void propertyChanged(String propertyName, String oldValue, String newValue) {
    List<String> values = new ArrayList<String>();

    for (EnumFieldEditor editor : getEnumFieldEditors()) {
      if (StringUtils.isNotBlank(editor.getValue())) {
        values.add(editor.getValue());
      }
    }

    if (!values.isEmpty() && values.size() == getEnumFieldEditors().size()) {
      String currentCompositeKeyValue = values.size() > 1 ? StringUtils.join(values, getSeparator()) : values.get(0);

      if (!oldCompositeKeyValue.equals(currentCompositeKeyValue)) {
        oldCompositeKeyValue = currentCompositeKeyValue;
        eventBus.fireEvent(DataSenseTypeChangedEvent.newInstance());
      }
    }
  }

  
  public void onDataSenseJobRunning(IMuleProject muleProject, IMessageFlowNode node) {
    // Nothing to do
  }

  /**
   * The first level's warning is cleared on success and set on error. This happens only for jobs
   * whose project and node belong to this editor's page, and only while the editor is not
   * disposed.
   */
  public void onDataSenseJobSuccessfulCompletion(IMuleProject muleProject, IMessageFlowNode node) {
    if (!isDisposed() && MetadataHelpers.belongsToPropertyPage(muleProject, node, getParentPage())) {
      enumFieldEditors.get(0).toogleWarningIndicator(false);
    }
  }

  
  public void onDataSenseJobCancellation(IMuleProject muleProject, IMessageFlowNode node) {
    // Nothing to do
  }


  public void onDataSenseJobError(IMuleProject muleProject, IMessageFlowNode messageFlowNode) {
    if (!isDisposed() && MetadataHelpers.belongsToPropertyPage(muleProject, messageFlowNode, getParentPage())) {
      enumFieldEditors.get(0).toogleWarningIndicator(true);
    }
  }



  /**
   * Subscribes to DataSense job events through a UI listener. When the container is disposed, the
   * shared options are cleared, each calculator drops its editor list, and the bus registration is
   * removed.
   */
  private void registerEventBus(Group container) {
    eventBus = MuleCorePlugin.getEventBus();
    eventBusHelper = new EventBusHelper();

    eventBusHelper.registerUIListener(eventBus, CoreEventTypes.ON_DATASENSE_JOB_EVENT, this);

    container.addDisposeListener(new DisposeListener() {
      
      public void widgetDisposed(final DisposeEvent e) {
        sharedOptionsProvider.clear();

        for (EnumFieldEditor editor : getEnumFieldEditors()) {
          MultiTypeChooserOptionsCalculator calculator =
              (MultiTypeChooserOptionsCalculator) ((EnumHelper) editor.getHelper()).getOptionsCalculator();
          calculator.dispose();
        }

        eventBusHelper.unregister();
        eventBus = null;
      }
    });
  }

  private MultiTypeChooserControlHelper getControlHelper() {
    return (MultiTypeChooserControlHelper) getHelper();
  }

  private List<EnumFieldEditor> getEnumFieldEditors() {
    return enumFieldEditors;
  }

  /**
   * Reuses the page's group titled "general", in any letter case. Otherwise it creates a
   * three-column group titled with the capitalized attribute name, so "type" becomes "Type".
   */
  private Group getGroup(AttributesPropertyPage parentPage, MultiTypeChooserControlHelper multiTypeControlHelper) {
    Group parent = null;
    for (Control control : parentPage.getChildren()) {
      if (control instanceof Group && ((Group) control).getText().equalsIgnoreCase("general")) {
        parent = (Group) control;
        break;
      }
    }
    if (parent == null) {
      parent = UiUtils.createGroupWithTitle(parentPage, StringUtils.capitalize(multiTypeControlHelper.getAttributeName()), 3);
    }
    return parent;
  }

  
  /**
   * Stops at the first empty level, flags that level and returns an error for it, so later empty
   * levels are reported only after it is filled. The label uses the helper's saveAs name when it
   * is not blank, and its id otherwise.
   */
  public IStatus validate() {
    IStatus status = Status.OK_STATUS;
    for (EnumFieldEditor editor : enumFieldEditors) {
      if (!StringUtils.isEmpty(editor.getValue())) {
        continue;
      }
      AttributeHelper attributeHelper = editor.getHelper();
      String attrLabel =
          StringUtils.isNotBlank(attributeHelper.getSaveAs()) ? attributeHelper.getSaveAs() : attributeHelper.getId();
      String error = "Attribute '" + attrLabel + "' is required";
      editor.setError(error);
      status = new Status(IStatus.ERROR, "org.mule.tooling.ui.modules.core", error);
      break;
    }
    return status;
  }

}
