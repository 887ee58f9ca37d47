// Stand-in for outside code: org.mule.tooling.client.api.component.location.Location, with the members its callers use.
package org.mule.tooling.client.api.component.location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The path of a component in an application's configuration: its global element, then the parts down to it. */
public class Location implements Serializable {

  private static final String SEPARATOR = "/";

  private final List<String> parts;

  private Location(List<String> parts) {
    this.parts = parts;
  }

  /** A location with no part yet. */
  public Location() {
    this(new ArrayList<>());
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Reads a location written as its parts joined by '/', the first being the global element's name. */
  public static Builder builderFromStringRepresentation(String location) {
    Builder builder = new Builder();
    builder.parts.addAll(Arrays.asList(location.split(SEPARATOR)));
    return builder;
  }

  public String getGlobalName() {
    return parts.get(0);
  }

  public List<String> getParts() {
    return parts.subList(1, parts.size());
  }

  @Override
  public String toString() {
    return String.join(SEPARATOR, parts);
  }

  public static class Builder {

    private final List<String> parts = new ArrayList<>();

    public Builder globalName(String globalName) {
      parts.add(0, globalName);
      return this;
    }

    public Builder addProcessorsPart() {
      parts.add("processors");
      return this;
    }

    public Builder addIndexPart(int index) {
      parts.add(String.valueOf(index));
      return this;
    }

    public Location build() {
      if (parts.isEmpty() || parts.get(0).isEmpty()) {
        throw new IllegalStateException("A location needs the name of its global element");
      }
      return new Location(new ArrayList<>(parts));
    }
  }
}
