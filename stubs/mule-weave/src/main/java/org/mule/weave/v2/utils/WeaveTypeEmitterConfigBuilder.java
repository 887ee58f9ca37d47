// Stand-in for outside code: org.mule.weave.v2.utils.WeaveTypeEmitterConfigBuilder, with the members its callers use.
package org.mule.weave.v2.utils;

/** Builds how a type is written out as text. */
public class WeaveTypeEmitterConfigBuilder {

  private boolean nameOnly;
  private boolean prettyPrint;

  public WeaveTypeEmitterConfigBuilder withNameOnly(boolean nameOnly) {
    this.nameOnly = nameOnly;
    return this;
  }

  public WeaveTypeEmitterConfigBuilder withPrettyPrint(boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Constraints and type metadata are never written by this stand-in's types. */
  public WeaveTypeEmitterConfigBuilder withSkipMetadataConstraints(boolean skip) {
    return this;
  }

  public WeaveTypeEmitterConfigBuilder withSkipWeaveTypeMetadata(boolean skip) {
    return this;
  }

  public WeaveTypeEmitterConfig build() {
    return new WeaveTypeEmitterConfig(prettyPrint, nameOnly);
  }
}
