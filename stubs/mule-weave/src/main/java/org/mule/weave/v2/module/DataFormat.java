// Stand-in for outside code: org.mule.weave.v2.module.DataFormat, with the members its callers use.
package org.mule.weave.v2.module;

import java.util.Arrays;

import org.mule.weave.v2.module.option.ModuleOption;
import org.mule.weave.v2.parser.module.MimeType;

import scala.Tuple2;
import scala.collection.immutable.Map;
import scala.collection.immutable.Map$;

/** A data format the engine reads and writes: its name, media type, file extensions and settings. */
public class DataFormat<R, W> {

  private final String name;
  private final MimeType defaultMimeType;
  private final scala.collection.immutable.List<String> extensions;
  private final Map<String, ModuleOption> readerOptions;
  private final Map<String, ModuleOption> writerOptions;

  DataFormat(String name, String mimeType, String[] extensions, ModuleOption[] readerOptions, ModuleOption[] writerOptions) {
    this.name = name;
    this.defaultMimeType = MimeType.fromSimpleString(mimeType);
    this.extensions = scala.collection.JavaConverters.asScalaBuffer(Arrays.asList(extensions)).toList();
    this.readerOptions = toMap(readerOptions);
    this.writerOptions = toMap(writerOptions);
  }

  /** The format the engine knows by this name, for the format classes of each module. */
  protected DataFormat(String name) {
    DataFormat<?, ?> known = DataFormatManager.byName(name, null).get();
    this.name = known.name;
    this.defaultMimeType = known.defaultMimeType;
    this.extensions = known.extensions;
    this.readerOptions = known.readerOptions;
    this.writerOptions = known.writerOptions;
  }

  public scala.collection.Seq<MimeType> acceptedMimeTypes() {
    return scala.collection.JavaConverters.asScalaBuffer(Arrays.asList(defaultMimeType)).toList();
  }

  public boolean acceptsMimeType(MimeType mimeType) {
    return defaultMimeType.toString().equalsIgnoreCase(mimeType.toString());
  }

  /** Whether the format's content is bytes rather than text. */
  public boolean binaryFormat() {
    return name.equals("excel") || name.equals("binary");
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

  public scala.collection.immutable.List<String> fileExtensions() {
    return extensions;
  }

  public Map<String, ModuleOption> readerOptions() {
    return readerOptions;
  }

  public Map<String, ModuleOption> writerOptions() {
    return writerOptions;
  }
}
