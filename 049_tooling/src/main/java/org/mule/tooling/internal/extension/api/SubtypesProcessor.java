/*
 * Builds inheritance links for the subtype declarations in an extension model. For each
 * declaration it creates an abstract parent as both a Nested and a Global named "abstract-" plus
 * the base type's element name. It then points each subtype's nested and global elements at that
 * parent through setExtendsElement. Declarations are processed sorted by base type id, so the
 * output order does not depend on the set's iteration order. A parent is registered in the context
 * only when its syntax is in the current namespace, but it is still returned and used as the
 * extension target.
 */
package org.mule.tooling.internal.extension.api;

import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.annotation.ClassInformationAnnotation;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.extension.model.SubTypesModel;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.contribution.global.Global;
import org.mule.tooling.extension.api.generation.Context;

public class SubtypesProcessor implements Consumer<Context>
{

  protected void generateGlobalDeclaration(Context context, SubTypesModel entry, MetadataType baseType, DslElementSyntax dslElementSyntax, Optional<ClassInformationAnnotation> classInformation, Global parentGlobalDefinition, ParameterModelProcessor parameterModelProcessor)
  {
    // A subtype is skipped when the resolver finds no syntax for it or when the syntax cannot be
    // declared at top level.
    for (MetadataType subType : entry.getSubTypes())
    {

      Optional<DslElementSyntax> dslSyntax = context.getResolver().resolve(subType);
      dslSyntax.ifPresent(dslSubtypeSyntax -> {
        if (dslSubtypeSyntax.supportsTopLevelDeclaration())
        {

          Global subTypeGlobalDefinition;

          // A global already registered under the same element name is reused, so its extends link
          // is overwritten instead of a duplicate being created.
          if (context.containsGlobal(dslSubtypeSyntax.getElementName()))
          {
            subTypeGlobalDefinition = context.getGlobal(dslSubtypeSyntax.getElementName());
          }
          else
          {
            subTypeGlobalDefinition = ElementFactory.getOrCreateGlobalFrom(context, dslSubtypeSyntax, subType);
          }

          // The parent is referenced by the base type's namespace and the parent's local id, for
          // example "abstract-foo" for base element "foo".
          subTypeGlobalDefinition.setExtendsElement(EditorGeneratorUtils.getQName(dslElementSyntax.getNamespace(), parentGlobalDefinition.getLocalId()));
        }
      });
    }
  }

  protected void generatedNestedDeclaration(Context context, SubTypesModel entry, MetadataType baseType, DslElementSyntax dslElementSyntax, String elementName, Optional<ClassInformationAnnotation> classInformation, Nested parentElement, ParameterModelProcessor parameterModelProcessor)
  {
    for (MetadataType subType : entry.getSubTypes())
    {
      Optional<DslElementSyntax> dslSyntax = context.getResolver().resolve(subType);
      dslSyntax.ifPresent(dslSubtypeSyntax -> {
        // Only subtypes that can be written as child elements get a nested element; each one then
        // extends the abstract nested parent.
        if (dslSubtypeSyntax.supportsChildDeclaration())
        {
          String subTypeSimpleName = dslSubtypeSyntax.getElementName();
          Nested nestedSubType = ElementFactory.getOrCreateNestedElement(context, dslSubtypeSyntax, subTypeSimpleName, subType);
          nestedSubType.setExtendsElement(EditorGeneratorUtils.getQName(dslElementSyntax.getNamespace(), parentElement.getLocalId()));
        }
      });
    }
  }

  public Nested createBaseNestedType(Context context, DslElementSyntax syntax, String fieldName, MetadataType metadataType)
  {

    // The nested id comes straight from the name passed in, here the "abstract-" name built in
    // accept.
    Nested nestedElement = EditorGeneratorUtils.createNestedWithId(fieldName);
    if (context.belongsToCurrentNamespace(syntax))
    {
      context.addNested(nestedElement);
    }
    return nestedElement;
  }

  public Global createBaseGlobalType(Context context, DslElementSyntax globalDsl, String elementName, MetadataType metadataType)
  {
    final String globalIdCaption = EditorGeneratorUtils.getCaption(elementName);
    Global globalElement = new Global();
    globalElement.setLocalId(elementName);
    // Every abstract parent global gets this fixed version range and the component configurations
    // category; its caption is derived from the element name.
    globalElement.setVersions("[4.0,10.0]");
    globalElement.setCategory("org.mule.tooling.globalCategory.componentConfigurations");
    globalElement.setCaption(globalIdCaption);
    if (context.belongsToCurrentNamespace(globalDsl))
    {
      context.addGlobal(globalElement);
    }
    return globalElement;
  }


  @Override
  public void accept(Context context)
  {
    Set<SubTypesModel> subtypesProperty = context.getModel().getSubTypes();

    // Type ids are compared as strings, which gives a stable processing order across runs.
    subtypesProperty.stream().sorted((o1, o2) -> EditorGeneratorUtils.getTypeId(o1.getBaseType()).compareTo(EditorGeneratorUtils.getTypeId(o2.getBaseType()))).forEach(entry -> {
      MetadataType baseType = entry.getBaseType();
      // Each base type must resolve to a DSL syntax; an empty result makes get() throw
      // NoSuchElementException here.
      DslElementSyntax dslElementSyntax = context.getResolver().resolve(baseType).get();
      // For example, base element "connection" gives the parent name "abstract-connection".
      String elementName = String.format("abstract-%s", dslElementSyntax.getElementName());
      Optional<ClassInformationAnnotation> classInformation =
          baseType.getAnnotation(ClassInformationAnnotation.class);

      ParameterModelProcessor parameterModelProcessor = ParameterModelProcessor.getInstance();

      Nested parentElement = createBaseNestedType(context, dslElementSyntax, elementName, baseType);

      // Without the class information annotation the parent's abstract flag is never set, for
      // either the nested or the global element.
      if (classInformation.isPresent())
      {
        parentElement.setIsAbstract(classInformation.get().isAbstract());
      }

      generatedNestedDeclaration(context, entry, baseType, dslElementSyntax, elementName, classInformation, parentElement, parameterModelProcessor);

      Global parentGlobalDefinition = createBaseGlobalType(context, dslElementSyntax, elementName, baseType);

      if (classInformation.isPresent())
      {
        parentGlobalDefinition.setIsAbstract(classInformation.get().isAbstract());
      }

      generateGlobalDeclaration(context, entry, baseType, dslElementSyntax, classInformation, parentGlobalDefinition, parameterModelProcessor);

    });
  }

}
