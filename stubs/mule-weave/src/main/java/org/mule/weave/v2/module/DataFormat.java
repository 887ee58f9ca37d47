// Stand-in for outside code: org.mule.weave.v2.module.DataFormat, with the members its callers use.
package org.mule.weave.v2.module;

import java.util.Arrays;
import java.util.List;

import org.mule.weave.v2.module.option.ModuleOption;
import org.mule.weave.v2.parser.module.MimeType;

import scala.Tuple2;
import scala.collection.immutable.Map;
import scala.collection.immutable.Map$;

/** A data format the engine reads and writes: its name, media type, file extensions and settings. */
public class DataFormat<R, W> {

  private final String name;
  private final MimeType defaultMimeType;
  private final List<String> extensions;
  private final Map<String, ModuleOption> readerOptions;
  private final Map<String, ModuleOption> writerOptions;

  DataFormat(String name, String mimeType, String[] extensions, ModuleOption[] readerOptions, ModuleOption[] writerOptions) {
    this.name = name;
    this.defaultMimeType = MimeType.fromSimpleString(mimeType);
    this.extensions = Arrays.asList(extensions);
    this.readerOptions = toMap(readerOptions);
    this.writerOptions = toMap(writerOptions);
  }

  private static Map<String, ModuleOption> toMap(ModuleOption[] options) {
    Map<String, ModuleOption> map = Map$.MODULE$.empty();
    for (ModuleOption option : options) {
      map = map.$plus(new Tuple2<>(option.name(), option));
    }
    return map;
  }

  public String name() {
    return name;
  }

  public MimeType defaultMimeType() {
    return defaultMimeType;
  }

  public List<String> fileExtensions() {
    return extensions;
  }

  public Map<String, ModuleOption> readerOptions() {
    return readerOptions;
  }

  public Map<String, ModuleOption> writerOptions() {
    return writerOptions;
  }
}
