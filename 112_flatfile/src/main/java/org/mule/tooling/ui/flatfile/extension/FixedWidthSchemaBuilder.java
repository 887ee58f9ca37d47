/*
 * Turns a list of fixed-width field rows from a tree table into a schema segment. It can also
 * derive a metadata array type from such a segment, and save the segment as a YAML schema file in
 * a project's resources folder. buildSegment picks a format for each field by looking up the row's
 * type label in a static factory map, then places the fields end to end by adding up their widths.
 * writeSchema and buildSchemaFile resolve the same file from the schema name, so the path that
 * gets written is the one later returned.
 */
package org.mule.tooling.ui.flatfile.extension;

import com.google.common.base.Optional;
import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.lexical.TypeFormatConstants;
import com.garletia.flatfile.schema.fftypes.BooleanFormat;
import com.garletia.flatfile.schema.fftypes.BooleanFormat$;
import com.garletia.flatfile.schema.fftypes.DecimalFormat;
import com.garletia.flatfile.schema.fftypes.DecimalFormat$;
import com.garletia.flatfile.schema.fftypes.IntegerFormat;
import com.garletia.flatfile.schema.fftypes.IntegerFormat$;
import com.garletia.flatfile.schema.fftypes.LocalDateFormat;
import com.garletia.flatfile.schema.fftypes.LocalDateFormat$;
import com.garletia.flatfile.schema.fftypes.LocalDateTimeFormat;
import com.garletia.flatfile.schema.fftypes.LocalDateTimeFormat$;
import com.garletia.flatfile.schema.fftypes.LocalTimeFormat;
import com.garletia.flatfile.schema.fftypes.LocalTimeFormat$;
import com.garletia.flatfile.schema.fftypes.StringFormat;
import com.garletia.flatfile.schema.fftypes.StringFormat$;
import com.garletia.flatfile.schema.model.Composite;
import com.garletia.flatfile.schema.model.EdiSchema;
import com.garletia.flatfile.schema.model.EdiSchemaVersion;
import com.garletia.flatfile.schema.model.Element;
import com.garletia.flatfile.schema.model.FixedElementComponent;
import com.garletia.flatfile.schema.model.FixedWidth$;
import com.garletia.flatfile.schema.model.Rule;
import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.model.SegmentComponent;
import com.garletia.flatfile.schema.model.Structure;
import com.garletia.flatfile.schema.model.Usage$;
import com.garletia.flatfile.schema.yaml.YamlWriter;

import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.flatfile.contribution.FixedWidthMetadataTypeBuilder;
import org.mule.tooling.ui.flatfile.contribution.FlatFileMetadataTypeBuilder;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;

import scala.Option;
import scala.Tuple2;
import scala.collection.JavaConverters$;
import scala.collection.immutable.List;
import scala.collection.immutable.List$;
import scala.collection.immutable.Map$;

/**
 * Holds only static members, and the private constructor stops instances from being made.
 */
@SuppressWarnings("unchecked")
public class FixedWidthSchemaBuilder {

    /**
     * Appended to a schema name by buildSchemaFileName, so "orders" becomes "orders.ffd".
     */
    private static final String FIXED_WIDTH_EXTENSION = ".ffd";

    /**
     * Keyed by each format's code; buildSegment looks up a row's type label here, so a label must
     * equal one of these codes for its field to get a format.
     */
    private static final Map<String, TypeFormatFactory> typeFormatFactories;

    static {
        typeFormatFactories = new HashMap<>();
        typeFormatFactories.put(StringFormat.code(), new StringTypeFormat());
        typeFormatFactories.put(IntegerFormat.code(), new IntegerTypeFormat());
        typeFormatFactories.put(DecimalFormat.code(), new DecimalTypeFormat());
        typeFormatFactories.put(BooleanFormat.code(), new BooleanTypeFormat());
        typeFormatFactories.put(LocalDateFormat.code(), new DateTypeFormat());
        typeFormatFactories.put(LocalDateTimeFormat.code(), new DateTimeTypeFormat());
        typeFormatFactories.put(LocalTimeFormat.code(), new TimeTypeFormat());
    }

    /**
     * Option.apply(null) yields None, which is passed for every optional string argument of a
     * component.
     */
    private static Option<String> stringNone = Option.apply(null);
    private static List<Rule> emptyRules = List$.MODULE$.empty();

    /**
     * Shared empty immutable Scala maps; adding to one returns a new map, so these stay empty
     * across calls.
     */
    private static scala.collection.immutable.Map<String, Element> emptyElements = Map$.MODULE$.empty();
    private static scala.collection.immutable.Map<String, Composite> emptyComposites = Map$.MODULE$.empty();
    private static scala.collection.immutable.Map<String, Segment> emptySegments = Map$.MODULE$.empty();
    private static scala.collection.immutable.Map<String, Structure> emptyStructures = Map$.MODULE$.empty();
    private static scala.collection.immutable.Map<String, String> emptyCodeSet = Map$.MODULE$.empty();

    private FixedWidthSchemaBuilder() {}

    /**
     * Each row becomes one element component whose offset is the sum of the widths before it.
     * Every row must be a FixedWidthTableElement, or the cast throws ClassCastException; an empty
     * list gives a segment with no components.
     */
    public static Segment buildSegment(java.util.List<TreeTableElement> fields, String name) {
        java.util.List<SegmentComponent> comps = new ArrayList<>();
        int offset = 0;
        for (TreeTableElement field : fields) {
            FixedWidthTableElement<?> fw = (FixedWidthTableElement<?>) field;

            String type = fw.getType().getLabel();
            TypeFormat format = null;

            // A label with no registered factory leaves format null, and the element is built with
            // that null format.
            TypeFormatFactory typeFormatFactory = typeFormatFactories.get(type);
            if ( typeFormatFactory != null ) {
                format = typeFormatFactory.create(fw);
            }

            Element def = new Element("", fw.getName(), format, emptyCodeSet);
            // Positions count from 1 in list order, and each component is mandatory with a count
            // of 1; the element and the component both take the row's name.
            comps.add(new FixedElementComponent(def, stringNone, fw.getName(), new Integer(comps.size()+1),
                    Usage$.MODULE$.getMandatory(), 1, stringNone, false, stringNone, offset));

            // The offset grows only after the component is added, so the first field starts at 0.
            // For example, widths 5, 10 and 3 give offsets 0, 5 and 15.
            offset += fw.getWidth();
        }

        // Segment takes an immutable Scala list, so the Java list is wrapped and turned into one;
        // the segment name fills all three name arguments.
        List<SegmentComponent> clist = JavaConverters$.MODULE$.asScalaBuffer(comps).toList();
        return new Segment(name, name, name, clist, emptyRules);
    }

    /**
     * Uses the segment's metadata type, built by FixedWidthMetadataTypeBuilder on the same base
     * builder, as the item type of an array, so the result describes a sequence of records shaped
     * like this segment.
     */
    public static MetadataType buildMetadataType(Segment segment, String name) {
        BaseTypeBuilder metadataBuilder = MetadataFactory.newBuilder(FlatfileTypeLoader.FIXED_WIDTH);
        ArrayTypeBuilder arrayBuilder = metadataBuilder.arrayType();

        FlatFileMetadataTypeBuilder fixedWidthMetadataBuilder = new FixedWidthMetadataTypeBuilder(null, segment, metadataBuilder);

        return arrayBuilder.of(fixedWidthMetadataBuilder.build()).build();
    }


    /**
     * The saved schema holds only this segment, keyed by name, and replaces any earlier file with
     * the same name.
     */
    public static void writeSchema(Segment segment, IMuleProject muleProject, String name) {

        // $plus returns a new map, which leaves emptySegments empty for later calls.
        scala.collection.immutable.Map<String, Segment> segmentDefs = emptySegments.$plus(new Tuple2(name, segment));

        EdiSchemaVersion version = new EdiSchemaVersion(FixedWidth$.MODULE$, "");
        EdiSchema schema = new EdiSchema(version, emptyElements, emptyComposites, segmentDefs, emptyStructures);

        try {
            IFolder srcResources = muleProject.getFolder("src/main/resources");
            IFile fileInProject = srcResources.getFile(buildSchemaFileName(name));
            java.io.File file = fileInProject.getRawLocation().toFile();
            // Deletes an existing file first, so the YAML goes into a fresh file.
            if (file.exists()) {
                file.delete();
            }
            // try-with-resources closes the writer, flushing the YAML, before the workspace
            // refresh below reads the folder.
            try (Writer writer = new FileWriter(file)) {
                YamlWriter.write(schema, new String[0], writer);
            }
            // The file is written through java.io rather than the workspace API, so the folder is
            // refreshed to make the IDE see the change.
            srcResources.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        } catch (Exception e) {
            throw new RuntimeException("Error creating schema", e);
        }
    }

    /**
     * Resolves the same location writeSchema writes to, without creating the file or checking that
     * it exists.
     */
    public static java.io.File buildSchemaFile(IMuleProject project, String name) {
        IFolder srcResources = project.getFolder("src/main/resources");
        IFile fileInProject = srcResources.getFile(buildSchemaFileName(name));
        return fileInProject.getRawLocation().toFile();
    }

    public static String buildSchemaFileName(String schemaName) {
        return schemaName + FIXED_WIDTH_EXTENSION;
    }

    private static final class StringTypeFormat implements TypeFormatFactory {
        @Override
        public TypeFormat create(FixedWidthTableElement<?> fw) {
            Optional<TypeFormatConstants.FillMode> align = fw.getAlign();

            // Needs an alignment; Guava's Optional.get throws IllegalStateException on an absent
            // value, and each factory below fails the same way when a setting it reads with get is
            // missing.
            TypeFormat format = StringFormat$.MODULE$.apply(fw.getWidth(),
                    align.get());
            return format;
        }
    }

    private static final class IntegerTypeFormat implements TypeFormatFactory {
        @Override
        public TypeFormat create(FixedWidthTableElement<?> fw) {
            Optional<TypeFormatConstants.FillMode> align = fw.getAlign();
            Optional<Locale> localeMaybe = fw.getLocale();
            Optional<String> patternMaybe = fw.getPattern();
            Optional<TypeFormatConstants.NumberSign> numberSignMaybe = fw.getNumberSignMaybe();

            TypeFormat format;
            // A locale selects the pattern form, which then also needs a pattern; without a
            // locale, a number sign is needed instead.
            if (localeMaybe.isPresent()) {
                format = IntegerFormat$.MODULE$.apply(fw.getWidth(),
                        patternMaybe.get(),
                        localeMaybe.get(),
                        align.get());
            }
            else {
                format = IntegerFormat$.MODULE$.apply(fw.getWidth(),
                            numberSignMaybe.get(),
                            align.get());
            }
            return format;
        }
    }

    private static final class DecimalTypeFormat implements TypeFormatFactory {
        @Override
        public TypeFormat create(FixedWidthTableElement<?> fw) {
            Optional<TypeFormatConstants.FillMode> align = fw.getAlign();
            Optional<Locale> localeMaybe = fw.getLocale();
            Optional<String> patternMaybe = fw.getPattern();
            Optional<TypeFormatConstants.NumberSign> numberSignMaybe = fw.getNumberSignMaybe();
            Optional<Integer> impliedDecimalsMaybe = fw.getImpliedDecimalDigits();

            TypeFormat format;
            // Checked in this order: locale with pattern, then implied decimal digits with sign,
            // then sign alone. A row that has both a locale and implied digits takes the first
            // branch, so its implied digits are not passed.
            if (localeMaybe.isPresent()) {
                format = DecimalFormat$.MODULE$.apply(fw.getWidth(),
                        patternMaybe.get(),
                        localeMaybe.get(),
                        align.get());
            }
            else if (impliedDecimalsMaybe.isPresent()) {
                format = DecimalFormat$.MODULE$.apply(fw.getWidth(),
                        numberSignMaybe.get(),
                        impliedDecimalsMaybe.get(),
                        align.get());
            }
            else {
                format = DecimalFormat$.MODULE$.apply(fw.getWidth(),
                        numberSignMaybe.get(),
                        align.get());
            }
            return format;
        }
    }

    private static final class BooleanTypeFormat implements TypeFormatFactory {
        @Override
        public TypeFormat create(FixedWidthTableElement<?> fw) {
            Optional<TypeFormatConstants.FillMode> align = fw.getAlign();
            Optional<String> trueRepresentation = fw.getTrueRepresentation();
            Optional<String> falseRepresentation = fw.getFalseRepresentation();
            Optional<Boolean> caseSensitive = fw.getCaseSensitive();

            // All four settings must be present; there is no fallback form here.
            TypeFormat format = BooleanFormat$.MODULE$.apply(fw.getWidth(),
                    trueRepresentation.get(),
                    falseRepresentation.get(),
                    caseSensitive.get(),
                    align.get());
            return format;
        }
    }

    private static final class DateTypeFormat implements TypeFormatFactory {
        @Override
        public TypeFormat create(FixedWidthTableElement<?> fw) {
            Optional<String> patternMaybe = fw.getPattern();
            Optional<TypeFormatConstants.FillMode> align = fw.getAlign();

            TypeFormat format;
            // With no pattern, the shorter form is used and only the width and fill are given.
            if (patternMaybe.isPresent()) {
                format = LocalDateFormat$.MODULE$.apply(fw.getWidth(),
                        align.get(),
                        patternMaybe.get());
            }
            else {
                format = LocalDateFormat$.MODULE$.apply(fw.getWidth(),
                        align.get());
            }
            return format;
        }
    }

    private static final class DateTimeTypeFormat implements TypeFormatFactory {
        @Override
        public TypeFormat create(FixedWidthTableElement<?> fw) {
            Optional<TypeFormatConstants.FillMode> align = fw.getAlign();
            Optional<String> patternMaybe = fw.getPattern();

            TypeFormat format;
            if (patternMaybe.isPresent()) {
                format = LocalDateTimeFormat$.MODULE$.apply(fw.getWidth(),
                        align.get(),
                        patternMaybe.get());
            }
            else {
                format = LocalDateTimeFormat$.MODULE$.apply(fw.getWidth(),
                        align.get());
            }
            return format;
        }
    }

    private static final class TimeTypeFormat implements TypeFormatFactory {
        @Override
        public TypeFormat create(FixedWidthTableElement<?> fw) {
            // Passes only the width and left fill; the row's alignment and pattern are not read.
            TypeFormat format = LocalTimeFormat$.MODULE$.apply(fw.getWidth(),
                        TypeFormatConstants.FillMode.LEFT);
            return format;
        }
    }

    /**
     * Implemented once per type code and registered in the static map; create reads the row's
     * format settings and builds the matching format.
     */
    private interface TypeFormatFactory {
        TypeFormat create(FixedWidthTableElement<?> fw);
    }
}
