// Stand-in for outside code: org.mule.weave.v2.module.DataFormat, with the members its callers use.
package org.mule.weave.v2.module;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.weave.v2.module.option.ModuleOption;
import org.mule.weave.v2.parser.module.MimeType;

import scala.Predef;
import scala.Tuple2;
import scala.collection.JavaConverters;

/**
 * A data format that scripts read and write: its name, the media types it accepts (the first is its default), its
 * file extensions and its reader and writer settings. The type parameters are the format's reader and writer.
 */
public class DataFormat<R, W> {

  private final String name;
  private final List<MimeType> mimeTypes;
  private final List<String> extensions;
  private final List<ModuleOption> readerOptions;
  private final List<ModuleOption> writerOptions;

  public DataFormat(String name, List<MimeType> mimeTypes, List<String> extensions, List<ModuleOption> readerOptions,
                    List<ModuleOption> writerOptions) {
    this.name = name;
    this.mimeTypes = mimeTypes;
    this.extensions = extensions;
    this.readerOptions = readerOptions;
    this.writerOptions = writerOptions;
  }

  public String name() {
    return name;
  }

  public MimeType defaultMimeType() {
    return mimeTypes.get(0);
  }

  public boolean acceptsMimeType(MimeType mimeType) {
    return mimeTypes.contains(mimeType);
  }

  public boolean acceptsExtension(String extension) {
    return extensions.contains(extension.startsWith(".") ? extension : "." + extension);
  }

  public scala.collection.immutable.Map<String, ModuleOption> readerOptions() {
    return byName(readerOptions);
  }

  public scala.collection.immutable.Map<String, ModuleOption> writerOptions() {
    return byName(writerOptions);
  }

  private static scala.collection.immutable.Map<String, ModuleOption> byName(List<ModuleOption> options) {
    Map<String, ModuleOption> byName = new LinkedHashMap<>();
    options.forEach(option -> byName.put(option.name(), option));
    return JavaConverters.mapAsScalaMapConverter(byName).asScala().toMap(Predef.<Tuple2<String, ModuleOption>>$conforms());
  }
}
