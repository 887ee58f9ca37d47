/*
 * An immutable holder of three values fixed at construction, with value equality over all of them.
 * Null values are accepted and compared safely.
 */
package org.mule.tooling.client.internal;

import java.util.Objects;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;

/**
 * What loading a plug-in gives: its extension model, its XML schema (made when first asked for) and the least runtime
 * version it runs on.
 */
public class LoadedExtensionInformation {

  private final ExtensionModel extensionModel;
  /**
   * Kept as the LazyValue holder, so the schema string is only produced by whoever reads it.
   */
  private final LazyValue<String> schema;
  private final String minMuleVersion;

  public LoadedExtensionInformation(ExtensionModel extensionModel, LazyValue<String> schema, String minMuleVersion) {
    this.extensionModel = extensionModel;
    this.schema = schema;
    this.minMuleVersion = minMuleVersion;
  }

  public ExtensionModel getExtensionModel() {
    return extensionModel;
  }

  public LazyValue<String> getSchema() {
    return schema;
  }

  public String getMinMuleVersion() {
    return minMuleVersion;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof LoadedExtensionInformation)) {
      return false;
    }
    LoadedExtensionInformation that = (LoadedExtensionInformation) other;
    // The schema is compared as its LazyValue holder, not as the schema text.
    return Objects.equals(extensionModel, that.extensionModel) && Objects.equals(schema, that.schema)
        && Objects.equals(minMuleVersion, that.minMuleVersion);
  }

  @Override
  public int hashCode() {
    // Built from the same three fields as equals, so equal objects hash alike.
    return Objects.hash(extensionModel, schema, minMuleVersion);
  }
}
