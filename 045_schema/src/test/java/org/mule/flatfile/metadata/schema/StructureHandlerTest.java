/*
 * Builds a small EDIFACT purchase-order structure from the Scala schema model and checks the
 * metadata type StructureHandler makes from it. The helper order() lays one sequence of UNH, BGM
 * and a repeating line group into either the heading or the detail slot, and sets whether
 * composites are inlined. The first test expects an object keyed by component positions, with
 * labels, descriptions, required flags, type annotations and arrays. The second expects a Detail
 * section, inlined composites, no Id field, and refusal of a structure with no sequences.
 */
package org.mule.flatfile.metadata.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.DescriptionAnnotation;
import org.mule.metadata.api.annotation.IntAnnotation;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.LengthAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;

import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.lexical.TypeFormatConstants.GenericType;
import com.garletia.flatfile.schema.model.*;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

class StructureHandlerTest {

    /**
     * Turns Java varargs into a Scala List, since the schema model constructors take a Scala Seq.
     */
    private static <T> Seq<T> seq(T... items) {
        return JavaConverters.asScalaBufferConverter(Arrays.asList(items)).asScala().toList();
    }

    /**
     * ID is shared by UNH, QTY and BGM under different positions.
     */
    private static final Element ID = new Element("1004", "Document number", new TypeFormat(GenericType.STRING, 1, 35));
    private static final Element QTY = new Element("6060", "Quantity", new TypeFormat(GenericType.INTEGER, 1, 15));

    private static final Segment UNH = new Segment("UNH", "Message header", seq(new ElementComponent(ID, "UNH01", "Reference", MandatoryUsage$.MODULE$, 1)));
    private static final Composite C186 = new Composite("C186", "Quantity details", seq(
            new ElementComponent(QTY, "C18602", "Quantity", MandatoryUsage$.MODULE$, 1)));
    /**
     * QTY holds an optional composite and an unused element. The tests use them to check that
     * unused components are dropped and that inlining loosens required flags.
     */
    private static final Segment QTY_SEGMENT = new Segment("QTY", "Quantity", seq(
            new CompositeComponent(C186, "QTY01", "Quantity details", OptionalUsage$.MODULE$, 1),
            new ElementComponent(ID, "QTY02", "Unused", UnusedUsage$.MODULE$, 1)));
    /**
     * BGM03 has 3 as its last argument where BGM02 has 1; the first test expects this to make it
     * an array type.
     */
    private static final Segment BGM = new Segment("BGM", "Beginning of message", seq(
            new ElementComponent(ID, "BGM02", "Document number", MandatoryUsage$.MODULE$, 1),
            new ElementComponent(ID, "BGM03", "Other numbers", OptionalUsage$.MODULE$, 3)));

    /**
     * When sectioned is true, the sequence goes into the detail slot instead of the heading slot.
     * The inline argument sets the form's inlining flag, and UNH is the form's only envelope
     * segment name.
     */
    private static Structure order(boolean sectioned, boolean inline) {
        EdiForm form = new EdiForm("EDIFACT", new SchemaLayout(sectioned), inline,
                JavaConverters.asScalaSetConverter(Collections.singleton("UNH")).asScala().<String>toSet());
        // The line group is at position 0090 and wraps one optional QTY reference at 0100.
        GroupComponent lines = new GroupComponent("Lines", new StructureSequence(seq(new ReferenceComponent(QTY_SEGMENT, "0100", OptionalUsage$.MODULE$, 1))),
                "0090", OptionalUsage$.MODULE$, 99);
        // The loop wrapper's name 0090_Loop, not the group's own 0090, is the key the tests read.
        StructureSequence heading = new StructureSequence(seq(
                new ReferenceComponent(UNH, "0010", MandatoryUsage$.MODULE$, 1),
                new ReferenceComponent(BGM, "0020", MandatoryUsage$.MODULE$, 1),
                new LoopWrapperComponent(lines, "0090_Loop", OptionalUsage$.MODULE$)));
        // The three Option slots are heading, detail and a third left empty. With sectioned true
        // they are (empty, sequence, empty); with false, (sequence, empty, empty).
        return new Structure("ORDERS", "Purchase order", new EdiSchemaVersion(form, "D96A"),
                sectioned ? Option.<StructureSequence>empty() : Option.apply(heading),
                sectioned ? Option.apply(heading) : Option.<StructureSequence>empty(), Option.<StructureSequence>empty());
    }

    /**
     * Fails the test with the key and type in the message when the field is absent. A type that is
     * not an ObjectType throws ClassCastException instead.
     */
    private static ObjectFieldType field(MetadataType type, String key) {
        return ((ObjectType) type).getFieldByName(key).orElseThrow(() -> new AssertionError(key + " in " + type));
    }

    @Test
    void structureBecomesAnObjectOfSegmentsAndGroupsWithoutEnvelopeSegments() {
        // Only STRING gets a factory, so BGM02 gets a LengthAnnotation. The integer C18602 is
        // still expected to carry IntAnnotation with no factory.
        Map<GenericType, FieldAnnotationFactory> annotators = new HashMap<>();
        annotators.put(GenericType.STRING, format -> new LengthAnnotation());
        StructureHandler handler = new StructureHandler(MetadataFormat.JAVA, order(false, false).version().ediForm(), annotators);

        // With true an Id field is expected and required; the second test passes false and expects
        // none.
        MetadataType type = handler.buildStructure(order(false, false), true, new BaseTypeBuilder(MetadataFormat.JAVA).objectType());

        assertTrue(field(type, "Id").isRequired());
        // UNH, at 0010, is the form's envelope segment, so no field is made for it.
        assertFalse(((ObjectType) type).getFieldByName("0010").isPresent());
        ObjectFieldType bgm = field(type, "0020");
        // The key label joins position and description, giving "0020 - Beginning of message".
        assertEquals("0020 - Beginning of message", ((DefaultObjectFieldType) bgm).getKeyAnnotations().stream()
                .map(a -> ((LabelAnnotation) a).getValue()).findFirst().get());
        ObjectFieldType number = field(bgm.getValue(), "BGM02");
        assertTrue(number.isRequired());
        assertEquals("Document number", number.getAnnotation(DescriptionAnnotation.class).get().getValue());
        assertTrue(number.getAnnotation(LengthAnnotation.class).isPresent());
        assertTrue(field(bgm.getValue(), "BGM03").getValue() instanceof DefaultArrayType);

        // the loop repeats its group; the unused element is left out; the composite stays nested
        MetadataType lines = ((DefaultArrayType) field(type, "0090_Loop").getValue()).getType();
        // Inside the group, the QTY reference keeps its position 0100 as its key.
        MetadataType qty = field(lines, "0100").getValue();
        assertFalse(((ObjectType) qty).getFieldByName("QTY02").isPresent());
        // Without inlining, C18602 is reached through the QTY01 composite field.
        MetadataType quantity = field(field(qty, "QTY01").getValue(), "C18602").getValue();
        assertTrue(quantity.getAnnotation(IntAnnotation.class).isPresent());
    }

    @Test
    void inlinedCompositesAndSectionsAndAMissingHeading() {
        // Both flags are true: the sequence sits in the detail slot and composites are inlined.
        Structure sectioned = order(true, true);
        StructureHandler handler = new StructureHandler(MetadataFormat.JAVA, sectioned.version().ediForm(), Collections.emptyMap());
        // An empty annotator map means no factory annotations at all.
        MetadataType type = handler.buildStructure(sectioned, false, new BaseTypeBuilder(MetadataFormat.JAVA).objectType());

        assertFalse(((ObjectType) type).getFieldByName("Id").isPresent());
        // The sequence taken from the detail slot appears under the key Detail.
        MetadataType detail = field(type, "Detail").getValue();
        MetadataType lines = ((DefaultArrayType) field(detail, "0090_Loop").getValue()).getType();
        // Inlined, C18602 sits directly in the QTY object with no QTY01 level.
        ObjectFieldType inlined = field(field(lines, "0100").getValue(), "C18602");
        // inlined from an optional composite, so no longer required
        assertFalse(inlined.isRequired());

        // All three sequence slots are empty, which the handler refuses with
        // IllegalArgumentException.
        Structure noHeading = new Structure("X", "x", order(false, true).version(), Option.empty(), Option.empty(), Option.empty());
        assertThrows(IllegalArgumentException.class,
                () -> handler.buildStructure(noHeading, false, new BaseTypeBuilder(MetadataFormat.JAVA).objectType()));
    }
}
