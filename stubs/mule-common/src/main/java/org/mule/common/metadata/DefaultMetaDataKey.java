// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.Comparator;
import java.util.Objects;

/** A connector's type; one that may be queried with DSQL says so with fromCapable. */
public class DefaultMetaDataKey implements MetaDataKey, TypeMetaDataModel {

  public static final String DEFAULT_CATEGORY = "DEFAULT";
  private static final Comparator<MetaDataKey> ORDER =
      Comparator.comparing(MetaDataKey::getId).thenComparing(MetaDataKey::getCategory);

  private final String id;
  private final String displayName;
  private final String category;
  private final boolean fromCapable;

  public DefaultMetaDataKey(String id, String displayName) {
    this(id, displayName, DEFAULT_CATEGORY);
  }

  public DefaultMetaDataKey(String id, String displayName, String category) {
    this(id, displayName, category, false);
  }

  public DefaultMetaDataKey(String id, String displayName, String category, boolean fromCapable) {
    this.id = id;
    this.displayName = displayName;
    this.category = category;
    this.fromCapable = fromCapable;
  }

  public boolean isFromCapable() {
    return fromCapable;
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getCategory() {
    return category;
  }

  public int compareTo(MetaDataKey other) {
    return ORDER.compare(this, other);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof MetaDataKey && id.equals(((MetaDataKey) other).getId())
        && category.equals(((MetaDataKey) other).getCategory());
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, category);
  }

  @Override
  public String toString() {
    return category + ":" + id;
  }
}
