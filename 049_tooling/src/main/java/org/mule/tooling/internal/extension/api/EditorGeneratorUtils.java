/*
 * Turns extension-model declarations (parameters, object fields, configurations, connection
 * providers, constructs) into editor-model elements for the tooling UI. The two `from` builders
 * flatten a ParameterModel or an ObjectFieldType into a FieldDescriptor, and the create* methods
 * then build specific editors from it (expression, metadata type chooser, value provider,
 * DataWeave, mime type, encoding, class name). Every one of those editors passes through
 * setCommonAttributes. Tabs and groups are found or created by caption inside mutable
 * child-element lists, and later passes sort them, clear repeated group captions and drop empty
 * tabs. Metadata-key and value-provider editors share a ValuePartContainer, so each key part has
 * to be registered under its order before parts with higher orders compute their recalculation and
 * prerequisite lists.
 */
package org.mule.tooling.internal.extension.api;

import com.google.common.base.CaseFormat;
import com.google.common.collect.Streams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.metadata.api.annotation.DefaultValueAnnotation;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.TimeType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.metadata.java.api.annotation.ClassInformationAnnotation;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.declaration.type.annotation.DefaultImplementingTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.DisplayTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.ExpressionSupportAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.LayoutTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.ParameterDslAnnotation;
import org.mule.tooling.client.api.extension.model.ComponentModel;
import org.mule.tooling.client.api.extension.model.DisplayModel;
import org.mule.tooling.client.api.extension.model.ExpressionSupport;
import org.mule.tooling.client.api.extension.model.ExternalLibraryModel;
import org.mule.tooling.client.api.extension.model.LayoutModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyPartModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterRole;
import org.mule.tooling.client.api.extension.model.value.ValueProviderModel;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.editor.model.AbstractBaseEditorElement;
import org.mule.tooling.editor.model.Namespace;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;
import org.mule.tooling.editor.model.element.ClassNameEditor;
import org.mule.tooling.editor.model.element.ContentEditor;
import org.mule.tooling.editor.model.element.DWScript;
import org.mule.tooling.editor.model.element.EncodingEditor;
import org.mule.tooling.editor.model.element.EnumEditor;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.element.NameEditor;
import org.mule.tooling.editor.model.element.StringEditor;
import org.mule.tooling.editor.model.element.component.TypeChooserComponent;
import org.mule.tooling.editor.model.element.library.AbstractLibrary;
import org.mule.tooling.editor.model.element.library.Jar;
import org.mule.tooling.editor.model.element.library.RequiredLibraries;
import org.mule.tooling.extension.api.NameUtils;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.extension.api.generation.ValuePartContainer;
import org.mule.tooling.internal.extension.api.parameter.FieldDescriptor;
import org.mule.tooling.internal.extension.api.parameter.MuleStereotypes;
import org.mule.tooling.utils.ObjectHolder;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class EditorGeneratorUtils {

  /**
   * sortElementsByCaption always puts this caption first, and it is the default tab name when a
   * parameter's layout gives none.
   */
  public static final String GENERAL_CAPTION = "General";
  /**
   * sortElementsByCaption always puts this caption last, after all other non-null captions.
   */
  public static final String ADVANCED_CAPTION = "Advanced";
  /**
   * Set as the empty-location label on every Jar that toLibDependency builds.
   */
  private static final String REQUIRED_DRIVER_MESSAGE = "Please add the required driver.";
  /**
   * Filled with the module id and an icon file name: module "abc" with "palette-icon" gives
   * "connector:/abc/palette-icon.png". The large pattern produces the same shape with
   * "canvas-icon".
   */
  public static final String ICONS_SMALL_EXTENSION_PATTERN = "connector:/%s/%s.png";
  public static final String ICONS_LARGE_EXTENSION_PATTERN = "connector:/%s/%s.png";


  /**
   * Partitions constructs by their stereotype; getAppConfigConstructs uses it directly and
   * getNotAppConfigConstructs uses its negation.
   */
  private static final Predicate<ConstructModel> isAppConfig = x -> MuleStereotypes.isAppConfig(x.getStereotype());

  /**
   * Local negation helper, used to invert isAppConfig.
   */
  private static <T> Predicate<T> not(Predicate<T> p) {
    return o -> !p.test(o);
  }

  private EditorGeneratorUtils() {}

  /**
   * Builds a human caption. A hyphenated name is first turned into upper camel case, e.g.
   * "db-config" becomes "DbConfig", is split into "Db" and "Config", joined as "Db Config",
   * lowercased and recapitalized to "Db config". "connectionTimeout" goes straight to the split
   * and ends as "Connection timeout".
   */
  public static String getCaption(String name) {
    if (name.contains("-")) {
      return StringUtils
          .capitalize(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(CaseFormat.LOWER_HYPHEN.to(CaseFormat.UPPER_CAMEL, name)),
                                       ' ').toLowerCase());
    } else {
      return StringUtils.capitalize(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(name), ' ').toLowerCase());
    }
  }

  /**
   * Prefers the display model's name. The outer ofNullable also falls back to the generated
   * caption when a display model exists but its display name is null.
   */
  public static String getCaption(String name, Optional<DisplayModel> displayModel) {
    final String generatedCaption = getCaption(name);
    return Optional.ofNullable(displayModel.map(DisplayModel::getDisplayName).orElse(generatedCaption)).orElse(generatedCaption);
  }

  /**
   * Joins with a single slash: namespace "ns" and id "config" give "ns/config".
   */
  public static String getQName(String baseURL, String localId) {
    return String.format("%s/%s", baseURL, localId);
  }

  public static String getQName(DslElementSyntax syntax) {
    return getQName(syntax.getNamespace(), syntax.getElementName());
  }

  /**
   * Chooses palette icon and canvas image for an element by namespace prefix and local id. Callers
   * must set the local id first, because the HTTP and MUnit branches switch on it.
   */
  public static void setIcons(String moduleId, AbstractBaseEditorElement abstractBaseEditorElement, Namespace namespace) {
    if ("http".equals(namespace.getPrefix())) {
      // Only these HTTP element ids share the fixed listener images; any other element with that
      // prefix falls through to the generic prefix-based paths.
      List<String> httpElementIds = Arrays.asList("listener", "listener-config", "basic-security-filter", "load-static-resource");
      if (httpElementIds.contains(abstractBaseEditorElement.getLocalId())) {
        abstractBaseEditorElement.setIcon("images:/palette/http-listener.png");
        abstractBaseEditorElement.setImage("images:/canvas/http-listener.png");
      } else {
        abstractBaseEditorElement.setIcon(getSmallIconPath(moduleId, namespace));
        abstractBaseEditorElement.setImage(getLargeIconPath(moduleId, namespace));
      }
    } else if ("munit-tools".equals(namespace.getPrefix())) {
      // Each known MUnit id gets its own bundled images. "spy" sets only the palette icon, so its
      // canvas image stays at whatever value it already had.
      switch (abstractBaseEditorElement.getLocalId()) {
        case "spy":
          abstractBaseEditorElement.setIcon("images:/palette/munit-spy.png");
          break;
        case "assert-that":
          abstractBaseEditorElement.setIcon("images:/palette/munit-assert-that.png");
          abstractBaseEditorElement.setImage("images:/canvas/munit-assert-that.png");
          break;
        case "assert":
          abstractBaseEditorElement.setIcon("images:/palette/munit-assert-dw-expression.png");
          abstractBaseEditorElement.setImage("images:/canvas/munit-assert-dw-expression.png");
          break;
        case "run-custom":
          abstractBaseEditorElement.setIcon("images:/palette/munit-assert-custom.png");
          abstractBaseEditorElement.setImage("images:/canvas/munit-assert-custom.png");
          break;
        case "fail":
          abstractBaseEditorElement.setIcon("images:/palette/munit-fail.png");
          abstractBaseEditorElement.setImage("images:/canvas/munit-fail.png");
          break;
        case "assert-equals":
          abstractBaseEditorElement.setIcon("images:/palette/munit-assert-equal.png");
          abstractBaseEditorElement.setImage("images:/canvas/munit-assert-equal.png");
          break;
        case "verify-call":
          abstractBaseEditorElement.setIcon("images:/palette/munit-verify-call.png");
          abstractBaseEditorElement.setImage("images:/canvas/munit-verify-call.png");
          break;
        case "mock-when":
          abstractBaseEditorElement.setIcon("images:/palette/munit-mock.png");
          abstractBaseEditorElement.setImage("images:/canvas/munit-mock.png");
          break;
        // Unknown MUnit ids get the module palette icon together with the generic large icon path.
        default:
          abstractBaseEditorElement.setIcon("images:/palette/module-munit-tools.png");
          abstractBaseEditorElement.setImage(getLargeIconPath(moduleId, namespace));
      }
    } else {
      abstractBaseEditorElement.setIcon(getSmallIconPath(moduleId, namespace));
      abstractBaseEditorElement.setImage(getLargeIconPath(moduleId, namespace));
    }

  }

  /**
   * Four prefixes map to bundled palette images; any other prefix gets the module-based path, e.g.
   * module "abc" becomes "connector:/abc/palette-icon.png".
   */
  public static String getSmallIconPath(String moduleId, Namespace namespace) {
    switch (namespace.getPrefix()) {
      case "salesforce":
        return "images:/palette/salesforce.png";
      case "db":
        return "images:/palette/database.png";
      case "apikit":
        return "images:/palette/apikit.png";
      case "java":
        return "images:/palette/java.png";
      default:
        return String.format(ICONS_SMALL_EXTENSION_PATTERN, moduleId, "palette-icon");
    }
  }


  /**
   * Seven prefixes map to bundled canvas images; any other prefix falls back to the module-based
   * canvas-icon path.
   */
  public static String getLargeIconPath(String moduleId, Namespace namespace) {
    switch (namespace.getPrefix()) {
      case "salesforce":
        return "images:/canvas/salesforce.png";
      case "netsuite":
        return "images:/canvas/netsuite.png";
      case "servicenow":
        return "images:/canvas/servicenow.png";
      case "jira":
        return "images:/canvas/jira.png";
      case "workday":
        return "images:/canvas/workday.png";
      case "java":
        return "images:/canvas/java.png";
      case "db":
        return "images:/canvas/database.png";
      default:
        return String.format(ICONS_LARGE_EXTENSION_PATTERN, moduleId, "canvas-icon");
    }


  }

  /**
   * Prefix "db" gives "abstractDbGeneric"; capitalize changes only the first letter.
   */
  public static String getAbstractOperationParentValue(Namespace namespace) {
    return String.format("abstract%sGeneric", StringUtils.capitalize(namespace.getPrefix()));
  }

  /**
   * Prefix "db" gives "abstractDbSourceGeneric".
   */
  public static String getAbstractSourceParentValue(Namespace namespace) {
    return String.format("abstract%sSourceGeneric", StringUtils.capitalize(namespace.getPrefix()));
  }

  /**
   * Builds a textual type id such as "java.util.List<java.lang.String>" by recursing through
   * doGetTypeId into a shared builder.
   */
  public static String getTypeId(MetadataType metadataType) {
    StringBuilder builder = new StringBuilder();
    doGetTypeId(metadataType, builder);
    return builder.toString();
  }

  /**
   * A type carrying a TypeIdAnnotation is visited. Arrays render as id<item>, open objects as
   * id<key,value> and anything else as just the id. Without that annotation the Java class name is
   * used, and with neither annotation nothing is appended. Example: an open object with id
   * "java.util.Map" whose value type has id "java.lang.Integer" yields
   * "java.util.Map<java.lang.String,java.lang.Integer>".
   */
  private static void doGetTypeId(MetadataType metadataType, StringBuilder builder) {
    Optional<TypeIdAnnotation> typeIdAnnotation = metadataType.getAnnotation(TypeIdAnnotation.class);
    if (typeIdAnnotation.isPresent()) {
      metadataType.accept(new MetadataTypeVisitor() {

        @Override
        public void defaultVisit(MetadataType metadataType) {
          final TypeIdAnnotation typeId = typeIdAnnotation.get();
          if (typeId != null) {
            builder.append(typeId.getValue());
          }
        }

        @Override
        public void visitArrayType(ArrayType arrayType) {
          final TypeIdAnnotation typeId = typeIdAnnotation.get();
          if (typeId != null) {
            builder.append(typeId.getValue());
            builder.append("<");
            doGetTypeId(arrayType.getType(), builder);
            builder.append(">");
          }
        }

        @Override
        public void visitObject(ObjectType objectType) {
          if (objectType.isOpen()) {
            final TypeIdAnnotation typeId = typeIdAnnotation.get();
            if (typeId != null) {
              builder.append(typeId.getValue());
              builder.append("<");
              // Open objects are keyed by strings, so a synthetic string type with id
              // java.lang.String is rendered for the key through the same recursion.
              doGetTypeId(BaseTypeBuilder.create(objectType.getMetadataFormat()).stringType()
                  .id(String.class.getName()).build(), builder);
              builder.append(",");
              // An open object must carry an open restriction; an empty Optional here throws
              // NoSuchElementException.
              doGetTypeId(objectType.getOpenRestriction().get(), builder);
              builder.append(">");
            }
          } else {
            final TypeIdAnnotation typeId = typeIdAnnotation.get();
            if (typeId != null) {
              builder.append(typeId.getValue());
            }
          }
        }
      });

    } else {
      // Fallback for types that have no TypeIdAnnotation but do record the Java class they came
      // from.
      Optional<ClassInformationAnnotation> classInfo = metadataType.getAnnotation(ClassInformationAnnotation.class);
      if (classInfo.isPresent()) {
        builder.append(classInfo.get().getClassname());
      }
    }
  }

  /**
   * A type counts as an enum only when it carries an EnumAnnotation; its base type is not checked.
   */
  public static boolean isEnum(MetadataType metadataType) {
    return metadataType.getAnnotation(EnumAnnotation.class).isPresent();
  }

  /**
   * Exactly two parameter names count as content metadata, and matching is case-sensitive.
   */
  public static boolean isContentMetadataParameter(String name) {
    if ("outputEncoding".equals(name) || "outputMimeType".equals(name)) {
      return true;
    } else {
      return false;
    }

  }

  /**
   * Exactly two parameter names count as target parameters, and matching is case-sensitive.
   */
  public static boolean isTargetMetadataParameter(String name) {
    if ("target".equals(name) || "targetValue".equals(name)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the first AttributeCategory whose caption equals tabName exactly. Otherwise a new tab
   * is appended to the end of the given list, which is mutated, and returned, so repeated calls
   * with the same name reuse the same tab.
   */
  public static AttributeCategory getOrCreateTab(final List<BaseChildEditorElement> parents, String tabName) {
    AttributeCategory category = null;
    for (BaseChildEditorElement parent : parents) {
      if (parent instanceof AttributeCategory && parent.getCaption().equals(tabName)) {
        category = (AttributeCategory) parent;
        break;
      }
    }

    if (category == null) {
      category = new AttributeCategory();
      category.setCaption(tabName);

      parents.add(category);
    }

    return category;

  }

  /**
   * A blank group name returns null and leaves the container untouched. Otherwise the first Group
   * with an equal caption is reused, or a new one is appended whose id is the hyphenized name with
   * spaces removed and whose caption is the original name.
   */
  public static Group getOrCreateGroup(String groupName, final List<BaseChildEditorElement> container) {
    Group group = null;
    if (StringUtils.isNotBlank(groupName)) {
      for (BaseChildEditorElement child : container) {
        if (child instanceof Group && groupName.equals(child.getCaption())) {
          group = (Group) child;
          break;
        }
      }

      if (group == null) {
        group = createGroupWith(NameUtils.hyphenize(groupName).replace(" ", ""), groupName);
        container.add(group);
      }

      return group;
    } else {
      return group;
    }
  }

  /**
   * Gives id "general" and caption "General".
   */
  public static Group createGeneralGroup() {
    return createGroupWith(EditorGeneratorUtils.GENERAL_CAPTION.toLowerCase(), EditorGeneratorUtils.GENERAL_CAPTION);
  }

  /**
   * The group gets a null id.
   */
  public static Group createGroupWith(String caption) {
    return createGroupWith(null, caption);
  }

  public static Group createGroupWith(String id, String caption) {
    Group generalGroup = new Group();
    generalGroup.setId(id);
    generalGroup.setCaption(caption);
    return generalGroup;
  }

  /**
   * Returns true only when every field's value type is a simple, boolean, date-time, date, number,
   * string or time type. Any other kind, such as an object or array, reaches defaultVisit and
   * clears the flag. A type with no fields returns true. The holder exists because the anonymous
   * visitor cannot reassign a local variable.
   */
  public static boolean areAllFieldsSimple(ObjectType type) {
    final ObjectHolder<Boolean> areAllSimple = new ObjectHolder();
    areAllSimple.set(true);
    for (ObjectFieldType objectFieldType : type.getFields()) {
      objectFieldType.getValue().accept(new MetadataTypeVisitor() {

        @Override
        protected void defaultVisit(MetadataType metadataType) {
          areAllSimple.set(false);
        }

        @Override
        public void visitSimpleType(SimpleType simpleType) {

        }

        @Override
        public void visitBoolean(BooleanType booleanType) {

        }

        @Override
        public void visitDateTime(DateTimeType dateTimeType) {

        }

        @Override
        public void visitDate(DateType dateType) {

        }

        @Override
        public void visitNumber(NumberType numberType) {

        }

        @Override
        public void visitString(StringType stringType) {

        }

        @Override
        public void visitTime(TimeType timeType) {

        }

      });
    }
    return areAllSimple.get();
  }

  /**
   * Sorts in place. Null captions come before non-null ones, "General" comes before everything
   * else, "Advanced" after everything else, and the rest follow String order. Example:
   * ["Advanced", "Connection", "General", null] becomes [null, "General", "Connection",
   * "Advanced"].
   */
  public static void sortElementsByCaption(List<BaseChildEditorElement> elements) {
    Collections.sort(elements, (x, y) -> {
      final String caption1 = x.getCaption();
      final String caption2 = y.getCaption();
      if (caption1 != null && caption2 == null) {
        return 1;
      } else if (caption2 != null && caption1 == null) {
        return -1;
      } else if (caption1 == null && caption2 == null) {
        return 0;
      }

      // The checks on caption1 come before those on caption2, so General against Advanced gives -1
      // and Advanced against General gives 1; the two pinned captions keep their places whichever
      // side they arrive on.
      if (EditorGeneratorUtils.GENERAL_CAPTION.equals(caption1)) {
        return -1;
      }

      if (EditorGeneratorUtils.ADVANCED_CAPTION.equals(caption1)) {
        return 1;
      }

      if (EditorGeneratorUtils.GENERAL_CAPTION.equals(caption2)) {
        return 1;
      }

      if (EditorGeneratorUtils.ADVANCED_CAPTION.equals(caption2)) {
        return -1;
      }

      return caption1.compareTo(caption2);

    });
  }

  /**
   * The tab supplier is called only when there is at least one library model, so elements without
   * external libraries never get a tab created. The "Required Libraries" group is found or created
   * in that tab only when jars were actually added.
   */
  public static void configureExternalLibraries(Set<ExternalLibraryModel> externalLibraryModels,
                                                Supplier<AttributeCategory> attributeCategoryProvider) {
    if (!externalLibraryModels.isEmpty()) {
      AttributeCategory attributeCategory = attributeCategoryProvider.get();
      RequiredLibraries requirement = new RequiredLibraries();
      addLibrary(externalLibraryModels, requirement);
      if (!requirement.getLibraries().isEmpty()) {
        Group generalGroup = getOrCreateGroup("Required Libraries", attributeCategory.getChildElements());
        generalGroup.getChildElements().add(requirement);
      }
    }
  }

  /**
   * Appends one Jar per library model to the requirement's own list, in the set's iteration order.
   */
  protected static void addLibrary(Set<ExternalLibraryModel> externalLibraryModels, RequiredLibraries requirement) {
    List<AbstractLibrary> libraries = requirement.getLibraries();
    externalLibraryModels.stream()
        .map(EditorGeneratorUtils::toLibDependency)
        .forEach(libraries::add);
  }

  /**
   * A Jar keeps its default required flag unless the model is optional. The class-name matcher
   * takes precedence: the file-name matcher is consulted only when no required class name is
   * declared.
   */
  protected static Jar toLibDependency(ExternalLibraryModel externalLibraryModel) {
    Jar jar = new Jar();
    jar.setEmptyLocationLabel(REQUIRED_DRIVER_MESSAGE);
    jar.setName(externalLibraryModel.getName());

    if (externalLibraryModel.isOptional()) {
      jar.setRequired(false);
    }

    externalLibraryModel.getSuggestedCoordinates().ifPresent(jar::setSuggestedCoordinates);
    configureClassMatcherIfRequired(externalLibraryModel, jar);
    if (!externalLibraryModel.getRequiredClassName().isPresent()) {
      configureFileMatcherIfRequired(externalLibraryModel, jar);
    }
    return jar;
  }

  /**
   * Sets the class name only when the model declares one; otherwise the jar is left unchanged.
   */
  public static void configureClassMatcherIfRequired(ExternalLibraryModel externalLibraryModel, Jar jar) {
    Optional<String> requiredClassName = externalLibraryModel.getRequiredClassName();
    if (requiredClassName.isPresent()) {
      jar.setClassName(requiredClassName.get());
    }
  }

  /**
   * An explicit regex matcher wins. Otherwise the file name pattern is derived from the artifact
   * id parsed from the suggested coordinates, e.g. artifact id "driver" gives "driver-.*.jar".
   * With neither, no file name is set.
   */
  public static void configureFileMatcherIfRequired(ExternalLibraryModel externalLibraryModel, Jar jar) {
    Optional<String> requiredFileName = externalLibraryModel.getRegexMatcher();
    if (requiredFileName.isPresent()) {
      jar.setFileName(requiredFileName.get());
    } else {
      Optional<String> suggestedCoordinates = externalLibraryModel.getSuggestedCoordinates();
      if (suggestedCoordinates.isPresent()) {
        String gav = suggestedCoordinates.get();
        MavenDependency pluginDependency = MavenUtils.getPluginDependency(gav);
        jar.setFileName(String.format("%s-.*.jar", pluginDependency.getArtifactId()));
      }
    }
  }

  /**
   * A plain "redelivery-policy" element matches in any namespace, while
   * "abstract-redelivery-policy" matches only in the core namespace.
   */
  public static boolean isRedeliveryPolicy(DslElementSyntax dslElementSyntax) {
    return "redelivery-policy".equals(dslElementSyntax.getElementName())
        || ("abstract-redelivery-policy".equals(dslElementSyntax.getElementName()) && hasCoreNamespace(dslElementSyntax));
  }

  /**
   * Both the element name and the core namespace must match.
   */
  public static boolean isReconectionElement(DslElementSyntax dslElementSyntax) {
    if ("reconnection".equals(dslElementSyntax.getElementName()) && hasCoreNamespace(dslElementSyntax)) {
      return true;
    }
    return false;
  }

  /**
   * Both the element name and the core namespace must match.
   */
  public static boolean isExpirationPolicyElement(DslElementSyntax dslElementSyntax) {
    if ("expiration-policy".equals(dslElementSyntax.getElementName()) && hasCoreNamespace(dslElementSyntax)) {
      return true;
    }
    return false;
  }

  /**
   * Exact string comparison of the element's namespace URI against the core schema namespace
   * constant.
   */
  private static boolean hasCoreNamespace(DslElementSyntax elementName) {
    return "http://www.garletia.org/schema/mule/core".equals(elementName.getNamespace());
  }

  /**
   * For every tab that is a direct child of the element, clears the caption of each of its groups
   * captioned "General" or captioned the same as the tab, so those groups render without a
   * repeated heading. Groups nested deeper, and children outside tabs, are not touched.
   */
  public static void removeGeneralLabelsFromGroupsInsideTabs(AbstractBaseEditorElement nested) {

    nested.getChildElements().stream().filter(x -> x instanceof AttributeCategory).map(y -> (AttributeCategory) y).forEach(
                                                                                                                          category -> {
                                                                                                                            final String categorName =
                                                                                                                                category
                                                                                                                                    .getCaption();

                                                                                                                            category
                                                                                                                                .getChildElements().stream()
                                                                                                                                .filter(w -> w instanceof Group)
                                                                                                                                .forEach(group -> {
                                                                                                                                  if (GENERAL_CAPTION
                                                                                                                                      .equals(group
                                                                                                                                          .getCaption())
                                                                                                                                      || categorName
                                                                                                                                          .equals(group
                                                                                                                                              .getCaption()))
                                                                                                                                    group
                                                                                                                                        .setCaption(null);
                                                                                                                              });

                                                                                                                          });

  }

  /**
   * This overload and the next two differ only in the model type; all three read name, display
   * model and description and delegate to doSetCommonAttributes.
   */
  public static void setCommonValues(String moduleId, AbstractBaseEditorElement element, ComponentModel model, Context ctx,
                                     DslElementSyntax syntax) {
    doSetCommonAttributes(moduleId, element, ctx, syntax, model.getName(), model.getDisplayModel(), model.getDescription());
  }

  public static void setCommonValues(String moduleId, AbstractBaseEditorElement element, ConnectionProviderModel model,
                                     Context ctx,
                                     DslElementSyntax syntax) {
    doSetCommonAttributes(moduleId, element, ctx, syntax, model.getName(), model.getDisplayModel(), model.getDescription());
  }

  public static void setCommonValues(String moduleId, AbstractBaseEditorElement element, ConfigurationModel model, Context ctx,
                                     DslElementSyntax syntax) {
    doSetCommonAttributes(moduleId, element, ctx, syntax, model.getName(), model.getDisplayModel(), model.getDescription());
  }

  /**
   * Caption and description prefer the display model, falling back to the raw name and
   * description. The local id has to be set before setIcons, because that method switches on
   * getLocalId for some namespaces.
   */
  private static void doSetCommonAttributes(String moduleId, AbstractBaseEditorElement element, Context ctx, DslElementSyntax syntax,
                                            String name, Optional<DisplayModel> display, String desc) {
    String caption = getCaption(name, display);
    String description = display.map(DisplayModel::getSummary).orElse(desc);

    element.setCaption(caption);
    // Every element gets this same version range string.
    element.setVersions("[4.0,10.0]");
    element.setLocalId(syntax.getElementName());
    setIcons(moduleId, element, ctx.getNamespace());
    element.setDescription(description);
  }

  /**
   * Creates a tab captioned "General", so sortElementsByCaption places it first.
   */
  public static AttributeCategory createGeneralTab() {
    AttributeCategory attributeCategory = new AttributeCategory();
    attributeCategory.setCaption(GENERAL_CAPTION);
    attributeCategory.setDescription("Configuration Properties");
    return attributeCategory;
  }

  /**
   * Returns false only when expressions are neither supported nor required, so a
   * required-expression parameter still counts as supporting them.
   */
  public static boolean supportsExpression(ExpressionSupport expressionSupport) {
    if (!expressionSupport.isSupported() && !expressionSupport.isRequired()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Copies a parameter's type, texts, flags, default, syntax, tab, group and optional sub-models
   * into a FieldDescriptor. Sub-models are registered as model properties keyed by their runtime
   * class, which is what needsMetadataKeyTypeChooser, hasTextProperty and setCommonAttributes
   * later look up.
   */
  public static FieldDescriptor from(ParameterModel parameterModel, String groupName, String canonicalPath, Context context, int xmlOrder,
                                     DslElementSyntax parameterSyntax) {
    FieldDescriptor.FieldDescriptorBuilder builder = FieldDescriptor.builder();
    ExpressionSupport expressionSupport = parameterModel.getExpressionSupport();
    builder.withMetadataType(parameterModel.getType());

    String description = parameterModel.getDisplayModel().map(DisplayModel::getSummary).orElse(parameterModel.getDescription());
    builder.withDescription(description);
    builder.withRequired(parameterModel.isRequired());
    builder.withSupportsExpression(supportsExpression(expressionSupport));
    builder.withRequiresExpression(expressionSupport.isRequired());
    // The default value is stored as text; null stays null rather than becoming "null".
    builder.withDefaultValue(parameterModel.getDefaultValue() != null ? parameterModel.getDefaultValue().toString() : null);
    builder.withSyntax(parameterSyntax);
    builder.withAllowesReferences(parameterModel.getDslConfiguration().allowsReferences());
    builder.withId(parameterModel.getName());

    // A null display name maps to an empty Optional, so that case also falls back to the caption
    // generated from the parameter name.
    String caption = parameterModel.getDisplayModel().map(DisplayModel::getDisplayName).orElse(getCaption(parameterModel.getName()));
    builder.withCaption(caption);
    String example = parameterModel.getDisplayModel().map(DisplayModel::getExample).orElse(null);
    builder.withExample(example);
    builder.withGroupContainerName(groupName);
    // The tab is "General" unless the layout model names another one.
    String tabName = getTabName(parameterModel);
    builder.withTabContainerName(tabName);
    // Registers any object under its own runtime class, e.g. a metadata key part model is later
    // found by getModelProperty(MetadataKeyPartModel.class).
    Consumer<? super Object> mapPropertiesPopulator = x -> builder.withModelProperty(x.getClass(), x);
    parameterModel.getInfrastructureParameterModel().ifPresent(mapPropertiesPopulator::accept);
    parameterModel.getMetadataKeyPartModel().ifPresent(mapPropertiesPopulator::accept);

    parameterModel.getDisplayModel().ifPresent(x -> {
      mapPropertiesPopulator.accept(x);
      x.getPathModel().ifPresent(builder::withPathModel);
      // The class value model is copied only when its holder is enabled and holds a value.
      x.getClassValueModel().ifEnabled(classValueModel -> classValueModel.ifPresent(builder::withClassValueModel));
    });

    parameterModel.getLayoutModel().ifPresent(x -> {
      mapPropertiesPopulator.accept(x);
      builder.withPassword(x.isPassword());
      builder.withText(x.isText());
    });

    parameterModel.getDefaultImplementingTypeModel().ifPresent(x -> builder.withDefaultType(x.value()));

    parameterModel.getValueProviderModel().ifPresent(builder::withValueProviderModel);
    // The role is registered under the ParameterRole class literal rather than through the
    // runtime-class consumer.
    builder.withModelProperty(ParameterRole.class, parameterModel.getRole());
    builder.withXmlOrder(xmlOrder);
    builder.withCanonicalPath(canonicalPath);

    return builder.build();
  }

  /**
   * Builds a FieldDescriptor from an object field's annotations. Defaults apply when annotations
   * are absent: expressions count as supported, and the caption is generated from the field's
   * local name. No canonical path is set here, and every annotation is also registered as a model
   * property at the end.
   */
  public static FieldDescriptor from(ObjectFieldType objectFieldType, DslElementSyntax syntax, int xmlOrder) {
    FieldDescriptor.FieldDescriptorBuilder builder = FieldDescriptor.builder();
    builder.withMetadataType(objectFieldType.getValue());

    String description = objectFieldType.getKey().getDescription().orElse(null);
    builder.withDescription(description);
    builder.withRequired(objectFieldType.isRequired());
    final Optional<ParameterDslAnnotation> dslAnnotation = objectFieldType.getAnnotation(ParameterDslAnnotation.class);
    dslAnnotation.ifPresent(x -> builder.withAllowesReferences(x.allowsReferences()));

    final Optional<ExpressionSupportAnnotation> supportAnnotation = objectFieldType.getAnnotation(ExpressionSupportAnnotation.class);
    // With no ExpressionSupportAnnotation the field is treated as supporting expressions.
    final ExpressionSupport expressionSupport = supportAnnotation
        .map(ExpressionSupportAnnotation::getExpressionSupport)
        .orElse(ExpressionSupport.supportedExpressionSupport(org.mule.runtime.api.meta.ExpressionSupport.SUPPORTED.name()));

    builder.withSupportsExpression(supportsExpression(expressionSupport));
    builder.withRequiresExpression(expressionSupport.isRequired());

    final Optional<DefaultValueAnnotation> defaultAnnotation = objectFieldType.getAnnotation(DefaultValueAnnotation.class);
    if (defaultAnnotation.isPresent()) {
      builder.withDefaultValue(defaultAnnotation.get().getValue());
    }

    Optional<LayoutTypeAnnotation> layoutTypeAnnotation = objectFieldType.getAnnotation(LayoutTypeAnnotation.class);
    Map<Class<?>, Object> modelProperties = new HashMap<>();

    if (layoutTypeAnnotation.isPresent()) {
      LayoutTypeAnnotation layout = layoutTypeAnnotation.get();
      // A tab name is set only when a layout annotation exists, defaulting to "General" inside it;
      // without that annotation the tab is left as the builder provides it.
      builder.withTabContainerName(layout.getTabName().orElse(GENERAL_CAPTION));
      builder.withPassword(layout.isPassword());
      builder.withText(layout.isText());
    }

    builder.withSyntax(syntax);
    final QName fieldQName = objectFieldType.getKey().getName();
    final String fieldName = fieldQName.getLocalPart();
    builder.withId(fieldName);

    Optional<DisplayTypeAnnotation> displayTypeAnnotation = objectFieldType.getAnnotation(DisplayTypeAnnotation.class);

    if (displayTypeAnnotation.isPresent()) {
      DisplayTypeAnnotation displayType = displayTypeAnnotation.get();
      modelProperties.put(DisplayTypeAnnotation.class, displayType);
      // Overwrites the description taken from the field key with the display summary, even when
      // that summary is absent.
      builder.withDescription(displayType.getSummary());

      String displayName = displayType.getDisplayName();
      // A blank display name falls back to the generated caption, e.g. field "maxRetries" gets
      // "Max retries".
      if (StringUtils.isBlank(displayName)) {
        displayName = getCaption(fieldName);
      }
      builder.withExample(displayType.getExample());

      builder.withCaption(displayName);
      displayType.getPathModel().ifPresent(builder::withPathModel);
      displayType.getClassValueModel().ifEnabled(classValueModel -> classValueModel.ifPresent(builder::withClassValueModel));
    } else {
      builder.withCaption(getCaption(fieldName));
    }

    final Optional<DefaultImplementingTypeAnnotation> defaultImplementingTypeAnnotation = objectFieldType.getAnnotation(DefaultImplementingTypeAnnotation.class);
    defaultImplementingTypeAnnotation.ifPresent(x -> builder.withDefaultType(x.getDefaultType()));

    Consumer<? super Object> mapPropertiesPopulator = x -> builder.withModelProperty(x.getClass(), x);

    // Registers every annotation under its runtime class, which includes LayoutTypeAnnotation for
    // hasTextProperty and DisplayTypeAnnotation.
    objectFieldType.getAnnotations().stream().forEachOrdered(mapPropertiesPopulator);

    builder.withXmlOrder(xmlOrder);

    return builder.build();
  }

  /**
   * Uses the layout model's tab name, or "General" when either the layout model or its tab name is
   * absent.
   */
  private static String getTabName(ParameterModel parameterModel) {
    return parameterModel.getLayoutModel().map(prop -> prop.getTabName().orElse(GENERAL_CAPTION)).orElse(GENERAL_CAPTION);
  }

  /**
   * The value is persisted as an expression in single-line mode. The default value is applied once
   * more after setCommonAttributes has passed it to DefaultValuePopulator.
   */
  public static BaseChildEditorElement createMuleExpressionLanguageEditor(FieldDescriptor fieldDescriptor) {
    StringEditor editor = new StringEditor();
    setCommonAttributes(editor, fieldDescriptor);
    editor.setSingeLineForExpressions(true);
    editor.setValuePersistence("expression");
    editor.setCustomValidator("org.mule.tooling.ui.modules.core.widgets.meta.EmptyExpressionCheckValidator");
    fieldDescriptor.getDefaultValue().ifPresent(editor::setDefaultValue);
    return editor;
  }

  /**
   * True only when the field has a metadata key part that the key resolver provides and the field
   * is not marked as free text; a missing key part returns false.
   */
  public static boolean needsMetadataKeyTypeChooser(FieldDescriptor fieldDescriptor) {
    Optional<MetadataKeyPartModel> modelProperty = fieldDescriptor.getModelProperty(MetadataKeyPartModel.class);

    if (modelProperty.isPresent()) {
      boolean isProvidedByKeyResolver = modelProperty.map(MetadataKeyPartModel::isProvidedByKeyResolver).orElse(false);
      if (isProvidedByKeyResolver && !hasTextProperty(fieldDescriptor)) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }

  }

  /**
   * Checks the LayoutModel registered by the parameter builder first, then the
   * LayoutTypeAnnotation registered by the field builder; with neither, the field is not text.
   */
  private static boolean hasTextProperty(FieldDescriptor fieldDescriptor) {
    Optional<LayoutModel> modelProperty = fieldDescriptor.getModelProperty(LayoutModel.class);
    if (modelProperty.isPresent()) {
      LayoutModel layoutModelProperty = modelProperty.get();
      return layoutModelProperty.isText();
    }

    Optional<LayoutTypeAnnotation> layoutTypeAnnotation = fieldDescriptor.getModelProperty(LayoutTypeAnnotation.class);
    if (layoutTypeAnnotation.isPresent()) {
      LayoutTypeAnnotation layoutModelProperty = layoutTypeAnnotation.get();
      return layoutModelProperty.isText();
    }

    return false;
  }

  /**
   * Requires a metadata key part and throws IllegalStateException without one. The names the
   * container returns for earlier orders are joined with commas, e.g. "country,state", and set
   * only when non-blank; "config-ref" becomes a prerequisite when hasConfig is true.
   */
  public static void configureTypeChooserCapability(TypeChooserComponent typeChooser, FieldDescriptor fieldDescriptor,
                                                    ValuePartContainer metadataKeyPartContainer, boolean hasConfig) {
    MetadataKeyPartModel keyPart = fieldDescriptor.getModelProperty(MetadataKeyPartModel.class)
        .orElseThrow(() -> new IllegalStateException("Cannot call this method with a FieldDescriptor that doesn't have a MetadataKeyPartModel"));
    String collect = metadataKeyPartContainer.getPreviousParameters(keyPart.getOrder()).stream().collect(Collectors.joining(","));

    if (StringUtils.isNotBlank(collect)) {
      typeChooser.setKeyParts(collect);
    }
    if (hasConfig) {
      typeChooser.setPrerequisites("config-ref");
    }
  }

  /**
   * Builds an editable enum type chooser for a metadata key part; a descriptor without a key part
   * throws RuntimeException. When no earlier key-part name exists, the recalculation trigger is
   * "config-ref" if the context reports a configless element and empty otherwise; an empty trigger
   * is not set.
   */
  public static BaseChildEditorElement createMetadataTypeChooser(FieldDescriptor fieldDescriptor,
                                                                 ValuePartContainer metadataKeyPartContainer, Context context) {
    boolean operationHasConfig = context.isProcessingConfiglessElement();
    DslElementSyntax syntax = fieldDescriptor.getSyntax();
    String name =
        StringUtils.isEmpty(syntax.getAttributeName()) ? syntax.getElementName() : syntax.getAttributeName();
    MetadataKeyPartModel keyPart = fieldDescriptor.getModelProperty(MetadataKeyPartModel.class).orElseThrow(RuntimeException::new);
    String recalcWhen = metadataKeyPartContainer.getPreviousParameterName(keyPart.getOrder()).orElse(operationHasConfig ? "config-ref" : "");
    EnumEditor editor = new EnumEditor();
    editor.setAllowsCustom(true);
    editor.setIsTypeChooser(true);
    editor.setDisableButton(false);

    if (StringUtils.isNotEmpty(recalcWhen)) {
      editor.setRecalcWhen(recalcWhen);
    }
    editor.setSupportsExpressions(fieldDescriptor.isSupportsExpression());
    editor.setRequired(fieldDescriptor.isRequired());
    editor.setDefaultValue(fieldDescriptor.getDefaultValue().orElse(null));
    // The first key part gets the refresh-types button and the single-level calculator; deeper
    // parts list the earlier part names as key parts and use the multi-level calculator.
    if (keyPart.getOrder() == 1) {
      editor.setButtonTooltip("Forces a refresh of the types list for this connector (requires DataSense enabled in the Connector configuration/Config reference)");
      editor.setButtonClass("org.mule.tooling.ui.modules.core.widgets.editors.RefreshTypesAction");
      editor.setButtonImage("/icons/refresh_types.gif");
      editor.setButtonEnablementClass("org.mule.tooling.ui.modules.core.widgets.editors.RefreshTypesButtonEnablement");
      editor.setClassAttribute("org.mule.tooling.ui.modules.core.widgets.editors.MetadataTypesCalculator");
    } else {
      editor.setKeyParts(metadataKeyPartContainer.getPreviousParameters(keyPart.getOrder()).stream().collect(Collectors.joining(",")));
      editor.setClassAttribute("org.mule.tooling.ui.modules.core.widgets.editors.MultiLevelMetadataTypesCalculator");

    }

    // When the context does not report a configless element, the configless button, enablement and
    // calculator classes replace any set by the order branch above.
    if (!operationHasConfig) {
      editor.setButtonTooltip("Forces a refresh of the types list for this connector (requires DataSense enabled in the Connector configuration/Config reference)");
      editor.setButtonClass("org.mule.tooling.ui.modules.core.widgets.editors.ConfiglessRefreshTypesAction");
      editor.setButtonImage("/icons/refresh_types.gif");
      editor.setButtonEnablementClass("org.mule.tooling.ui.modules.core.widgets.editors.ConfiglessRefreshTypesButtonEnablement");
      editor.setClassAttribute("org.mule.tooling.ui.modules.core.widgets.editors.ConfiglessMetadataTypesCalculator");
    }
    editor.setName(name);
    // Runs last, so caption, name (from the descriptor id), description, expression flags,
    // required flag and default come from the descriptor in the final editor.
    setCommonAttributes(editor, fieldDescriptor);
    return editor;
  }

  /**
   * Copies the shared descriptor values onto any field editor. A placeholder is set only from a
   * non-empty DisplayModel example, so fields built from annotations, which register a
   * DisplayTypeAnnotation rather than a DisplayModel, get none here. The default is handed to
   * DefaultValuePopulator, or null when absent.
   */
  private static void setCommonAttributes(BaseFieldEditorElement editor, FieldDescriptor fieldDescriptor) {
    editor.setCaption(fieldDescriptor.getCaption());
    editor.setName(fieldDescriptor.getId());
    editor.setDescription(fieldDescriptor.getDescription());
    editor.setSupportsExpressions(fieldDescriptor.isSupportsExpression());
    editor.setRequiresExpression(fieldDescriptor.isRequiresExpression());
    editor.setRequired(fieldDescriptor.isRequired());
    editor.setCanonicalPath(fieldDescriptor.getCanonicalPath());
    final Optional<DisplayModel> display = fieldDescriptor.getModelProperty(DisplayModel.class);
    String placeholder = display.map(DisplayModel::getExample).orElse("");
    if (StringUtils.isNotEmpty(placeholder)) {
      editor.setPlaceholder(placeholder);
    }
    DefaultValuePopulator.populate(editor, fieldDescriptor.getDefaultValue().orElse(null));
  }

  /**
   * The local id doubles as the XML name, and the caption is derived from it, e.g.
   * "expiration-policy" becomes "Expiration policy".
   */
  public static Nested createNestedWithId(String localId) {
    Nested nested = new Nested();
    nested.setLocalId(localId);
    nested.setXmlname(localId);
    nested.setCaption(getCaption(localId));
    return nested;
  }

  /**
   * A map whose values are strings becomes a DWScript editor; any other type becomes a multi-line
   * content text area that also acts as a type chooser when the field has a metadata key part.
   * Both write their value as a CDATA-wrapped child element named after the syntax element, at the
   * descriptor's XML order.
   */
  public static BaseChildEditorElement createDataWeaveScriptFieldEditor(FieldDescriptor fieldDescriptor, Context context) {
    BaseFieldEditorElement editor;

    if (needsSimpleMapPlaceholder(fieldDescriptor.getMetadataType())) {
      DWScript script = new DWScript();
      script.setIsToElement(true);
      setCommonAttributes(script, fieldDescriptor);
      script.setName(fieldDescriptor.getSyntax().getElementName());
      script.setNestedName(fieldDescriptor.getSyntax().getElementName());
      script.setDefaultValue(fieldDescriptor.getDefaultValue().orElse(null));
      script.setWrapWithCDATA(true);
      script.setXmlOrder(fieldDescriptor.getXmlOrder());
      editor = script;
    } else {
      ContentEditor contentEditor = new ContentEditor();

      setCommonAttributes(contentEditor, fieldDescriptor);
      contentEditor.setIsToElement(true);
      contentEditor.setXmlOrder(fieldDescriptor.getXmlOrder());
      contentEditor.setName(fieldDescriptor.getSyntax().getElementName());
      contentEditor.setNestedName(fieldDescriptor.getSyntax().getElementName());
      contentEditor.setDefaultValue(fieldDescriptor.getDefaultValue().orElse(null));
      contentEditor.setWrapWithCDATA(true);
      contentEditor.setSingeLineForExpressions(false);
      contentEditor.setIsTextArea(true);
      if (hasMetadataProperty(fieldDescriptor)) {
        contentEditor.setIsTypeChooser(true);
      }
      editor = contentEditor;
    }

    // The caption is set again after the branch-specific setup, so both editor kinds end with the
    // descriptor's caption.
    editor.setCaption(fieldDescriptor.getCaption());
    return editor;
  }

  /**
   * True only for an open object whose value restriction is a StringType; closed objects and
   * non-object types return false.
   */
  private static boolean needsSimpleMapPlaceholder(MetadataType metadataType) {
    if (metadataType instanceof ObjectType) {
      ObjectType type = (ObjectType) metadataType;
      if (type.isOpen()) {
        Optional<MetadataType> openRestriction = type.getOpenRestriction();
        if (openRestriction.isPresent()) {
          MetadataType valueType = openRestriction.get();
          if (valueType instanceof StringType) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns false for fields that require expressions, open types, objects with no fields, and
   * arrays whose item type has no syntax. Otherwise it counts the editing modes: optional,
   * expression support, child declaration and top-level declaration. A label is used when at most
   * one applies, e.g. a required field that supports only expressions counts 1 and gets a label,
   * while an optional one counts 2 and does not.
   */
  public static boolean needsLabel(FieldDescriptor fieldDescriptor) {
    DslElementSyntax syntax = fieldDescriptor.getSyntax();
    if (!fieldDescriptor.isRequiresExpression() && !isOpenType(fieldDescriptor.getMetadataType()) && !hasNoFields(fieldDescriptor)
        && !isArrayWithUndefinedType(fieldDescriptor)) {
      Integer editingModes = 0;
      if (!fieldDescriptor.isRequired()) {
        editingModes++;
      }
      if (fieldDescriptor.isSupportsExpression()) {
        editingModes++;
      }
      if (syntax.supportsChildDeclaration()) {
        editingModes++;
      }
      if (syntax.supportsTopLevelDeclaration()) {
        editingModes++;
      }

      if (editingModes <= 1) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * An object counts as having no fields when its syntax has neither attributes nor children.
   */
  private static boolean hasNoFields(FieldDescriptor fieldDescriptor) {
    if (fieldDescriptor.getMetadataType() instanceof ObjectType) {
      if (fieldDescriptor.getSyntax().getAttributes().isEmpty() && fieldDescriptor.getSyntax().getChilds().isEmpty()) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the array's item type has no generic syntax entry in the field's syntax; non-arrays
   * return false.
   */
  private static boolean isArrayWithUndefinedType(FieldDescriptor fieldDescriptor) {
    MetadataType metadataType = fieldDescriptor.getMetadataType();
    if (metadataType instanceof ArrayType) {
      ArrayType array = (ArrayType) metadataType;
      MetadataType innerType = array.getType();

      return !fieldDescriptor.getSyntax().getGeneric(innerType).isPresent();
    } else {
      return false;
    }
  }

  /**
   * Recurses through arrays, so an array of arrays of an open object is open; all non-object,
   * non-array types are closed.
   */
  private static boolean isOpenType(MetadataType metadataType) {
    if (metadataType instanceof ObjectType) {
      ObjectType obj = (ObjectType) metadataType;
      return obj.isOpen();
    } else if (metadataType instanceof ArrayType) {
      ArrayType array = (ArrayType) metadataType;
      return isOpenType(array.getType());
    } else {
      return false;
    }
  }

  /**
   * The caption is cleared after the common attributes are applied and the label is placed above
   * the field; custom values are allowed besides the provided mime-type options.
   */
  public static EnumEditor createMimeTypeChooser(FieldDescriptor fieldDescriptor) {
    EnumEditor editor = new EnumEditor();
    setCommonAttributes(editor, fieldDescriptor);
    editor.setCaption(null);
    editor.setCaptionIsUp(true);
    editor.setAllowsCustom(true);
    editor.setOptionsProvider("org.mule.tooling.ui.modules.core.widgets.meta.creators.MimeTypeOptionsProvider");
    return editor;
  }

  /**
   * The fixed "Encoding" caption replaces the descriptor caption.
   */
  public static EncodingEditor createEncodingField(FieldDescriptor fieldDescriptor) {
    EncodingEditor editor = new EncodingEditor();
    setCommonAttributes(editor, fieldDescriptor);
    editor.setCaption("Encoding");
    return editor;
  }

  /**
   * Always produces a required editor named "name" with the caption "Name".
   */
  public static NameEditor createNameEditorWithDescription(String description) {
    NameEditor name = new NameEditor();
    name.setCaption("Name");
    name.setName("name");
    name.setDescription(description);
    name.setRequired(true);
    return name;
  }

  /**
   * Looks through every parameter of every operation and source of the configuration, stopping at
   * the first that has a metadata key part; returns false when there are none.
   */
  public static Boolean hasAnyComponentWithMetadataKeyPart(ConfigurationModel configurationModel) {
    return Streams.concat(
                          configurationModel.getOperationModels().stream().flatMap(x -> x.getParameterGroupModels().stream()),
                          configurationModel.getSourceModels().stream().flatMap(x -> x.getParameterGroupModels().stream()))
        .flatMap(group -> group.getParameterModels().stream())
        .anyMatch(param -> param.getMetadataKeyPartModel().isPresent());
  }

  /**
   * Builds an editable enum backed by a value provider and throws RuntimeException when the
   * descriptor has none. The field's own name is registered in the container under its part order
   * before prerequisites and recalculation triggers are computed, so fields with later part orders
   * can find it.
   */
  public static BaseChildEditorElement createValueProviderChooser(FieldDescriptor fieldDescriptor,
                                                                  ValuePartContainer metadataKeyPartContainer) {
    DslElementSyntax syntax = fieldDescriptor.getSyntax();
    EnumEditor editor = new EnumEditor();
    String name =
        StringUtils.isEmpty(syntax.getAttributeName()) ? syntax.getElementName() : syntax.getAttributeName();
    ValueProviderModel valueProviderModel = fieldDescriptor.getValueProviderModel().orElseThrow(RuntimeException::new);
    metadataKeyPartContainer.addKeyPart(valueProviderModel.getPartOrder(), name);
    String prerequisites = calculatePrerequisites(metadataKeyPartContainer, valueProviderModel);
    String recalcWhen = calculateRecalcWhen(metadataKeyPartContainer, valueProviderModel);
    editor.setButtonEnablementClass("org.mule.tooling.ui.modules.core.widgets.editors.RefreshTypesButtonEnabler");

    editor.setAllowsCustom(true);
    if (StringUtils.isNotBlank(prerequisites)) {
      editor.setPrerequisites(prerequisites);
    }
    if (StringUtils.isNotBlank(recalcWhen)) {
      editor.setRecalcWhen(recalcWhen);
    }
    editor.setDisableButton(false);
    editor.setSupportsExpressions(fieldDescriptor.isSupportsExpression());
    editor.setRequired(fieldDescriptor.isRequired());
    editor.setDefaultValue(fieldDescriptor.getDefaultValue().orElse(null));
    editor.setClassAttribute("org.mule.tooling.ui.modules.core.widgets.editors.ValueProviderCalculator");
    // The first part gets the refresh-values button; later parts list the names of earlier parts
    // as key parts instead.
    if (valueProviderModel.getPartOrder() == 1) {
      editor.setButtonTooltip("Forces a refresh of the values list for this operation");
      editor.setButtonClass("org.mule.tooling.ui.modules.core.widgets.editors.options.RefreshValuesAction");
      editor.setButtonImage("/icons/refresh_types.gif");
    } else {
      editor.setKeyParts(calculateKeyParts(metadataKeyPartContainer, valueProviderModel));
    }
    editor.setName(name);
    editor.setProviderName(valueProviderModel.getProviderName());
    setCommonAttributes(editor, fieldDescriptor);
    return editor;
  }

  /**
   * Collects container names for orders 1 up to one below this part's order and skips missing
   * ones. Example: order 3 with names "a" at 1 and "b" at 2 gives "a,b"; order 1 gives an empty
   * string.
   */
  private static String calculateKeyParts(ValuePartContainer metadataKeyPartContainer, ValueProviderModel valueProviderModel) {
    List<String> keyParts = new ArrayList<>();
    for (int keyPartIndex = 1; keyPartIndex < valueProviderModel.getPartOrder(); keyPartIndex++) {
      Optional<String> previousParameterName = metadataKeyPartContainer.getParameterName(keyPartIndex);
      previousParameterName.ifPresent(keyParts::add);
    }
    return keyParts.stream().collect(Collectors.joining(","));
  }

  /**
   * The One presented in the next level need to recalc when the one before change. So the prerequisites at any level includes
   * all of the combination.
   */
  private static String calculatePrerequisites(ValuePartContainer metadataKeyPartContainer, ValueProviderModel valueProviderModel) {
    // Starts from the acting parameters joined by commas, with "config-ref" placed first when a
    // connection is required. For any order other than 1, the container's preceding name for each
    // order from this one down to 2 is added; these names are prepended, so they read in the
    // reverse of the loop. Example: acting ["x"], connection required, order 3 with preceding
    // names "b" for 3 and "a" for 2 gives "config-ref,x,a,b".
    String recalcWhen = valueProviderModel.getActingParameters().stream().collect(Collectors.joining(","));
    if (valueProviderModel.requiresConnection()) {
      String configRefAttributeName = "config-ref";
      if (recalcWhen.length() == 0) {
        recalcWhen = configRefAttributeName;
      } else {
        recalcWhen = configRefAttributeName + "," + recalcWhen;
      }
    }

    if (valueProviderModel.getPartOrder() != 1) {
      int partOrder = valueProviderModel.getPartOrder();
      List<String> previousKeyparts = new ArrayList<>(valueProviderModel.getPartOrder() - 1);
      for (; partOrder > 1; partOrder--) {
        // Each of these orders must already have a preceding name registered, or get() throws
        // NoSuchElementException.
        String previousPart = metadataKeyPartContainer.getPreviousParameterName(partOrder).get();
        previousKeyparts.add(0, previousPart);
      }
      String previousPart = previousKeyparts.stream().collect(Collectors.joining(","));
      if (recalcWhen.length() == 0) {
        recalcWhen = previousPart;
      } else {
        recalcWhen = recalcWhen + "," + previousPart;
      }
    }
    return recalcWhen;
  }

  /**
   * Uses the same acting-parameter and config-ref start as calculatePrerequisites, but for any
   * order other than 1 the whole value is replaced by the single preceding part name. Example:
   * order 2 after "a" gives just "a", whatever the acting parameters are.
   */
  private static String calculateRecalcWhen(ValuePartContainer metadataKeyPartContainer, ValueProviderModel valueProviderModel) {
    String recalcWhen = valueProviderModel.getActingParameters().stream().collect(Collectors.joining(","));
    if (valueProviderModel.requiresConnection()) {
      String configRefAttributeName = "config-ref";
      if (recalcWhen.length() == 0) {
        recalcWhen = configRefAttributeName;
      } else {
        recalcWhen = configRefAttributeName + "," + recalcWhen;
      }
    }

    if (valueProviderModel.getPartOrder() != 1) {
      String previousPart = metadataKeyPartContainer.getPreviousParameterName(valueProviderModel.getPartOrder()).get();
      recalcWhen = previousPart;
    }
    return recalcWhen;
  }

  /**
   * Removes only direct AttributeCategory children that have no children; all other elements stay
   * in place.
   */
  public static void removeEmptyTabs(AbstractBaseEditorElement editorElement) {
    editorElement.getChildElements().removeAll(editorElement.getChildElements().stream().filter(x -> x instanceof AttributeCategory)
        .map(y -> (AttributeCategory) y).filter(x -> x.getChildElements().isEmpty()).collect(Collectors.toList()));

  }

  /**
   * Returns a new list of the constructs whose stereotype is app config, in the collection's
   * order.
   */
  public static List<ConstructModel> getAppConfigConstructs(Collection<ConstructModel> models) {
    return models.stream().filter(isAppConfig).collect(Collectors.toList());
  }

  /**
   * The complement of getAppConfigConstructs over the same collection.
   */
  public static List<ConstructModel> getNotAppConfigConstructs(Collection<ConstructModel> models) {
    return models.stream().filter(not(isAppConfig)).collect(Collectors.toList());
  }

  /**
   * True when the descriptor has a metadata key part registered under the MetadataKeyPartModel
   * class.
   */
  public static boolean hasMetadataProperty(FieldDescriptor fieldDescriptor) {
    return fieldDescriptor.getModelProperty(MetadataKeyPartModel.class).isPresent();
  }

  /**
   * Requires a class value model; get() throws when it is absent, so callers check
   * isClassValueField first. Only the first assignable-from type is applied.
   */
  public static BaseFieldEditorElement createClassField(FieldDescriptor fieldDescriptor) {
    ClassNameEditor editor = new ClassNameEditor();
    setCommonAttributes(editor, fieldDescriptor);
    List<String> assignableFrom = fieldDescriptor.getClassValueModel().get().getAssignableFrom();
    if (!assignableFrom.isEmpty()) {
      editor.setAssignableFrom(assignableFrom.get(0));
    }
    return editor;
  }

  public static boolean isClassValueField(FieldDescriptor fieldDescriptor) {
    return fieldDescriptor.getClassValueModel().isPresent();
  }

  /**
   * Throws IllegalArgumentException when there is no key part. The attribute name, or the element
   * name when the attribute name is empty, is registered in the context's container under the
   * key-part order, which later parts read for their recalculation triggers.
   */
  public static void registerKeyPartInContext(FieldDescriptor fieldDescriptor, Context context) {
    MetadataKeyPartModel keyPart = fieldDescriptor.getModelProperty(MetadataKeyPartModel.class).orElseThrow(() -> new IllegalArgumentException());
    DslElementSyntax syntax = fieldDescriptor.getSyntax();
    String name =
        StringUtils.isEmpty(syntax.getAttributeName()) ? syntax.getElementName() : syntax.getAttributeName();
    context.getKeyPartContainer().addKeyPart(keyPart.getOrder(), name);
  }

  /**
   * "config-ref" is always reserved; "name" is reserved only for global elements.
   */
  public static boolean isReservedParameterName(String name, boolean isGlobalElement) {
    return isGlobalElement ? "config-ref".equals(name) || "name".equals(name) : "config-ref".equals(name);
  }
}
