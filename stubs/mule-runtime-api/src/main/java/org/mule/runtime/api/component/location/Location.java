// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.component.location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A path to a component of an artifact: a global element name followed by parts ("myFlow/source").
 */
public final class Location {

  public static final String SOURCE = "source";
  public static final String PROCESSORS = "processors";

  private final List<String> parts;

  private Location(List<String> parts) {
    this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
  }

  public static Builder builder() {
    return new Builder(new ArrayList<>());
  }

  public static Builder builderFromStringRepresentation(String location) {
    return new Builder(new ArrayList<>(Arrays.asList(location.split("/"))));
  }

  public String getGlobalName() {
    return parts.get(0);
  }

  public List<String> getParts() {
    return parts.subList(1, parts.size());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Location && ((Location) o).parts.equals(parts);
  }

  @Override
  public int hashCode() {
    return parts.hashCode();
  }

  @Override
  public String toString() {
    return String.join("/", parts);
  }

  /**
   * This stub's builder adds each part to its own list and returns itself. The runtime's builder
   * returns a new builder for each step and leaves the earlier one unchanged.
   */
  public static final class Builder {

    private final List<String> parts;

    private Builder(List<String> parts) {
      this.parts = parts;
    }

    public Builder globalName(String globalName) {
      if (!parts.isEmpty()) {
        throw new IllegalStateException("The global name is already set");
      }
      parts.add(globalName);
      return this;
    }

    public Builder addSourcePart() {
      return addPart(SOURCE);
    }

    public Builder addProcessorsPart() {
      return addPart(PROCESSORS);
    }

    public Builder addIndexPart(int index) {
      return addPart(String.valueOf(index));
    }

    public Builder addPart(String part) {
      if (parts.isEmpty()) {
        throw new IllegalStateException("A global name must come first");
      }
      parts.add(part);
      return this;
    }

    public Location build() {
      if (parts.isEmpty()) {
        throw new IllegalStateException("A location needs a global name");
      }
      return new Location(parts);
    }
  }
}
