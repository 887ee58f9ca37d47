/*
 * Fills the inherited typeConvert map so that each of the six fixed-width format codes (string,
 * integer, decimal, boolean, date, date-time) points to a metadata type built with the fixed-width
 * loader. Field labels are built from the key alone.
 */
package org.mule.tooling.ui.flatfile.contribution;

import com.garletia.flatfile.schema.fftypes.BooleanFormat;
import com.garletia.flatfile.schema.fftypes.DecimalFormat;
import com.garletia.flatfile.schema.fftypes.IntegerFormat;
import com.garletia.flatfile.schema.fftypes.LocalDateFormat;
import com.garletia.flatfile.schema.fftypes.LocalDateTimeFormat;
import com.garletia.flatfile.schema.fftypes.StringFormat;
import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.model.Structure;

import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.client.metadata.MetadataFactory;

public class FixedWidthMetadataTypeBuilder extends FlatFileMetadataTypeBuilder {

  public FixedWidthMetadataTypeBuilder(Structure struct, Segment seg, BaseTypeBuilder metadataBuilder) {
    super(struct, seg, metadataBuilder);
  }

  @Override
  public void initializeFormatters() {
    // One builder, created for the fixed-width format, produces all six types, so every entry
    // carries the same format.
    BaseTypeBuilder typeBuilder = MetadataFactory.newBuilder(FlatfileTypeLoader.FIXED_WIDTH);
    typeConvert.put(StringFormat.code(), typeBuilder.stringType().build());
    typeConvert.put(IntegerFormat.code(), typeBuilder.numberType().integer().build());
    // Decimal is a number type with id "double", which keeps it apart from the integer number type
    // above.
    typeConvert.put(DecimalFormat.code(), typeBuilder.numberType().id("double").build());
    typeConvert.put(BooleanFormat.code(), typeBuilder.booleanType().build());
    typeConvert.put(LocalDateFormat.code(), typeBuilder.dateType().build());
    typeConvert.put(LocalDateTimeFormat.code(), typeBuilder.dateTimeType().build());
  }

  @Override
  protected LabelAnnotation buildLabelAnnotation(String key, String name) {
    // The name argument is ignored, so the label shows the key.
    return new LabelAnnotation(key);
  }
}
