/*
 * Exercises the flat-file metadata jobs end to end against real schema and type libraries. The
 * fixed-width rows become a Segment, and that segment becomes both a metadata type and a YAML
 * schema file, which the flat-file loader reads back. A YAML flat-file schema is parsed with
 * YamlReader and turned into types and older-model fields, and a copybook text is imported into a
 * segment and then a type. In each case the matching editor factory must claim the result, and for
 * the flat-file structure the copybook factory must refuse it.
 */
package org.mule.tooling.ui.flatfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.StructuredMetaDataModel;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.flatfile.FieldFormatAnnotation;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.metadata.properties.FieldFormatProperty;
import org.mule.tooling.ui.flatfile.contribution.FixedWidthTypesManager;
import org.mule.tooling.ui.flatfile.contribution.FlatFileMetaDataFieldFactory;
import org.mule.tooling.ui.flatfile.contribution.FlatFileMetadataEditorFactory;
import org.mule.tooling.ui.flatfile.contribution.FlatFileMetadataTypeBuilder;
import org.mule.tooling.ui.flatfile.extension.FixedWidthMetadataEditorFactory;
import org.mule.tooling.ui.flatfile.extension.FixedWidthSchemaBuilder;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;
import org.mule.tooling.ui.flatfile.extension.copybook.CopybookMetadataEditorFactory;
import org.mule.tooling.ui.flatfile.extension.types.FixedWidthFormatsHelper;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;

import com.garletia.flatfile.schema.fftools.CopybookImport;
import com.garletia.flatfile.schema.fftools.CopybookImportError;
import com.garletia.flatfile.schema.model.EdiForm$;
import com.garletia.flatfile.schema.model.EdiSchema;
import com.garletia.flatfile.schema.model.EdiSchemaVersion;
import com.garletia.flatfile.schema.model.FixedWidth$;
import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.yaml.YamlReader;
import com.garletia.flatfile.schema.yaml.YamlWriter;

import scala.Option;
import scala.Tuple2;
import scala.collection.JavaConverters;

/**
 * The flat-file part's jobs as the metadata dialog runs them: a fixed-width layout becomes a schema file and a type,
 * a flat-file schema's structure and a copybook's record become types, and each editor factory claims its types.
 */
class FlatFileSchemaJobsTest {

    /**
     * One types manager shared by all tests; getType resolves a type id such as "string" or
     * "decimal" to its fixed-width type.
     */
    private static final FixedWidthTypesManager TYPES = new FixedWidthTypesManager();

    /**
     * Builds one fixed-width table row from a field name, a type id and its format annotation, as
     * the layout editor would supply them.
     */
    private static FixedWidthTableElement<?> row(String name, String typeId, FieldFormatAnnotation formats) {
        return new FixedWidthTableElement<>(new QName(name), TYPES.getType(typeId), formats);
    }

    /**
     * Parses YAML text into an EdiSchema; the second argument to loadYaml is an empty Scala list.
     */
    private static EdiSchema read(String yaml) {
        return new YamlReader(EdiForm$.MODULE$).loadYaml(new StringReader(yaml),
                JavaConverters.asScalaBufferConverter(Arrays.<Object>asList()).asScala().toList());
    }

    /**
     * Finds a field by the local part of its key name and fails the test with the missing key when
     * there is none.
     */
    private static ObjectFieldType field(ObjectType object, String key) {
        return object.getFields().stream().filter(f -> f.getKey().getName().getLocalPart().equals(key)).findFirst()
                .orElseThrow(() -> new AssertionError("no field " + key));
    }

    @Test
    void fixedWidthRowsBecomeASchemaFileAndAnArrayOfRecords(@TempDir File dir) throws Exception {
        // "code" takes the default string format options, while "amount" has width 8, zero
        // alignment, 2 implied decimals and an optional sign.
        List<TreeTableElement> rows = Arrays.asList(
                row("code", "string", FixedWidthFormatsHelper.buildDefaultFormatOptions(FixedWidthTypesManager.STRING_TYPE)),
                row("amount", "decimal", new FieldFormatAnnotation(8).withAlign("ZEROES").withImpliedDecimalDigits(2)
                        .withNumberSign("OPTIONAL")));
        Segment segment = FixedWidthSchemaBuilder.buildSegment(rows, "order");

        MetadataType type = FixedWidthSchemaBuilder.buildMetadataType(segment, "order");
        // The built type is an array whose items are the record object, so the record is reached
        // through the ArrayType.
        ObjectType record = (ObjectType) ((ArrayType) type).getType();
        assertEquals(FlatfileTypeLoader.FIXED_WIDTH, record.getMetadataFormat());
        // The default string options give a width of 10, which is carried into the field's
        // FieldFormatAnnotation.
        assertEquals(Optional.of(10), field(record, "code").getAnnotation(FieldFormatAnnotation.class).map(FieldFormatAnnotation::getWidth));
        assertEquals("ZEROES", field(record, "amount").getAnnotation(FieldFormatAnnotation.class).get().getAlign());
        assertEquals(Integer.valueOf(2), field(record, "amount").getAnnotation(FieldFormatAnnotation.class).get().getImpliedDecimalDigits());

        // what FixedWidthSchemaBuilder.writeSchema writes, read back as the flat-file loader reads a schema
        File schema = new File(dir, FixedWidthSchemaBuilder.buildSchemaFileName("order"));
        // Immutable Scala map with a single entry, the "order" segment under its own id.
        scala.collection.immutable.Map<String, Segment> segments = new scala.collection.immutable.HashMap<String, Segment>()
                .$plus(new Tuple2<>("order", segment));
        // A raw empty map, reused for each of the schema's other sections.
        scala.collection.immutable.Map empty = new scala.collection.immutable.HashMap<>();
        try (Writer writer = new FileWriter(schema)) {
            // An empty version string with the fixed-width form; only the segments map has
            // content.
            YamlWriter.write(new EdiSchema(new EdiSchemaVersion(FixedWidth$.MODULE$, ""), empty, empty, segments, empty),
                    new String[0], writer);
        }
        String text = new String(Files.readAllBytes(schema.toPath()), StandardCharsets.UTF_8);
        // Fixed-width schema files must start with this form line; the file text is passed as the
        // failure message.
        assertTrue(text.startsWith("form: FIXEDWIDTH"), text);
        // Loading by segment id from the written file must give back the fields in the order of
        // the rows.
        ObjectType loaded = (ObjectType) new FlatfileTypeLoader(schema.getAbsolutePath()).load("order").get();
        assertEquals(Arrays.asList("code", "amount"), loaded.getFields().stream()
                .map(f -> f.getKey().getName().getLocalPart()).collect(Collectors.toList()));
        // The type read back from the file must still be claimed by the fixed-width editor
        // factory.
        assertTrue(new FixedWidthMetadataEditorFactory().apply(loaded));
    }

    @Test
    void rowWithoutAlignmentCannotBecomeASegment() {
        // A format annotation with only a width has no alignment, and buildSegment refuses such a
        // row with IllegalStateException.
        FixedWidthTableElement<?> row = row("code", "string", new FieldFormatAnnotation(4));
        assertThrows(IllegalStateException.class, () -> FixedWidthSchemaBuilder.buildSegment(Arrays.asList(row), "r"));
    }

    @Test
    void unknownTypeHasNoFixedWidthContentType() {
        // An unknown type id is rejected, and so is an object type, which has no fixed-width
        // counterpart.
        assertThrows(IllegalArgumentException.class, () -> TYPES.getType("money"));
        assertThrows(IllegalArgumentException.class,
                () -> TYPES.getTypeFromParameterType(MetadataFactory.newBuilder().objectType().build()));
    }

    /**
     * Batch holds HDR, an OLD reference with usage U, and a Lines group of LIN repeated more than
     * once; Date carries a pattern and Price 2 implied decimals.
     */
    private static final String BATCH = String.join("\n",
            "form: FLATFILE",
            "structures:",
            "- id: Batch",
            "  name: Batch request",
            "  data:",
            "  - { idRef: HDR }",
            "  - { idRef: OLD, usage: U }",
            "  - groupId: Lines",
            "    count: '>1'",
            "    items:",
            "    - { idRef: LIN }",
            "segments:",
            "- id: HDR",
            "  name: Header",
            "  values:",
            "  - { name: Type, type: String, length: 3 }",
            "  - { name: Date, type: Date, length: 10, format: { pattern: yyyy-MM-dd } }",
            "- id: OLD",
            "  name: Old",
            "  values:",
            "  - { name: X, type: String, length: 1 }",
            "- id: LIN",
            "  name: Line",
            "  values:",
            "  - { name: Qty, type: Integer, length: 5 }",
            "  - { name: Price, type: Decimal, length: 9, format: { implicit: 2 } }",
            "");

    @Test
    void flatFileStructureBecomesNestedRecordsWithoutUnusedSegments() {
        EdiSchema schema = read(BATCH);
        // The builder is given the structure and a null segment, and the type is built with the
        // flat-file format.
        MetadataType type = new FlatFileMetadataTypeBuilder(schema.structures().apply("Batch"), null,
                MetadataFactory.newBuilder(FlatfileTypeLoader.FLAT_FILE)).build();

        ObjectType batch = (ObjectType) type;
        // OLD, marked usage U, leaves no field, so only HDR and the Lines group remain, in schema
        // order.
        assertEquals(Arrays.asList("HDR", "Lines"), batch.getFields().stream()
                .map(f -> f.getKey().getName().getLocalPart()).collect(Collectors.toList()));
        ObjectType header = (ObjectType) field(batch, "HDR").getValue();
        assertEquals("yyyy-MM-dd", field(header, "Date").getAnnotation(FieldFormatAnnotation.class).get().getPattern());
        // Lines is an array of group objects whose first field holds the LIN record.
        ObjectType line = (ObjectType) ((ObjectType) ((ArrayType) field(batch, "Lines").getValue()).getType()).getFields()
                .iterator().next().getValue();
        assertEquals(Integer.valueOf(2), field(line, "Price").getAnnotation(FieldFormatAnnotation.class).get().getImpliedDecimalDigits());
        assertTrue(new FlatFileMetadataEditorFactory().apply(type));
        // The copybook factory must not claim a type built with the flat-file format.
        assertFalse(new CopybookMetadataEditorFactory().apply(type));
    }

    @Test
    void olderModelFieldsOfASegmentCarryTheirFormats() {
        Segment line = read(BATCH).segments().apply("LIN");
        // With a null structure the factory builds the segment's own fields; each width comes from
        // the value's length.
        List<MetaDataField> fields = new FlatFileMetaDataFieldFactory(null, line).createFields();
        assertEquals(Arrays.asList("Qty", "Price"), fields.stream().map(MetaDataField::getName).collect(Collectors.toList()));
        assertEquals(5, fields.get(0).getProperty(FieldFormatProperty.class).getWidth());

        List<MetaDataField> batch = new FlatFileMetaDataFieldFactory(read(BATCH).structures().apply("Batch"), null).createFields();
        // The first field of the structure, HDR, becomes a structured model whose two fields are
        // Type and Date.
        assertEquals(2, ((StructuredMetaDataModel) batch.get(0).getMetaDataModel()).getFields().size());
    }

    @Test
    void copybookRecordBecomesATypeWithRepeatedGroups() {
        // The comment line is skipped. BAD is the only field the import reports, and it is left
        // out of the record.
        String copybook = String.join("\n",
                "       01 CUSTOMER.",
                "          05 CUST-ID      PIC 9(6).",
                "          05 CUST-NAME    PIC X(20).",
                "      * balance in cents",
                "          05 BALANCE      PIC S9(7)V99 COMP-3.",
                "          05 PHONES OCCURS 2 TIMES.",
                "             10 PHONE     PIC X(12).",
                "          05 BAD          PIC Z(4).", "");
        // The import returns the schema, if any, paired with a list of errors, so a single bad
        // field still yields a schema.
        Tuple2<Option<EdiSchema>, scala.collection.immutable.List<CopybookImportError>> result =
                new CopybookImport(new ByteArrayInputStream(copybook.getBytes(StandardCharsets.UTF_8)), "UTF-8").buildSchema();
        List<CopybookImportError> problems = JavaConverters.seqAsJavaListConverter(result._2()).asJava();
        assertEquals(1, problems.size());
        assertTrue(problems.get(0).fullText().contains("BAD"));

        // The segment is keyed by the 01-level record name.
        Segment customer = result._1().get().segments().apply("CUSTOMER");
        ObjectType record = (ObjectType) new FlatFileMetadataTypeBuilder(null, customer,
                MetadataFactory.newBuilder(FlatfileTypeLoader.COPYBOOK)).build();
        assertEquals(Arrays.asList("CUST-ID", "CUST-NAME", "BALANCE", "PHONES"), record.getFields().stream()
                .map(f -> f.getKey().getName().getLocalPart()).collect(Collectors.toList()));
        // PHONES, declared with OCCURS 2 TIMES, becomes an array field.
        assertTrue(field(record, "PHONES").getValue() instanceof ArrayType);
        assertTrue(new CopybookMetadataEditorFactory().apply(record));
    }
}
