/*
 * Builds object metadata types for segments, turning each included segment component into a field
 * on the given object builder. Elements map their generic type through typeConvert to a metadata
 * type and may get an annotation from fieldAnnotators; composites are either flattened into the
 * enclosing object or added as nested object fields. Nested composite types are cached in
 * compositeTypes, which all inner factory instances share because the factory is a non-static
 * inner class. Components with a count other than 1 become arrays, and fields are marked required
 * from their usage unless the factory was created to force them optional.
 */
package org.mule.flatfile.metadata.schema;

import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.lexical.TypeFormatConstants;
import com.garletia.flatfile.schema.model.BaseCompositeComponent;
import com.garletia.flatfile.schema.model.BaseElementComponent;
import com.garletia.flatfile.schema.model.Composite;
import com.garletia.flatfile.schema.model.EdiForm;
import com.garletia.flatfile.schema.model.Element;
import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.model.SegmentComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

import scala.collection.JavaConverters;

/**
 * Centralized methods for key metadata (& schema info) elements related
 * to segments, which occur and are accessed directly within a structure,
 * and composites, which follow only within the context of a segment.
 *
 */
public class SegmentHandler
{
    private final EdiForm ediForm;
    private final BaseTypeBuilder baseBuilder;
    private final Map<TypeFormatConstants.GenericType, MetadataType> typeConvert;
    private final Map<TypeFormatConstants.GenericType, FieldAnnotationFactory> fieldAnnotators;

    /**
     * Cache of composite object types, filled on first use so that a composite referenced by
     * several segments or components is built once and the same MetadataType instance is reused.
     */
    private final Map<Composite, MetadataType> compositeTypes;


    /**
     * The annotation map may lack entries for some generic types; those element fields simply get
     * no annotation.
     */
    public SegmentHandler(EdiForm form, MetadataFormat format,
                          Map<TypeFormatConstants.GenericType, MetadataType> metaTypes,
                          Map<TypeFormatConstants.GenericType, FieldAnnotationFactory> annoFacts)
    {
        this.ediForm = form;
        this.baseBuilder = new BaseTypeBuilder(format);
        this.typeConvert = metaTypes;
        this.fieldAnnotators = annoFacts;

        compositeTypes = new HashMap<Composite, MetadataType>();
    }


    public SegmentHandler(EdiForm form, MetadataFormat format,
                          Map<TypeFormatConstants.GenericType, FieldAnnotationFactory> annoFacts)
    {
        // Uses the default generic-type converter built for the same metadata format.
        this(form, format, TypeConverterFactory.buildTypeConverter(format), annoFacts);
    }


    /**
     * Construct segment type using the provided object builder.
     */
    public void buildSegment(Segment seg, ObjectTypeBuilder typeBuilder)
    {
        // The Scala component sequence is converted to a Java List so it can be walked with a
        // plain for loop.
        List<SegmentComponent> comps = JavaConverters.seqAsJavaList(seg.components());
        // Top-level segment fields are not forced optional, so each mandatory component becomes a
        // required field.
        new SegmentComponentsFieldFactory(comps, false).execute(typeBuilder);
    }


    /**
     * Adds fields for one list of components; forceOptional suppresses required flags for the
     * whole list, used when an optional composite is flattened into its parent.
     */
    private class SegmentComponentsFieldFactory
    {
        private final List<SegmentComponent> components;
        private final boolean forceOptional;

        public SegmentComponentsFieldFactory(List<SegmentComponent> comps,
                                             boolean optional)
        {
            components = comps;
            forceOptional = optional;
        }


        public void execute(ObjectTypeBuilder object)
        {
            addComponentFields(object, components);
        }


        private void addComponentField(ObjectTypeBuilder object, SegmentComponent comp)
        {
            // Only components whose usage reports userValue get a field; others are skipped here
            // even though includeForUsage already let them through.
            if (comp.usage().userValue()) {
                // The cast relies on addComponentFields calling this only for BaseElementComponent
                // instances.
                Element element = ((BaseElementComponent) comp).element();
                TypeFormat typeFormat = element.typeFormat();
                TypeFormatConstants.GenericType typeCode = typeFormat.genericType();

                MetadataType metadataType = typeConvert.get(typeCode);

                ObjectFieldTypeBuilder fieldBuilder = object.addField();

                // A single occurrence becomes a plain value field and gets the format annotation;
                // any other count, for example 3, becomes an array of the element type with no
                // annotation attached.
                if (comp.count() == 1) {
                    fieldBuilder.key(comp.key());
                    fieldBuilder.value(metadataType);
                    FieldAnnotationFactory fieldAnnotationFactory = fieldAnnotators.get(typeCode);
                    if (fieldAnnotationFactory != null) {
                        TypeAnnotation typeAnnotation = fieldAnnotationFactory.create(typeFormat);
                        fieldBuilder.with(typeAnnotation);
                    }
                } else {
                    fieldBuilder.key(comp.key());
                    fieldBuilder.value().arrayType().of(metadataType);
                }

                setUsageDetails(comp, fieldBuilder);
            }
        }


        /**
         * The composite's own subcomponents are built with forceOptional false, so its mandatory
         * members stay required inside the nested object; whether the composite itself is required
         * is set on the enclosing field.
         */
        private MetadataType buildComposite(List<SegmentComponent> comps, ObjectTypeBuilder builder)
        {
            new SegmentComponentsFieldFactory(comps, false).execute(builder);
            return builder.build();
        }


        /**
         * Looks the composite up in the shared cache and builds it from a fresh object builder
         * only on a miss, storing the result for later calls.
         */
        private MetadataType getComposite(Composite composite)
        {
            MetadataType type = compositeTypes.get(composite);
            if (type == null) {
                List<SegmentComponent> subcomps = JavaConverters.seqAsJavaList(composite.components());
                type = buildComposite(subcomps, baseBuilder.objectType());
                compositeTypes.put(composite, type);
            }
            return type;
        }


        private void addComponentFields(ObjectTypeBuilder object, List<SegmentComponent> comps)
        {
            for (SegmentComponent comp : comps) {
                if (SchemaUtils.includeForUsage(comp.usage())) {
                    if (comp instanceof BaseElementComponent) {
                        addComponentField(object, comp);
                    }
                    else if (comp instanceof BaseCompositeComponent) {
                        Composite composite = ((BaseCompositeComponent) comp).composite();
                        List<SegmentComponent> subcomps = JavaConverters.seqAsJavaList(composite.components());

                        // A single, inline-enabled composite has its fields written straight into
                        // the enclosing object; the optional flag comes only from this composite's
                        // usage, so members of an optional composite are never marked required.
                        if (comp.count() == 1 && ediForm.inlineComposites()) {
                            new SegmentComponentsFieldFactory(subcomps, !comp.usage().isMandatory()).execute(object);
                        }
                        else {
                            // Otherwise the composite is a keyed field whose value is the cached
                            // composite object type, or an array of it when the count is not 1.
                            ObjectFieldTypeBuilder fieldBuilder = object.addField();
                            fieldBuilder.key(comp.key());
                            if (comp.count() == 1) {
                                fieldBuilder.value(getComposite(composite));
                            }
                            else {
                                fieldBuilder.value().arrayType().of(getComposite(composite));
                            }

                            setUsageDetails(comp, fieldBuilder);
                        }
                    }
                    else {
                        // Any component that is neither an element nor a composite stops metadata
                        // building.
                        throw new IllegalStateException("Segment component of unknown type");
                    }
                }
            }
        }


        /**
         * The component name becomes the field description; the field is required only when the
         * usage is mandatory and the factory is not forcing optional fields.
         */
        private void setUsageDetails(SegmentComponent comp, ObjectFieldTypeBuilder fieldBuilder)
        {
            fieldBuilder.description(comp.name());

            if (!forceOptional && comp.usage().isMandatory()) {
                fieldBuilder.required();
            }
        }
    }
}
