/*
 * Sets a field editor's default value from a string, converting it to the type each supported
 * editor kind expects through a visitor. Blank input, meaning null, empty or whitespace only,
 * leaves the editor untouched.
 */
package org.mule.tooling.internal.extension.api;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.editor.model.EditorElementVisitorAdapter;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;
import org.mule.tooling.editor.model.element.BooleanEditor;
import org.mule.tooling.editor.model.element.EnumEditor;
import org.mule.tooling.editor.model.element.FileEditor;
import org.mule.tooling.editor.model.element.IntegerEditor;
import org.mule.tooling.editor.model.element.LongEditor;
import org.mule.tooling.editor.model.element.NameEditor;
import org.mule.tooling.editor.model.element.PathEditor;
import org.mule.tooling.editor.model.element.StringEditor;
import org.mule.tooling.editor.model.element.UrlEditor;

public class DefaultValuePopulator {

    public static void populate(BaseFieldEditorElement editor, String value) {
        if (StringUtils.isNotBlank(value)) {
            editor.accept(new EditorElementVisitorAdapter() {

                @Override
                public void visit(BooleanEditor booleanEditor) {
                    // Boolean.valueOf is true only for "true" in any letter case; "yes" or "1" set
                    // a default of false rather than no default.
                    booleanEditor.setDefaultValue(Boolean.valueOf(value));
                }

                @Override
                public void visit(EnumEditor enumEditor) {
                    enumEditor.setDefaultValue(value);
                }

                @Override
                public void visit(FileEditor fileEditor) {
                    fileEditor.setDefaultValue(value);
                }

                @Override
                public void visit(IntegerEditor integerEditor) {
                    try {
                        // The input is not trimmed, so " 5" fails just as "abc" does. Values
                        // beyond int range, such as "3000000000", also fail.
                        integerEditor.setDefaultValue(Integer.valueOf(value));
                    } catch (Exception e) {
                        // Values that are not integers leave no default
                    }
                }

                @Override
                public void visit(LongEditor longEditor) {
                    try {
                        // Same rule with long range; "9223372036854775808" is one past the maximum
                        // long and fails.
                        longEditor.setDefaultValue(Long.valueOf(value));
                    } catch (Exception e) {
                        // Values that are not longs leave no default
                    }
                }

                @Override
                public void visit(NameEditor nameEditor) {
                    nameEditor.setDefaultValue(value);
                }

                @Override
                public void visit(PathEditor pathEditor) {
                    pathEditor.setDefaultValue(value);
                }

                @Override
                public void visit(StringEditor stringEditor) {
                    stringEditor.setDefaultValue(value);
                }

                @Override
                public void visit(UrlEditor urlEditor) {
                    urlEditor.setDefaultValue(value);
                }
            });
        }
    }

}
