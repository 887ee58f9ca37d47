/*
 * A double-dispatch visitor over field editors. An editor's accept calls visitor.visit(this), and
 * Java picks the overload from the static type of this at that call. So LinkEditor's accept
 * reaches visit(LinkEditor). An editor subclass that does not override accept uses its parent's
 * call. For example, FlowRefEditor has no accept of its own, so it behaves as EnumFieldEditor
 * does. Adding an overload here obliges every implementing visitor to add that method, and each
 * new editor type needs its own accept to reach it.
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

public interface IFieldEditorVisitor {
	/**
	 * Takes the base interface type, so any editor can be passed regardless of concrete class.
	 */
	void visitDefault(IFieldEditor editor);
	void visit(StringFieldEditor editor);
	void visit(BooleanFieldEditor editor);
	void visit(BooleanListEditor editor);
	void visit(ClassNameFieldEditor editor);
	void visit(ResourceFieldEditor editor);
	void visit(MimeTypeFieldEditor editor);
	void visit(ContentFieldEditor editor);
	void visit(TextElementFieldEditor editor);
	/**
	 * LabelEditor, LinkEditor and ButtonEditor come from this package; most other parameter types
	 * come from the editors package.
	 */
	void visit(LabelEditor editor);
	void visit(LinkEditor editor);
	void visit(RadioGroupFieldEditor editor);
	void visit(ChildElementFieldEditor editor);
	void visit(ChildElementListFieldEditor editor);
	void visit(ChildElementTableFieldEditor editor);
	void visit(PasswordFieldEditor editor);
	void visit(RadioBooleanEditor editor);
	void visit(ButtonEditor editor);
	void visit(BooleanWithExpressionEditor editor);
	/**
	 * Also reached by subclasses without their own accept, such as FlowRefEditor, provided
	 * EnumFieldEditor's accept calls visit(this).
	 */
	void visit(EnumFieldEditor editor);
	void visit(RequirementsEditor requirementsEditor);
	void visit(DateTimeEditor requirementsEditor);
	void visit(HContainer requirementsEditor);
	void visit(ListEditor requirementsEditor);
	void visit(TimeFieldEditor requirementsEditor);
    void visit(DateTimeFieldEditor requirementsEditor);
	void visit(GroupTabsEditor editor);
	void visit(MultiWayEditor multiWayEditor);
	void visit(CustomEditor customEditor);
	void visit(SetFieldEditor setFieldEditor);
	/**
	 * The two editor types here come from the meta package rather than the editors package.
	 */
	void visit(ChildControllerFieldEditor childControllerFieldEditor);
	void visit(ChildManagingAttributeEditor childControllerFieldEditor);
	void visit(SwitchEditor switchEditor);
	void visit(SwitchCaseEditor switchEditor);
	/**
	 * Handles editors from the dynamic sub-package.
	 */
	void visit(DynamicFieldEditor dynamicEditor);
}
