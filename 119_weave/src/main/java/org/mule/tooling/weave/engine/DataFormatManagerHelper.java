/*
 * Looks up DataWeave data formats through DataFormatManager and lists the default mime type of
 * every format it knows. Each lookup builds a new EvaluationContext and turns the Scala Option
 * result into a Java Optional, giving empty when nothing matches. getMimeTypes and
 * getMetadataFormats both walk the same module sequence, and the second turns each default mime
 * type into a MetadataFormat through asMetadataFormat.
 */
package org.mule.tooling.weave.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.weave.v2.model.EvaluationContext;
import org.mule.weave.v2.module.DataFormat;
import org.mule.weave.v2.module.DataFormatManager;
import org.mule.weave.v2.parser.module.MimeType;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class DataFormatManagerHelper {

  /**
   * A null or blank input gives empty without asking the manager. A value with a slash, such as
   * "application/json", is matched as a content type, and one without, such as "json", is matched
   * as a format name.
   */
  public static Optional<DataFormat<?, ?>> getDataFormatByMimeType(String mimeType) {
    if (mimeType == null || mimeType.trim().isEmpty()) {
      return Optional.empty();
    } else {
      if (mimeType.contains("/")) {
        return getDataFormatByContentType(mimeType);
      } else {
        return getDataFormatByName(mimeType);
      }
    }
  }

  public static Optional<DataFormat<?, ?>> getDataFormatByExtension(String extension) {
    // getOrElse maps a Scala None to null, and Optional.ofNullable then maps that null to empty.
    return Optional.ofNullable(DataFormatManager.byExtension(extension, createEvaluationContext()).getOrElse(() -> null));
  }

  public static Optional<DataFormat<?, ?>> getDataFormatByContentType(String contentType) {
    return Optional.ofNullable(DataFormatManager.byContentType(contentType, createEvaluationContext()).getOrElse(() -> null));
  }

  public static Optional<DataFormat<?, ?>> getDataFormatByName(String name) {
    return Optional.ofNullable(DataFormatManager.byName(name, createEvaluationContext()).getOrElse(() -> null));
  }

  /**
   * A fresh context is made on every call, so no context state is shared between lookups.
   */
  private static EvaluationContext createEvaluationContext() {
    return EvaluationContext.apply();
  }

  public static List<String> getMimeTypes() {
    final List<String> result = new ArrayList<>();
    final Seq<DataFormat<?, ?>> modules = DataFormatManager.modules(createEvaluationContext());
    // The list keeps the order of the manager's module sequence, and it holds one entry per
    // module, duplicates included.
    JavaConverters.asJavaCollection(modules).forEach(m -> result.add(m.defaultMimeType().toString()));
    return result;
  }

  public static List<MetadataFormat> getMetadataFormats() {
    final List<MetadataFormat> result = new ArrayList<>();
    final Seq<DataFormat<?, ?>> modules = DataFormatManager.modules(createEvaluationContext());
    JavaConverters.asJavaCollection(modules).forEach(m -> result.add(asMetadataFormat(m.defaultMimeType())));
    return result;
  }

  /**
   * The id is the lowercased subtype and the label is that id with its first letter capitalized.
   * For "application/json" the id is "json", the label is "Json", and the only mime type listed is
   * the full string form of the mime type.
   */
  public static MetadataFormat asMetadataFormat(MimeType defaultMimeType) {
    String id = defaultMimeType.subtype().toLowerCase();
    String label = StringUtils.capitalize(id);
    final MetadataFormat metadataFormat = new MetadataFormat(label, id, new String[] {defaultMimeType.toString()});
    return metadataFormat;
  }
}
