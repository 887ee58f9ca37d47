/*
 * Holds one fixed, read-only table that turns a short string key into the TypeAnnotation class it
 * names. The table is built once, when the class is first initialized, and is read only through
 * the static field below. Each key names one annotation class from the metadata, Java, flat-file,
 * message or tooling declaration packages, so a caller can resolve a key to a class without
 * knowing those packages.
 */
package org.mule.tooling.client.internal.serialization;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.mule.metadata.api.annotation.AccessibilityAnnotation;
import org.mule.metadata.api.annotation.DefaultValueAnnotation;
import org.mule.metadata.api.annotation.DescriptionAnnotation;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.annotation.EnumLabelsAnnotation;
import org.mule.metadata.api.annotation.ExampleAnnotation;
import org.mule.metadata.api.annotation.FieldOccurrenceAnnotation;
import org.mule.metadata.api.annotation.IntAnnotation;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.LengthAnnotation;
import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.annotation.NumberRangeAnnotation;
import org.mule.metadata.api.annotation.RegexPatternAnnotation;
import org.mule.metadata.api.annotation.TypeAliasAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.annotation.UniquesItemsAnnotation;
import org.mule.metadata.flatfile.FieldFormatAnnotation;
import org.mule.metadata.flatfile.SchemaConstructAnnotation;
import org.mule.metadata.java.api.annotation.ClassInformationAnnotation;
import org.mule.metadata.message.api.LocationAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.DefaultImplementingTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.DisplayTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.ExclusiveOptionalsTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.ExpressionSupportAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.ExtensibleTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.FlattenedTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.LayoutTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.ParameterDslAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.QNameTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.StereotypeTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.TypeDslAnnotation;

/**
 * Final with a private constructor, so the class exists only to hold the static table and is never
 * subclassed or instantiated.
 */
public final class TypeIdAnnotationMapper {

  /**
   * Keys are case-sensitive and must be unique: Guava's builder throws IllegalArgumentException
   * from build() on a repeated key, which would fail class initialization, so check a new key
   * against the existing ones before adding it. Two keys may still map to the same class. Lookups
   * with an unknown key return null rather than throwing. The map keeps insertion order when
   * iterated, and put or remove on it throws UnsupportedOperationException. The
   * FieldFormatAnnotation key is taken from the class's simple name, so it is
   * "FieldFormatAnnotation" and would change if that class were renamed. Every other key is a
   * fixed literal.
   */
  public static Map<String, Class<? extends TypeAnnotation>> TYPE_ANNOTATIONS_MAPPING =
      ImmutableMap.<String, Class<? extends TypeAnnotation>>builder()
          .put("label", LabelAnnotation.class)
          .put("length", LengthAnnotation.class)
          .put("visibility", AccessibilityAnnotation.class)
          .put("default", DefaultValueAnnotation.class)
          .put("description", DescriptionAnnotation.class)
          .put("enum", EnumAnnotation.class)
          .put("example", ExampleAnnotation.class)
          .put("occurrence", FieldOccurrenceAnnotation.class)
          .put("int", IntAnnotation.class)
          .put("range", NumberRangeAnnotation.class)
          .put("pattern", RegexPatternAnnotation.class)
          .put("typeId", TypeIdAnnotation.class)
          .put("uniques", UniquesItemsAnnotation.class)
          .put("classInformation", ClassInformationAnnotation.class)
          .put("typeAlias", TypeAliasAnnotation.class)
          .put("enumLabels", EnumLabelsAnnotation.class)
          .put("location", LocationAnnotation.class)
          .put("formatProperties", MetadataFormatPropertiesAnnotation.class)
          .put("display", DisplayTypeAnnotation.class)
          .put("typeDsl", TypeDslAnnotation.class)
          .put("expressionSupport", ExpressionSupportAnnotation.class)
          .put("exclusiveOptionals", ExclusiveOptionalsTypeAnnotation.class)
          .put("extensibleType", ExtensibleTypeAnnotation.class)
          .put("flattened", FlattenedTypeAnnotation.class)
          .put("layout", LayoutTypeAnnotation.class)
          .put("parameterDsl", ParameterDslAnnotation.class)
          .put("QName", QNameTypeAnnotation.class)
          .put("stereotype", StereotypeTypeAnnotation.class)
          .put("defaultImplementingType", DefaultImplementingTypeAnnotation.class)
          .put(FieldFormatAnnotation.class.getSimpleName(), FieldFormatAnnotation.class)
          .put("schemaConstruct", SchemaConstructAnnotation.class)
          .build();

  /**
   * Blocks instantiation, because all access goes through the static map.
   */
  private TypeIdAnnotationMapper() {}

}
