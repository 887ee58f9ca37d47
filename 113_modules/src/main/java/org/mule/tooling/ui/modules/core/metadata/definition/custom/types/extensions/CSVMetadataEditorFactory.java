/*
 * Builds a CSVMetadataDefinitionEditor and, through apply, decides which metadata types count as
 * CSV. apply runs a one-off visitor that records its verdict in a holder and looks through arrays
 * to their element type. It then reads the verdict back and adds a fallback for undefined types
 * whose format is CSV.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.extensions;

import static org.mule.metadata.api.model.MetadataFormat.CSV;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.CSVMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ICustomMetadataDefinitionEditor;
import org.mule.tooling.utils.ObjectHolder;

public class CSVMetadataEditorFactory implements MetadataEditorFactory {

  @Override
  public ICustomMetadataDefinitionEditor create(Composite parent, IMuleProject project,
                                                IMetadataDefinitionValidator editorValidator, ChangeManager changeManager,
                                                String key, OnValidationMessage onValidationMessage) {
    return new CSVMetadataDefinitionEditor(parent, project, editorValidator, changeManager, key, onValidationMessage);
  }


  @Override
  public boolean apply(MetadataType metadataType) {

    // The anonymous visitor cannot assign a local variable, so the verdict lives in this holder.
    // Presetting false gives the later read a value even when no visit method sets one.
    ObjectHolder<Boolean> typeHolder = new ObjectHolder<>();
    typeHolder.set(false);
    metadataType.accept(new MetadataTypeVisitor() {

      @Override
      public void visitObject(ObjectType objectType) {
        typeHolder.set(CSV.equals(objectType.getMetadataFormat()));
      }

      @Override

      public void visitArrayType(ArrayType arrayType) {
        // Reuses this same visitor on the element type, so nested arrays unwrap level by level and
        // an array of CSV objects is judged by its objects.
        arrayType.getType().accept(this);
      }

      @Override
      public void visitUnion(UnionType unionType) {
        // Only the union's own format is checked, not the formats of its members.
        typeHolder.set(CSV.equals(unionType.getMetadataFormat()));
      }

      @Override
      public void visitIntersection(IntersectionType intersectionType) {
        typeHolder.set(CSV.equals(intersectionType.getMetadataFormat()));
      }

    });

    // Returns false unless the visitor matched, or the type is both undefined per isUndefined and
    // in CSV format. For example, a defined JSON object leaves the holder false and fails the
    // fallback, so the result is false.
    if (!typeHolder.get() && (!MetadataFactory.isUndefined(metadataType) || !CSV.equals(metadataType.getMetadataFormat()))) {
      return false;
    }
    return true;
  }

}
