/*
 * Builds an ObjectMetadataDefinitionEditor and, through apply, accepts JAVA-format types that are
 * not Maps. The visitor looks through arrays to their element type. For an object, union or
 * intersection in JAVA format, it records true unless the TypeIdAnnotation names java.util.Map. A
 * type the visitor rejects is still accepted when isUndefined reports it undefined and its format
 * is JAVA. Defined JAVA types tagged as Map are therefore rejected here, which is exactly the case
 * MAPMetadataEditorFactory accepts.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.extensions;

import static org.mule.metadata.api.model.MetadataFormat.JAVA;

import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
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
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ICustomMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ObjectMetadataDefinitionEditor;
import org.mule.tooling.utils.ObjectHolder;

public class ObjectMetadataEditorFactory implements MetadataEditorFactory {

  @Override
  public ICustomMetadataDefinitionEditor create(Composite parent, IMuleProject project,
                                                IMetadataDefinitionValidator editorValidator, ChangeManager changeManager,
                                                String key, OnValidationMessage onValidationMessage) {
    return new ObjectMetadataDefinitionEditor(parent, project, editorValidator, changeManager, key, onValidationMessage);
  }

  @SuppressWarnings("serial")
  @Override
  public boolean apply(MetadataType metadataType) {

    // The holder is shared with the anonymous visitor. It stays false for non-JAVA formats,
    // because the visit methods set nothing in that case.
    ObjectHolder<Boolean> typeHolder = new ObjectHolder<>();
    typeHolder.set(false);

    metadataType.accept(new MetadataTypeVisitor() {

      @Override
      public void visitObject(ObjectType objectType) {
        if (JAVA.equals(objectType.getMetadataFormat())) {
          Optional<TypeIdAnnotation> maybeTypeId = objectType.getAnnotation(TypeIdAnnotation.class);
          // A missing type id counts as not a Map, so a JAVA object without a TypeIdAnnotation is
          // accepted. One whose id is java.util.Map gives isMap true and a false verdict.
          boolean isMap =
              maybeTypeId.map(typeId -> typeId.getValue().equals(Map.class.getName())).orElse(false);
          typeHolder.set(!isMap);
        }
      }

      @Override
      public void visitArrayType(ArrayType arrayType) {
        // For arrays the element type decides, at any depth.
        arrayType.getType().accept(this);
      }

      @Override
      public void visitUnion(UnionType unionType) {
        if (JAVA.equals(unionType.getMetadataFormat())) {
          Optional<TypeIdAnnotation> maybeTypeId = unionType.getAnnotation(TypeIdAnnotation.class);
          boolean isMap =
              maybeTypeId.map(typeId -> typeId.getValue().equals(Map.class.getName())).orElse(false);
          typeHolder.set(!isMap);
        }
      }

      @Override
      public void visitIntersection(IntersectionType intersectionType) {
        if (JAVA.equals(intersectionType.getMetadataFormat())) {
          Optional<TypeIdAnnotation> maybeTypeId = intersectionType.getAnnotation(TypeIdAnnotation.class);
          boolean isMap =
              maybeTypeId.map(typeId -> typeId.getValue().equals(Map.class.getName())).orElse(false);
          typeHolder.set(!isMap);
        }
      }

    });


    // Falls back to true for a type that isUndefined reports undefined and whose format is JAVA.
    // For example, a defined JAVA Map object leaves the holder false, so the result is false.
    if (!typeHolder.get() && (!MetadataFactory.isUndefined(metadataType) || !JAVA.equals(metadataType.getMetadataFormat()))) {
      return false;
    }
    return true;
  }

}
