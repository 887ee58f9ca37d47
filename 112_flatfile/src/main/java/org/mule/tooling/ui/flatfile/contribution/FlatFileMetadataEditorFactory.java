/*
 * Connects the flat-file editor to the metadata editor extension point: create builds a
 * FlatFileMetadataDefinitionEditor, and apply decides whether a given type belongs to this editor
 * by checking its metadata format.
 */
package org.mule.tooling.ui.flatfile.contribution;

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

public class FlatFileMetadataEditorFactory implements MetadataEditorFactory {

	@Override
	public ICustomMetadataDefinitionEditor create(Composite parent, IMuleProject project,
			IMetadataDefinitionValidator editorValidator, ChangeManager changeManager, String key,
			OnValidationMessage onValidationMessage) {
		return new FlatFileMetadataDefinitionEditor(parent, project, editorValidator, changeManager, key,
				onValidationMessage);
	}

	@Override
	public boolean apply(MetadataType metadataType) {
		// A holder is used because the anonymous visitor cannot assign a local variable, and it
		// starts false so that unhandled types are rejected.
		ObjectHolder<Boolean> typeHolder = new ObjectHolder<>();
		typeHolder.set(false);
		metadataType.accept(new MetadataTypeVisitor() {

			@Override
			public void visitObject(ObjectType objectType) {
				typeHolder.set(FlatfileTypeLoader.FLAT_FILE.equals(objectType.getMetadataFormat()));
			}

			@Override
			public void visitArrayType(ArrayType arrayType) {
				// The item type is visited with this same visitor, so nested arrays recurse down
				// to their element type.
				arrayType.getType().accept(this);
			}

			@Override
			public void visitUnion(UnionType unionType) {
				typeHolder.set(FlatfileTypeLoader.FLAT_FILE.equals(unionType.getMetadataFormat()));
			}

			@Override
			public void visitIntersection(IntersectionType intersectionType) {
				typeHolder.set(FlatfileTypeLoader.FLAT_FILE.equals(intersectionType.getMetadataFormat()));
			}
		});
		return typeHolder.get() || (MetadataFactory.isUndefined(metadataType)
				&& FlatfileTypeLoader.FLAT_FILE.equals(metadataType.getMetadataFormat()));
	}
}
