// Stand-in for outside code: org.mule.weave.v2.module.DataFormatManager, with the members its callers use.
package org.mule.weave.v2.module;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;

import java.util.List;
import java.util.function.Predicate;

import org.mule.weave.v2.model.EvaluationContext;
import org.mule.weave.v2.module.option.ModuleOption;
import org.mule.weave.v2.parser.module.MimeType;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * The data formats the stand-in engine declares, found by name, media type or file extension. The engine writes its
 * results as text whatever the format, so every format has the same encoding setting and the text formats with a
 * structure their own few.
 */
public class DataFormatManager {

  private static final List<String> BOOLEANS = asList("true", "false");

  private static final List<DataFormat<?, ?>> FORMATS = asList(
      format("json", asList("application/json", "text/json"), asList(".json"), emptyList(),
             asList(new ModuleOption("indent", "Boolean", "true", "Writes the result indented", BOOLEANS))),
      format("xml", asList("application/xml", "text/xml"), asList(".xml"), emptyList(),
             asList(new ModuleOption("indent", "Boolean", "true", "Writes the result indented", BOOLEANS))),
      format("csv", asList("application/csv", "text/csv"), asList(".csv"),
             asList(new ModuleOption("separator", "String", ",", "The character between two fields", emptyList()),
                    new ModuleOption("header", "Boolean", "true", "Whether the first line names the fields", BOOLEANS)),
             asList(new ModuleOption("separator", "String", ",", "The character between two fields", emptyList()),
                    new ModuleOption("header", "Boolean", "true", "Whether the first line names the fields", BOOLEANS))),
      format("java", asList("application/java"), asList(".java"), emptyList(), emptyList()),
      format("text", asList("text/plain"), asList(".txt"), emptyList(), emptyList()));

  private static DataFormat<?, ?> format(String name, List<String> mimeTypes, List<String> extensions,
                                         List<ModuleOption> readerOptions, List<ModuleOption> writerOptions) {
    List<ModuleOption> encoding = asList(new ModuleOption("encoding", "String", "UTF-8", "The character set", emptyList()));
    return new DataFormat<Object, Object>(name, mimeTypes.stream().map(MimeType::fromSimpleString).toList(), extensions,
                                          concat(encoding, readerOptions), concat(encoding, writerOptions));
  }

  private static List<ModuleOption> concat(List<ModuleOption> first, List<ModuleOption> then) {
    return java.util.stream.Stream.concat(first.stream(), then.stream()).toList();
  }

  public static Seq<DataFormat<?, ?>> modules(EvaluationContext context) {
    return JavaConverters.asScalaBufferConverter(FORMATS).asScala().toList();
  }

  public static Option<DataFormat<?, ?>> byName(String name, EvaluationContext context) {
    return find(format -> format.name().equalsIgnoreCase(name.trim()));
  }

  /** A media type that can't be read finds no format. */
  public static Option<DataFormat<?, ?>> byContentType(String contentType, EvaluationContext context) {
    MimeType mimeType;
    try {
      mimeType = MimeType.fromSimpleString(contentType);
    } catch (IllegalArgumentException e) {
      return Option.empty();
    }
    return find(format -> format.acceptsMimeType(mimeType));
  }

  public static Option<DataFormat<?, ?>> byExtension(String extension, EvaluationContext context) {
    return find(format -> format.acceptsExtension(extension));
  }

  private static Option<DataFormat<?, ?>> find(Predicate<DataFormat<?, ?>> test) {
    return Option.apply(FORMATS.stream().filter(test).findFirst().orElse(null));
  }
}
