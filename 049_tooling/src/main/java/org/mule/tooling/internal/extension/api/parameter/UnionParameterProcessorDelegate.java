/*
 * Builds the editor for a union-typed parameter, choosing the case by the DSL element name and
 * supporting only reconnection and streaming strategy elements. Both supported cases become a
 * MultiWay chooser from MultiWayFactory, named by the field id and captioned from the descriptor.
 * Any other union is logged as an error and shown as a label listing the union's member types.
 */
package org.mule.tooling.internal.extension.api.parameter;

import org.eclipse.core.runtime.Status;
import org.mule.metadata.api.model.UnionType;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.LabelElement;
import org.mule.tooling.editor.model.element.MultiWay;
import org.mule.tooling.extension.api.Activator;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.internal.extension.api.EditorGeneratorUtils;
import org.mule.tooling.internal.extension.api.MultiWayFactory;

public class UnionParameterProcessorDelegate extends BaseEditorElementFactory {

    @Override
    protected BaseChildEditorElement doCreateEditor(FieldDescriptor fieldDescriptor, Context context) {
        BaseChildEditorElement editor;
        DslElementSyntax syntax = fieldDescriptor.getSyntax();
        if ("abstract-reconnection-strategy".equals(syntax.getElementName())) {
            MultiWay reconnectionStrategyElement = MultiWayFactory.createFrom(fieldDescriptor, context);
            // Reconnection choices are limited to exactly the two listed elements, so subtypes are
            // disabled.
            reconnectionStrategyElement.setAllowSubTypes(false);
            reconnectionStrategyElement.setName(fieldDescriptor.getId());
            reconnectionStrategyElement.setAllowedElements("http://www.garletia.org/schema/mule/core/reconnect,http://www.garletia.org/schema/mule/core/reconnect-forever");
            reconnectionStrategyElement.setCaption(fieldDescriptor.getCaption());
            editor = reconnectionStrategyElement;
        } else if ("abstract-byte-streaming-strategy".equals(syntax.getElementName()) || "abstract-object-streaming-strategy".equals(syntax.getElementName())) {
            MultiWay streamingStrategyElement = MultiWayFactory.createFrom(fieldDescriptor, context);
            // Streaming strategies instead accept subtypes of the field's own element QName.
            streamingStrategyElement.setAllowSubTypes(true);
            streamingStrategyElement.setName(fieldDescriptor.getId());
            streamingStrategyElement.setAllowedElements(EditorGeneratorUtils.getQName(syntax));
            streamingStrategyElement.setCaption(fieldDescriptor.getCaption());
            // A default type set on the descriptor wins. The built-in default is filled in only
            // when none is set.
            if (!fieldDescriptor.getDefaultType().isPresent()) {
                streamingStrategyElement.setDefaultType(getStreammingStrategyDefault(syntax.getElementName()));
            }
            editor = streamingStrategyElement;
        } else {
            // This is the fallback for any other element name. Both casts assume the metadata type
            // is a UnionType. The label keeps the form usable while showing the member types.
            Activator.getDefault().getLog().log(new Status(Status.ERROR, "Unsupported Union Type:" + syntax.getElementName(), ((UnionType)fieldDescriptor.getMetadataType()).getTypes().toString()));
            LabelElement label = new LabelElement();
            label.setName(fieldDescriptor.getId());
            label.setDescription("Unsupported Union Type:" + ((UnionType)fieldDescriptor.getMetadataType()).getTypes().toString());
            editor = label;
        }
        return editor;
    }

    /**
     * Returns the fixed default element QName for the byte or the object streaming element. Any
     * other name throws, but doCreateEditor calls this only with one of those two names.
     */
    private String getStreammingStrategyDefault(String elementName) {
        if ("abstract-byte-streaming-strategy".equals(elementName)) {
            return "http://www.garletia.org/schema/mule/ee/core/repeatable-file-store-stream";
        } else if ("abstract-object-streaming-strategy".equals(elementName)) {
            return "http://www.garletia.org/schema/mule/ee/core/repeatable-file-store-iterable";
        } else {
            throw new IllegalArgumentException("Unsupported streamming strategy");
        }
    }

}
