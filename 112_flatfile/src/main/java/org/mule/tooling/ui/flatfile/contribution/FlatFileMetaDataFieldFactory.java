/*
 * Turns a flat file schema into Mule metadata fields, starting from either a whole structure or a
 * single segment. createFields picks the root and hands its components to one of two inner
 * factories. The structure factory makes a nested flat-file model for each reference or group, and
 * the segment factory makes a simple typed model per element and a nested model per composite.
 * Groups, references and composites each get a new inner factory, so the schema tree is walked by
 * recursion, and components marked unused or ignored are skipped at every level. Two static tables
 * keyed by type format code supply each element's data type and its optional format property.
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
import com.garletia.flatfile.schema.model.Composite;
import com.garletia.flatfile.schema.model.Element;
import com.garletia.flatfile.schema.model.FixedCompositeComponent;
import com.garletia.flatfile.schema.model.FixedElementComponent;
import com.garletia.flatfile.schema.model.GroupComponent;
import com.garletia.flatfile.schema.model.IgnoredUsage$;
import com.garletia.flatfile.schema.model.ReferenceComponent;
import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.model.SegmentComponent;
import com.garletia.flatfile.schema.model.Structure;
import com.garletia.flatfile.schema.model.StructureComponent;
import com.garletia.flatfile.schema.model.StructureSequence;
import com.garletia.flatfile.schema.model.UnusedUsage$;
import com.garletia.flatfile.schema.model.Usage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaDataField;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.DefaultStructuredMetadataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataFieldFactory;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.property.LabelMetaDataProperty;
import org.mule.tooling.metadata.properties.FieldFormatProperty;

import scala.collection.convert.WrapAsJava$;

public class FlatFileMetaDataFieldFactory implements MetaDataFieldFactory
{
    /**
     * Filled once in the static block below and only read afterwards, by addComponentFields when
     * it builds the simple model of an element.
     */
    private static final Map<String, DataType> typeConvert = new HashMap<>();
    private static final Map<String, FieldFormatPropertyFactory> formatters;

    static {
        // Several codes share a data type: binary and integer both give INTEGER, decimal, packed
        // decimal and zoned give DECIMAL, and date-time and local time both give DATE_TIME.
        typeConvert.put(BinaryFormat.code(), DataType.INTEGER);
        typeConvert.put(BooleanFormat.code(), DataType.BOOLEAN);
        typeConvert.put(LocalDateFormat.code(), DataType.DATE);
        typeConvert.put(LocalDateTimeFormat.code(), DataType.DATE_TIME);
        typeConvert.put(IntegerFormat.code(), DataType.INTEGER);
        typeConvert.put(DecimalFormat.code(), DataType.DECIMAL);
        typeConvert.put(PackedDecimalFormat.code(), DataType.DECIMAL);
        typeConvert.put(StringFormat.code(), DataType.STRING);
        typeConvert.put(LocalTimeFormat.code(), DataType.DATE_TIME);
        typeConvert.put(ZonedFormat.code(), DataType.DECIMAL);

        // Only the string, integer, decimal, boolean, date and date-time codes get a formatter, so
        // elements of binary, packed decimal, zoned or local time type get a field with no format
        // property.
        formatters = new HashMap<>();
        formatters.put(StringFormat.code(), new StringFieldFormatPropertyFactory());
        formatters.put(IntegerFormat.code(), new IntegerFieldFormatPropertyFactory());
        formatters.put(DecimalFormat.code(), new DecimalFieldFormatPropertyFactory());
        formatters.put(BooleanFormat.code(), new BooleanFieldFormatPropertyFactory());
        formatters.put(LocalDateFormat.code(), new DateFieldFormatPropertyFactory());
        formatters.put(LocalDateTimeFormat.code(), new DateTimeFieldFormatPropertyFactory());
    }


    /**
     * createFields looks at structure first and falls back to segment only when structure is null,
     * so when both are set the segment is ignored.
     */
    private final Structure structure;
    private final Segment segment;

    public FlatFileMetaDataFieldFactory(Structure structure, Segment segment)
    {
        this.structure = structure;
        this.segment = segment;
    }

    /**
     * Compares by identity against the unused and ignored usage singletons, so both inner
     * factories drop such components entirely rather than emitting an empty field for them.
     */
    private boolean includeForUsage(Usage usage) {
        return (usage != UnusedUsage$.MODULE$ && usage != IgnoredUsage$.MODULE$);
    }

    /**
     * For key 010 and ident Header the label is "010 - Header", while a null or empty ident leaves
     * just "010". The inner factories call this on the enclosing instance, so a subclass override
     * also changes the labels of nested reference and group fields.
     */
    protected MetaDataFieldProperty buildLabel(String key, String ident) {
        if (ident != null && ident.length() > 0) {
            return new LabelMetaDataProperty(key + " - " + ident);
        }
        return new LabelMetaDataProperty(key);
    }

    /**
     * Returns the top-level fields of whichever root was given; with neither a structure nor a
     * segment it returns an immutable empty list.
     */
    public List<MetaDataField> createFields()
    {
        if (structure != null)
        {
            // The structure's heading is cast to a StructureSequence, and its items, a Scala
            // sequence, are wrapped as a Java list for the structure factory.
            final List<StructureComponent> comps = WrapAsJava$.MODULE$.seqAsJavaList(((StructureSequence) structure.heading().get()).items());
            MetaDataFieldFactory mdff = new StructureComponentsFieldFactory(comps);
            return mdff.createFields();
        }
        else if (segment != null) {
            // A lone segment goes straight to the segment factory, so no reference or group
            // handling applies at the top level.
            final List<SegmentComponent> comps = WrapAsJava$.MODULE$.seqAsJavaList(segment.components());
            MetaDataFieldFactory mdff = new SegmentComponentsFieldFactory(comps);
            return mdff.createFields();
        }
        return Collections.emptyList();
    }

    /**
     * Builds one field per included structure component, each backed by a nested flat-file model
     * whose fields come from a sub-factory. As an inner class it shares the enclosing buildLabel
     * and includeForUsage.
     */
    private class StructureComponentsFieldFactory implements MetaDataFieldFactory {
        private final List<StructureComponent> components;
        /**
         * Cache of the built fields: null until the first createFields call, after which the same
         * list is returned on every call.
         */
        private List<MetaDataField> fields;

        public StructureComponentsFieldFactory(List<StructureComponent> comps) {
            this.components = comps;
        }

        @Override
        public List<MetaDataField> createFields() {
            if (fields != null) {
                return fields;
            }

            fields = new ArrayList<>();

            for (StructureComponent comp : components) {
                if (includeForUsage(comp.usage())) {
                    MetaDataFieldFactory subFactory;
                    MetaDataFieldProperty label = null;
                    // A reference points to a segment, so its children are that segment's
                    // components and its label pairs the reference key with the segment name.
                    if (comp instanceof ReferenceComponent) {
                        final ReferenceComponent refc = (ReferenceComponent) comp;
                        final List<SegmentComponent> comps = WrapAsJava$.MODULE$.seqAsJavaList(
                                                                    refc.segment().components());
                        subFactory = new SegmentComponentsFieldFactory(comps);
                        label = buildLabel(refc.key(), refc.segment().name());
                    }
                    else if (comp instanceof GroupComponent) {
                        // Handle group component by recursion
                        final GroupComponent grpc = (GroupComponent) comp;
                        final List<StructureComponent> comps = WrapAsJava$.MODULE$.seqAsJavaList(
                                                                    grpc.seq().items());
                        // A group's items are structure components again, so a new instance of
                        // this same factory handles them, which allows groups nested to any depth.
                        subFactory = new StructureComponentsFieldFactory(comps);
                        label = buildLabel(grpc.key(), grpc.ident());
                    }
                    else {
                        // A structure component that is neither a reference nor a group aborts the
                        // whole build with an exception instead of being skipped.
                        throw new IllegalStateException("Unexpected type for flat file schema: " + comp.getClass().getName());
                    }

                    // The model receives the sub-factory rather than its fields; the nested fields
                    // come from the sub-factory's createFields, whose cache means they are built
                    // only once.
                    MetaDataModel mdm = new DefaultStructuredMetadataModel(DataType.FLATFILE, subFactory);
                    // Any count other than exactly one, such as 0 or 5, wraps the structured model
                    // in a list model, so a repeated segment or group appears as a list of
                    // records.
                    if (comp.count() != 1) {
                        mdm = new DefaultListMetaDataModel(mdm);
                    }

                    // The field is named by the component key, and the label from buildLabel is
                    // attached to it as a property.
                    DefaultMetaDataField field = new DefaultMetaDataField(comp.key(), mdm);
                    if (label != null) {
                        field.addProperty(label);
                    }
                    fields.add(field);
                }
            }
            return fields;
        }
    }

    /**
     * Builds fields for segment or composite components: elements become simple typed fields, and
     * composites become nested flat-file models backed by another instance of this factory.
     */
    private class SegmentComponentsFieldFactory implements MetaDataFieldFactory {

        private final List<SegmentComponent> components;
        private List<MetaDataField> fields;

        public SegmentComponentsFieldFactory(List<SegmentComponent> comps) {
            this.components = comps;
        }

        @Override
        public List<MetaDataField> createFields() {
            // Same caching as the structure factory: the first call fills fields and later calls
            // return that list.
            if (fields != null) {
                return fields;
            }

            fields = new ArrayList<>();

            // addComponentFields and addComponentField append to the fields member, so it must
            // already hold the new list when this runs.
            addComponentFields(components);

            return fields;
        }

        /**
         * Adds the field for one element component, using the simple model the caller built. Only
         * an element occurring exactly once gets a format property; a repeated one becomes a list
         * of the simple model with no format details.
         */
        private void addComponentField(SegmentComponent comp, MetaDataModel mdm)
        {
            DefaultMetaDataField field;
            if (comp.count() == 1)
            {
                field = new DefaultMetaDataField(comp.key(), mdm);
                // add field properties
                Element element = ((FixedElementComponent) comp).element();
                // The cast above holds because the only caller passes element components; the
                // element's type code selects the formatter, and a code missing from formatters
                // leaves the field without a format property.
                TypeFormat format = element.typeFormat();
                String type = format.typeCode();
                FieldFormatPropertyFactory fieldFormatPropertyFactory = formatters.get(type);
                if (fieldFormatPropertyFactory != null)
                {
                    FieldFormatProperty fieldFormatProperty = fieldFormatPropertyFactory.create(format);
                    field.addProperty(fieldFormatProperty);
                }
            }
            else
            {
                field = new DefaultMetaDataField(comp.key(), new DefaultListMetaDataModel(mdm));
            }
            fields.add(field);
        }

        /**
         * Walks the components in schema order, skipping unused and ignored ones, so the field
         * order follows the schema.
         */
        private void addComponentFields(List<SegmentComponent> comps) {

            for (SegmentComponent comp : comps) {
                if (includeForUsage(comp.usage())) {
                    if (comp instanceof FixedElementComponent) {
                        Element element = ((FixedElementComponent) comp).element();
                        // The element's type code picks the data type through typeConvert; for
                        // example a decimal, packed decimal or zoned element all yield a DECIMAL
                        // simple model.
                        MetaDataModel mdm = new DefaultSimpleMetaDataModel(typeConvert.get(element.typeFormat().typeCode()));
                        addComponentField(comp, mdm);
                    }
                    else if (comp instanceof FixedCompositeComponent) {
                        // A composite holds segment components of its own, so its fields come from
                        // a nested instance of this factory, and the composite field itself
                        // carries no format property or label.
                        Composite composite = ((FixedCompositeComponent) comp).composite();
                        List<SegmentComponent> subcomps = WrapAsJava$.MODULE$.seqAsJavaList(composite.components());
                        MetaDataFieldFactory sub = new SegmentComponentsFieldFactory(subcomps);
                        MetaDataModel mdm = new DefaultStructuredMetadataModel(DataType.FLATFILE, sub);
                        DefaultMetaDataField field;

                        // As for elements, a count of exactly one uses the structured model
                        // directly and any other count wraps it in a list model.
                        if (comp.count() == 1)
                        {
                            field = new DefaultMetaDataField(comp.key(), mdm);
                        }
                        else
                        {
                            field = new DefaultMetaDataField(comp.key(), new DefaultListMetaDataModel(mdm));
                        }
                        fields.add(field);
                    }
                    else {
                        // Any component that is neither an element nor a composite aborts the
                        // build with an exception.
                        throw new IllegalStateException("Segment component of unknown type");
                    }
                }
            }
        }
    }

    /**
     * Turns a type format into the FieldFormatProperty attached to a single-occurrence element
     * field; formatters holds one implementation per format family, chosen by type code.
     */
    private interface FieldFormatPropertyFactory
    {
        FieldFormatProperty create(TypeFormat format);
    }

    /**
     * Casts without a check, so a string-coded format of any class other than StringFormatImpl
     * throws ClassCastException; the property gets the width, and the fill setting's name serves
     * as the alignment.
     */
    private static final class StringFieldFormatPropertyFactory implements FieldFormatPropertyFactory
    {
        public FieldFormatProperty create(TypeFormat format)
        {
            StringFormatImpl
                    stringFormatImpl =
                    (StringFormatImpl) format;

            FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(stringFormatImpl.width());
            fieldFormatProperty.withAlign(stringFormatImpl.fill().name());
            return fieldFormatProperty;
        }
    }

    /**
     * Tells the plain integer format from the pattern-based one: the plain format reports width,
     * sign and fill, the pattern format width, fill, pattern and locale. An integer format of any
     * other class yields null.
     */
    private static final class IntegerFieldFormatPropertyFactory implements FieldFormatPropertyFactory
    {
        public FieldFormatProperty create(TypeFormat format)
        {
            if (format instanceof IntegerFormatImpl)
            {
                IntegerFormatImpl
                        integerFormatImpl =
                        (IntegerFormatImpl) format;
                FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(integerFormatImpl.width());
                fieldFormatProperty.withNumberSign(integerFormatImpl.sign().name()).withAlign(integerFormatImpl.fill().name());
                return fieldFormatProperty;
            }
            else if (format instanceof IntegerPatternImpl)
            {
                IntegerPatternImpl
                        integerPatternImpl =
                        (IntegerPatternImpl) format;
                FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(integerPatternImpl.width());
                fieldFormatProperty.withAlign(integerPatternImpl.fill().name()).withPattern(integerPatternImpl.pattern()).
                        withLocale(integerPatternImpl.locale().toString());
                return fieldFormatProperty;
            }
            return null;
        }
    }

    /**
     * Distinguishes three decimal formats: plain gives width, sign and fill; implicit also gives
     * the implied decimal digit count; pattern gives width, fill, pattern and locale instead of
     * sign. Any other decimal format yields null.
     */
    private static final class DecimalFieldFormatPropertyFactory implements FieldFormatPropertyFactory
    {
        public FieldFormatProperty create(TypeFormat format)
        {
            if (format instanceof DecimalFormatImpl)
            {
                DecimalFormatImpl decimalFormatImpl = (DecimalFormatImpl) format;
                FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(decimalFormatImpl.width());
                fieldFormatProperty.withNumberSign(decimalFormatImpl.sign().name()).withAlign(decimalFormatImpl.fill().name());
                return fieldFormatProperty;
            }
            else if (format instanceof DecimalImplicitImpl)
            {
                DecimalImplicitImpl decimalImplicitImpl = (DecimalImplicitImpl) format;
                FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(decimalImplicitImpl.width());
                // impl() supplies the implied decimal digit count, set on the property ahead of
                // the sign and alignment.
                fieldFormatProperty.withImpliedDecimalDigits(decimalImplicitImpl.impl()).withNumberSign(decimalImplicitImpl.sign().name())
                        .withAlign(decimalImplicitImpl.fill().name());
                return fieldFormatProperty;
            }
            else if (format instanceof DecimalPatternImpl)
            {
                DecimalPatternImpl decimalPatternImpl = (DecimalPatternImpl) format;
                FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(decimalPatternImpl.width());
                fieldFormatProperty.withAlign(decimalPatternImpl.fill().name()).withPattern(decimalPatternImpl.pattern()).
                        withLocale(decimalPatternImpl.locale().toString());
                return fieldFormatProperty;
            }
            return null;
        }
    }

    /**
     * Copies the width, the true and false text, the case-sensitivity flag and the fill alignment;
     * it casts without a check, so a boolean-coded format of another class throws
     * ClassCastException.
     */
    private static final class BooleanFieldFormatPropertyFactory implements FieldFormatPropertyFactory
    {
        public FieldFormatProperty create(TypeFormat format)
        {
            BooleanFormatImpl booleanFormatImpl = (BooleanFormatImpl) format;
            FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(booleanFormatImpl.width());
            fieldFormatProperty.withTrueRepresentation(booleanFormatImpl.t()).withFalseRepresentation(booleanFormatImpl.f()).
                    withCaseSensitive(booleanFormatImpl.caseSensitive()).withAlign(booleanFormatImpl.fill().name());
            return fieldFormatProperty;
        }
    }

    /**
     * Plain date formats give width and fill; pattern formats also give the pattern and a locale
     * string taken from the format's own toString. Any other date format yields null.
     */
    private static final class DateFieldFormatPropertyFactory implements FieldFormatPropertyFactory
    {
        public FieldFormatProperty create(TypeFormat format)
        {
            if (format instanceof LocalDateFormatImpl)
            {
                LocalDateFormatImpl
                        localDateFormatImpl =
                        (LocalDateFormatImpl) format;
                FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(localDateFormatImpl.width());
                fieldFormatProperty.withAlign(localDateFormatImpl.fill().name());
                return fieldFormatProperty;
            }
            else if (format instanceof LocalDatePatternImpl)
            {
                LocalDatePatternImpl
                        localDatePatternImpl =
                        (LocalDatePatternImpl) format;
                FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(localDatePatternImpl.width());
                fieldFormatProperty.withAlign(localDatePatternImpl.fill().name()).withPattern(localDatePatternImpl.pattern()).
                        withLocale(localDatePatternImpl.toString());
                return fieldFormatProperty;
            }
            return null;
        }
    }

    /**
     * Mirrors the date formatter for date-time formats: plain ones give width and fill, pattern
     * ones add the pattern and a locale string from the format's toString, and any other class
     * yields null.
     */
    private static final class DateTimeFieldFormatPropertyFactory implements FieldFormatPropertyFactory
    {
        public FieldFormatProperty create(TypeFormat format)
        {
            if (format instanceof LocalDateTimeFormatImpl)
            {
                LocalDateTimeFormatImpl
                        localDateTimeFormatImpl =
                        (LocalDateTimeFormatImpl) format;
                FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(localDateTimeFormatImpl.width());
                fieldFormatProperty.withAlign(localDateTimeFormatImpl.fill().name());
                return fieldFormatProperty;
            }
            else if (format instanceof LocalDateTimePatternImpl)
            {
                LocalDateTimePatternImpl
                        localDateTimePatternImpl =
                        (LocalDateTimePatternImpl) format;
                FieldFormatProperty fieldFormatProperty = new FieldFormatProperty(localDateTimePatternImpl.width());
                fieldFormatProperty.withAlign(localDateTimePatternImpl.fill().name()).withPattern(localDateTimePatternImpl.pattern())
                        .withLocale(localDateTimePatternImpl.toString());
                return fieldFormatProperty;
            }
            return null;
        }
    }
}
