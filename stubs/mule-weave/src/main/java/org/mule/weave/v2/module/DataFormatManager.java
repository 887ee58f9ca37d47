// Stand-in for outside code: org.mule.weave.v2.module.DataFormatManager, with the members its callers use.
package org.mule.weave.v2.module;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mule.weave.v2.model.EvaluationContext;
import org.mule.weave.v2.module.option.ModuleOption;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/** The data formats the engine has, found by name, media type or file extension. */
public class DataFormatManager {

  /**
   * A fixed list of twelve formats with a few options each; DataWeave's manager collects the
   * formats of the modules it loads, so the names, media types and options there can differ.
   */
  private static final List<DataFormat<?, ?>> FORMATS = Arrays.asList(
      format("json", "application/json", new String[] {".json"},
          options(bool("streaming", false, "Reads the input as a stream")),
          options(bool("indent", true, "Indents the output"), text("encoding", "UTF-8", "Encoding of the output"),
              choice("skipNullOn", null, "Leaves out null values", "arrays", "objects", "everywhere"))),
      format("xml", "application/xml", new String[] {".xml"},
          options(bool("streaming", false, "Reads the input as a stream"), bool("supportDtd", true, "Processes DTDs")),
          options(bool("indent", true, "Indents the output"), text("encoding", "UTF-8", "Encoding of the output"),
              choice("inlineCloseOn", "empty", "Closes empty elements inline", "empty", "none"),
              choice("skipNullOn", null, "Leaves out null values", "attributes", "elements", "everywhere"))),
      format("csv", "application/csv", new String[] {".csv"},
          options(bool("header", true, "The first line names the columns"), text("separator", ",", "Column separator"),
              text("quote", "\"", "Quote character"), text("escape", "\\", "Escape character")),
          options(bool("header", true, "Writes a header line"), text("separator", ",", "Column separator"),
              text("quote", "\"", "Quote character"), bool("quoteValues", false, "Quotes every value"),
              text("encoding", "UTF-8", "Encoding of the output"))),
      format("java", "application/java", new String[] {".java"}, options(), options()),
      format("text", "text/plain", new String[] {".txt"}, options(), options(text("encoding", "UTF-8", "Encoding of the output"))),
      format("dw", "application/dw", new String[] {".dwl"}, options(), options(bool("indent", true, "Indents the output"))),
      format("yaml", "application/yaml", new String[] {".yaml", ".yml"}, options(), options(text("encoding", "UTF-8", "Encoding of the output"))),
      format("urlencoded", "application/x-www-form-urlencoded", new String[] {}, options(), options()),
      format("multipart", "multipart/form-data", new String[] {}, options(), options(text("boundary", null, "Boundary of the parts"))),
      format("binary", "application/octet-stream", new String[] {".bin"}, options(), options()),
      format("excel", "application/xlsx", new String[] {".xlsx"},
          options(bool("header", true, "The first row names the columns"), bool("ignoreEmptyLine", true, "Skips empty rows")),
          options(bool("header", true, "Writes a header row"))),
      format("flatfile", "application/flatfile", new String[] {".ffd"},
          options(text("schemaPath", null, "Path of the flat file schema"), text("structureIdent", null, "Structure to read"),
              text("segmentIdent", null, "Segment to read")),
          options(text("schemaPath", null, "Path of the flat file schema"), text("structureIdent", null, "Structure to write"),
              text("segmentIdent", null, "Segment to write"))));

  /**
   * The context is ignored here and in the lookups below, so every call gives this same fixed
   * list.
   */
  public static Seq<DataFormat<?, ?>> modules(EvaluationContext context) {
    return JavaConverters.asScalaBuffer(FORMATS).toList();
  }

  public static Option<DataFormat<?, ?>> byName(String name, EvaluationContext context) {
    return Option.apply(FORMATS.stream().filter(f -> f.name().equalsIgnoreCase(name)).findFirst().orElse(null));
  }

  /**
   * Matches only each format's default media type, after cutting off parameters at the first
   * semicolon, while DataWeave's json format also accepts media types ending in +json.
   */
  public static Option<DataFormat<?, ?>> byContentType(String contentType, EvaluationContext context) {
    String mimeType = contentType.split(";")[0].trim();
    return Option.apply(FORMATS.stream().filter(f -> f.defaultMimeType().toString().equalsIgnoreCase(mimeType)).findFirst()
        .orElse(null));
  }

  public static Option<DataFormat<?, ?>> byExtension(String extension, EvaluationContext context) {
    String dotted = extension.startsWith(".") ? extension : "." + extension;
    return Option.apply(FORMATS.stream().filter(f -> f.fileExtensions().contains(dotted.toLowerCase())).findFirst()
        .orElse(null));
  }

  private static DataFormat<?, ?> format(String name, String mimeType, String[] extensions, ModuleOption[] reader,
                                         ModuleOption[] writer) {
    return new DataFormat<Object, Object>(name, mimeType, extensions, reader, writer);
  }

  private static ModuleOption[] options(ModuleOption... options) {
    return options;
  }

  private static ModuleOption bool(String name, boolean defaultValue, String description) {
    return new ModuleOption(name, "Boolean", defaultValue, description, Collections.emptyList());
  }

  private static ModuleOption text(String name, String defaultValue, String description) {
    return new ModuleOption(name, "String", defaultValue, description, Collections.emptyList());
  }

  private static ModuleOption choice(String name, String defaultValue, String description, String... values) {
    return new ModuleOption(name, "String", defaultValue, description, Arrays.asList(values));
  }
}
