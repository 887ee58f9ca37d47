/*
 * Supplies the copybook metadata editor and decides which metadata types it handles. apply walks
 * the type with a visitor. Object, union and intersection types match when their metadata format
 * equals the copybook format, and arrays are unwrapped to their item type, repeatedly for nested
 * arrays. A type the visitor leaves unmatched still counts when it is undefined and carries the
 * copybook format.
 */
package org.mule.tooling.ui.flatfile.extension.copybook;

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

public class CopybookMetadataEditorFactory implements MetadataEditorFactory {

  @Override
  public ICustomMetadataDefinitionEditor create(Composite parent, IMuleProject project,
                                                IMetadataDefinitionValidator editorValidator,
                                                ChangeManager changeManager, String key,
                                                OnValidationMessage onValidationMessage) {
    // Every argument is passed unchanged to the copybook definition editor.
    return new CopyBookMetadataDefinitionEditor(parent, project, editorValidator, changeManager, key, onValidationMessage);
  }

  @Override
  public boolean apply(MetadataType metadataType) {
    // A holder is used because the anonymous visitor can only capture effectively final locals. It
    // starts false, and only the three overridden visit methods below ever set it.
    ObjectHolder<Boolean> typeHolder = new ObjectHolder<>();
    typeHolder.set(false);
    metadataType.accept(new MetadataTypeVisitor() {

      @Override
      public void visitObject(ObjectType objectType) {
        typeHolder.set(FlatfileTypeLoader.COPYBOOK.equals(objectType.getMetadataFormat()));
      }

      @Override
      public void visitArrayType(ArrayType arrayType) {
        // An array's own format is never checked; only its item type decides. For example, an
        // array of arrays of a copybook object yields true.
        arrayType.getType().accept(this);
      }

      @Override
      public void visitUnion(UnionType unionType) {
        typeHolder.set(FlatfileTypeLoader.COPYBOOK.equals(unionType.getMetadataFormat()));
      }

      @Override
      public void visitIntersection(IntersectionType intersectionType) {
        typeHolder.set(FlatfileTypeLoader.COPYBOOK.equals(intersectionType.getMetadataFormat()));
      }
    });
    // The second test covers an undefined type whose metadata format is the copybook format, which
    // the visitor does not set.
    if (typeHolder.get()
        || (MetadataFactory.isUndefined(metadataType)
            && FlatfileTypeLoader.COPYBOOK.equals(metadataType.getMetadataFormat()))) {
      return true;
    }
    return false;
  }
}
