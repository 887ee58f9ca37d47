/*
 * Supplies starting format settings for a new fixed-width field according to its metadata type.
 * Strings are left-aligned in 10 characters. Integers and decimals are right-aligned in 10 with an
 * optional sign. Booleans are left-aligned in 5 with case-insensitive true/false text. Dates are
 * right-aligned in 10 and date-times in 12.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import static org.mule.tooling.client.metadata.MetadataTypeHelper.isAssignable;
import static org.mule.tooling.ui.flatfile.contribution.FixedWidthTypesManager.BOOLEAN_TYPE;
import static org.mule.tooling.ui.flatfile.contribution.FixedWidthTypesManager.DATETIME_TYPE;
import static org.mule.tooling.ui.flatfile.contribution.FixedWidthTypesManager.DATE_TYPE;
import static org.mule.tooling.ui.flatfile.contribution.FixedWidthTypesManager.DECIMAL_TYPE;
import static org.mule.tooling.ui.flatfile.contribution.FixedWidthTypesManager.INTEGER_TYPE;
import static org.mule.tooling.ui.flatfile.contribution.FixedWidthTypesManager.STRING_TYPE;

import com.garletia.flatfile.lexical.TypeFormatConstants.FillMode;
import com.garletia.flatfile.lexical.TypeFormatConstants.NumberSign;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FieldFormatAnnotation;

public class FixedWidthFormatsHelper {

  /**
   * The checks run in order and only the first assignable type applies, which matters when a type
   * is assignable to more than one of them.
   */
  public static FieldFormatAnnotation buildDefaultFormatOptions(MetadataType metadataType) {
    FieldFormatAnnotation format = null;
    if (isAssignable(STRING_TYPE, metadataType)) {
      format = new FieldFormatAnnotation(10);
      format.withAlign(FillMode.LEFT.name());
    } else if (isAssignable(INTEGER_TYPE, metadataType)) {
      format = new FieldFormatAnnotation(10);
      format.withAlign(FillMode.RIGHT.name()).withNumberSign(NumberSign.OPTIONAL.name());
    } else if (isAssignable(BOOLEAN_TYPE, metadataType)) {
      format = new FieldFormatAnnotation(5);
      format.withAlign(FillMode.LEFT.name()).withTrueRepresentation("true").withFalseRepresentation("false")
          .withCaseSensitive(false);
    } else if (isAssignable(DECIMAL_TYPE, metadataType)) {
      format = new FieldFormatAnnotation(10);
      format.withAlign(FillMode.RIGHT.name()).withNumberSign(NumberSign.OPTIONAL.name());
    } else if (isAssignable(DATE_TYPE, metadataType)) {
      format = new FieldFormatAnnotation(10);
      format.withAlign(FillMode.RIGHT.name());
    } else if (isAssignable(DATETIME_TYPE, metadataType)) {
      format = new FieldFormatAnnotation(12);
      format.withAlign(FillMode.RIGHT.name());
    }
    // Null when the type matches none of the six known types, so callers must handle a missing
    // format.
    return format;
  }
}
