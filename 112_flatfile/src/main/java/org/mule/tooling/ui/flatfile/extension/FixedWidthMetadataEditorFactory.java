/*
 * Connects the fixed-width editor to the metadata-editor extension point. create builds a
 * FixedWidthMetadataDefinitionEditor from the given arguments, and apply decides whether a
 * metadata type belongs to this editor. apply walks the type with a visitor that records whether
 * the object, union or intersection it reaches carries the fixed-width format, unwrapping arrays
 * first. Undefined types that carry that format are accepted as well.
 */
package org.mule.tooling.ui.flatfile.extension;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ICustomMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.extensions.MetadataEditorFactory;
import org.mule.tooling.utils.ObjectHolder;

public class FixedWidthMetadataEditorFactory implements MetadataEditorFactory {

    @Override
    public ICustomMetadataDefinitionEditor create(Composite parent, IMuleProject project, IMetadataDefinitionValidator editorValidator,
                                                  ChangeManager changeManager, String key, OnValidationMessage onValidationMessage) {
        return new FixedWidthMetadataDefinitionEditor(parent, project, editorValidator, changeManager, key, onValidationMessage);
    }


    @Override
    public boolean apply(MetadataType metadataType) {
        // The anonymous visitor cannot assign a local variable, so the result goes through a
        // holder. It starts false, so any type kind the visitor does not override stays rejected.
        ObjectHolder<Boolean> typeHolder = new ObjectHolder<>();
        typeHolder.set(false);
        metadataType.accept(new MetadataTypeVisitor() {
            @Override
            public void visitObject(ObjectType objectType) {
                typeHolder.set(FlatfileTypeLoader.FIXED_WIDTH.equals(objectType.getMetadataFormat()));
            }

            @Override
            public void visitArrayType(ArrayType arrayType) {
                // Recursing on the element type lets nested arrays unwrap down to their innermost
                // element. For example, an array of arrays of a fixed-width object sets the holder
                // to true.
                arrayType.getType().accept(this);
            }

            @Override
            public void visitUnion(UnionType unionType) {
                typeHolder.set(FlatfileTypeLoader.FIXED_WIDTH.equals(unionType.getMetadataFormat()));
            }

            @Override
            public void visitIntersection(IntersectionType intersectionType) {
                typeHolder.set(FlatfileTypeLoader.FIXED_WIDTH.equals(intersectionType.getMetadataFormat()));
            }
        });

        // The second clause covers undefined types, which the visitor methods above do not set, so
        // they are accepted when their format is fixed width.
        return (typeHolder.get() || (MetadataFactory.isUndefined(metadataType) && FlatfileTypeLoader.FIXED_WIDTH.equals(metadataType.getMetadataFormat())));
    }
}
