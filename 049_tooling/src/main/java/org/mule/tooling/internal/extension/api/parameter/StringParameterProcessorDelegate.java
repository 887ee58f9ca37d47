/*
 * Builds the editor widget for a string-typed extension parameter, choosing it from the
 * parameter's metadata type and DSL syntax. doCreateEditor tries the special cases first: enum,
 * output MIME type, output encoding and class value. It then falls back to a password, text,
 * path-based or plain string editor, and only that fallback path applies the common attributes
 * here. Every editor, whichever branch built it, then passes through addCapabilities, which may
 * attach a metadata key type chooser.
 */
package org.mule.tooling.internal.extension.api.parameter;

import java.util.stream.Collectors;

import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.extension.model.PathModel;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;
import org.mule.tooling.editor.model.element.BaseStringEditor;
import org.mule.tooling.editor.model.element.EnumEditor;
import org.mule.tooling.editor.model.element.FileEditor;
import org.mule.tooling.editor.model.element.Option;
import org.mule.tooling.editor.model.element.PasswordEditor;
import org.mule.tooling.editor.model.element.PathEditor;
import org.mule.tooling.editor.model.element.StringEditor;
import org.mule.tooling.editor.model.element.TextEditor;
import org.mule.tooling.editor.model.element.UrlEditor;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.internal.extension.api.EditorGeneratorUtils;

public class StringParameterProcessorDelegate extends BaseEditorElementFactory {


    @Override
    public BaseChildEditorElement doCreateEditor(FieldDescriptor fieldDescriptor, Context context) {
        BaseFieldEditorElement editorField;
        DslElementSyntax syntax = fieldDescriptor.getSyntax();
        // Order matters because the first matching check wins. An enum-typed field whose attribute
        // is named outputMimeType therefore gets an enum editor, not the MIME type chooser.
        if (EditorGeneratorUtils.isEnum(fieldDescriptor.getMetadataType())) {
            editorField = createEnumEditor(fieldDescriptor);
        } else if (syntax.getAttributeName().equals("outputMimeType")) {
            editorField = EditorGeneratorUtils.createMimeTypeChooser(fieldDescriptor);
        } else if (syntax.getAttributeName().equals("outputEncoding")) {
            editorField = EditorGeneratorUtils.createEncodingField(fieldDescriptor);
        } else if (EditorGeneratorUtils.isClassValueField(fieldDescriptor)) {
            editorField = EditorGeneratorUtils.createClassField(fieldDescriptor);
        } else {
            if (fieldDescriptor.isPassword()) {
                editorField = new PasswordEditor();
            } else if (fieldDescriptor.isText()) {
                editorField = getTextEditor(fieldDescriptor);
            } else if (fieldDescriptor.getPathModel().isPresent()) {
                editorField = createEditorFromPathModel(fieldDescriptor);
            } else {
                editorField = new StringEditor();
            }
            // The special-case editors above skip this call; createEnumEditor applies the common
            // attributes itself.
            setCommonAttributes(editorField, fieldDescriptor);
        }
        // This runs for every branch, including the special cases, so any kind of editor may gain
        // a type chooser.
        this.addCapabilities(editorField, fieldDescriptor, context);
        return editorField;
    }

    private void addCapabilities(BaseFieldEditorElement editor, FieldDescriptor fieldDescriptor, Context context) {
        if (EditorGeneratorUtils.needsMetadataKeyTypeChooser(fieldDescriptor)) {
            this.addTypeChooserComponentToEditor(fieldDescriptor, context, editor);
        }
    }

    /**
     * Maps the path model's type to an editor. A directory gives a path editor, and a file gives a
     * file editor with an optional extension filter. Any type gives a URL editor when URLs are
     * accepted and a path editor otherwise. An unmatched type falls back to a plain string editor.
     */
    private BaseStringEditor createEditorFromPathModel(FieldDescriptor fieldDescriptor) {
        BaseStringEditor editorField;
        final PathModel pathModel = fieldDescriptor.getPathModel().get();
        if (pathModel.getType().isDirectory()) {
            editorField = new PathEditor();
        } else if (pathModel.getType().isFile()) {
            final FileEditor fileEditor = new FileEditor();
            if (!pathModel.getFileExtensions().isEmpty()) {
                // Bare extensions become wildcard patterns, while entries that already contain a
                // dot are kept as they are. For example, [xml, *.json] gives "*.xml,*.json".
                fileEditor.setExtension(pathModel.getFileExtensions().stream().map(x -> x.contains(".") ? x : "*." + x).collect(Collectors.joining(",")));
            }
            editorField = fileEditor;
        } else if (pathModel.getType().isAny()) {
            if (pathModel.acceptsUrls()) {
                editorField = new UrlEditor();
            } else {
                editorField = new PathEditor();
            }
        } else {
            editorField = new StringEditor();
        }
        return editorField;
    }


    /**
     * Text parameters are written as a nested child element named after the DSL element name, with
     * the value wrapped in CDATA, instead of as an attribute.
     */
    protected TextEditor getTextEditor(FieldDescriptor fieldDescriptor) {
        TextEditor editor = new TextEditor();
        editor.setIsToElement(true);
        editor.setXmlOrder(fieldDescriptor.getXmlOrder());
        editor.setName(fieldDescriptor.getSyntax().getElementName());
        editor.setNestedName(fieldDescriptor.getSyntax().getElementName());
        editor.setWrapWithCDATA(true);
        if (EditorGeneratorUtils.hasMetadataProperty(fieldDescriptor)) {
            editor.setIsTypeChooser(true);
        }
        return editor;
    }

    /**
     * Builds a drop-down whose options are the enum annotation's values converted with toString,
     * in annotation order. In doCreateEditor it is reached only after isEnum has succeeded.
     */
    protected EnumEditor createEnumEditor(final FieldDescriptor fieldDescriptor) {
        EnumEditor editor = new EnumEditor();
        // When a default value exists, the blank option is removed from the choices.
        if (fieldDescriptor.getDefaultValue().isPresent()) {
            editor.setRemoveEmptyOption(true);
        }
        setCommonAttributes(editor, fieldDescriptor);
        Object[] values = fieldDescriptor.getMetadataType().getAnnotation(EnumAnnotation.class).get().getValues();
        for (Object obj : values) {
            Option option = new Option();
            option.setValue(obj.toString());
            editor.getOptions().add(option);
        }
        return editor;
    }


}
