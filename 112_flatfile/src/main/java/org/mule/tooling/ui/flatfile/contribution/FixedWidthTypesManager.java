/*
 * Holds a fixed, shared catalogue of six content types. Each entry pairs a format code as id, that
 * code in lower case as a second value, and the matching fixed-width metadata type. Callers can
 * list the catalogue, look an entry up by exact id, or find the first entry whose model is
 * assignable with a given metadata type. Both lookups throw IllegalArgumentException when nothing
 * matches, and never return null.
 */
package org.mule.tooling.ui.flatfile.contribution;

import com.garletia.flatfile.schema.fftypes.BooleanFormat;
import com.garletia.flatfile.schema.fftypes.DecimalFormat;
import com.garletia.flatfile.schema.fftypes.IntegerFormat;
import com.garletia.flatfile.schema.fftypes.LocalDateFormat;
import com.garletia.flatfile.schema.fftypes.LocalDateTimeFormat;
import com.garletia.flatfile.schema.fftypes.StringFormat;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.TypesManager;

public class FixedWidthTypesManager implements TypesManager<MetadataType> {

  /**
   * Filled once by the static block and shared by every instance; getTypes hands out this same
   * list, so changes a caller makes to it are seen by all users.
   */
  private static final List<ContentType<MetadataType>> metadataTypes = new ArrayList<>();

  /**
   * Must stay above the type constants: static fields are set in textual order, so if this line
   * moved below them, the builder would still be null when they are built and class loading would
   * fail.
   */
  private static final BaseTypeBuilder typeBuilder = MetadataFactory.newBuilder(FlatfileTypeLoader.FIXED_WIDTH);
  public static final MetadataType STRING_TYPE = typeBuilder.stringType().build();
  public static final MetadataType INTEGER_TYPE = typeBuilder.numberType().integer().build();
  public static final MetadataType DECIMAL_TYPE = typeBuilder.numberType().id("double").build();
  public static final MetadataType BOOLEAN_TYPE = typeBuilder.booleanType().build();
  public static final MetadataType DATE_TYPE = typeBuilder.dateType().build();
  public static final MetadataType DATETIME_TYPE = typeBuilder.dateTimeType().build();

  static {
    // List order matters: getTypeFromParameterType returns the first assignable entry, so when
    // more than one model fits, the earlier entry wins.
    metadataTypes.add(new ContentType(StringFormat.code(), StringFormat.code().toLowerCase(), STRING_TYPE));
    metadataTypes.add(new ContentType(IntegerFormat.code(), IntegerFormat.code().toLowerCase(), INTEGER_TYPE));
    metadataTypes.add(new ContentType(DecimalFormat.code(), DecimalFormat.code().toLowerCase(), DECIMAL_TYPE));
    metadataTypes.add(new ContentType(BooleanFormat.code(), BooleanFormat.code().toLowerCase(), BOOLEAN_TYPE));
    metadataTypes.add(new ContentType(LocalDateFormat.code(), LocalDateFormat.code().toLowerCase(), DATE_TYPE));
    metadataTypes.add(new ContentType(LocalDateTimeFormat.code(), LocalDateTimeFormat.code().toLowerCase(), DATETIME_TYPE));
  }


  @Override
  public List<ContentType<MetadataType>> getTypes() {
    return metadataTypes;
  }

  /**
   * The id is compared with equals, so the match is exact and case-sensitive. A null, empty or
   * whitespace-only id skips the loop and goes straight to the exception.
   */
  public ContentType<MetadataType> getType(String id) {
    if (StringUtils.isNotBlank(id)) {
      for (ContentType<MetadataType> type : metadataTypes) {
        if (type.getId().equals(id)) {
          return type;
        }
      }
    }
    // Reached both for blank ids and for ids that match no entry.
    throw new IllegalArgumentException("Id: " + id + " is not a valid id");
  }

  @Override
  public ContentType<MetadataType> getTypeFromParameterType(MetadataType metadataType) {
    // A null type skips the search and throws below.
    if (metadataType != null) {
      for (ContentType<MetadataType> currentMetadataType : metadataTypes) {
        // Each candidate model is passed as the first argument and the given type as the second;
        // the loop stops at the first match.
        if (MetadataTypeHelper.isAssignable(currentMetadataType.getModel(), metadataType)) {
          return currentMetadataType;
        }
      }
    }
    throw new IllegalArgumentException("ContentType: " + metadataType + " is not a valid dataType for Fixed Width.");
  }

}
