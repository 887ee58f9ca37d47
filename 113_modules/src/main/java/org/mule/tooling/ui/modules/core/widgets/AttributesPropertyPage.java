/*
 * Builds an SWT property page for one attribute category of a message-flow node. The constructor
 * takes the category from the provider and creates an optional display-name group. It then filters
 * and anchor-orders the category's groups and creates one composite of field editors per group,
 * keyed by helper id. computeLabelSize wires enablement rules between editors, including editors
 * on sibling tab pages. loadFrom pushes node properties into the editors, saveTo writes them back
 * through persistence transformers, and updatePage rebuilds everything by saving, disposing and
 * reloading. A static weak reference marks pages created while a root page is alive as child
 * pages, and validate sends the error collector's messages to the host, except during a load.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.ILayoutPropertiesEditorRequested;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.messageflow.dialog.ICanBeCancelled;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.messageflow.dialog.IHostAware;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.BooleanFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.DateTimeEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.HContainer;
import org.mule.tooling.ui.modules.core.widgets.editors.IComponentModeEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ICompositeEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IFieldEditorLayouter;
import org.mule.tooling.ui.modules.core.widgets.editors.MultiWayEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioBooleanAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioBooleanEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioGroupFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.SwitchCaseEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ClassNameAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.MetaDescriptionEntry;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;
import org.mule.tooling.ui.palette.PaletteManager;
import org.mule.tooling.ui.utils.DelayedRunnableScheduler;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.group.CollapsableGroup;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class AttributesPropertyPage extends MessageFlowNodeComposite implements
    IFieldEditorLayouter, IHostAware, ICanBeCancelled, IMessageFlowNodeAware {

  /**
   * Horizontal indent in pixels, used when a helper is marked indented but supplies no indentation
   * of its own.
   */
  private static final int DEFAULT_INDENTATION = 28;
  /**
   * Most recent root page. A new page counts as root only when this is null or its referent is
   * disposed; if the referent was garbage collected, get() returns null and the new page counts as
   * a child.
   */
  private static WeakReference<AttributesPropertyPage> lastOpenedPage = null;
  private final boolean isChildPage;

  /**
   * Ids of invisible, unchangeable helpers; they never get editors, so their values are carried
   * from loadFrom to saveTo through unchangeableAttributesValues.
   */
  private List<String> unchangeableAttributesNames = new ArrayList<>();
  private List<Property> unchangeableAttributesValues = new ArrayList<>();
  /**
   * Queried on every getAttributeCategory() call, whereas attributeCategory holds the category the
   * current controls were built from (a copy after updatePage).
   */
  private final AttributeCategoryProvider attrCategoryProvider;
  private AttributeCategory attributeCategory;
  /**
   * Controls whose preferred widths take part in computeLabelSize; updatePage clears this list
   * before rebuilding.
   */
  protected ArrayList<Control> labels = new ArrayList<Control>();
  protected AttributeContext context;
  /**
   * Top-level editors keyed by helper id in creation order, which load, save and sendValues
   * follow; an editor with a repeated id replaces the earlier entry.
   */
  protected Map<String, IFieldEditor> editors = new LinkedHashMap<String, IFieldEditor>();
  protected IHost host;
  protected ISimpleHost simpleHost;
  /**
   * Set once the first loadFrom has finished.
   */
  boolean inited;
  protected EndpointDirection direction;

  private Group displayNameGroup;
  private Text txtName;

  /**
   * Composite created for each displayed group, read by updateLabelSize to enable or disable
   * groups that have a controlling editor.
   */
  protected Map<AttributeGroup, Composite> groups = new HashMap<>();
  protected Map<String, CollapsableGroup> collapsableGroups = new HashMap<String, CollapsableGroup>();
  /**
   * Properties and node from the last loadFrom; updatePage copies them before disposing the
   * editors.
   */
  protected PropertyCollectionMap map;
  protected IMessageFlowNode node;
  /**
   * True while loadFrom is pushing values into editors, so the validate() calls that editor
   * listeners trigger return early.
   */
  boolean insideLoad;

  private EventBusHelper busHelper;
  private ErrorsCollector<ISimpleHost> errorCollector;

  private AbstractComponentMeta assotiatedMeta;

  /**
   * Coalesces layout requests arriving from the event bus before the page is relaid out.
   */
  private DelayedRunnableScheduler selectionRequestScheduler = new DelayedRunnableScheduler(10);


  /**
   * Root-style constructor: no direction, no configuration and no associated meta. Without meta,
   * isGeneral() is false, so no display-name group is created.
   */
  public AttributesPropertyPage(IMuleProject project, Composite parent,
                                AttributeCategoryProvider provider) {
    this(null, project, parent, provider, ErrorsCollectorFactory.newErrorsCollector());
  }

  /**
   * Same as the main constructor with a new error collector and neither configuration nor meta.
   */
  public AttributesPropertyPage(EndpointDirection direction, IMuleProject project, Composite parent,
                                AttributeCategoryProvider provider) {
    this(direction, project, parent, null, provider, ErrorsCollectorFactory.newErrorsCollector(), null);
  }

  public AttributesPropertyPage(EndpointDirection direction, IMuleProject project, Composite parent,
                                AttributeCategoryProvider provider, ErrorsCollector<ISimpleHost> errorCollector) {
    this(direction, project, parent, null, provider, errorCollector, null);
  }

  /**
   * Delegates with a new error collector and no associated meta.
   */
  public AttributesPropertyPage(EndpointDirection direction,
                                IMuleProject project, Composite parent,
                                MuleConfiguration muleConfiguration, AttributeCategoryProvider provider) {
    this(direction, project, parent, null,
         provider, ErrorsCollectorFactory.newErrorsCollector(),
         null);
  }

  /**
   * Main constructor. The order matters: the page is registered as root or child first; the
   * category comes from the provider before createControls, which reads it; computeLabelSize then
   * runs after all editors exist, because it wires listeners between them.
   */
  public AttributesPropertyPage(EndpointDirection direction,
                                IMuleProject project, Composite parent,
                                MuleConfiguration muleConfiguration, AttributeCategoryProvider provider,
                                ErrorsCollector<ISimpleHost> errorCollector,
                                AbstractComponentMeta assotiatedMeta) {
    super(project, parent);
    this.assotiatedMeta = assotiatedMeta;
    attrCategoryProvider = provider;
    this.errorCollector = errorCollector;
    // When no page has been registered yet, the new page is a root page.
    boolean lastOpenedPageDisposed = lastOpenedPage == null ? true : lastOpenedPageDisposed();
    isChildPage = !lastOpenedPageDisposed;
    if (!isChildPage) {
      lastOpenedPage = new WeakReference<AttributesPropertyPage>(this);
    }

    this.direction = direction;
    context = new AttributeContext(project);
    context.setMuleConfiguration(muleConfiguration);
    this.setLayout(new GridLayout(1, false));
    // Must precede createControls, which builds groups from attributeCategory.
    attributeCategory = provider.getAttributeCategory(this);
    createControls(direction);
    // Also attaches the dependency listeners; updateLabelSize then hands the resulting width to
    // the layouter editors and wires group control.
    int msize = computeLabelSize();
    updateLabelSize(msize);
    busHelper = new EventBusHelper();
    busHelper.registerListener(UtilsPlugin.getEventBus(), CoreEventTypes.LAYOUT_PROPERTIES_EDITOR_REQUEST,
                               new ILayoutPropertiesEditorRequested() {

                                 @Override
                                 public void onLayoutRequested() {
                                   // Layout requests are scheduled rather than run at once; the
                                   // disposal check covers a page disposed between scheduling and
                                   // execution.
                                   selectionRequestScheduler.schedule(() -> {
                                     if (!AttributesPropertyPage.this.isDisposed()) {
                                       redrawComposite();
                                     }
                                   });
                                 }
                               });
    busHelper.unregisterWith(this);
  }


  /**
   * Returns true only when the referenced page still exists and is disposed; a cleared reference
   * gives false.
   */
  protected boolean lastOpenedPageDisposed() {
    AttributesPropertyPage attributesPropertyPage = lastOpenedPage.get();
    if (attributesPropertyPage != null && attributesPropertyPage.isDisposed()) {
      return true;
    }
    return false;
  }

  public AbstractComponentMeta getAssotiatedMeta() {
    return assotiatedMeta;
  }

  public void setAssotiatedMeta(AbstractComponentMeta assotiatedMeta) {
    this.assotiatedMeta = assotiatedMeta;
  }


  public void setHost(IHost host) {
    this.host = host;
  }


  /**
   * Validates the current root page if it is still reachable; does nothing when no page was ever
   * registered or the reference was cleared.
   */
  public static void validateLastOpenedFromRoot() {
    if (lastOpenedPage != null) {
      final AttributesPropertyPage attributesPropertyPage = lastOpenedPage.get();
      if (attributesPropertyPage != null) {
        attributesPropertyPage.validate();
      }
    }
  }

  /**
   * Returns a new map so callers cannot change this page's registry; the editor objects themselves
   * are shared.
   */
  public LinkedHashMap<String, IFieldEditor> getEditors() {
    return new LinkedHashMap<>(editors);
  }

  public AttributeContext getContext() {
    return context;
  }

  public IHost getHost() {
    return host;
  }

  public ISimpleHost getSimpleHost() {
    return simpleHost;
  }

  /**
   * True only for a non-global associated meta whose category caption is exactly "General"; with
   * no meta or no caption it is false.
   */
  protected boolean isGeneral() {
    AbstractComponentMeta meta = getAssotiatedMeta();
    if (attributeCategory != null && meta != null && !(meta instanceof GlobalComponentMeta)) {
      String caption = attributeCategory.getCaption();
      if (caption != null) {
        boolean equals = caption.equals("General");
        return equals;
      }
    }
    return false;
  }

  /**
   * Rebuilds the page for a new category without losing entered values. Properties of the last
   * load are copied into a fresh map, including collections by reference, and the current editor
   * state is saved into it. Every child control is disposed and the controls are rebuilt from a
   * copy of the category. The props are then reloaded. The finally block resumes layout even if
   * the rebuild throws.
   */
  private void updatePage(AttributeCategory attributes) {
    PropertyCollectionMap props = new PropertyCollectionMap();
    if (map != null) {

      for (Property property : map.getPropertiesMap().asPropertyList()) {
        props.addProperty(property.getName(), property.getValue());
      }
      final Map<String, PropertyCollectionMap> propertyCollections = map.getPropertyCollections();
      for (final String propertyCollectionName : propertyCollections.keySet()) {
        props.addPropertyCollection(propertyCollectionName, propertyCollections.get(propertyCollectionName));
      }
    }
    // Must run before disposal, because the editors read their widgets while saving.
    saveTo(node, props);
    labels.clear();

    // Remembers the active mode; if several mode editors exist, the last one in iteration order
    // wins.
    NodeDefinition currentMode = null;
    for (IFieldEditor editor : editors.values()) {
      if (editor instanceof IComponentModeEditor) {
        IComponentModeEditor modeEditor = (IComponentModeEditor) editor;
        currentMode = modeEditor.getCurrentNode();
      }
    }
    // Editors are cleared and children disposed, including the display-name group, so
    // createControls starts from an empty page.
    editors.clear();
    for (Control control : getChildren()) {
      control.dispose();
    }
    try {
      attributeCategory = attributes.copy();
      createControls(direction);
      // The mode is restored before loadFrom, so properties load with the same mode active as
      // before the rebuild.
      if (currentMode != null) {
        for (IFieldEditor editor : editors.values()) {
          if (editor instanceof IComponentModeEditor) {
            IComponentModeEditor modeEditor = (IComponentModeEditor) editor;
            modeEditor.setCurrentMode(currentMode);
          }
        }
      }
      int msize = computeLabelSize();
      updateLabelSize(msize);
      loadFrom(node, props);
    } finally {
      setLayoutDeferred(false);
      layout(true, true);
    }

  }

  /**
   * Pushes each AbstractFieldEditor's current value through sendValue; other editor kinds are
   * skipped. updateFromAttrs calls this once every page has been rebuilt.
   */
  public void sendValues() {
    for (IFieldEditor editor : editors.values()) {
      if (editor instanceof AbstractFieldEditor) {
        ((AbstractFieldEditor) editor).sendValue();
      }
    }
  }

  /**
   * For each group with a controlledBy id, a listener on that editor enables or disables the
   * group's whole subtree. A leading "!" inverts the rule: with "!useDefaults" the group is
   * enabled when the editor reports false. The id must name a top-level editor of this page. The
   * width is then passed on to every editor that is itself a layouter.
   */
  @Override
  public void updateLabelSize(int msize) {
    for (final AttributeGroup group : groups.keySet()) {
      String controlledBy = group.getControlledBy();
      if (controlledBy == null) {
        continue;
      }
      final boolean inverse = controlledBy.length() > 0 && controlledBy.startsWith("!");
      controlledBy = inverse ? controlledBy.substring(1) : controlledBy;
      IFieldEditor fieldEditor = editors.get(controlledBy);
      fieldEditor.addPropertyChangeListener(new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          Composite groupComposite = groups.get(group);
          Object newValue = evt.getNewValue();
          // The new value goes through String.valueOf and parseBoolean, so anything other than
          // "true" (case ignored), including null, counts as false.
          boolean enable = Boolean.parseBoolean(String.valueOf(newValue));
          if (inverse) {
            enable = !enable;
          }
          setEnabled(groupComposite, enable);
        }

        // Recurses through composites but skips Label children, so labels inside the group are
        // never enabled or disabled here.
        private void setEnabled(Control control, boolean enable) {
          control.setEnabled(enable);
          if (!(control instanceof Composite)) {
            return;
          }
          for (Control child : ((Composite) control).getChildren()) {
            if (!(child instanceof Label)) {
              setEnabled(child, enable);
            }

          }
        }
      });
    }

    List<IFieldEditorLayouter> fieldEditorLayouters = CoreUtils.filterByType(editors.values(), IFieldEditorLayouter.class);
    for (IFieldEditorLayouter fieldEditorLayouter : fieldEditorLayouters) {
      fieldEditorLayouter.updateLabelSize(msize);
    }
  }

  /**
   * Returns the widest label width among nested layouter editors and the controls in labels. Along
   * the way it applies each helper's indent, span and spacing rules to the controls. It then
   * parses each helper's requiredPropertyId and attaches listeners that enable or disable the
   * editor when its controlling editors change. Nested editors of composite editors are included
   * through collectAllEditors.
   */
  @Override
  public int computeLabelSize() {
    int msize = 0;
    IFieldEditor previousEditor = null;
    Collection<IFieldEditor> outerEditors = editors.values();
    Map<String, IFieldEditor> allEditors = new HashMap<>();
    collectAllEditors(outerEditors, allEditors);

    for (final IFieldEditor fieldEditor : allEditors.values()) {
      if (fieldEditor instanceof IFieldEditorLayouter) {
        final IFieldEditorLayouter layouter = (IFieldEditorLayouter) fieldEditor;
        msize = Math.max(msize, layouter.computeLabelSize());
      }
      final AttributeHelper helper = fieldEditor.getHelper();
      final int indentation = helper.getIndentation();
      if (helper.isIndented() || indentation != 0) {
        // Example: an indented helper with indentation 0 gets 28 px; a helper with indentation 12
        // gets 12 px even if it is not flagged as indented.
        int indentSize = indentation != 0 ? indentation : DEFAULT_INDENTATION;
        Control contentControl = fieldEditor.getContentControl();
        setIndentToControl(indentSize, contentControl);
      }
      // A negative span on a string or enum editor is applied as its absolute value to the main
      // control, so -2 gives that control horizontalSpan 2. Other editors get the value unchanged
      // on their content control.
      int span = helper.getSpan();
      if (span != 0) {
        Control control;
        if (span < 0
            && (fieldEditor instanceof StringFieldEditor || fieldEditor instanceof EnumFieldEditor)) {
          control = fieldEditor.getControl();
          span = -span;
        } else {
          control = fieldEditor.getContentControl();
        }
        setSpanToControl(span, control);
      }

      // A boolean editor that directly follows a radio group editor in this loop gets a 3 px top
      // gap.
      if (previousEditor instanceof RadioGroupFieldEditor && fieldEditor instanceof BooleanFieldEditor) {
        Control editorControl = fieldEditor.getControl();
        Object layoutData = editorControl.getLayoutData();
        if (layoutData instanceof GridData) {
          GridData gridData = (GridData) layoutData;
          gridData.verticalIndent = 3;
        }
      }
      previousEditor = fieldEditor;
      // Syntax: comma-separated conditions that must all hold. A leading "!" inverts a condition,
      // "id=value" compares the controlling editor's value with value, "=$" compares with the
      // empty string, and a plain id parses the value as a boolean. Example: "!ssl,mode=$" gives
      // two slots, enabled only when ssl is not true and mode is empty.
      String controlledAttr = helper.getRequiredPropertyId();
      if (controlledAttr == null)
        continue;
      String[] splitted = controlledAttr.split(",");

      // One slot per condition, shared by the listeners of this field editor only. Slots start
      // false and are filled from current values below, so a condition whose controlling editor is
      // missing or has a null value keeps the field disabled once any listener evaluates.
      final boolean[] ops = new boolean[splitted.length];
      for (int i = 0; i < ops.length; i++) {
        final int myIndex = i;

        controlledAttr = splitted[i];
        final boolean inverse = controlledAttr.length() > 0 && controlledAttr.startsWith("!");
        controlledAttr = inverse ? controlledAttr.substring(1) : controlledAttr;
        final int indexOfEquals = controlledAttr.indexOf('=');
        final boolean hasEqualsChar = indexOfEquals != -1;
        final String strAfterEquals;
        if (hasEqualsChar) {
          String tempStrAfterEquals = controlledAttr.substring(indexOfEquals + 1);
          controlledAttr = controlledAttr.substring(0, indexOfEquals);
          strAfterEquals = "$".equals(tempStrAfterEquals) ? "" : tempStrAfterEquals;
        } else {
          strAfterEquals = null;
        }
        // Looked up among all editors of this page, nested ones included.
        IFieldEditor lastEditor = allEditors.get(controlledAttr);
        // The controlling editor may live on a sibling tab; look for it in the attribute pages of the other tabs
        if (lastEditor == null) {
          // Two levels up is taken as the container of all tabs. When the page sits inside a
          // Group, three more levels are climbed to reach it.
          Composite tabFolder = getParent().getParent();
          if (tabFolder instanceof Group) {
            tabFolder = tabFolder.getParent().getParent().getParent();
          }
          // A tab counts when its first child is a page. Only that sibling page's top-level
          // editors are searched, and the first match wins.
          List<Composite> tabs = CoreUtils.filterByType(tabFolder.getChildren(), Composite.class);
          for (Composite tab : tabs) {
           Control[] tabScroller = tab.getChildren();
           if(tabScroller.length > 0) {
             Control tabContent = tabScroller[0];
             if (tabContent instanceof AttributesPropertyPage) {
               AttributesPropertyPage sibling = (AttributesPropertyPage) tabContent;
               lastEditor = sibling.editors.get(controlledAttr);
               if(lastEditor != null) {
                 break;
               }
             }
           }
          }
        }
        if (lastEditor != null) {
          final IFieldEditor controllingEditor = lastEditor;
          if (controllingEditor instanceof AbstractFieldEditor) {
            // Seeds the slot from the controlling editor's current value, which is why loadFrom
            // recomputes label sizes after loading. Example: value "true", no "=", no "!" gives
            // true.
            String value = ((AbstractFieldEditor) controllingEditor).getValue();
            if (value != null) {
              final boolean operand =
                  strAfterEquals != null ? value.toString().equals(strAfterEquals) : Boolean.parseBoolean(value
                      .toString());
              ops[myIndex] = inverse ^ operand;
            }
          }
          // The listener fires on every change of the controlling editor and re-evaluates all
          // conditions of this field.
          controllingEditor.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
              Control control = fieldEditor.getControl();
              Object newValue = evt.getNewValue();
              // A non-blank value from a string or date-time editor becomes "true", so a plain id
              // condition on a text field means "enabled when the text is not empty".
              if ((evt.getSource() instanceof StringFieldEditor || evt.getSource() instanceof DateTimeEditor)
                  && newValue != null
                  && newValue.toString().trim().length() > 0) {
                newValue = "true";
              }
              // A null new value disables the field without updating its slot.
              final boolean visible = newValue == null ? false : evaluate(newValue, strAfterEquals);

              // Switch-case and multi-way editors take the new value, which must be a String or
              // null, as the name of the composite to show. Their enablement is left untouched.
              if (fieldEditor instanceof SwitchCaseEditor) {
                ((SwitchCaseEditor) fieldEditor).setCurrentComposite((String) newValue);
                return;
              }
              if (fieldEditor instanceof MultiWayEditor) {
                ((MultiWayEditor) fieldEditor).setCurrentComposite((String) newValue);
                return;
              }

              if (fieldEditor instanceof AbstractFieldEditor) {
                ((AbstractFieldEditor) fieldEditor).showErrorDecoration(visible);
              }
              // For class-name helpers, the browse button follows the same enablement as the text
              // field.
              if (fieldEditor instanceof StringFieldEditor) {
                StringFieldEditor castedEditor = (StringFieldEditor) fieldEditor;
                final AttributeHelper editorHelper = castedEditor.getHelper();
                if (editorHelper instanceof ClassNameAttributeHelper) {
                  Button browseButton = castedEditor.getBrowseButton();
                  if (browseButton != null) {
                    browseButton.setEnabled(visible);
                  }
                }
                castedEditor.setEnabled(visible);
              }

              fieldEditor.setEnabled(visible);
              process(control, visible);
              // Revalidation runs only when the helper asks for it and the control is still alive.
              if (fieldEditor instanceof AbstractFieldEditor
                  && fieldEditor.getHelper().isRevalidateOnEnablementChange()) {
                AbstractFieldEditor revalidatedEditor = (AbstractFieldEditor) fieldEditor;
                if (fieldEditor.getControl() != null && !fieldEditor.getControl().isDisposed()) {
                  revalidatedEditor.validate();
                }

              }

            }

            // With "=", the value must match exactly; otherwise it is parsed as a boolean.
            private boolean eval(Object newValue,
                                 final String strAfterEquals) {
              if (strAfterEquals != null) {
                return newValue.toString().equals(strAfterEquals);
              }
              return Boolean.parseBoolean(newValue.toString());
            }

            // Updates this condition's slot and then ANDs all slots. Example: slots [true,false]
            // give false, so the field stays disabled.
            private boolean evaluate(Object newValue, final String strAfterEquals) {
              ops[myIndex] = inverse ^ eval(newValue, strAfterEquals);
              for (boolean operand : ops) {
                if (!operand) {
                  return false;
                }
              }
              return true;
            }

            // Null or disposed controls are ignored. A StyledText shows its state through its
            // background color, and composites recurse into their children except labels.
            private void process(Control control, boolean visible) {
              if (control != null && !control.isDisposed()) {

                if (control instanceof StyledText) {
                  // Styled text shows its enablement through the background color
                  Color backgroundColor = visible ? ThemeUtils.getCurrentTheme().getListBackgroundColor() : ThemeUtils
                                                                                                                    .getCurrentTheme()
                                                                                                                    .getWidgetBackgroundColor();
                  StyledText styledText = (StyledText) control;
                  styledText.setBackground(backgroundColor);
                }
                if (control instanceof Composite) {
                  for (final Control child : ((Composite) control).getChildren()) {
                    if (!(child instanceof Label)) {
                      process(child, visible);
                    }
                  }
                }

              } else
                return;
            }
          });

        }
      }

    }
    // computeSize(-1, -1) asks SWT for the preferred size with no width or height hint.
    for (final Control control : labels) {
      msize = Math.max(msize, control.computeSize(-1, -1).x);
    }

    return msize;
  }

  /**
   * Creates GridData when the control has none; other layout data types are left unchanged, and a
   * null control is ignored.
   */
  private void setSpanToControl(int span, Control control) {
    if (control != null) {
      Object layoutData2 = control.getLayoutData();
      if (layoutData2 == null) {
        GridData data = new GridData();
        data.horizontalSpan = span;
        control.setLayoutData(data);
      } else if (layoutData2 instanceof GridData) {
        GridData data = (GridData) layoutData2;
        data.horizontalSpan = span;
      }
    }
  }

  /**
   * Same rule as setSpanToControl, but it sets the horizontal indent.
   */
  private void setIndentToControl(int indentSize, Control control) {
    if (control != null) {
      Object layoutData2 = control.getLayoutData();
      if (layoutData2 == null) {
        GridData data = new GridData();
        data.horizontalIndent = indentSize;
        control.setLayoutData(data);
      } else if (layoutData2 instanceof GridData) {
        GridData data = (GridData) layoutData2;
        data.horizontalIndent = indentSize;
      }
    }
  }

  /**
   * Index of the entry with the given id; throws a RuntimeException when no entry has that id.
   */
  private <T extends MetaDescriptionEntry> int findPosition(String idOfGroupToFind,
                                                            List<T> currentVersionGroups) {
    for (int i = 0; i < currentVersionGroups.size(); i++) {
      T group = currentVersionGroups.get(i);
      if (group.getId().equals(idOfGroupToFind)) {
        return i;
      }
    }
    throw new RuntimeException("Error finding group position");
  }

  /**
   * Copies the entries in their original order, then moves each anchored one. A top anchor places
   * it right after the named entry ("$" means first); a bottom anchor places it right before the
   * named entry ("$" means last). When both are set, the bottom anchor is applied last and wins.
   * Example: [A,B,C] with C's top anchor "A": remove C gives [A,B], A is at 0, insert at 1 gives
   * [A,C,B].
   */
  private <T extends MetaDescriptionEntry> List<T> getOrderedCopyUsingAnchors(Collection<T> toOrder) {
    List<T> reorderedCopy = new ArrayList<>(toOrder);
    for (T group : toOrder) {
      String topAnchor = group.getTopAnchor();
      int pos;
      if (topAnchor != null) {
        reorderedCopy.remove(group);
        pos = (topAnchor.equals("$")) ? 0 : findPosition(topAnchor, reorderedCopy) + 1;
        reorderedCopy.add(pos, group);
      }

      String bottomAnchor = group.getBottomAnchor();
      if (bottomAnchor != null) {
        reorderedCopy.remove(group);
        pos = (bottomAnchor.equals("$")) ? reorderedCopy.size() : findPosition(bottomAnchor, reorderedCopy);
        reorderedCopy.add(pos, group);
      }

    }
    return reorderedCopy;
  }

  /**
   * Drops groups that don't match a non-null version, EE-only groups unless the version ends with
   * ";", and groups that don't match the direction.
   */
  private List<AttributeGroup> getFilteredGroups(Collection<AttributeGroup> groups, String version, EndpointDirection direction) {
    List<AttributeGroup> attributeGroupList = new ArrayList<>();
    for (AttributeGroup group : groups) {
      if ((version != null && !group.matches(version))
          || (group.isEEOnly() && !version.endsWith(";"))
          || !group.matches(direction)) {
        continue;
      }
      attributeGroupList.add(group);
    }
    return attributeGroupList;
  }

  /**
   * Drops helpers that don't match the direction or are invisible. When a version is known, it
   * also drops non-matching helpers and helpers deprecated in that version unless the palette
   * shows deprecated components for it.
   */
  private Collection<AttributeHelper> getFilteredHelpers(Collection<AttributeHelper> toFilter, String version) {
    List<AttributeHelper> attributeHelperList = new ArrayList<>();
    for (AttributeHelper attributeHelper : toFilter) {
      if (!attributeHelper.matches(direction) || !attributeHelper.isVisible()) {
        continue;
      }

      if (version != null) {
        if (!attributeHelper.matches(version)) {
          continue;
        }

        final boolean showDeprecatedComponents = PaletteManager.INSTANCE.showDeprecatedComponents(version);
        if (attributeHelper.isDeprecatedIn(version) && !showDeprecatedComponents) {
          continue;
        }
      }

      attributeHelperList.add(attributeHelper);
    }

    return attributeHelperList;
  }

  /**
   * The display-name group is created first, so it sits on top. Unchangeable names are taken from
   * all ordered groups, including ones not shown. Editors in collapsed groups start disabled. The
   * last group grabs the remaining vertical space.
   */
  protected void createControls(EndpointDirection direction) {
    createDisplayNameGroup();
    final Collection<AttributeGroup> attributeGroups = attributeCategory.getGroups();
    final String version = getVersion();
    List<AttributeGroup> filteredGroups = getFilteredGroups(attributeGroups, version, direction);
    List<AttributeGroup> orderedFilteredGroups = getOrderedCopyUsingAnchors(filteredGroups);
    // addAll appends to the list kept by the page, whose names loadFrom later reads.
    unchangeableAttributesNames.addAll(getUnchangeableAttributeNames(orderedFilteredGroups));
    List<AttributeGroup> groupsToShow = getGroupsToShow(orderedFilteredGroups);
    Composite lastCreatedGroup = null;
    for (AttributeGroup groupToShow : groupsToShow) {
      Composite groupComposite = createGroupComposite(groupToShow);
      lastCreatedGroup = groupComposite;
      groups.put(groupToShow, groupComposite);
      List<IFieldEditor> createdFieldEditors = createFieldEditors(groupToShow, version, groupComposite);
      increaseFirstRadioBooleansIndent(createdFieldEditors);
      for (IFieldEditor fieldEditor : createdFieldEditors) {
        AttributeHelper helper = fieldEditor.getHelper();
        editors.put(helper.getId(), fieldEditor);
        CollapsableGroup parentCollapsableGroup = getAssociatedCollapsableGroup(fieldEditor);
        if (parentCollapsableGroup != null && parentCollapsableGroup.isCollapsed()) {
          fieldEditor.setEnabled(false);
        }
      }
    }
    if (lastCreatedGroup != null) {
      Object layoutData = lastCreatedGroup.getLayoutData();
      if (layoutData instanceof GridData) {
        GridData gridData = (GridData) layoutData;
        gridData.grabExcessVerticalSpace = true;
      }
    }

  }

  /**
   * Two-column group with a label and a text field; every edit triggers validate. Both widgets are
   * stored so loadFrom and saveTo can reach the name.
   */
  protected void createDisplayNameGroup() {
    if (shouldShowDisplayName()) {
      final Group displayNameGroup = new Group(this, SWT.NONE);
      displayNameGroup.setLayout(new GridLayout(2, false));
      final Label nameLabel = new Label(displayNameGroup, SWT.NONE);
      nameLabel.setText("Display Name:");

      final Text nameText = new Text(displayNameGroup, SWT.BORDER);
      nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      nameText.addModifyListener(new ModifyListener() {

        @Override
        public void modifyText(ModifyEvent e) {
          validate();
        }
      });

      displayNameGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

      setTxtName(nameText);
      setDisplayNameGroup(displayNameGroup);
    }
  }

  /**
   * Requires isGeneral(), which also guarantees that meta is non-null before it is dereferenced.
   * The definition must not be a route definition and must not have the one fixed id compared
   * here.
   */
  private boolean shouldShowDisplayName() {
    AbstractComponentMeta meta = getAssotiatedMeta();
    boolean general = isGeneral() && !(meta.getDefinition() instanceof RouteDefinition)
        && !"http://www.garletia.org/schema/mule/core/error-handler".equals(meta.getDefinition().getId());
    return general;
  }

  /**
   * Keeps a group only if it has at least one visible helper that matches the direction after
   * isFiltered.
   */
  private List<AttributeGroup> getGroupsToShow(Collection<AttributeGroup> toFilter) {
    List<AttributeGroup> groupsToShow = Lists.newArrayList();
    for (AttributeGroup attributeGroup : toFilter) {
      final Collection<AttributeHelper> filteredHelpers = filterEditor(attributeGroup);
      if (hasMatchingElements(filteredHelpers)) {
        groupsToShow.add(attributeGroup);
      }
    }
    return groupsToShow;
  }

  /**
   * Version is not checked here; getFilteredHelpers applies it when the editors are created.
   */
  private boolean hasMatchingElements(Collection<AttributeHelper> filteredHelpers) {
    for (AttributeHelper helper : filteredHelpers) {
      if (!helper.isVisible() || !helper.matches(direction)) {
        continue;
      }
      return true;
    }
    return false;
  }

  /**
   * Collects ids of helpers that are invisible and unchangeable. getFilteredHelpers drops
   * invisible helpers, so these attributes get no editor.
   */
  private List<String> getUnchangeableAttributeNames(List<AttributeGroup> orderedFilteredGroups) {
    List<String> unchangeableAttributesNames = Lists.newArrayList();
    for (AttributeGroup attributeGroup : orderedFilteredGroups) {
      Collection<AttributeHelper> filteredHelpers = filterEditor(attributeGroup);
      for (AttributeHelper attributeHelper : filteredHelpers) {
        if (!attributeHelper.isVisible() && attributeHelper.isUnchangeable()) {
          unchangeableAttributesNames.add(attributeHelper.getId());
        }
      }
    }
    return unchangeableAttributesNames;
  }

  /**
   * A group with an empty or null id, caption and mode becomes a plain borderless three-column
   * composite with no margins. Any other group becomes a collapsable or titled group with a
   * three-column layout and an optional wrapping description across all columns.
   */
  protected Composite createGroupComposite(AttributeGroup attributeGroup) {
    Composite group = null;
    if (!StringUtils.isNotEmpty(attributeGroup.getId()) &&
        !StringUtils.isNotEmpty(attributeGroup.getCaption()) &&
        !StringUtils.isNotEmpty(attributeGroup.getMode())) {
      group = new Composite(this, SWT.NONE);
      GridLayoutFactory.swtDefaults().numColumns(3).margins(0, 0).spacing(9, 5).applyTo(group);
    } else {
      if (attributeGroup.isCollapsable()) {
        CollapsableGroup collapsableGroup = createCollapsableGroup(attributeGroup);
        group = collapsableGroup.getContent();
        collapsableGroups.put(collapsableGroup.getId(), collapsableGroup);
      } else {
        Group nonCollapsableGroup = new Group(this, SWT.NONE);
        nonCollapsableGroup.setText(attributeGroup.getCaption());
        group = nonCollapsableGroup;
      }
      group.setLayout(createGridLayoutForGroup(3, false));
      final String description = attributeGroup.getDescription();
      if (description != null && description.length() > 0) {
        final Label descriptionLabel = new Label(group, SWT.WRAP);
        descriptionLabel.setText(description);
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(descriptionLabel);
      }
    }
    group.setLayoutData(fillHorizontal());
    return group;
  }

  /**
   * Shared three-column style: 7 px left and right margins and 9 px between columns.
   */
  public static GridLayout createGridLayoutForGroup(int numcolumns, boolean equalWidth) {
    GridLayout groupLayout = new GridLayout(numcolumns, equalWidth);
    groupLayout.marginRight = 7;
    groupLayout.marginLeft = 7;
    groupLayout.horizontalSpacing = 9;
    return groupLayout;
  }

  /**
   * Adds a 10 px top gap to the first radio boolean of each consecutive run. Example: [text,
   * radioA, radioB, text, radioC] shifts radioA and radioC. Each such control must carry GridData.
   */
  private void increaseFirstRadioBooleansIndent(List<IFieldEditor> createdFieldEditors) {
    boolean previousIsRadioBoolean = false;
    for (IFieldEditor fieldEditor : createdFieldEditors) {
      boolean currentIsRadioBoolean = fieldEditor.getHelper() instanceof RadioBooleanAttributeHelper;
      if (currentIsRadioBoolean && !previousIsRadioBoolean) {
        GridData d = (GridData) fieldEditor.getControl().getLayoutData();
        d.verticalIndent = 10;
      }
      previousIsRadioBoolean = currentIsRadioBoolean;
    }
  }

  /**
   * Filters the group's helpers, orders them by anchors, then filters by version and direction
   * before asking the factory for editors. The static name-editor list is cleared first, so each
   * group's creation starts from an empty list. Sub-groups named by groupIn are shared only within
   * this call. Null results from the factory are skipped.
   */
  public List<IFieldEditor> createFieldEditors(AttributeGroup attributeGroup, String version,
                                               Composite parent) {
    ArrayList<IFieldEditor> localEditorsList = new ArrayList<IFieldEditor>();
    final Collection<AttributeHelper> elements = filterEditor(attributeGroup);
    List<AttributeHelper> orderedHelpers = getOrderedCopyUsingAnchors(elements);
    final Collection<AttributeHelper> filteredAndOrderedHelpers = getFilteredHelpers(orderedHelpers, version);
    Map<String, SubGroup> groupsIns = Maps.newHashMap();
    FieldEditorFactory fieldEditorFactory = getFieldEditorFactory();
    AttributeReader.currentNameEditorsList.clear();
    for (final AttributeHelper attributeHelper : filteredAndOrderedHelpers) {
      IFieldEditor fieldEditor =
          fieldEditorFactory.newEditor(resolveFieldEditorParent(parent, groupsIns, attributeHelper),
                                       attributeHelper, attributeGroup);
      if (fieldEditor != null) {
        localEditorsList.add(fieldEditor);
        fieldEditor.setParentPage(this);
      }
    }
    return localEditorsList;
  }

  /**
   * Hook for subclasses that need another factory.
   */
  protected FieldEditorFactory getFieldEditorFactory() {
    return new FieldEditorFactory(this);
  }

  /**
   * groupIn is a "/"-separated path. The first helper naming a root creates that SubGroup, and
   * later helpers reuse it, asking for nested paths by the full string. Example: "conn/advanced"
   * creates root "conn" and then resolves "conn/advanced". A helper with a group label adds a
   * wrapping label across the three columns of the resolved group.
   */
  private SubGroup getSubGroupAndPutResolvedGroupIns(Composite parent, Map<String, SubGroup> groupsIns,
                                                     AttributeHelper attributeHelper) {

    String[] pathArray = attributeHelper.getGroupIn().split("/");
    SubGroup resolvedGroup = null;
    if ((groupsIns.get(pathArray[0])) != null && (pathArray.length > 1)) {
      resolvedGroup = groupsIns.get(pathArray[0]).getSubGroup(attributeHelper.getGroupIn());
      GridLayout subgroupLayout = new GridLayout(3, false);
      subgroupLayout.marginWidth = 10;
      subgroupLayout.marginTop = 0;
      subgroupLayout.marginBottom = 10;
      subgroupLayout.horizontalSpacing = 9;
      GridData subgroupLayoutData = fillHorizontal();
      subgroupLayoutData.horizontalSpan = 3;

    } else {
      if (pathArray.length == 1) {
        SubGroup subGroup = groupsIns.get(pathArray[0]);
        if (subGroup == null) {
          resolvedGroup = new SubGroup(pathArray[0], null, parent, SWT.NONE, fillHorizontal());
          groupsIns.put(pathArray[0], resolvedGroup);
          resolvedGroup = resolvedGroup.getSubGroup(attributeHelper.getGroupIn());
        } else {
          resolvedGroup = subGroup;
        }

      } else {
        resolvedGroup = new SubGroup(pathArray[0], null, parent, SWT.NONE, fillHorizontal());
        groupsIns.put(pathArray[0], resolvedGroup);
        resolvedGroup = resolvedGroup.getSubGroup(attributeHelper.getGroupIn());
      }

    }
    if (attributeHelper.getGroupLabel() != null) {
      final Label label = new Label(resolvedGroup.getGroup(), SWT.WRAP);
      label.setText(attributeHelper.getGroupLabel());
      label.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
    }
    return resolvedGroup;
  }

  /**
   * The initial collapsed state comes from the attribute group, and a listener disables the
   * group's children when it collapses.
   */
  private CollapsableGroup createCollapsableGroup(AttributeGroup attributesGroup) {
    CollapsableGroup collapsableGroup = new CollapsableGroup(this, 16, attributesGroup.isCollapsed());
    collapsableGroup.setText(attributesGroup.getCaption());
    GridDataFactory.fillDefaults().applyTo(collapsableGroup);
    collapsableGroup.addCollapseListener(new DisableChildsOnCollapseListener(this, collapsableGroup));
    return collapsableGroup;
  }

  /**
   * Depth-first walk through composite editors, keyed by helper id; a later editor with the same
   * id replaces the earlier one.
   */
  private static void collectAllEditors(Collection<IFieldEditor> editors, Map<String, IFieldEditor> allEditors) {
    for (IFieldEditor editor : editors) {
      String id = editor.getHelper().getId();
      allEditors.put(id, editor);
      if (editor instanceof ICompositeEditor) {
        ICompositeEditor composite = (ICompositeEditor) editor;
        List<IFieldEditor> children = composite.getChildren();
        collectAllEditors(children, allEditors);
      }
    }
  }

  /**
   * Top-level and nested editors of this page; the map has no defined order.
   */
  public Map<String, IFieldEditor> getEditorsForPage() {
    Map<String, IFieldEditor> allEditors = new HashMap<>();
    collectAllEditors(editors.values(), allEditors);
    return allEditors;
  }

  /**
   * Visitor that collects editors. Container editors contribute their direct children instead of
   * themselves, and child-element editors contribute every editor of their inner pages.
   */
  public static class AddToCollectionVisitor extends FieldEditorVisitorAdapter {

    private final Collection<IFieldEditor> collection;

    public AddToCollectionVisitor(Collection<IFieldEditor> collection) {
      super();
      this.collection = collection;
    }

    @Override
    public void defaultAction(IFieldEditor fieldEditor) {
      collection.add(fieldEditor);
    }

    @Override
    public void visit(HContainer hContainer) {
      collection.addAll(hContainer.getChildren());
    }

    @Override
    public void visit(SwitchCaseEditor switchCaseEditor) {
      collection.addAll(switchCaseEditor.getChildren());
    }

    @Override
    public void visit(MultiWayEditor editor) {
      collection.addAll(editor.getChildren());
    }

    @Override
    public void visit(ChildElementFieldEditor childElementFieldEditor) {
      Collection<AttributesPropertyPage> pages = childElementFieldEditor.getAttributePages().values();
      for (AttributesPropertyPage page : pages) {
        collection.addAll(page.getEditorsForPage().values());
      }
    }

  }

  // Returns all editors, expanding container editors and the pages of ChildElementFieldEditors
  public List<IFieldEditor> getResolvedEditors() {
    // The order follows the HashMap behind getEditorsForPage, not creation order.
    ArrayList<IFieldEditor> resolved = new ArrayList<>();
    AddToCollectionVisitor visitor = new AddToCollectionVisitor(resolved);
    for (IFieldEditor editor : getEditorsForPage().values()) {
      editor.accept(visitor);
    }
    return resolved;
  }

  /**
   * Looks only at top-level editors; nested ones are reachable through getEditorsForPage.
   */
  public IFieldEditor getEditor(String editorId) {
    return editors.get(editorId);
  }

  /**
   * Null when there is no context, project or server definition, which turns off the version-based
   * filters.
   */
  protected String getVersion() {
    return context == null
        || context.getProject() == null
        || context.getProject().getServerDefinition() == null ? null
            : context.getProject().getServerDefinition().getVersionWithEESign();
  }

  /**
   * Keeps the helpers that isFiltered does not exclude, in the group's order.
   */
  protected Collection<AttributeHelper> filterEditor(AttributeGroup attributeGroup) {
    Collection<AttributeHelper> elements = attributeGroup.elements();
    ArrayList<AttributeHelper> filtered = new ArrayList<>();
    for (AttributeHelper helper : elements) {
      if (!isFiltered(helper)) {
        filtered.add(helper);
      }
    }
    return filtered;
  }

  /**
   * Hook for subclasses; here nothing is excluded.
   */
  protected boolean isFiltered(AttributeHelper helper) {
    return false;
  }

  /**
   * A new GridData each call, because SWT layout data must not be shared between controls.
   */
  private GridData fillHorizontal() {
    GridData newData = new GridData(SWT.FILL, SWT.FILL, true, false);
    return newData;
  }

  public boolean insideLoad() {
    return insideLoad;
  }

  /**
   * Second load pass that skips mode editors and disposed editors.
   */
  public void postInitLoadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    for (IFieldEditor editor : editors.values()) {
      if (!editor.isDisposed() && !(editor instanceof IComponentModeEditor)) {
        editor.postInitLoadFrom(node, props);
      }
    }
  }

  /**
   * Invisible attributes are captured first, even for a null node. With a null node the method
   * returns early, but the finally block still marks the page inited and validates, and label
   * sizes are not recomputed. The component-level transformer runs before the editors. Each editor
   * is loaded between its own before- and after-load transforms. The mode editor is loaded last,
   * after the radio-boolean defaults, and collapsed groups with non-default values are then
   * expanded.
   */
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {

    try {
      // Values are appended on every call.
      loadInvisibleAttributes(props);
      insideLoad = true;
      this.node = node;
      map = props;
      if (node == null) {
        return;
      }
      // May dispose the display-name group, so the text field is checked for disposal before use.
      removeDisplayNameIfNecessary(node);
      if (shouldShowDisplayName() && txtName != null && !txtName.isDisposed() && node != null
          && node.getName() != null) {
        txtName.setText(node.getName());
      }
      NodeDefinition definition = node.getDefinition();
      if (definition != null) {
        AbstractComponentMeta service = definition.getService(AbstractComponentMeta.class);

        if (service != null) {
          if (service.hasPersistenceTransformer()) {
            service.getPersistenceTransformer().onLoad(node, props);
          }
        }
      }
      IComponentModeEditor modeEditor = null;
      for (IFieldEditor editor : editors.values()) {
        // Dummy editors are loaded before the disposal check.
        if (editor instanceof DummyFieldEditor) {
          editor.loadFrom(node, props);
        }
        if (editor.isDisposed()) {
          continue;
        }
        if (!(editor instanceof IComponentModeEditor)) {
          if (editor.getHelper().hasPersistenceTransformer()) {
            editor.getHelper().transformBeforeLoad(node, props);
          }
          editor.loadFrom(node, props);
          if (editor.getHelper().hasAfterLoadCorrection()) {
            editor.getHelper().transformAfterLoad(node, props);
          }
        } else {
          // Mode editors are held back; if several exist, only the last one is loaded.
          modeEditor = (IComponentModeEditor) editor;
        }
      }
      setSelectedRadioBoolean();
      if (modeEditor != null) {
        if (modeEditor.getHelper().hasPersistenceTransformer()) {
          modeEditor.getHelper().transformBeforeLoad(node, props);
        }
        modeEditor.loadFrom(node, props);
      }
      manageCollapsableGroupsOnLoad();
    } finally {
      inited = true;
      insideLoad = false;
      validate();
    }
    // Recomputed after loading so the seeded condition slots reflect the loaded values.
    int msize = computeLabelSize();
    updateLabelSize(msize);
  }

  /**
   * Runs only when no radio boolean is true. Each radio boolean gathers the editors whose
   * requiredPropertyId equals its id exactly. One with a controlled editor holding a non-blank,
   * non-default value is selected. If there is none, the radio boolean whose default is Boolean
   * true is selected. Example: radios byUrl and byHost, with the host field holding a value and no
   * default, makes byHost true and sends it.
   */
  protected void setSelectedRadioBoolean() {
    HashMap<String, List<IFieldEditor>> radioBooleanIdToControlled = new HashMap<>();
    boolean allRadioBooleansAreFalse = true;
    List<IFieldEditor> resolvedEditors = getResolvedEditors();
    RadioBooleanEditor defaultRadioBoolean = null;
    for (IFieldEditor editor : resolvedEditors) {
      if (!(editor instanceof RadioBooleanEditor)) {
        continue;
      }
      RadioBooleanEditor radioBooleanEditor = (RadioBooleanEditor) editor;
      if (Boolean.parseBoolean(radioBooleanEditor.getValue())) {
        allRadioBooleansAreFalse = false;
        break;
      }
      AttributeHelper helper = editor.getHelper();
      String id = helper.getId();
      radioBooleanIdToControlled.put(id, new ArrayList<>());
      Object defaultValue = helper.getDefaultValue();
      if (defaultValue instanceof Boolean && (boolean) defaultValue) {
        defaultRadioBoolean = radioBooleanEditor;
      }
    }
    if (!allRadioBooleansAreFalse || radioBooleanIdToControlled.isEmpty()) {
      return;
    }

    for (IFieldEditor editor : resolvedEditors) {
      String controller = editor.getHelper().getRequiredPropertyId();
      if (controller == null) {
        continue;
      }
      if (radioBooleanIdToControlled.containsKey(controller)) {
        radioBooleanIdToControlled.get(controller).add(editor);
      }
    }
    int notEmptyGroups = 0;
    String radioBooleanToSelect = null;
    for (String radioBooleanId : radioBooleanIdToControlled.keySet()) {
      List<IFieldEditor> controlledEditors = radioBooleanIdToControlled.get(radioBooleanId);
      if (controlledEditors.isEmpty()) {
        continue;
      }
      boolean selectCurrentRadioBoolean = false;
      for (IFieldEditor controlledEditor : controlledEditors) {
        if (!(controlledEditor instanceof AbstractFieldEditor)) {
          continue;
        }
        AbstractFieldEditor castedEditor = (AbstractFieldEditor) controlledEditor;
        final String value = castedEditor.getValue();
        final String defaultValue =
            castedEditor.getHelper().getDefaultValue() != null ? castedEditor.getHelper().getDefaultValue()
                .toString() : null;
        if (StringUtils.isNotBlank(value) && !value.equals(defaultValue)) {
          selectCurrentRadioBoolean = true;
          notEmptyGroups++;
          break;
        }
      }
      // If several groups qualify, the last one in HashMap iteration order is selected.
      if (selectCurrentRadioBoolean) {
        radioBooleanToSelect = radioBooleanId;
      }
    }
    if (radioBooleanToSelect != null) {
      RadioBooleanEditor radioBooleanEditorToSelect = getRadioBooleanToSelect(radioBooleanToSelect, resolvedEditors);
      if (radioBooleanEditorToSelect != null) {
        radioBooleanEditorToSelect.setValue("true");
        radioBooleanEditorToSelect.sendValue();
      }
    } else if (notEmptyGroups == 0) {// no groups has values, set default one
      if (defaultRadioBoolean != null) {
        defaultRadioBoolean.setValue("true");
        defaultRadioBoolean.sendValue();
      }
    }
  }

  /**
   * Searches top-level editors first, then the resolved list by helper id. The id must belong to a
   * RadioBooleanEditor, since the result is cast.
   */
  private RadioBooleanEditor getRadioBooleanToSelect(String radioBooleanToSelectId, List<IFieldEditor> allEditors) {
    RadioBooleanEditor radioBooleanEditorToSelect = (RadioBooleanEditor) editors.get(radioBooleanToSelectId);
    if (radioBooleanEditorToSelect == null) {
      for (IFieldEditor editor : allEditors) {
        if (radioBooleanToSelectId.equals(editor.getHelper().getId())) {
          radioBooleanEditorToSelect = (RadioBooleanEditor) editor;
          break;
        }
      }
    }
    return radioBooleanEditorToSelect;
  }

  /**
   * Expands a collapsed group when one of its editors holds a non-default value. For child-element
   * editors the inner pages' top-level editors are checked, toggling at most once per editor.
   * After a toggle the group is no longer collapsed, so its later editors are skipped.
   */
  private void manageCollapsableGroupsOnLoad() {
    for (IFieldEditor editor : editors.values()) {
      CollapsableGroup associatedGroup = getAssociatedCollapsableGroup(editor);
      if (associatedGroup == null || !associatedGroup.isCollapsed())
        continue;
      if (editor instanceof AbstractFieldEditor) {
        if (!isDefaultValue((AbstractFieldEditor) editor)) {
          associatedGroup.toogle();
        }
      } else if (editor instanceof ChildElementFieldEditor) {
        Map<String, AttributesPropertyPage> innerPages = ((ChildElementFieldEditor) editor).getAttributePages();
        boolean expanded = false;
        for (AttributesPropertyPage page : innerPages.values()) {
          Collection<IFieldEditor> innerEditors = page.getEditors().values();
          for (IFieldEditor innerEditor : innerEditors) {
            if (innerEditor instanceof AbstractFieldEditor) {
              if (!expanded && !isDefaultValue((AbstractFieldEditor) innerEditor)) {
                associatedGroup.toogle();
                expanded = true;
              }
            }
          }
        }
      }
    }
  }

  /**
   * With a non-blank default, the trimmed value must equal the trimmed default ("30" and " 30 "
   * match); without one, a blank value counts as default. A default of "30" with an empty value
   * gives false.
   */
  public boolean isDefaultValue(AbstractFieldEditor innerEditor) {
    Object defaultValue = innerEditor.getHelper().getDefaultValue();
    String value = innerEditor.getValue();
    if (defaultValue != null && !StringUtils.isBlank(defaultValue.toString())) {
      if (StringUtils.isNotBlank(value)
          && value.trim().equals(defaultValue.toString().trim())) {
        return true;
      }
    } else {
      if (StringUtils.isBlank(value)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Uses the node's definition, or the global definition for its type. When that definition does
   * not use the doc name as display name, the display-name group is disposed.
   */
  protected void removeDisplayNameIfNecessary(IMessageFlowNode node) {
    String type = node.getType();
    if (type != null) {
      NodeDefinition definition = node.getDefinition();
      if (definition == null) {
        definition = MuleCorePlugin.getModuleManager().getGlobalDefinition(type);
      }
      if (definition != null) {
        if (!definition.isUseDocNameAsDisplayName()) {
          if (displayNameGroup != null)
            UiUtils.disposeComposite(displayNameGroup);
        }
      }
    }
  }

  /**
   * Only non-empty values are kept.
   */
  private void loadInvisibleAttributes(PropertyCollectionMap props) {
    for (String name : unchangeableAttributesNames) {
      String value = props.getProperty(name, null);
      if (value != null && value.length() > 0) {
        unchangeableAttributesValues.add(PropertiesUtils.create(name, value));
      }
    }
  }

  /**
   * The node must be non-null. Invisible attributes are written before the editors run. Each
   * editor saves between its before- and after-save transforms. An endpoint with no exchange
   * pattern gets one from its definition's default: "RequestResponse" maps to "request-response",
   * anything else to "one-way". The component-level transformer runs last, over the full output.
   */
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    if (shouldShowDisplayName() && txtName != null && !txtName.isDisposed()) {
      node.setName(txtName.getText());
    }
    NodeDefinition definition = node.getDefinition();
    saveInvisibleAttributes(props);
    for (IFieldEditor editor : editors.values()) {
      if (editor.getHelper().hasPersistenceTransformer()) {
        editor.getHelper().transformBeforeSave(node, props);
      }
      editor.saveTo(node, props);
      if (editor.getHelper().hasAfterSaveCorrection()) {
        editor.getHelper().transformAfterSave(node, props);
      }
    }
    if (node instanceof EndpointNode) {
      final String mepDef = props.getProperty("exchange-pattern", null);
      if (mepDef == null) {
        try {
          EndpointDefinition endpointDefinition = (EndpointDefinition) definition;
          String defaultMep = endpointDefinition.getDefaultMep();
          if (defaultMep.equals("RequestResponse")) {
            props.addProperty("exchange-pattern", "request-response");
          } else {
            props.addProperty("exchange-pattern", "one-way");
          }
        } catch (RuntimeException e) {
        }
      }
    }
    if (definition != null) {
      AbstractComponentMeta service = definition.getService(AbstractComponentMeta.class);
      if (service != null) {
        if (service.hasPersistenceTransformer()) {
          service.getPersistenceTransformer().onSave(node, props);
        }
      }
    }
  }

  private void saveInvisibleAttributes(PropertyCollectionMap props) {
    for (Property p : unchangeableAttributesValues) {
      props.addProperty(p.getName(), p.getValue());
    }
  }

  /**
   * Delegates to each editor that can be cancelled; does nothing after disposal.
   */
  @Override
  public void rollback() {
    if (isDisposed())
      return;
    for (IFieldEditor editor : editors.values()) {
      if (editor instanceof ICanBeCancelled) {
        ((ICanBeCancelled) editor).rollback();
      }
    }
  }

  /**
   * Rebuilds the host's pages for a new map of page name to category. Redraw is suspended while
   * the parent is visible. Pages outside the map are dropped and missing pages are created from
   * their map entry. Existing pages are rebuilt, defaulting the caption to the key. Values are
   * sent only after every page is rebuilt, so cross-page listeners see consistent editors. An
   * empty map shows a warning and changes nothing.
   */
  public void updateFromAttrs(final Map<String, AttributeCategory> attributeCategoryMap) {
    if (isDisposed()) {
      return;
    }
    if (getParent().isVisible()) {
      getParent().setRedraw(false);
      getParent().setLayoutDeferred(true);
    }
    try {
      IHost currentHost = getHost();
      if (currentHost != null) {
        // A separate copy, because removing from the key-set view would remove entries from the
        // map.
        final HashSet<String> pagesToUpdate = new HashSet<String>(attributeCategoryMap.keySet());
        final Set<String> keySet = attributeCategoryMap.keySet();
        if (keySet.isEmpty()) {
          MessageBox messageBox = new MessageBox(getParent().getShell(), SWT.ICON_WARNING);
          messageBox.setText("Warning");
          messageBox
              .setMessage("Inner error: the mode must have at least one page and be a heritor of \""
                  + currentHost.getNode().getType() + "\".");
          messageBox.open();
        }
        if (!keySet.isEmpty()) {
          currentHost.retainFrom(keySet);
          for (final String s : currentHost.getNotExitingPages(keySet)) {
            // New pages are already built from their category, so they skip updatePage; they still
            // receive sendValues below.
            pagesToUpdate.remove(s);
            Composite parentControl = currentHost.createBlankControl();
            AttributesPropertyPage newPage =
                new AttributesPropertyPage(context.getProject(), parentControl, new AttributeCategoryProvider() {

                  @Override
                  public AttributeCategory getAttributeCategory(AttributesPropertyPage page) {
                    return attributeCategoryMap.get(s);
                  }

                });
            currentHost.addPage(s, newPage);
          }
          for (final String s : pagesToUpdate) {
            AttributesPropertyPage page = (AttributesPropertyPage) currentHost.getPage(s);
            AttributeCategory attributes = attributeCategoryMap.get(s);
            if (attributes.getCaption() == null) {
              attributes.setCaption(s);
            }
            page.updatePage(attributes);
          }
          for (final String s : pagesToUpdate) {
            final AttributesPropertyPage page = (AttributesPropertyPage) currentHost.getPage(s);
            page.sendValues();
          }
        }

      }
    } finally {
      // Also runs when the host is missing, re-enabling layout and redraw.
      getParent().setLayoutDeferred(false);
      redrawComposite();
    }
  }


  /**
   * Inside a ScrolledComposite, the minimum size is set to the page's preferred size so scrolling
   * covers the new content. The parent is then relaid out and redraw is re-enabled.
   */
  private void redrawComposite() {
    if (!isDisposed()) {
      Composite parent = getParent();
      if (parent instanceof ScrolledComposite) {
        ScrolledComposite scrolled = (ScrolledComposite) parent;
        Point size = computeSize(-1, -1);
        scrolled.setMinSize(size.x, size.y);
      }
      getParent().layout(true, true);
      getParent().setRedraw(true);
    }
  }

  /**
   * Calls updatePage on this page once per key, so each rebuild replaces the previous one.
   * sendValues then runs on each host page named in the map.
   */
  public void updateInParentFromAttrs(Composite parent, final Map<String, AttributeCategory> attributeCategoryMap) {
    try {
      IHost currentHost = getHost();
      if (currentHost != null) {
        final HashSet<String> pagesToUpdate = new HashSet<String>(attributeCategoryMap.keySet());
        final Set<String> keySet = attributeCategoryMap.keySet();
        if (!keySet.isEmpty()) {
          currentHost.retainFrom(keySet);
          for (final String s : pagesToUpdate) {
            AttributeCategory attributes = attributeCategoryMap.get(s);
            if (attributes.getCaption() == null) {
              attributes.setCaption(s);
            }
            updatePage(attributes);
          }
          for (final String s : pagesToUpdate) {
            final AttributesPropertyPage page = (AttributesPropertyPage) currentHost.getPage(s);
            page.sendValues();
          }
        }
      }
    } finally {
      getParent().setLayoutDeferred(false);
    }
  }

  /**
   * Skipped during a load and when no host is set. The full host is preferred over the simple
   * host, and the collected errors replace the host's messages.
   */
  public void validate() {
    if (insideLoad) {
      return;
    }
    if (getHost() == null && simpleHost == null) {
      return;
    }
    ISimpleHost host = getHost() != null ? getHost() : simpleHost;
    List<Message> errors = errorCollector.getErrorsFrom(host);
    host.setMessages(errors);
  }

  /**
   * Matches only when the editor's control is a direct child of a collapsable group's content; the
   * editor's control must be non-null.
   */
  private CollapsableGroup getAssociatedCollapsableGroup(IFieldEditor fieldEditor) {
    CollapsableGroup associatedGroup = null;
    for (CollapsableGroup group : collapsableGroups.values()) {
      if (fieldEditor.getControl().getParent().equals(group.getContent())) {
        associatedGroup = group;
        break;
      }
    }
    return associatedGroup;
  }

  /**
   * Recursively enables or disables every live descendant and every top-level editor, but not the
   * page control itself.
   */
  @Override
  public void setEnabled(boolean enabled) {
    setEnabledRec(this, enabled);
  }

  private void setEnabledRec(Composite composite, boolean enabled) {
    if (composite != this)
      composite.setEnabled(enabled);
    for (Control c : composite.getChildren()) {
      if (!c.isDisposed()) {
        c.setEnabled(enabled);
        if (c instanceof Composite) {
          setEnabledRec((Composite) c, enabled);
        }
      }
    }

    for (IFieldEditor f : editors.values()) {
      f.setEnabled(enabled);
    }
  }

  public boolean isChildPage() {
    return isChildPage;
  }

  /**
   * True when the category matches the version and the version either ends with ";" or the
   * category is not EE-only.
   */
  public boolean compliesVersion(String version) {
    if (getAttributeCategory().matches(version) && (version.endsWith(";") || !getAttributeCategory().isEEOnly())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Caption of the category the provider returns now.
   */
  public String getName() {
    return getAttributeCategory().getCaption();
  }

  /**
   * Treats the grandparent as the tab container and returns each tab whose first child is a page.
   */
  public ArrayList<AttributesPropertyPage> getAllOpenPages() {
    Composite grandParent = this.getParent().getParent();
    Control[] children = grandParent.getChildren();
    ArrayList<AttributesPropertyPage> pages = new ArrayList<AttributesPropertyPage>();
    for (Control control : children) {
      if (control instanceof Composite) {
        Control[] innerChildren = ((Composite) control).getChildren();
        if (innerChildren.length != 0 && (innerChildren[0] instanceof AttributesPropertyPage)) {
          pages.add((AttributesPropertyPage) innerChildren[0]);
        }
      }
    }

    return pages;
  }

  /**
   * Value of the editor for the node's global reference attribute, which must be a
   * GlobalRefEditor; null when there is no such editor.
   */
  public String getGlobalElementName(
                                     IMessageFlowNode node) {
    IFieldEditor iFieldEditor = this.getEditors().get(MetadataUtils.getGlobalReferenceAttributeName(node));
    String elementName = null;
    if (iFieldEditor != null) {
      elementName = ((GlobalRefEditor) iFieldEditor).getValue();

    }
    return elementName;
  }

  public Text getTxtName() {
    return txtName;
  }

  protected void setTxtName(Text txtName) {
    this.txtName = txtName;
  }

  public Group getDisplayNameGroup() {
    return displayNameGroup;
  }

  protected void setDisplayNameGroup(Group displayNameGroup) {
    this.displayNameGroup = displayNameGroup;
  }

  /**
   * Queries the provider each time, so the result can differ from the copy the controls were built
   * from.
   */
  public AttributeCategory getAttributeCategory() {
    return this.attrCategoryProvider.getAttributeCategory(this);
  }

  @Override
  public IMessageFlowNode getMessageFlowNode() {
    return node;
  }

  /**
   * Passes the node to every top-level editor that accepts it; nothing is reloaded.
   */
  @Override
  public void setMessageFlowNode(IMessageFlowNode node) {
    this.node = node;
    for (Map.Entry<String, IFieldEditor> entry : editors.entrySet()) {
      IFieldEditor editor = entry.getValue();
      if (editor instanceof IMessageFlowNodeAware) {
        IMessageFlowNodeAware aware = (IMessageFlowNodeAware) editor;
        aware.setMessageFlowNode(node);
      }
    }

  }

  /**
   * Helpers with no groupIn go straight into the group composite; the others go into their
   * resolved sub-group.
   */
  private Composite resolveFieldEditorParent(Composite parent, Map<String, SubGroup> groupsIns,
                                             AttributeHelper attributeHelper) {
    return attributeHelper.getGroupIn() == null ? parent : getSubGroupAndPutResolvedGroupIns(parent, groupsIns,
                                                                                             attributeHelper).getGroup();
  }
}
