/*
 * Builds the SWT editor for one attribute of a property page, choosing the editor class first by
 * the runtime type of the AttributeHelper and then, for plain helpers, by the helper's declared
 * value type. The factory keeps the AttributesPropertyPage it was built with and hands that page's
 * context to each editor it creates; some editors also receive the page itself or its message flow
 * node. Composite helpers (horizontal containers, switches, switch cases, tabs and multi-way) get
 * a callback that calls newEditor on this same instance, so their nested editors are built the
 * same way with the same page. Every call records its elapsed milliseconds through the debug
 * tracer in a finally block, including calls that return null or throw.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.widgets.editors.BooleanFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.BooleanListEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.BooleanWithExpressionEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementTableFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ClassNameFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ComponentModeFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.DWPropertiesFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.DateTimeEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GroupTabsEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.HContainer;
import org.mule.tooling.ui.modules.core.widgets.editors.IntegerFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ListEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.LocalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.MimeTypeFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.MultiSelectAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.editors.MultiWayEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.NameFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.PasswordFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioBooleanAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioBooleanEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioGroupFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ResourceFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ReverseGlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.SetFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.SwitchCaseEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.SwitchEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.TextElementFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.TimeFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.TransientAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.editors.TransientBooleanFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.dynamic.DynamicFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.requirement.RequirementsEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelperComponent;
import org.mule.tooling.ui.modules.core.widgets.meta.ButtonAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildControllerAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildControllerFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildManagingAttributeEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.ClassNameAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.CustomControlHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DateTimeAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DummyHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicEditorsAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicStructureEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicStructureHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ExpressionAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.FlowAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.GroupTabsAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.HCompositeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.LabelHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ListAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.LocalRefHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute;
import org.mule.tooling.ui.modules.core.widgets.meta.MultiWayHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.NameEditorsStackContainer;
import org.mule.tooling.ui.modules.core.widgets.meta.PasswordAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.RadioButtonsAtr;
import org.mule.tooling.ui.modules.core.widgets.meta.ResourceAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ReverseGlobalRefHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.SetAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.SwitchAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.SwitchCaseHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.TextAttributeMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.TimeAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.SeparatorHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.propertypage.RequirementsHelper;

/**
 * One instance serves one page; apart from the page reference it keeps no state, but the
 * name-editor branch adds to a static list on AttributeReader that outlives the factory.
 */
public class FieldEditorFactory {

  /**
   * Attribute id that makes a non-radio enum String attribute get MimeTypeFieldEditor instead of
   * EnumFieldEditor.
   */
  public static final String MIME_TYPE_EDITOR_ID = "outputMimeType";

  /**
   * Checked alongside MIME_TYPE_EDITOR_ID, so attributes declared with either id end up with the
   * same mime type editor.
   */
  private static final String OLD_MIME_TYPE_FIELD_ID = "mimeType";

  /**
   * Source of the AttributeContext given to every created editor except the dummy and separator
   * editors; also handed whole to the custom, mode, dynamic and requirements editors.
   */
  private final AttributesPropertyPage page;

  public FieldEditorFactory(AttributesPropertyPage page) {
    super();
    this.page = page;
  }

  /**
   * Returns a new editor for attributeHelper inside group, or null when no branch matches. Order
   * decides the result: the instanceof tests in the outer chain run before any value-type test, so
   * a LabelHelper gets LabelEditor whatever its type. Inside the type chain, the AttributeCategory
   * test comes first, and the instanceof tests for radio boolean through child element helpers
   * come before the String, Boolean and numeric type tests. attributeGroup is only dereferenced
   * for multiple child elements, where its size is read; elsewhere it is passed through.
   */
  public IFieldEditor newEditor(Composite group, final AttributeHelper attributeHelper, AttributeGroup attributeGroup) {

    // Start time for the trace written in the finally block.
    long t0 = System.currentTimeMillis();
    try {
      // Checked before page.getContext() is read, so building a dummy editor does not touch the
      // page context.
      if (attributeHelper instanceof DummyHelper) {
        return new DummyFieldEditor(attributeHelper);
      }
      // Read once and shared by every branch below.
      final AttributeContext context = page.getContext();
      if (attributeHelper instanceof DynamicStructureHelper) {
        return new DynamicStructureEditor(context, attributeHelper, group);
      } else if (attributeHelper instanceof ChildControllerAttributeHelper) {
        return new ChildControllerFieldEditor(context, attributeHelper, group);
      } else if (attributeHelper instanceof MultiSelectAttributeHelper) {
        return new BooleanListEditor(context, attributeHelper, group);
      } else if (attributeHelper instanceof CustomControlHelper) {
        CustomControlHelper customControlHelper = (CustomControlHelper) attributeHelper;
        // Custom helpers build their own editor from the page, the group and the attribute group;
        // the factory adds nothing to it.
        return customControlHelper.createEditor(page, attributeGroup, group);
      } else if (attributeHelper instanceof ButtonAttributeHelper) {
        // The same helper type yields either a link-style or a button-style editor, chosen by the
        // helper's isLink flag.
        return ((ButtonAttributeHelper) attributeHelper).isLink()
            ? new LinkEditor(context, attributeHelper, group)
            : new ButtonEditor(context, attributeHelper, group);
      } else if (attributeHelper instanceof FlowAttributeHelper) {
        return new FlowRefEditor(context, attributeHelper, group);
      } else if (attributeHelper instanceof LabelHelper) {
        return new LabelEditor(context, attributeHelper, group);
      } else if (attributeHelper instanceof SeparatorHelper) {
        return new SeparatorFieldEditor(attributeHelper, group);
      } else if (attributeHelper instanceof ModeAttribute) {
        ComponentModeFieldEditor modeEditor = new ComponentModeFieldEditor(context, attributeHelper, group);
        // The mode editor gets the page after construction, so it can reach the page beyond the
        // context passed to its constructor.
        modeEditor.setPropertyPage(page);
        return modeEditor;
      } else if (attributeHelper instanceof LocalRefHelper) {
        return new LocalRefEditor(context, attributeHelper, group);
      } else if (attributeHelper instanceof ReverseGlobalRefHelper) {
        return new ReverseGlobalRefEditor(context, (ReverseGlobalRefHelper) attributeHelper, group);
      } else {
        // Declared value type of the attribute, used by the type tests that are interleaved with
        // further instanceof tests below.
        Class<?> type = attributeHelper.getType();
        if (type == AttributeCategory.class) {
          return new ChildManagingAttributeEditor(context, attributeHelper, group);
        } else if (attributeHelper instanceof RadioBooleanAttributeHelper) {
          return new RadioBooleanEditor(context, attributeHelper, group, attributeGroup);
        } else if (attributeHelper instanceof TransientAttributeHelper) {
          return new TransientBooleanFieldEditor(context, attributeHelper, group);
        } else if (attributeHelper instanceof TextAttributeMeta) {
          return new TextElementFieldEditor(context, attributeHelper, group, page.getMessageFlowNode());
        } else if (attributeHelper instanceof TimeAttributeHelper) {
          return new TimeFieldEditor(context, attributeHelper, group);
        } else if (attributeHelper instanceof ClassNameAttributeHelper) {
          ClassNameFieldEditor classNameFieldEditor = new ClassNameFieldEditor(context, attributeHelper, group);
          // Binds each component attached to the helper to the new editor. The cast requires every
          // element of getAllComponents() to be an AttributeHelperComponent; any other element
          // raises ClassCastException and no editor is returned.
          attributeHelper.getAllComponents().forEach(x -> ((AttributeHelperComponent) x).bind(classNameFieldEditor));
          return classNameFieldEditor;
        } else if (attributeHelper instanceof ResourceAttributeHelper) {
          return new ResourceFieldEditor(context, attributeHelper, group);
        } else if (attributeHelper instanceof DateTimeAttributeHelper) {
          return new DateTimeEditor(context, attributeHelper, group);
        } else if (attributeHelper instanceof SetAttributeHelper) {
          return new SetFieldEditor(context, attributeHelper, group);
        } else if (attributeHelper instanceof ListAttributeHelper) {
          return new ListEditor(context, attributeHelper, group);
        } else if (attributeHelper instanceof DynamicEditorsAttributeHelper) {
          DynamicFieldEditor dynamicEditor = new DynamicFieldEditor(context, attributeHelper, group);
          // Like the mode editor, the dynamic editor receives the page after construction.
          dynamicEditor.setPropertyPage(page);
          return dynamicEditor;
        } else if (attributeHelper instanceof ChildElementAttributeHelper) {
          final ChildElementAttributeHelper childElementHelper = (ChildElementAttributeHelper) attributeHelper;
          // Repeatable child elements get a table editor, and a single child element gets
          // ChildElementFieldEditor.
          if (childElementHelper.isMultiple()) {
            // True when the attribute group holds more than just this helper. For example, a size
            // of 2 leads to the flag checks below, while a size of 1 always gives a plain table
            // without a caption.
            boolean multiGroup = attributeGroup.size() > 1;
            if (multiGroup) {
              // tableUI wins over removeBorder. With tableUI true the table gets a captioned
              // border; with tableUI false and removeBorder true it is plain; with both false it
              // is captioned again.
              if (childElementHelper.isTableUI()) {
                return new ChildElementTableFieldEditor(context, attributeHelper, group) {

                  @Override
                  protected Composite createComposite(Composite parent) {
                    Group group = new Group(parent, SWT.NULL);
                    group.setText(childElementHelper.getCaption());
                    return group;
                  }
                };
              } else if (childElementHelper.isRemoveBorder()) {
                // No wrapper, so the table sits directly in the parent without a border or
                // caption.
                return new ChildElementTableFieldEditor(context, attributeHelper, group);
              } else {
                return new ChildElementTableFieldEditor(context, attributeHelper, group) {

                  @Override
                  protected Composite createComposite(Composite parent) {
                    Group group = new Group(parent, SWT.NULL);
                    group.setText(childElementHelper.getCaption());
                    return group;
                  }
                };
              }
            } else {
              return new ChildElementTableFieldEditor(context, attributeHelper, group);
            }
          } else {
            return new ChildElementFieldEditor(context, attributeHelper, group);
          }
        } else if (type == String.class) {
          if (attributeHelper instanceof EnumHelper) {
            EnumHelper enumHelper = (EnumHelper) attributeHelper;
            // Tested before the mime type ids, so a radio-button enum carrying a mime type id
            // still gets RadioGroupFieldEditor.
            if (enumHelper instanceof RadioButtonsAtr) {
              return new RadioGroupFieldEditor(context, attributeHelper, group);
            } else {
              // mime type fields, current and old id, get their own editor
              if (MIME_TYPE_EDITOR_ID.equals(enumHelper.getId()) || OLD_MIME_TYPE_FIELD_ID.equals(enumHelper.getId())) {
                return new MimeTypeFieldEditor(context, attributeHelper, group);
              }

              EnumFieldEditor enumFieldEditor = new EnumFieldEditor(context, attributeHelper, group);
              // Same component binding as for class names, here bound to the enum editor.
              attributeHelper.getAllComponents().forEach(x -> ((AttributeHelperComponent) x).bind(enumFieldEditor));
              return enumFieldEditor;
            }
          } else if (attributeHelper.getTypeString().equals("globalRef")) {
            return new GlobalRefEditor(context, attributeHelper, group);
          } else if (attributeHelper instanceof AttributeReader.NameHelper) {
            StringFieldEditor stringFieldEditor = new NameFieldEditor(context, attributeHelper, group);
            // register the name editor in the reader's shared list, keyed by saveAs or id
            NameEditorsStackContainer nesc = new NameEditorsStackContainer();
            // saveAs takes precedence when it is not blank; StringUtils.isBlank treats null, empty
            // and whitespace-only values as blank. For example, saveAs "  " falls back to the id.
            nesc.id = StringUtils.isBlank(attributeHelper.getSaveAs()) ? attributeHelper.getId() : attributeHelper.getSaveAs();
            nesc.editor = stringFieldEditor;
            // The list is a static field of AttributeReader, shared by all factories; this code
            // only adds to it.
            AttributeReader.currentNameEditorsList.add(nesc);
            return stringFieldEditor;
          } else if (attributeHelper instanceof PasswordAttributeHelper) {
            return new PasswordFieldEditor(context, attributeHelper, group);
          }
          // Fallback for any other String attribute, which also receives the page's message flow
          // node.
          return new StringFieldEditor(context, attributeHelper, group, page.getMessageFlowNode());
        } else if (type == Boolean.class) {
          boolean addEmptyOption = attributeHelper.shouldAddEmptyOption();
          // An attribute that asks for an empty option gets the editor that allows an empty or
          // expression value; otherwise it gets a plain boolean editor.
          if (addEmptyOption) {
            return new BooleanWithExpressionEditor(context, attributeHelper, group);
          } else {
            return new BooleanFieldEditor(context, attributeHelper, group);
          }
        } else if (type == Integer.class) {
          return new IntegerFieldEditor(context, attributeHelper, group);
        } else if (type == Double.class) {
          return new DoubleFieldEditor(context, attributeHelper, group);
        } else if (type == Long.class) {
          // Long attributes reuse the Integer editor; there is no Long-specific editor in this
          // chain.
          return new IntegerFieldEditor(context, attributeHelper, group);
        } else {
          // editors which create their nested editors through this factory:
          final SwitchEditor.NewEditorCallback newEditorCallback = new SwitchEditor.NewEditorCallback() {

            @Override
            public IFieldEditor create(Composite group, AttributeHelper attributeHelper, AttributeGroup attributeGroup) {
              // Delegates back to this factory, so each nested editor uses the same page and
              // produces its own timing trace entry.
              return newEditor(group, attributeHelper, attributeGroup);
            }
          };
          if (attributeHelper instanceof HCompositeHelper) {
            return new HContainer(context, attributeHelper, group, attributeGroup, newEditorCallback);
          } else if (attributeHelper instanceof MultiWayHelper) {
            return new MultiWayEditor(attributeHelper, group, attributeGroup, newEditorCallback);
          } else if (attributeHelper instanceof SwitchCaseHelper) {
            return new SwitchCaseEditor(attributeHelper, group, attributeGroup, newEditorCallback);
          } else if (attributeHelper instanceof SwitchAttributeHelper) {
            return new SwitchEditor(context, attributeHelper, group, attributeGroup, newEditorCallback);
          } else if (attributeHelper instanceof GroupTabsAttributeHelper) {
            return new GroupTabsEditor(attributeHelper, group, attributeGroup, newEditorCallback);
          } else if (attributeHelper instanceof RequirementsHelper) {
            // The requirements editor is the only one in this chain that also receives the page.
            return new RequirementsEditor(page, context, (RequirementsHelper) attributeHelper, group);
          } else if (attributeHelper instanceof ExpressionAttributeHelper) {
            return new DWPropertiesFieldEditor(context, attributeHelper, group);
          }
          // Reached when no branch matched. The fresh RuntimeException is only logged, to capture
          // the call-site stack; control then runs the finally block and returns null.
          ModulesActivator.logWarning("Editor type not registered", new RuntimeException());

        }
      }
    } finally {
      // Runs on every return path and on exceptions. It reads attributeHelper's id and class, so
      // the trace names the field even when null is returned.
      long t1 = System.currentTimeMillis();
      ModulesActivator.debugTracer().trace(ModulesActivator.CREATE_UI_EDITOR_PERFORMANCE_ID,
                                           String.format("Editor for field [%s] of type [%s] Took [%s]ms ", attributeHelper.getId(),
                                                         attributeHelper.getClass(), Long.toString(t1 - t0)));
    }
    // Only reached after the "not registered" warning; callers must handle a null editor.
    return null;
  }
}
