// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ExternalLibraryModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;
import java.util.Optional;

/** A library an extension needs from outside: how to find it and what to suggest. */
public class ExternalLibraryModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final String description;
  private final String regexMatcher;
  private final String requiredClassName;
  private final ExternalLibraryType type;
  private final String suggestedCoordinates;
  private final boolean optional;

  public ExternalLibraryModel(String name, String description, String regexMatcher, String requiredClassName,
                              ExternalLibraryType type, String suggestedCoordinates, boolean optional) {
    this.name = name;
    this.description = description;
    this.regexMatcher = regexMatcher;
    this.requiredClassName = requiredClassName;
    this.type = type;
    this.suggestedCoordinates = suggestedCoordinates;
    this.optional = optional;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public Optional<String> getRegexMatcher() {
    return Optional.ofNullable(regexMatcher);
  }

  public Optional<String> getRequiredClassName() {
    return Optional.ofNullable(requiredClassName);
  }

  public ExternalLibraryType getType() {
    return type;
  }

  public Optional<String> getSuggestedCoordinates() {
    return Optional.ofNullable(suggestedCoordinates);
  }

  public boolean isOptional() {
    return optional;
  }
}
