/*
 * Converts objects to and from XML through XStream, with a custom map converter that rewrites maps
 * of type annotations on the way out and on the way back in. Both public entry points build a
 * fresh XStream through createXStream, so every call gets its own converters and configuration.
 * When writing, a map keyed by TypeAnnotation classes becomes a map keyed by
 * TypeAnnotationEntryKey; each annotation with an entry in the first transformer table is swapped
 * for its org.mule.tooling.client.api counterpart. When reading, entry keys are resolved through
 * TypeIdAnnotationMapper, unknown ids are dropped, and tooling annotations are turned back into
 * org.mule.runtime.extension.api ones through the second table. Both transformer tables are
 * static, immutable and shared by every converter instance.
 */
package org.mule.tooling.client.internal.serialization;

import com.google.common.collect.ImmutableMap;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.Transformer;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.display.LayoutModel;
import org.mule.runtime.api.meta.model.stereotype.ImmutableStereotypeModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.extension.api.declaration.type.annotation.DefaultImplementingTypeAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.DisplayTypeAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.ExclusiveOptionalsTypeAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.ExpressionSupportAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.ExtensibleTypeAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.FlattenedTypeAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.LayoutTypeAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.ParameterDslAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.QNameTypeAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.StereotypeTypeAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.TypeDslAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.DslBaseType;
import org.mule.tooling.client.api.declaration.type.annotation.SubstitutionGroup;
import org.mule.tooling.client.internal.ExtensionModelPartsFactory;
import org.mule.tooling.client.internal.persistence.TypeAnnotationEntryKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members, so it is used without an instance.
 */
public final class SerializationUtilsImpl {

  /**
   * Shared by the transformer lambdas and the converter to report unmatched enum names, unknown
   * type ids and annotations that have no transformer.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(SerializationUtilsImpl.class);

  /**
   * Builds the XStream configuration for one call. The annotation map converter and the request
   * converter both get this instance's mapper. With ignoreUnknownElements, XML elements that have
   * no mapping are skipped instead of failing the whole read.
   */
  private static XStream createXStream() {
    XStream xStream = XStreamFactory.createXStream();
    xStream.registerConverter(new TypeAnnotationsMapConverter(xStream.getMapper()));
    xStream.registerConverter(new XmlArtifactDeserializationRequestConverter(xStream.getMapper()));
    xStream.ignoreUnknownElements();
    return xStream;
  }


  /**
   * A MapConverter that changes only maps whose first key is a TypeAnnotation class, plus entries
   * whose key reads back as a TypeAnnotationEntryKey; every other map is written and read as
   * MapConverter does it.
   */
  private static class TypeAnnotationsMapConverter extends MapConverter {

    /**
     * Annotations whose class package starts with one of these two prefixes may be written
     * unchanged when no transformer exists; any other untransformed annotation makes marshal
     * throw.
     */
    private final static String ORG_MULE_METADATA = "org.mule.metadata";
    private final static String ORG_MULE_TOOLING_CLIENT_API = "org.mule.tooling.client.api";

    /**
     * Used on write: maps an org.mule.runtime.extension.api annotation class to a lambda that
     * builds the matching tooling annotation. Lookups use the exact runtime class of the
     * annotation, so a subclass of a listed type does not match any entry here.
     */
    private static Map<Class, Transformer<TypeAnnotation, TypeAnnotation>> typeAnnotationTransformers =
        new ImmutableMap.Builder<Class, Transformer<TypeAnnotation, TypeAnnotation>>()
            .put(DisplayTypeAnnotation.class, (typeAnnotation) -> {
              // Copies display name, summary and example as they are; the path and class-value
              // models go through ExtensionModelPartsFactory to become their tooling DTOs.
              org.mule.tooling.client.api.extension.model.DisplayModel displayModel =
                  new org.mule.tooling.client.api.extension.model.DisplayModel(
                      ((DisplayTypeAnnotation) typeAnnotation).getDisplayName(),
                      ((DisplayTypeAnnotation) typeAnnotation).getSummary(),
                      ((DisplayTypeAnnotation) typeAnnotation).getExample(),
                      ExtensionModelPartsFactory.toPathModelDTO(((DisplayTypeAnnotation) typeAnnotation).getPathModel()),
                      ExtensionModelPartsFactory.toClassValueModelDTO(((DisplayTypeAnnotation) typeAnnotation).getClassValueModel()));
              return new org.mule.tooling.client.api.declaration.type.annotation.DisplayTypeAnnotation(displayModel);
            })
            .put(TypeDslAnnotation.class, (typeAnnotation) -> {

              TypeDslAnnotation typeDslAnnotation = (TypeDslAnnotation) typeAnnotation;

              // An absent substitution group stays empty and reaches the tooling constructor as
              // null through orElse(null).
              Optional<SubstitutionGroup> substitutionGroup = Optional.empty();
              if (typeDslAnnotation.getSubstitutionGroup().isPresent()) {
                // The Optional element is cast to the runtime SubstitutionGroup so its prefix and
                // element can be copied into the tooling SubstitutionGroup.
                org.mule.runtime.extension.api.declaration.type.annotation.SubstitutionGroup originalSubstitutionGroup =
                    (org.mule.runtime.extension.api.declaration.type.annotation.SubstitutionGroup) typeDslAnnotation
                        .getSubstitutionGroup().get();
                substitutionGroup = Optional.of(new SubstitutionGroup(originalSubstitutionGroup.getPrefix(),
                                                                      originalSubstitutionGroup.getElement()));
              }
              // Same handling as the substitution group: the base type is copied as prefix and
              // type, and becomes null when absent.
              Optional<DslBaseType> dslBaseType = Optional.empty();
              if (typeDslAnnotation.getDslBaseType().isPresent()) {
                org.mule.runtime.extension.api.declaration.type.annotation.DslBaseType originalDslBaseType =
                    (org.mule.runtime.extension.api.declaration.type.annotation.DslBaseType) typeDslAnnotation.getDslBaseType()
                        .get();
                dslBaseType = Optional.of(new DslBaseType(originalDslBaseType.getPrefix(), originalDslBaseType.getType()));
              }

              return new org.mule.tooling.client.api.declaration.type.annotation.TypeDslAnnotation(typeDslAnnotation
                  .allowsInlineDefinition(),
                                                                                                   typeDslAnnotation
                                                                                                       .allowsTopLevelDefinition(),
                                                                                                   substitutionGroup.orElse(null),
                                                                                                   dslBaseType.orElse(null));
            })
            .put(ExpressionSupportAnnotation.class, (typeAnnotation) -> {
              // The expression support value is mapped to its tooling DTO by
              // ExtensionModelPartsFactory; the reverse table rebuilds it by constant name.
              ExpressionSupportAnnotation expressionSupportAnnotation = (ExpressionSupportAnnotation) typeAnnotation;
              return new org.mule.tooling.client.api.declaration.type.annotation.ExpressionSupportAnnotation(ExtensionModelPartsFactory.toExpressionSupportDTO(expressionSupportAnnotation
                  .getExpressionSupport()));
            })
            .put(ExclusiveOptionalsTypeAnnotation.class, (typeAnnotation) -> {
              // The exclusive parameter names are passed on as returned, together with the
              // one-required flag.
              ExclusiveOptionalsTypeAnnotation exclusiveOptionalsTypeAnnotation =
                  (ExclusiveOptionalsTypeAnnotation) typeAnnotation;
              return new org.mule.tooling.client.api.declaration.type.annotation.ExclusiveOptionalsTypeAnnotation(exclusiveOptionalsTypeAnnotation
                  .getExclusiveParameterNames(),
                                                                                                                  exclusiveOptionalsTypeAnnotation
                                                                                                                      .isOneRequired());
            })
            .put(ExtensibleTypeAnnotation.class, (typeAnnotation) -> new org.mule.tooling.client.api.declaration.type.annotation.ExtensibleTypeAnnotation())
            .put(FlattenedTypeAnnotation.class, (typeAnnotation) -> new org.mule.tooling.client.api.declaration.type.annotation.FlattenedTypeAnnotation())
            .put(LayoutTypeAnnotation.class, (typeAnnotation) -> new org.mule.tooling.client.api.declaration.type.annotation.LayoutTypeAnnotation(ExtensionModelPartsFactory.toLayoutModelDTO(Optional
                .of(((LayoutTypeAnnotation) typeAnnotation)
                    .getLayoutModel()))))
            .put(ParameterDslAnnotation.class, (typeAnnotation) -> {
              // Only the inline-definition and references flags are carried over.
              ParameterDslAnnotation parameterDslAnnotation = (ParameterDslAnnotation) typeAnnotation;
              return new org.mule.tooling.client.api.declaration.type.annotation.ParameterDslAnnotation(parameterDslAnnotation
                  .allowsInlineDefinition(), parameterDslAnnotation.allowsReferences());
            })
            .put(QNameTypeAnnotation.class, (typeAnnotation) -> {
              QNameTypeAnnotation qNameTypeAnnotation = (QNameTypeAnnotation) typeAnnotation;
              return new org.mule.tooling.client.api.declaration.type.annotation.QNameTypeAnnotation(qNameTypeAnnotation
                  .getValue());
            })
            .put(StereotypeTypeAnnotation.class, (typeAnnotation) -> {
              // The allowed stereotypes go through ExtensionModelPartsFactory.toStereotypesDTO,
              // with a new empty ArrayList passed on every call.
              StereotypeTypeAnnotation stereotypeTypeAnnotation = (StereotypeTypeAnnotation) typeAnnotation;
              return new org.mule.tooling.client.api.declaration.type.annotation.StereotypeTypeAnnotation(ExtensionModelPartsFactory.toStereotypesDTO(stereotypeTypeAnnotation
                  .getAllowedStereotypes(), new ArrayList<>()));
            })
            .put(DefaultImplementingTypeAnnotation.class, (typeAnnotation) -> {
              DefaultImplementingTypeAnnotation defaultImplementingTypeAnnotation =
                  (DefaultImplementingTypeAnnotation) typeAnnotation;
              // The default type value is passed to the tooling annotation unchanged.
              return new org.mule.tooling.client.api.declaration.type.annotation.DefaultImplementingTypeAnnotation(defaultImplementingTypeAnnotation
                  .getDefaultType());
            }).build();

    /**
     * Used on read: maps a tooling annotation class to a lambda that rebuilds the
     * org.mule.runtime.extension.api annotation. putCurrentEntryIntoMap applies it after the key
     * has been resolved from its type id.
     */
    private static Map<Class, Transformer<TypeAnnotation, TypeAnnotation>> toolingTypeAnnotationTransformers =
        new ImmutableMap.Builder<Class, Transformer<TypeAnnotation, TypeAnnotation>>()
            .put(org.mule.tooling.client.api.declaration.type.annotation.DisplayTypeAnnotation.class, (toolingTypeAnnotation) -> {
              org.mule.tooling.client.api.declaration.type.annotation.DisplayTypeAnnotation displayTypeAnnotation =
                  (org.mule.tooling.client.api.declaration.type.annotation.DisplayTypeAnnotation) toolingTypeAnnotation;
              // The builder starts with name, summary and example; the path and class value are
              // added below only when they are present.
              DisplayModel.DisplayModelBuilder displayModelBuilder = DisplayModel.builder()
                  .displayName(displayTypeAnnotation.getDisplayName())
                  .summary(displayTypeAnnotation.getSummary())
                  .example(displayTypeAnnotation.getExample());
              displayTypeAnnotation.getPathModel().ifPresent(pathModel -> {
                pathModel.getFileExtensions();
                // Starts at ANY, so a tooling type name that matches no PathModel.Type constant
                // still produces a path. For example, an unmatched name "X" makes valueOf throw
                // IllegalArgumentException, a warning is logged, and ANY is kept.
                org.mule.runtime.api.meta.model.display.PathModel.Type type =
                    org.mule.runtime.api.meta.model.display.PathModel.Type.ANY;
                try {
                  type = org.mule.runtime.api.meta.model.display.PathModel.Type.valueOf(pathModel.getType().getValue());
                } catch (IllegalArgumentException e) {
                  LOGGER.warn("Couldn't find a PathModel.Type for name: {}", pathModel.getType().getValue());
                }
                // Location is resolved by constant name with no catch, so an unmatched location
                // name throws IllegalArgumentException out of the lambda. The file extension list
                // is copied into a String array.
                displayModelBuilder
                    .path(new org.mule.runtime.api.meta.model.display.PathModel(type, pathModel.acceptsUrls(),
                                                                                org.mule.runtime.api.meta.model.display.PathModel.Location
                                                                                    .valueOf(pathModel.getLocation().getValue()),
                                                                                pathModel.getFileExtensions()
                                                                                    .toArray(new String[0])));
              });
              // The class value is set only when the model is enabled and also holds a value;
              // otherwise the builder keeps its default.
              displayTypeAnnotation.getClassValueModel().ifEnabled(classValueModelOptional -> {
                classValueModelOptional.ifPresent(classValueModel -> {
                  displayModelBuilder.classValue(new org.mule.runtime.api.meta.model.display.ClassValueModel(classValueModel
                      .getAssignableFrom()));
                });
              });
              // Returns the runtime DisplayTypeAnnotation; the tooling one was the input.
              return new DisplayTypeAnnotation(displayModelBuilder.build());
            })
            .put(org.mule.tooling.client.api.declaration.type.annotation.TypeDslAnnotation.class, (toolingTypeAnnotation) -> {
              org.mule.tooling.client.api.declaration.type.annotation.TypeDslAnnotation typeDslAnnotation =
                  (org.mule.tooling.client.api.declaration.type.annotation.TypeDslAnnotation) toolingTypeAnnotation;
              // The substitution group and base type are passed as the strings returned by
              // getFormattedAnnotation, or as null when absent.
              return new TypeDslAnnotation(typeDslAnnotation.allowsInlineDefinition(),
                                           typeDslAnnotation.allowsTopLevelDefinition(),
                                           typeDslAnnotation.getSubstitutionGroup()
                                               .map(SubstitutionGroup::getFormattedAnnotation)
                                               .orElse(null),
                                           typeDslAnnotation.getDslBaseType()
                                               .map(DslBaseType::getFormattedAnnotation)
                                               .orElse(null));
            })
            .put(org.mule.tooling.client.api.declaration.type.annotation.ExpressionSupportAnnotation.class,
                 (toolingTypeAnnotation) -> {
                   org.mule.tooling.client.api.declaration.type.annotation.ExpressionSupportAnnotation expressionSupportAnnotation =
                       (org.mule.tooling.client.api.declaration.type.annotation.ExpressionSupportAnnotation) toolingTypeAnnotation;
                   // Resolved by constant name. An unmatched name, such as "X", logs a warning and
                   // falls back to NOT_SUPPORTED, so the read still goes on.
                   ExpressionSupport expressionSupport;
                   try {
                     expressionSupport = ExpressionSupport.valueOf(expressionSupportAnnotation.getExpressionSupport().getValue());
                   } catch (IllegalArgumentException e) {
                     LOGGER.warn("Couldn't find a ExpressionSupport for name: {}",
                                 expressionSupportAnnotation.getExpressionSupport().getValue());
                     expressionSupport = ExpressionSupport.NOT_SUPPORTED;
                   }
                   return new ExpressionSupportAnnotation(expressionSupport);
                 })
            .put(org.mule.tooling.client.api.declaration.type.annotation.ExclusiveOptionalsTypeAnnotation.class,
                 (toolingTypeAnnotation) -> {
                   org.mule.tooling.client.api.declaration.type.annotation.ExclusiveOptionalsTypeAnnotation exclusiveOptionalsTypeAnnotation =
                       (org.mule.tooling.client.api.declaration.type.annotation.ExclusiveOptionalsTypeAnnotation) toolingTypeAnnotation;
                   return new ExclusiveOptionalsTypeAnnotation(exclusiveOptionalsTypeAnnotation.getExclusiveParameterNames(),
                                                               exclusiveOptionalsTypeAnnotation.isOneRequired());
                 })
            .put(org.mule.tooling.client.api.declaration.type.annotation.ExtensibleTypeAnnotation.class, (toolingTypeAnnotation) -> {
              // Has no state, so a new marker instance is enough.
              return new ExtensibleTypeAnnotation();
            })
            .put(org.mule.tooling.client.api.declaration.type.annotation.FlattenedTypeAnnotation.class, (toolingTypeAnnotation) -> {
              // Has no state, so a new marker instance is enough.
              return new FlattenedTypeAnnotation();
            })
            .put(org.mule.tooling.client.api.declaration.type.annotation.LayoutTypeAnnotation.class, (toolingTypeAnnotation) -> {
              org.mule.tooling.client.api.declaration.type.annotation.LayoutTypeAnnotation layoutTypeAnnotation =
                  (org.mule.tooling.client.api.declaration.type.annotation.LayoutTypeAnnotation) toolingTypeAnnotation;
              // Each boolean flag is applied only when true, and order and tab name only when
              // present; anything missing keeps the builder's default.
              LayoutModel.LayoutModelBuilder layoutModelBuilder = LayoutModel.builder();
              if (layoutTypeAnnotation.getLayoutModel().isPassword()) {
                layoutModelBuilder.asPassword();
              }
              if (layoutTypeAnnotation.getLayoutModel().isQuery()) {
                layoutModelBuilder.asQuery();
              }
              if (layoutTypeAnnotation.getLayoutModel().isText()) {
                layoutModelBuilder.asText();
              }
              layoutTypeAnnotation.getLayoutModel().getOrder().ifPresent(order -> {
                layoutModelBuilder.order(order);
              });
              layoutTypeAnnotation.getLayoutModel().getTabName().ifPresent(tabName -> {
                layoutModelBuilder.tabName(tabName);
              });
              return new LayoutTypeAnnotation(layoutModelBuilder.build());
            })
            .put(org.mule.tooling.client.api.declaration.type.annotation.ParameterDslAnnotation.class, (toolingTypeAnnotation) -> {
              org.mule.tooling.client.api.declaration.type.annotation.ParameterDslAnnotation parameterDslAnnotation =
                  (org.mule.tooling.client.api.declaration.type.annotation.ParameterDslAnnotation) toolingTypeAnnotation;
              return new ParameterDslAnnotation(parameterDslAnnotation.allowsInlineDefinition(),
                                                parameterDslAnnotation.allowsReferences());
            })
            .put(org.mule.tooling.client.api.declaration.type.annotation.QNameTypeAnnotation.class, (toolingTypeAnnotation) -> {
              org.mule.tooling.client.api.declaration.type.annotation.QNameTypeAnnotation qNameTypeAnnotation =
                  (org.mule.tooling.client.api.declaration.type.annotation.QNameTypeAnnotation) toolingTypeAnnotation;
              return new QNameTypeAnnotation(qNameTypeAnnotation.getValue());
            })
            .put(org.mule.tooling.client.api.declaration.type.annotation.StereotypeTypeAnnotation.class,
                 (toolingTypeAnnotation) -> {
                   org.mule.tooling.client.api.declaration.type.annotation.StereotypeTypeAnnotation stereotypeTypeAnnotation =
                       (org.mule.tooling.client.api.declaration.type.annotation.StereotypeTypeAnnotation) toolingTypeAnnotation;
                   // Each tooling stereotype is converted through toStereotypeModel, which
                   // rebuilds its whole parent chain, and the list order is kept.
                   List<StereotypeModel> allowedStereotypes =
                       stereotypeTypeAnnotation.getStereotypeModel().stream()
                           .map(stereotypeModel -> {
                             return toStereotypeModel(stereotypeModel);
                           }).collect(Collectors.toList());
                   return new StereotypeTypeAnnotation(allowedStereotypes);
                 })
            .put(org.mule.tooling.client.api.declaration.type.annotation.DefaultImplementingTypeAnnotation.class,
                 (toolingTypeAnnotation) -> {
                   org.mule.tooling.client.api.declaration.type.annotation.DefaultImplementingTypeAnnotation defaultImplementingTypeAnnotation =
                       (org.mule.tooling.client.api.declaration.type.annotation.DefaultImplementingTypeAnnotation) toolingTypeAnnotation;
                   // The default type is copied across unchanged.
                   return new DefaultImplementingTypeAnnotation(defaultImplementingTypeAnnotation
                       .getDefaultType());
                 }).build();

    /**
     * Recurses up the parent chain. For example, a stereotype with one parent makes two calls, and
     * the root gets a null parent through orElse(null). The recursion depth equals the length of
     * the chain.
     */
    private static StereotypeModel toStereotypeModel(org.mule.tooling.client.api.extension.model.StereotypeModel stereotypeModel) {
      return new ImmutableStereotypeModel(stereotypeModel.getType(),
                                          stereotypeModel.getNamespace(),
                                          stereotypeModel.getParent().map(parent -> toStereotypeModel(parent)).orElse(null));
    }


    /**
     * The mapper is passed to MapConverter, which uses it to write and read keys and values.
     */
    public TypeAnnotationsMapConverter(Mapper mapper) {
      super(mapper);
    }

    /**
     * Rewrites an annotation map into an entry-key map before delegating, so the XML holds tooling
     * annotations keyed by name instead of runtime class objects.
     */
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
      Map map = (Map) source;
      // An empty map has no first key to inspect, so it is written as is.
      if (map.isEmpty()) {
        super.marshal(source, writer, context);
        return;
      }
      // Only the first key is checked, and it decides for the whole map. When it is a
      // TypeAnnotation class, every entry is then treated as a Class-to-TypeAnnotation pair.
      Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
      if (entry.getKey() instanceof Class) {
        // Transform declaration TypeAnnotations to TypeAnnotations needed for proper serialization
        if (TypeAnnotation.class.isAssignableFrom((Class) entry.getKey())) {
          Map<Class, TypeAnnotation> typeAnnotationMap = (Map<Class, TypeAnnotation>) map;
          // LinkedHashMap keeps the source map's iteration order in the written XML.
          Map<TypeAnnotationEntryKey, TypeAnnotation> toTypeAnnotationTransformedMap = new LinkedHashMap<>();
          for (Map.Entry<Class, TypeAnnotation> e : typeAnnotationMap.entrySet()) {
            // Annotations that report isPublic() false are left out of the written map entirely.
            if (e.getValue().isPublic()) {
              if (typeAnnotationTransformers.containsKey(e.getKey())) {
                TypeAnnotation transformed = typeAnnotationTransformers.get(e.getKey()).transform(e.getValue());
                // The entry is keyed by the transformed annotation's name. If two entries
                // transform to the same name, the later one replaces the earlier one.
                toTypeAnnotationTransformedMap.put(new TypeAnnotationEntryKey(transformed.getName()), transformed);
              } else {
                // With no transformer, the entry passes through only when the class package starts
                // with one of the two allowed prefixes. Otherwise a warning is logged and
                // IllegalStateException ends the marshal.
                if (e.getKey().getPackage().getName().startsWith(ORG_MULE_METADATA)
                    || e.getKey().getPackage().getName().startsWith(ORG_MULE_TOOLING_CLIENT_API)) {
                  if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("No need for transformation of typeAnnotation {}", e.getKey());
                  }
                } else {
                  LOGGER.warn(String.format("Cannot find a transformer for typeAnnotation %s", e.getKey()));
                  throw new IllegalStateException(String.format("Cannot find a transformer for typeAnnotation %s", e.getKey()));
                }
                // A pass-through annotation is stored unchanged, keyed by its own name.
                toTypeAnnotationTransformedMap.put(new TypeAnnotationEntryKey(e.getValue().getName()), e.getValue());
              }
            }
          }
          // Reassigning source makes the super call below write the rekeyed map instead of the
          // original.
          source = toTypeAnnotationTransformedMap;
        }
      }
      // Maps that were not rewritten above reach this call unchanged.
      super.marshal(source, writer, context);
    }


    /**
     * Hook that MapConverter calls for each entry element: it reads the key child, then the value
     * child, and stores the pair in target.
     */
    protected void putCurrentEntryIntoMap(HierarchicalStreamReader reader, UnmarshallingContext context, Map map,
                                          Map target) {
      // moveDown and moveUp come in pairs so the reader is back at entry level before the value
      // child is entered.
      reader.moveDown();
      Object key = readItem(reader, context, map);
      reader.moveUp();

      Object value = null;
      // The value child is entered even when the key will be dropped, so the moveUp below stays
      // balanced and the rest of that element is skipped.
      reader.moveDown();

      // Deserialize XML using the TypeAnnotation wrapper TypeAnnotationEntryKey, then transform
      // the wrapper to a tooling TypeAnnotation
      if (key instanceof TypeAnnotationEntryKey) {
        // The wrapper key from marshal holds only a type id; the mapping table turns it back into
        // a map key. An id that is not in the table leaves key null.
        final String typeId = ((TypeAnnotationEntryKey) key).getTypeId();
        if (TypeIdAnnotationMapper.TYPE_ANNOTATIONS_MAPPING.containsKey(typeId)) {
          key = TypeIdAnnotationMapper.TYPE_ANNOTATIONS_MAPPING.get(typeId);
        } else {
          // Most of the time, we are fine with unknown type annotations and it should not throw an exception nor warning
          LOGGER.debug("Unknown typeId:'{}' when unmarshalling TypeAnnotation", typeId);
          key = null;
        }

      }
      // The value is read only when a key is known. For an unknown id, its XML is never read, so
      // unknown annotations never need a class.
      if (key != null) {
        value = readItem(reader, context, map);
      }
      reader.moveUp();

      // An entry with a null key or a null value is not added to target.
      if ((key != null) && value != null) {
        // When the resolved key has a reverse transformer, the tooling value becomes a runtime
        // annotation, and the key becomes that annotation's class so the map stays keyed by the
        // class of its value. Otherwise the pair is stored as resolved.
        if (toolingTypeAnnotationTransformers.containsKey(key)) {
          value = toolingTypeAnnotationTransformers.get(key).transform((TypeAnnotation) value);
          key = value.getClass();
        }
        target.put(key, value);
      }
    }
  }


  /**
   * Builds a new XStream for each call, so no converter state is shared between calls.
   */
  public static String serialize(Object object) {
    return createXStream().toXML(object);
  }

  /**
   * The cast is unchecked; if T does not match the XML's root type, the ClassCastException shows
   * up where the caller assigns the result.
   */
  public static <T> T deserialize(String xml) {
    return (T) createXStream().fromXML(xml);
  }

}
