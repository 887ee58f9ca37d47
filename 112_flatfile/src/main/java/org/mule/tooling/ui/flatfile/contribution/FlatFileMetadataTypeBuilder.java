/*
 * Builds a Mule metadata object type that describes a flat-file schema, starting from either a
 * structure or a single segment. build() picks the source, turns the Scala sequences into Java
 * lists and passes them to two nested field factories that call each other recursively. Structure
 * components become nested object fields: references expand their segment, and groups expand their
 * own item sequence. Segment components become simple typed fields, or nested objects for
 * composites. Simple fields take their type from the per-instance typeConvert map, keyed by format
 * type code, and the static formatters map adds a FieldFormatAnnotation with width, alignment and
 * other format details.
 */
package org.mule.tooling.ui.flatfile.contribution;

import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.schema.fftypes.BinaryFormat;
import com.garletia.flatfile.schema.fftypes.BooleanFormat;
import com.garletia.flatfile.schema.fftypes.BooleanFormat.BooleanFormatImpl;
import com.garletia.flatfile.schema.fftypes.DecimalFormat;
import com.garletia.flatfile.schema.fftypes.DecimalFormat.DecimalFormatImpl;
import com.garletia.flatfile.schema.fftypes.DecimalFormat.DecimalImplicitImpl;
import com.garletia.flatfile.schema.fftypes.DecimalFormat.DecimalPatternImpl;
import com.garletia.flatfile.schema.fftypes.IntegerFormat;
import com.garletia.flatfile.schema.fftypes.IntegerFormat.IntegerFormatImpl;
import com.garletia.flatfile.schema.fftypes.IntegerFormat.IntegerPatternImpl;
import com.garletia.flatfile.schema.fftypes.LocalDateFormat;
import com.garletia.flatfile.schema.fftypes.LocalDateFormat.LocalDateFormatImpl;
import com.garletia.flatfile.schema.fftypes.LocalDateFormat.LocalDatePatternImpl;
import com.garletia.flatfile.schema.fftypes.LocalDateTimeFormat;
import com.garletia.flatfile.schema.fftypes.LocalDateTimeFormat.LocalDateTimeFormatImpl;
import com.garletia.flatfile.schema.fftypes.LocalDateTimeFormat.LocalDateTimePatternImpl;
import com.garletia.flatfile.schema.fftypes.LocalTimeFormat;
import com.garletia.flatfile.schema.fftypes.PackedDecimalFormat;
import com.garletia.flatfile.schema.fftypes.StringFormat;
import com.garletia.flatfile.schema.fftypes.StringFormat.StringFormatImpl;
import com.garletia.flatfile.schema.fftypes.ZonedFormat;
import com.garletia.flatfile.schema.model.BaseCompositeComponent;
import com.garletia.flatfile.schema.model.BaseElementComponent;
import com.garletia.flatfile.schema.model.Composite;
import com.garletia.flatfile.schema.model.GroupComponent;
import com.garletia.flatfile.schema.model.ReferenceComponent;
import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.model.SegmentComponent;
import com.garletia.flatfile.schema.model.Structure;
import com.garletia.flatfile.schema.model.StructureComponent;
import com.garletia.flatfile.schema.model.StructureSequence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.flatfile.metadata.schema.SchemaUtils;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FieldFormatAnnotation;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.client.metadata.MetadataFactory;

import scala.collection.JavaConverters$;

/**
 * Each call to build() produces one object type; when both a structure and a segment are given,
 * the structure is used and the segment is ignored.
 */
@SuppressWarnings("unchecked")
public class FlatFileMetadataTypeBuilder implements TypeBuilder<MetadataType> {

  /**
   * Maps a flat-file format type code to the metadata type used for simple element fields;
   * initializeFormatters fills it from the constructor, so it is ready before build() runs.
   */
  protected Map<String,MetadataType> typeConvert = new HashMap<String,MetadataType>();
  

  /**
   * Turns the format of one type code into the annotation attached to a single-occurrence element
   * field.
   */
  private static interface FieldFormatAnnotationFactory
  {
    FieldFormatAnnotation create(TypeFormat format);
  }
  
  /**
   * Shared across instances and filled once in the static block; type codes without an entry, such
   * as binary, packed decimal, zoned and time, get no format annotation.
   */
  private static final Map<String,FieldFormatAnnotationFactory> formatters = new HashMap<>();
  
  /**
   * Keys use the same code() values as typeConvert, so an element's type code selects both its
   * metadata type and its annotation factory.
   */
  static
  {
    formatters.put(StringFormat.code(),new StringFieldFormatAnnotationFactory());
    formatters.put(IntegerFormat.code(),new IntegerFieldFormatAnnotationFactory());
    formatters.put(DecimalFormat.code(),new DecimalFieldFormatAnnotationFactory());
    formatters.put(BooleanFormat.code(),new BooleanFieldFormatAnnotationFactory());
    formatters.put(LocalDateFormat.code(),new DateFieldFormatAnnotationFactory());
    formatters.put(LocalDateTimeFormat.code(),new DateTimeFieldFormatAnnotationFactory());
  }
  
  private final Structure structure;
  private final Segment segment;
  private final BaseTypeBuilder metadataBuilder;
  
  /**
   * Either struct or seg may be null, but build() throws unless at least one is set.
   */
  public FlatFileMetadataTypeBuilder(Structure struct, Segment seg, BaseTypeBuilder metadataBuilder)
  {
    structure = struct;
	segment = seg;
	this.metadataBuilder = metadataBuilder;
    initializeFormatters();
  }

  /**
   * Several codes share a target type: binary and integer both map to integer numbers, decimal and
   * packed decimal to numbers with id double, date-time and time to date-time, and string and
   * zoned to strings. Calling this again overwrites the same keys.
   */
  public void initializeFormatters(){
	  final BaseTypeBuilder typeBuilder = MetadataFactory.newBuilder(FlatfileTypeLoader.FLAT_FILE);
	  typeConvert.put(BinaryFormat.code(), typeBuilder.numberType().integer().build());
	  typeConvert.put(BooleanFormat.code(), typeBuilder.booleanType().build());
	  typeConvert.put(DecimalFormat.code(), typeBuilder.numberType().id("double").build());
	  typeConvert.put(IntegerFormat.code(), typeBuilder.numberType().integer().build());
	  typeConvert.put(LocalDateFormat.code(), typeBuilder.dateType().build());
	  typeConvert.put(LocalDateTimeFormat.code(), typeBuilder.dateTimeType().build());
	  typeConvert.put(LocalTimeFormat.code(), typeBuilder.dateTimeType().build());
	  typeConvert.put(PackedDecimalFormat.code(), typeBuilder.numberType().id("double").build());
	  typeConvert.put(StringFormat.code(), typeBuilder.stringType().build());
	  typeConvert.put(ZonedFormat.code(), typeBuilder.stringType().build());
  }

  /**
   * For key A01 and name Header this gives the label "A01 - Header"; a null or empty name gives
   * just "A01".
   */
  protected LabelAnnotation buildLabelAnnotation(final String key, final String name){
	  if(name != null && name.length() > 0){
		  return new LabelAnnotation(key + " - " + name);
	  }
	  else{
		  return new LabelAnnotation(key);
	  }
  }

  /**
   * The resulting object has one field per included top-level component; IllegalStateException is
   * thrown when neither a structure nor a segment was supplied.
   */
  @Override
  public MetadataType build() {
	ObjectTypeBuilder objectTypeBuilder = metadataBuilder.objectType();
    if (structure != null){
    	// Structure components are read from the heading, cast to StructureSequence, and the Scala
    	// Seq of items is viewed as a Java list for iteration.
    	List<StructureComponent> comps = JavaConverters$.MODULE$.seqAsJavaList(((StructureSequence) structure.heading().get()).items());
    	new StructureComponentsFieldFactory(comps).execute(objectTypeBuilder);
    }
    else if(segment != null){
    	List<com.garletia.flatfile.schema.model.SegmentComponent> comps = JavaConverters$.MODULE$.seqAsJavaList(segment.components());
    	new SegmentComponentsFieldFactory(comps).execute(objectTypeBuilder);
    }
    else{
    	throw new IllegalStateException("Missing required structure or segment for metadata generation");
    }
    return objectTypeBuilder.build();
  }

  /**
   * Adds one field per included structure component, recursing into group contents and referenced
   * segments so that nested groups become nested objects.
   */
  private class StructureComponentsFieldFactory{

	  private final List<com.garletia.flatfile.schema.model.StructureComponent> components;

	  public StructureComponentsFieldFactory(final List<com.garletia.flatfile.schema.model.StructureComponent> comps){
		  components = comps;
	  }

	  public void execute(ObjectTypeBuilder object){
		 for(com.garletia.flatfile.schema.model.StructureComponent comp : components){
			 if(SchemaUtils.includeForUsage(comp.usage())){
				 ObjectFieldTypeBuilder fieldBuilder = object.addField();
				 fieldBuilder.key(comp.key());
				 LabelAnnotation labelAnnotation = null;
				 // The nested object is built first and is only afterwards set, either directly or
				 // as the array element type, depending on the occurrence count.
				 ObjectTypeBuilder objectBuilder = fieldBuilder.value().objectType();

				 if(comp instanceof ReferenceComponent){

					 // A reference expands the fields of the segment it points to, and its label
					 // combines the key with that segment's name.
					 ReferenceComponent referenceComp = (ReferenceComponent) comp;

					 List<com.garletia.flatfile.schema.model.SegmentComponent> comps = JavaConverters$.MODULE$.seqAsJavaList(referenceComp.segment().components());
					 new SegmentComponentsFieldFactory(comps).execute(objectBuilder);

					 labelAnnotation = buildLabelAnnotation(referenceComp.key(), referenceComp.segment().name());

				 }
				 else if(comp instanceof GroupComponent){
					 // A group recurses through its own item sequence with a fresh factory, and
					 // its label uses the group identifier.
					 GroupComponent groupComp = (GroupComponent) comp;

					 List<StructureComponent> comps = JavaConverters$.MODULE$.seqAsJavaList(groupComp.seq().items());
					 new StructureComponentsFieldFactory(comps).execute(objectBuilder);

					 labelAnnotation = buildLabelAnnotation(groupComp.key(), groupComp.ident());
				 }
				 else{
					 // Only references and groups are accepted at this level; any other component
					 // aborts the whole build.
					 throw new IllegalStateException("Unexpected type for flat file schema: " + comp.getClass().getName());
				 }

				 // A count of exactly 1 gives a single object; any other count gives an array of
				 // that object.
				 if(comp.count() == 1){
					 fieldBuilder.value(objectBuilder);
				 }
				 else{					 
					 fieldBuilder.value().arrayType().of(objectBuilder);
				 }
				 // Both accepted branches set a label, so the key annotation is applied whenever
				 // this point is reached.
				 if(labelAnnotation != null){
					 fieldBuilder.withKeyAnnotation(labelAnnotation);
				 }
			 }
		 }
	  }

  }

  /**
   * Elements become simple typed fields, and composites become nested objects filled by a new
   * factory over the composite's own components.
   */
  private class SegmentComponentsFieldFactory{

	  private final List<com.garletia.flatfile.schema.model.SegmentComponent> components;

	  public SegmentComponentsFieldFactory(final List<com.garletia.flatfile.schema.model.SegmentComponent> comps){
		  components = comps;
	  }

	  public void execute(ObjectTypeBuilder object){
	    addComponentFields(object, components);
	  }
	  
	  /**
	   * Looks up the metadata type by the element's format type code. A single occurrence also
	   * gets a format annotation when a factory exists for that code, while a repeated element
	   * becomes an array of the type with no annotation. The cast holds because addComponentFields
	   * only calls this after its instanceof check.
	   */
	  private void addComponentField(ObjectTypeBuilder object, com.garletia.flatfile.schema.model.SegmentComponent comp){
		  final BaseElementComponent element= (com.garletia.flatfile.schema.model.BaseElementComponent) comp;
		  final TypeFormat typeFormat = element.element().typeFormat();
		  final String typeCode = typeFormat.typeCode();
		  final MetadataType metadataType = typeConvert.get(typeCode);
		  if(comp.count() == 1){
			  final ObjectFieldTypeBuilder fieldBuilder = object.addField();
	          fieldBuilder.key(comp.key());
	          fieldBuilder.value(metadataType);
	          
	          // Example: an integer element with count 1 gets an integer number type and, through
	          // the integer factory, an annotation with its width, sign and alignment.
	          final FieldFormatAnnotationFactory fieldFormatAnnotationFactory = formatters.get(typeCode);
	          if(fieldFormatAnnotationFactory != null)
	          {
	            FieldFormatAnnotation fieldFormatAnnotation = fieldFormatAnnotationFactory.create(typeFormat);
	            fieldBuilder.with(fieldFormatAnnotation);
	          }
	          
		  }
		  else{
			  ObjectFieldTypeBuilder fieldBuilder = object.addField();
			  fieldBuilder.key(comp.key());
	    	  fieldBuilder.value().arrayType().of(metadataType);
		  }
	  }

	  /**
	   * Usage filtering happens here, so an excluded element or composite is left out together
	   * with everything nested inside it; any other component kind raises IllegalStateException.
	   */
	  private void addComponentFields(ObjectTypeBuilder object, List<com.garletia.flatfile.schema.model.SegmentComponent> comps){
	   for(com.garletia.flatfile.schema.model.SegmentComponent comp : comps){
		   if(SchemaUtils.includeForUsage(comp.usage())){
			   if(comp instanceof com.garletia.flatfile.schema.model.BaseElementComponent){
				   addComponentField(object, comp);
			   }
			   else if(comp instanceof BaseCompositeComponent){
				   Composite composite = ((BaseCompositeComponent)comp).composite();
				   List<com.garletia.flatfile.schema.model.SegmentComponent> subcomps = JavaConverters$.MODULE$.seqAsJavaList(composite.components());
				   ObjectFieldTypeBuilder fieldBuilder = object.addField();
				   fieldBuilder.key(comp.key());
				   ObjectTypeBuilder objectBuilder = fieldBuilder.value().objectType();
				   new SegmentComponentsFieldFactory(subcomps).execute(objectBuilder);
				   // As with structure components, a count of 1 means a plain object and any other
				   // count an array of it.
				   if(comp.count() == 1){
					   fieldBuilder.value(objectBuilder);
				   }
				   else{
					   fieldBuilder.value().arrayType().of(objectBuilder);
				   }
			   }
			   else{
				   throw new IllegalStateException("Segment component of unknown type");
			   }
		   }
		}
	  }

  }
  

  /**
   * Casts without a check, so it expects string-coded formats to be StringFormatImpl; the
   * annotation carries the width and the name of the alignment mode.
   */
  private static final class StringFieldFormatAnnotationFactory implements FieldFormatAnnotationFactory
  {

    @Override
    public FieldFormatAnnotation create(final TypeFormat format)
    {
      StringFormatImpl formatter = (StringFormatImpl) format;
      FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(formatter.width());
      fieldFormatAnnotation.withAlign(formatter.mode().name());
      return fieldFormatAnnotation;
    }
  }
  
  /**
   * Plain formats yield width, sign name and alignment; pattern formats yield width, alignment,
   * pattern and locale text. Any other format subtype returns null.
   */
  private static final class IntegerFieldFormatAnnotationFactory implements FieldFormatAnnotationFactory
  {

    @Override
    public FieldFormatAnnotation create(final TypeFormat format)
    {
      if(format instanceof IntegerFormatImpl)
      {
        IntegerFormatImpl formatter = (IntegerFormatImpl) format;
        FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(formatter.width());
        fieldFormatAnnotation.withNumberSign(formatter.sign().name()).withAlign(formatter.mode().name());
        return fieldFormatAnnotation;
      }
      else if(format instanceof IntegerPatternImpl){
        IntegerPatternImpl patternFormatter = (IntegerPatternImpl) format;
        FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(patternFormatter.width());
        fieldFormatAnnotation.withAlign(patternFormatter.mode().name())
                    .withPattern(patternFormatter.pattern()).withLocale(patternFormatter.locale().toString());
        return fieldFormatAnnotation;
      }
      return null;
    }
  }
  
  /**
   * Handles three subtypes: plain (width, sign, alignment), implicit (which adds the implied
   * decimal digit count from impl()) and pattern (width, alignment, pattern, locale). Other
   * subtypes return null.
   */
  private static final class DecimalFieldFormatAnnotationFactory implements FieldFormatAnnotationFactory
  {

    @Override
    public FieldFormatAnnotation create(final TypeFormat format)
    {
      if(format instanceof DecimalFormatImpl)
      {
        DecimalFormatImpl formatter = (DecimalFormatImpl) format;
        FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(formatter.width());
        fieldFormatAnnotation.withNumberSign(formatter.sign().name()).withAlign(formatter.mode().name());
        return fieldFormatAnnotation;
      }
      else if(format instanceof DecimalImplicitImpl){
        DecimalImplicitImpl implicitFormatter = (DecimalImplicitImpl) format;
        FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(implicitFormatter.width());
        fieldFormatAnnotation.withImpliedDecimalDigits(implicitFormatter.impl()).withNumberSign(implicitFormatter.sign().name())
                      .withAlign(implicitFormatter.mode().name());
        return fieldFormatAnnotation;
      }
      else if(format instanceof DecimalPatternImpl){
        DecimalPatternImpl patternFormatter = (DecimalPatternImpl) format;
        FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(((DecimalPatternImpl) format).width());
        fieldFormatAnnotation.withAlign(patternFormatter.mode().name())
                      .withPattern(patternFormatter.pattern()).withLocale(patternFormatter.locale().toString());
        return fieldFormatAnnotation;
      }
      return null;
    }
  }
  
  /**
   * Records the texts used for true and false and whether matching them is case sensitive, along
   * with width and alignment.
   */
  private static final class BooleanFieldFormatAnnotationFactory implements FieldFormatAnnotationFactory
  {

    @Override
    public FieldFormatAnnotation create(final TypeFormat format)
    {
      BooleanFormatImpl formatter = (BooleanFormatImpl) format;
      FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(formatter.width());
      fieldFormatAnnotation.withTrueRepresentation(formatter.t()).withFalseRepresentation(formatter.f())
                    .withCaseSensitive(formatter.caseSensitive()).withAlign(formatter.mode().name());
      return fieldFormatAnnotation;
    }
  }
  
  /**
   * The plain date format contributes only width and alignment; the pattern format also sets
   * pattern and locale entries, and other subtypes return null.
   */
  private static final class DateFieldFormatAnnotationFactory implements FieldFormatAnnotationFactory
  {

    @Override
    public FieldFormatAnnotation create(final TypeFormat format)
    {
      if(format instanceof LocalDateFormatImpl)
      {
        LocalDateFormatImpl formatter = (LocalDateFormatImpl) format;
        FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(formatter.width());
        fieldFormatAnnotation.withAlign(formatter.mode().name());
        return fieldFormatAnnotation;
      }
      else if(format instanceof LocalDatePatternImpl){
        LocalDatePatternImpl patternFormatter = (LocalDatePatternImpl) format;
        FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(patternFormatter.width());
        fieldFormatAnnotation.withAlign(patternFormatter.mode().name())
                    .withPattern(patternFormatter.pattern()).withLocale(patternFormatter.toString());
        return fieldFormatAnnotation;
      }
      return null;
    }
  }
  
  /**
   * Follows the date factory for date-time formats: width and alignment for plain formats, plus
   * pattern and locale entries for pattern formats, and null otherwise.
   */
  private static final class DateTimeFieldFormatAnnotationFactory implements FieldFormatAnnotationFactory
  {

    @Override
    public FieldFormatAnnotation create(final TypeFormat format)
     {
      if(format instanceof LocalDateTimeFormatImpl)
      {
        LocalDateTimeFormatImpl formatter = (LocalDateTimeFormatImpl) format;
        FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(formatter.width());
        fieldFormatAnnotation.withAlign(formatter.mode().name());
        return fieldFormatAnnotation;
      }
      else if(format instanceof LocalDateTimePatternImpl){
    	final LocalDateTimePatternImpl patternFormatter = (LocalDateTimePatternImpl) format;
        FieldFormatAnnotation fieldFormatAnnotation = new FieldFormatAnnotation(patternFormatter.width());
        fieldFormatAnnotation.withAlign(patternFormatter.mode().name())
                    .withPattern(patternFormatter.pattern()).withLocale(patternFormatter.toString());
        return fieldFormatAnnotation;
      }
      return null;
    }
  }
}
