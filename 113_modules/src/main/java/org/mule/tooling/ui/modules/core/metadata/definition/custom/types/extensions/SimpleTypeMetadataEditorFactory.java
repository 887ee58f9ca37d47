/*
 * Builds a SimpleTypeMetadataDefinitionEditor and, through apply, accepts metadata types that are
 * SimpleType instances, looking through arrays to their element type. The verdict travels from the
 * anonymous visitor to apply through a holder preset to false. There is no fallback for undefined
 * types.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.extensions;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ICustomMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.SimpleTypeMetadataDefinitionEditor;
import org.mule.tooling.utils.ObjectHolder;

public class SimpleTypeMetadataEditorFactory implements MetadataEditorFactory {

  @Override
  public ICustomMetadataDefinitionEditor create(Composite parent, IMuleProject project,
                                                IMetadataDefinitionValidator editorValidator, ChangeManager changeManager,
                                                String key, OnValidationMessage onValidationMessage) {
    return new SimpleTypeMetadataDefinitionEditor(parent, project, editorValidator, changeManager, key, onValidationMessage);
  }


  @Override
  public boolean apply(MetadataType metadataType) {

    ObjectHolder<Boolean> typeHolder = new ObjectHolder<>();
    typeHolder.set(false);
    metadataType.accept(new MetadataTypeVisitor() {

      @Override
      protected void defaultVisit(MetadataType metadataType) {
        typeHolder.set(metadataType instanceof SimpleType);
      }

      @Override
      public void visitArrayType(ArrayType arrayType) {
        // An array of simple values is accepted because the element type, not the array, is
        // visited and judged. For example, an array of arrays of a SimpleType unwraps twice and
        // then sets true.
        arrayType.getType().accept(this);
      }

      @Override
      public void visitUnion(UnionType unionType) {
        typeHolder.set(metadataType instanceof SimpleType);
      }

      @Override
      public void visitIntersection(IntersectionType intersectionType) {
        typeHolder.set(metadataType instanceof SimpleType);
      }

    });

    return typeHolder.get();
  }

}
