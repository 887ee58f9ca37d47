/*
 * Builds object metadata types for whole structures and their sections, delegating segment
 * contents to a SegmentHandler. A structure read from data first gets required identifier and name
 * string fields; then either each present heading, detail and summary sequence becomes a nested
 * object field, or, for non-sectioned layouts, the heading items are added directly. Structure
 * items are walked by an inner factory: segment references use types cached in segmentTypes,
 * groups and loop wrappers recurse into nested objects, and envelope segments are left out. Each
 * field becomes an array when its count is not 1, is required when its usage is mandatory, and
 * carries a label key annotation.
 */
package org.mule.flatfile.metadata.schema;

import com.garletia.flatfile.lexical.TypeFormatConstants;
import com.garletia.flatfile.schema.SchemaJavaValues;
import com.garletia.flatfile.schema.model.EdiForm;
import com.garletia.flatfile.schema.model.GroupComponent;
import com.garletia.flatfile.schema.model.LoopWrapperComponent;
import com.garletia.flatfile.schema.model.ReferenceComponent;
import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.model.Structure;
import com.garletia.flatfile.schema.model.StructureComponent;
import com.garletia.flatfile.schema.model.StructureSequence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

import scala.collection.JavaConverters;

/**
 * Centralized methods for key metadata (& schema info) elements related
 * to structural sections (.i.e sequences of records with the same format).
 */
public class StructureHandler
{
    /**
     * Segment types cached by segment, shared by buildSegment and the inner factory, so a segment
     * referenced in many places is built once.
     */
    private final Map<Segment, MetadataType> segmentTypes = new HashMap<Segment, MetadataType>();
    private final EdiForm ediForm;
    private final BaseTypeBuilder baseBuilder;
    private final SegmentHandler segmentHandler;
    /**
     * One string type instance is reused for the identifier and name fields and exposed through
     * getStringType.
     */
    private final MetadataType stringType;

    public StructureHandler(MetadataFormat metadataFormat, EdiForm form,
                            Map<TypeFormatConstants.GenericType, FieldAnnotationFactory> annoFacts)
    {
        this.ediForm = form;
        this.baseBuilder = new BaseTypeBuilder(metadataFormat);

        Map<TypeFormatConstants.GenericType, MetadataType> types = TypeConverterFactory.buildTypeConverter(metadataFormat);
        // The same converter map drives element typing for every segment this handler builds.
        this.segmentHandler = new SegmentHandler(form, metadataFormat, types, annoFacts);
        this.stringType = new BaseTypeBuilder(metadataFormat).stringType().build();
    }


    public MetadataType getStringType()
    {
        return stringType;
    }


    /**
     * Adds a required field named key to the container, builds an object type from the sequence
     * items, and makes the field an array of that type when repeated is true. The returned value
     * is the object type itself, not the array type.
     */
    public MetadataType buildSection(String key, boolean repeated, StructureSequence seq,
                                     ObjectTypeBuilder container)
    {
        ObjectFieldTypeBuilder headerField = container.addField();
        headerField.key(key).required();

        List<StructureComponent> comps = JavaConverters.seqAsJavaList(seq.items());
        MetadataType type = new StructureComponentsFieldFactory(comps).execute(baseBuilder.objectType());

        if (repeated) {
            headerField.value().arrayType().of(type);
        }
        else {
            headerField.value(type);
        }

        return type;
    }


    public MetadataType buildStructure(Structure struct, boolean read, ObjectTypeBuilder typeBuilder)
    {
        // The identifier and name fields are added only when the type describes read data.
        if (read) {
            typeBuilder.addField().required()
                    .key(SchemaJavaValues.structureId())
                    .description("Structure identifier")
                    .value(stringType);

            typeBuilder.addField().required()
                    .key(SchemaJavaValues.structureName())
                    .description("Structure name")
                    .value(stringType);
        }

        // In a sectioned layout each of heading, detail and summary is optional; an absent one
        // adds no field, and a present one becomes a single, non-repeated nested object.
        if (struct.version().ediForm().layout().sectioned()) {
            struct.heading().foreach(seq -> buildSection(SchemaJavaValues.structureHeading(), false, seq, typeBuilder));
            struct.detail().foreach(seq -> buildSection(SchemaJavaValues.structureDetail(), false, seq, typeBuilder));
            struct.summary().foreach(seq -> buildSection(SchemaJavaValues.structureSummary(), false, seq, typeBuilder));
        }
        else {
            // A non-sectioned layout needs a heading, since its items become the structure's
            // top-level fields; detail and summary are not used in this branch.
            if (!struct.heading().nonEmpty()) {
                throw new IllegalArgumentException("Missing required 'header' section for structure " + struct.ident());
            }

            List<StructureComponent> comps = JavaConverters.seqAsJavaList(struct.heading().get().items());

            new StructureComponentsFieldFactory(comps).execute(typeBuilder);
        }

        return typeBuilder.build();
    }


    /**
     * On a cache miss the segment is built into the field's object value and stored; on a hit the
     * cached type is set as the field value without rebuilding.
     */
    public MetadataType buildSegment(Segment segment, ObjectFieldTypeBuilder field)
    {
        MetadataType type = segmentTypes.get(segment);
        if (type == null) {
            ObjectTypeBuilder builder = field.value().objectType();
            segmentHandler.buildSegment(segment, builder);
            type = builder.build();

            segmentTypes.put(segment, type);
        }
        field.value(type);
        return type;
    }


    /**
     * Turns one list of structure components into fields on an object builder, recursing with new
     * instances for nested groups.
     */
    private class StructureComponentsFieldFactory
    {
        private final List<StructureComponent> components;
        private int valueCount;

        public StructureComponentsFieldFactory(List<StructureComponent> comps) {
            components = comps;
        }

        /**
         * Label text joins key and name with " - ", so key "010" and name "Header" give "010 -
         * Header"; a null or empty name leaves just the key.
         */
        private LabelAnnotation buildLabelAnnotation(String key, String name) {
            if (name != null && name.length() > 0) {
                return new LabelAnnotation(key + " - " + name);
            }
            else {
                return new LabelAnnotation(key);
            }
        }

        /**
         * Group items are added to the given nested object builder by a new factory, and the built
         * object is returned as the group's type.
         */
        private MetadataType buildGroup(GroupComponent group, ObjectTypeBuilder builder)
        {
            List<StructureComponent> comps = JavaConverters.seqAsJavaList(group.seq().items());
            new StructureComponentsFieldFactory(comps).execute(builder);
            return builder.build();
        }


        public MetadataType execute(ObjectTypeBuilder object)
        {
            for (StructureComponent comp : components) {
                // Components excluded by usage are skipped, as are segment references whose tag
                // the form reports as an envelope segment; neither gets any field.
                if (SchemaUtils.includeForUsage(comp.usage())
                        && !(comp instanceof ReferenceComponent
                                && ediForm.isEnvelopeSegment(((ReferenceComponent) comp).segment().tag())))
                {
                    ObjectFieldTypeBuilder fieldBuilder = object.addField();
                    fieldBuilder.key(comp.key());

                    MetadataType compType;
                    LabelAnnotation labelAnnotation;
                    int count = comp.count();

                    if (comp instanceof ReferenceComponent) {
                        ReferenceComponent refc = (ReferenceComponent) comp;
                        Segment segment = refc.segment();

                        labelAnnotation = buildLabelAnnotation(refc.key(), segment.name());
                        // Same caching as buildSegment: the segment object is built into this
                        // field's value builder only the first time that segment is seen.
                        compType = segmentTypes.get(segment);
                        if (compType == null) {
                            ObjectTypeBuilder segBuilder = fieldBuilder.value().objectType();
                            segmentHandler.buildSegment(segment, segBuilder);
                            compType = segBuilder.build();
                            segmentTypes.put(segment, compType);
                        }
                    }
                    else if (comp instanceof GroupComponent) {
                        GroupComponent group = (GroupComponent) comp;

                        compType = buildGroup(group, fieldBuilder.value().objectType());
                        labelAnnotation = buildLabelAnnotation(group.key(), group.ident());
                    }
                    else if (comp instanceof LoopWrapperComponent) {
                        LoopWrapperComponent loop = (LoopWrapperComponent) comp;
                        GroupComponent group = loop.wrapped();

                        compType = buildGroup(group, fieldBuilder.value().objectType());
                        labelAnnotation = buildLabelAnnotation(group.key(), group.ident());
                        // A loop wrapper takes its repeat count from the wrapped group rather than
                        // from the wrapper, while the field key still comes from the wrapper.
                        count = group.count();
                    }
                    else {
                        throw new IllegalStateException("Unexpected type for schema metadata: "
                                + comp.getClass().getName());
                    }

                    // A count of 1 gives a single object value; any other count gives an array of
                    // that type.
                    if (count == 1) {
                        fieldBuilder.value(compType);
                    }
                    else {
                        fieldBuilder.value().arrayType().of(compType);
                    }

                    if (comp.usage().isMandatory()) {
                        fieldBuilder.required();
                    }
                    if (labelAnnotation != null) {
                        // The label is attached to the field key, not to the value type.
                        fieldBuilder.withKeyAnnotation(labelAnnotation);
                    }
                }
            }

            return object.build();
        }
    }
}
