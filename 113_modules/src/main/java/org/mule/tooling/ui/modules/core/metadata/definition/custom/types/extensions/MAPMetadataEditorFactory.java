/*
 * Builds a DynamicMetadataDefinitionEditor and, through apply, accepts only types that describe a
 * Java Map. The visitor flags a type whose format is JAVA and whose TypeIdAnnotation value equals
 * the name of java.util.Map, and it looks through arrays to their element type. The flag starts
 * false and is only ever set to true, and there is no fallback for undefined types.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.extensions;

import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.DynamicMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ICustomMetadataDefinitionEditor;
import org.mule.tooling.utils.ObjectHolder;

public class MAPMetadataEditorFactory implements MetadataEditorFactory {

  @Override
  public ICustomMetadataDefinitionEditor create(Composite parent, IMuleProject project,
                                                IMetadataDefinitionValidator editorValidator, ChangeManager changeManager,
                                                String key, OnValidationMessage onValidationMessage) {
    return new DynamicMetadataDefinitionEditor(parent, project, editorValidator, changeManager, key, onValidationMessage);
  }

  @SuppressWarnings("serial")
  @Override
  public boolean apply(MetadataType model) {
    // The holder lets the anonymous visitor report out of apply. The false preset is the answer
    // for every type that no branch below flags.
    ObjectHolder<Boolean> typeHolder = new ObjectHolder<>();
    typeHolder.set(false);
    MetadataTypeVisitor visitor = new MetadataTypeVisitor() {

      // These methods carry no @Override, but their signatures match, so they still override; each
      // parameter named model hides apply's. A JAVA object with type id java.util.Map sets true,
      // while one with no id or another class name leaves false.
      public void visitObject(ObjectType model) {
        if (model.getMetadataFormat().equals(MetadataFormat.JAVA)) {
          Optional<TypeIdAnnotation> id = model.getAnnotation(TypeIdAnnotation.class);
          if (id.isPresent() && (id.get().getValue().equals(Map.class.getName()))) {
            typeHolder.set(true);
          }

        }
      }

      public void visitArrayType(ArrayType model) {
        // The recursion means a JAVA Map nested inside one or more arrays is accepted too.
        model.getType().accept(this);
      }

      public void visitUnion(UnionType model) {
        // Unions and intersections are judged by their own format and type id, not by their
        // members.
        if (model.getMetadataFormat().equals(MetadataFormat.JAVA)) {
          Optional<TypeIdAnnotation> id = model.getAnnotation(TypeIdAnnotation.class);
          if (id.isPresent() && (id.get().getValue().equals(Map.class.getName()))) {
            typeHolder.set(true);
          }

        }
      }

      public void visitIntersection(IntersectionType model) {
        if (model.getMetadataFormat().equals(MetadataFormat.JAVA)) {
          Optional<TypeIdAnnotation> id = model.getAnnotation(TypeIdAnnotation.class);
          if (id.isPresent() && (id.get().getValue().equals(Map.class.getName()))) {
            typeHolder.set(true);
          }

        }
      }
    };
    model.accept(visitor);
    return typeHolder.get();
  }

}
