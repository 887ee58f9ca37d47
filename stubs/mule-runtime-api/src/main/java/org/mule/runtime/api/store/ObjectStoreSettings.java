// Stand-in for outside code: org.mule.runtime.api.store.ObjectStoreSettings.
package org.mule.runtime.api.store;

public final class ObjectStoreSettings {

  private final boolean persistent;
  private final Integer maxEntries;
  private final Long entryTtl;
  private final Long expirationInterval;

  private ObjectStoreSettings(Builder b) {
    persistent = b.persistent;
    maxEntries = b.maxEntries;
    entryTtl = b.entryTtl;
    expirationInterval = b.expirationInterval;
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean isPersistent() {
    return persistent;
  }

  public java.util.Optional<Integer> getMaxEntries() {
    return java.util.Optional.ofNullable(maxEntries);
  }

  public java.util.Optional<Long> getEntryTTL() {
    return java.util.Optional.ofNullable(entryTtl);
  }

  public long getExpirationInterval() {
    return expirationInterval == null ? 0 : expirationInterval;
  }

  public static final class Builder {

    private boolean persistent = true;
    private Integer maxEntries;
    private Long entryTtl;
    private Long expirationInterval;

    public Builder persistent(boolean persistent) {
      this.persistent = persistent;
      return this;
    }

    public Builder maxEntries(Integer maxEntries) {
      this.maxEntries = maxEntries;
      return this;
    }

    public Builder entryTtl(Long entryTtl) {
      this.entryTtl = entryTtl;
      return this;
    }

    public Builder expirationInterval(Long expirationInterval) {
      this.expirationInterval = expirationInterval;
      return this;
    }

    public ObjectStoreSettings build() {
      return new ObjectStoreSettings(this);
    }
  }
}
