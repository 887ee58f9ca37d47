// Stand-in for outside code: org.mule.metadata.api.model.MetadataFormat, with the members its callers use.
package org.mule.metadata.api.model;

public class MetadataFormat {

  public static final MetadataFormat JAVA = new MetadataFormat(null, "java", "application/java");
  public static final MetadataFormat XML = new MetadataFormat(null, "xml", "application/xml");
  public static final MetadataFormat JSON = new MetadataFormat(null, "json", "application/json");
  public static final MetadataFormat CSV = new MetadataFormat(null, "csv", "application/csv");

  private final String id;
  private final String label;
  private final String[] validMimeTypes;

  public MetadataFormat(String id) {
    this(null, id);
  }

  public MetadataFormat(String label, String id, String... validMimeTypes) {
    this.label = label;
    this.id = id;
    this.validMimeTypes = validMimeTypes;
  }

  public String getId() {
    return id;
  }

  /** The format's display name; the formats made from an id alone have none. */
  public java.util.Optional<String> getLabel() {
    return java.util.Optional.ofNullable(label);
  }

  /** The media types of the format, in the order given. */
  public java.util.Set<String> getValidMimeTypes() {
    return new java.util.LinkedHashSet<>(java.util.Arrays.asList(validMimeTypes));
  }

  @Override
  public String toString() {
    return id;
  }
}
