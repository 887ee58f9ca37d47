/*
 * Builds the editor for a numeric parameter from its number type id: int or Integer get an integer
 * editor, long or Long get a long editor, and any other number type falls back to a string editor,
 * with common attributes applied in every branch.
 */
package org.mule.tooling.internal.extension.api.parameter;

import org.mule.metadata.api.model.NumberType;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;
import org.mule.tooling.editor.model.element.IntegerEditor;
import org.mule.tooling.editor.model.element.LongEditor;
import org.mule.tooling.editor.model.element.StringEditor;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.internal.extension.api.EditorGeneratorUtils;

public class NumberParameterProcessorDelegate extends BaseEditorElementFactory {

    @Override
    public BaseChildEditorElement doCreateEditor(FieldDescriptor fieldDescriptor, Context context) {
        BaseFieldEditorElement editor;
        // The metadata type must be a NumberType or the cast throws; the integer test runs first,
        // so the long test only sees ids that are neither int nor Integer.
        if (isInteger((NumberType) fieldDescriptor.getMetadataType())) {
            editor = new IntegerEditor();
            setCommonAttributes(editor, fieldDescriptor);
        } else if (isLong((NumberType) fieldDescriptor.getMetadataType())) {
            editor = new LongEditor();
            setCommonAttributes(editor, fieldDescriptor);
        } else {
            editor = new StringEditor();
            setCommonAttributes(editor, fieldDescriptor);
        }
        return editor;
    }

    private boolean isInteger(NumberType numberType) {
        String typeId = EditorGeneratorUtils.getTypeId(numberType);
        // Both the primitive name and the boxed class name, such as java.lang.Integer, count as a
        // match.
        if (!typeId.equals("int") && !typeId.equals(Integer.class.getName())) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isLong(NumberType numberType) {
        String typeId = EditorGeneratorUtils.getTypeId(numberType);
        if (!typeId.equals("long") && !typeId.equals(Long.class.getName())) {
            return false;
        } else {
            return true;
        }
    }

}
