// Stand-in for outside code: org.mule.metadata.api.annotation.LengthAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** Length bounds of a string or array type. */
public class LengthAnnotation implements TypeAnnotation {

  private final Long max;

  public LengthAnnotation() {
    this(null);
  }

  /** Bounded by max items (or characters); unbounded when max is null. */
  public LengthAnnotation(Long max) {
    this.max = max;
  }

  public java.util.Optional<Long> getMax() {
    return java.util.Optional.ofNullable(max);
  }
}
