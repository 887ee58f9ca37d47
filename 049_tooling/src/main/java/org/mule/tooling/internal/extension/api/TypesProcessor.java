/*
 * Creates editor elements for every object type in the extension model, taking them in type-id
 * order. A type becomes a Nested element when its DSL syntax allows child declaration, a Global
 * when it allows top-level declaration, or both. Types with no resolvable syntax, or whose element
 * name is already registered as nested, are skipped entirely. When class information is present,
 * the element can be marked abstract and linked to its base type's parent, named "abstract-" plus
 * the base element name, the same naming SubtypesProcessor uses.
 */
package org.mule.tooling.internal.extension.api;

import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.java.api.annotation.ClassInformationAnnotation;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.editor.model.AbstractBaseEditorElement;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.contribution.global.Global;
import org.mule.tooling.extension.api.generation.Context;

public class TypesProcessor implements Consumer<Context>
{

  @Override
  public void accept(Context context)
  {
    Set<ObjectType> types = context.getModel().getTypes();
    types.stream().sorted((o1, o2) -> EditorGeneratorUtils.getTypeId(o1).compareTo(EditorGeneratorUtils.getTypeId(o2))).forEach(type -> {

      Optional<DslElementSyntax> resolved = context.getResolver().resolve(type);
      resolved.ifPresent(dslElementSyntax -> {
        String elementName = dslElementSyntax.getElementName();
        // The check only looks at nested elements, so an already-registered nested name also
        // suppresses creating the global for that type.
        if (!context.containsNested(dslElementSyntax.getElementName()))
        {

          // When a base type is present, the created elements are linked to its abstract parent.
          final Optional<MetadataType> baseType = context.getBaseType(type);


          ParameterModelProcessor parameterModelProcessor = ParameterModelProcessor.getInstance();
          Optional<ClassInformationAnnotation> classInformation = type.getAnnotation(ClassInformationAnnotation.class);

          // These two checks are independent, so one type can yield both a nested and a global
          // element.
          if (dslElementSyntax.supportsChildDeclaration())
          {
            generateNestedDeclaration(context, type, dslElementSyntax, elementName, baseType, parameterModelProcessor, classInformation);
          }

          if (dslElementSyntax.supportsTopLevelDeclaration())
          {
            generateGlobalDeclaration(context, type, dslElementSyntax, baseType, parameterModelProcessor, classInformation);
          }

        }
      });
    });
  }

  protected void generateGlobalDeclaration(Context context, ObjectType type, DslElementSyntax dslElementSyntax,
                                           Optional<MetadataType> baseType, ParameterModelProcessor parameterModelProcessor,
                                           Optional<ClassInformationAnnotation> classInformation)
  {
    Global parentGlobalDefinition = ElementFactory.getOrCreateGlobalFrom(context, dslElementSyntax, type);
    configureClassInformation(context, baseType, classInformation, parentGlobalDefinition);
  }

  protected void generateNestedDeclaration(Context context, ObjectType type, DslElementSyntax dslElementSyntax, String elementName,
                                           Optional<MetadataType> baseType,
                                           ParameterModelProcessor parameterModelProcessor,
                                           Optional<ClassInformationAnnotation> classInformation)
  {
    Nested parentElement = ElementFactory.getOrCreateNestedElement(context, dslElementSyntax, elementName, type);
    configureClassInformation(context, baseType, classInformation, parentElement);
  }

  private void configureClassInformation(Context context, Optional<MetadataType> baseType,
                                         Optional<ClassInformationAnnotation> classInformation,
                                         AbstractBaseEditorElement parentGlobalDefinition)
  {
    if (classInformation.isPresent())
    {
      ClassInformationAnnotation classInfo = classInformation.get();
      // Only a true value is written; a non-abstract class leaves the element's default untouched.
      if (classInfo.isAbstract())
      {
        parentGlobalDefinition.setIsAbstract(classInfo.isAbstract());
      }
      // The extends link needs both the annotation and a base type; a base type without class
      // information produces no link.
      if (baseType.isPresent())
      {
        // The base type must resolve to a DSL syntax, otherwise get() throws
        // NoSuchElementException.
        DslElementSyntax dslBaseTypeSyntax = context.getResolver().resolve(baseType.get()).get();
        // For example, base element "item" gives "abstract-item" in the base type's namespace.
        String baseTypeElementName = String.format("abstract-%s", dslBaseTypeSyntax.getElementName());
        parentGlobalDefinition.setExtendsElement(EditorGeneratorUtils.getQName(dslBaseTypeSyntax.getNamespace(), baseTypeElementName));
      }
    }
  }
}
