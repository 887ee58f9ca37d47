/*
 * Implements IFieldEditorVisitor with every typed visit overload forwarding to one defaultAction
 * method, so an anonymous subclass overrides only the editor types it cares about. A subclass can
 * also override defaultAction to handle all remaining types in one place. defaultAction is empty
 * here, so any visit that is not overridden does nothing. visitDefault forwards to the same
 * method, so an editor reaching the visitor through visitDefault gets the same fallback as a typed
 * overload that was not overridden.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.ui.modules.core.widgets.editors.BooleanFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.BooleanListEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.BooleanWithExpressionEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementListFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementTableFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ClassNameFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ContentFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.DateTimeEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.DateTimeFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GroupTabsEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.HContainer;
import org.mule.tooling.ui.modules.core.widgets.editors.ListEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.MimeTypeFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.MultiWayEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.PasswordFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioBooleanEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioGroupFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ResourceFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.SetFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.SwitchCaseEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.SwitchEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.TextElementFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.TimeFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.dynamic.DynamicFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.requirement.RequirementsEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildControllerFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildManagingAttributeEditor;

/**
 * Convenience adapter for anonymous inline implementation of {@link IFieldEditorVisitor} interface.
 * 
 * @see IFieldEditorVisitor
 * 
 **/
public class FieldEditorVisitorAdapter implements IFieldEditorVisitor {
  /**
   * Shared fallback for every visit method in this class. It receives editors only as
   * IFieldEditor, so work that needs the concrete type must go in the specific overload instead.
   */
  public void defaultAction(IFieldEditor fieldEditor) {

  }
  /**
   * Each typed overload below follows the same pattern of passing its argument on unchanged;
   * overriding one replaces the fallback for that editor type only.
   */
  @Override
  public void visit(BooleanFieldEditor booleanFieldEditor) {
    defaultAction(booleanFieldEditor);
  }

  @Override
  public void visit(BooleanListEditor booleanListEditor) {
    defaultAction(booleanListEditor);
  }

  /**
   * ButtonEditor and LinkEditor have separate overloads, so overriding only this one leaves link
   * editors on the default action.
   */
  @Override
  public void visit(ButtonEditor buttonEditor) {
    defaultAction(buttonEditor);
  }

  @Override
  public void visit(ChildControllerFieldEditor childControllerFieldEditor) {
    defaultAction(childControllerFieldEditor);
  }

  @Override
  public void visit(ChildElementFieldEditor childElementFieldEditor) {
    defaultAction(childElementFieldEditor);
  }

  @Override
  public void visit(ChildElementListFieldEditor childElementListFieldEditor) {
    defaultAction(childElementListFieldEditor);
  }

  /**
   * ChildElementTableFieldEditor has its own overload, separate from the single-element and list
   * child element overloads.
   */
  @Override
  public void visit(ChildElementTableFieldEditor childElementTableFieldEditor) {
    defaultAction(childElementTableFieldEditor);
  }

  @Override
  public void visit(ChildManagingAttributeEditor childManagingAttributeEditor) {
    defaultAction(childManagingAttributeEditor);
  }

  @Override
  public void visit(ClassNameFieldEditor classNameFieldEditor) {
    defaultAction(classNameFieldEditor);
  }

  @Override
  public void visit(CustomEditor customEditor) {
    defaultAction(customEditor);
  }

  @Override
  public void visit(DateTimeEditor dateTimeEditor) {
    defaultAction(dateTimeEditor);
  }

  /**
   * A different overload from visit(DateTimeEditor), so a visitor handling both date-time editors
   * must override both.
   */
  @Override
  public void visit(DateTimeFieldEditor dateTimeFieldEditor) {
    defaultAction(dateTimeFieldEditor);
  }

  @Override
  public void visit(EnumFieldEditor enumFieldEditor) {
    defaultAction(enumFieldEditor);
  }

  @Override
  public void visit(HContainer hContainer) {
    defaultAction(hContainer);
  }

  @Override
  public void visit(LabelEditor labelEditor) {
    defaultAction(labelEditor);
  }

  @Override
  public void visit(LinkEditor linkEditor) {
    defaultAction(linkEditor);
  }

  @Override
  public void visit(ListEditor listEditor) {
    defaultAction(listEditor);
  }

  @Override
  public void visit(PasswordFieldEditor passwordFieldEditor) {
    defaultAction(passwordFieldEditor);
  }

  @Override
  public void visit(RadioBooleanEditor radioBooleanEditor) {
    defaultAction(radioBooleanEditor);
  }

  @Override
  public void visit(RadioGroupFieldEditor radioGroupFieldEditor) {
    defaultAction(radioGroupFieldEditor);
  }

  @Override
  public void visit(RequirementsEditor requirementsEditor) {
    defaultAction(requirementsEditor);
  }

  @Override
  public void visit(ResourceFieldEditor resourceFieldEditor) {
    defaultAction(resourceFieldEditor);
  }

  @Override
  public void visit(SetFieldEditor setFieldEditor) {
    defaultAction(setFieldEditor);
  }

  @Override
  public void visit(StringFieldEditor stringFieldEditor) {
    defaultAction(stringFieldEditor);
  }

  @Override
  public void visit(SwitchCaseEditor switchCaseEditor) {
    defaultAction(switchCaseEditor);
  }

  @Override
  public void visit(SwitchEditor switchEditor) {
    defaultAction(switchEditor);
  }

  @Override
  public void visit(TextElementFieldEditor textElementFieldEditor) {
    defaultAction(textElementFieldEditor);
  }

  @Override
  public void visit(TimeFieldEditor timeFieldEditor) {
    defaultAction(timeFieldEditor);
  }

  /**
   * Dynamic editors reach the default action unless this overload is overridden.
   */
  @Override
  public void visit(DynamicFieldEditor dynamicFieldEditor) {
    defaultAction(dynamicFieldEditor);
  }

  @Override
  public void visit(GroupTabsEditor groupTabsEditor) {
    defaultAction(groupTabsEditor);
  }

  @Override
  public void visit(MultiWayEditor multiWayEditor) {
    defaultAction(multiWayEditor);
  }

  @Override
  public void visit(BooleanWithExpressionEditor editor) {
    defaultAction(editor);
  }

  /**
   * Separate from visit(EnumFieldEditor), so enum handling written in that overload does not run
   * for mime type editors.
   */
  @Override
  public void visit(MimeTypeFieldEditor mimeTypeFieldEditor) {
    defaultAction(mimeTypeFieldEditor);
  }

  /**
   * Fallback entry point of the visitor interface; it ends in the same defaultAction as the typed
   * overloads.
   */
  @Override
  public void visitDefault(IFieldEditor fieldEditor) {
    defaultAction(fieldEditor);
  }
  
  /**
   * Same forwarding pattern for content editors; the default action runs unless this is
   * overridden.
   */
  @Override
  public void visit(ContentFieldEditor contentEditor) {
    defaultAction(contentEditor);
  }
  
}
