/*
 * Describes one external library an extension requires, as a mutable bean filled through setters
 * and compared by all seven fields. The optional matching details start as empty Optionals and the
 * type as UNKNOWN, so a model with only name and description set still returns non-null values for
 * them. Because equals and hashCode agree on the same fields, a HashSet of these models keeps one
 * of each equal description.
 */
package org.mule.tooling.core.module.contribution;

import java.util.Objects;
import java.util.Optional;

/**
 * A library an extension needs from outside (a jar, a native library or a Maven dependency): its name and
 * description, whether it is optional, the file name pattern and class that find it, and suggested coordinates.
 */
public class ExternalLibraryModel {

  private String name;
  private String description;
  private boolean optional;
  /**
   * Empty by default rather than null, so callers can use the Optional directly even when the
   * extension declared no pattern.
   */
  private Optional<String> regexMatcher = Optional.empty();
  private Optional<String> requiredClassName = Optional.empty();
  private Optional<String> suggestedCoordinates = Optional.empty();
  private ExternalLibraryType type = ExternalLibraryType.UNKNOWN;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isOptional() {
    return optional;
  }

  public void setOptional(boolean optional) {
    this.optional = optional;
  }

  public Optional<String> getRegexMatcher() {
    return regexMatcher;
  }

  public void setRegexMatcher(Optional<String> regexMatcher) {
    this.regexMatcher = regexMatcher;
  }

  public Optional<String> getRequiredClassName() {
    return requiredClassName;
  }

  public void setRequiredClassName(Optional<String> requiredClassName) {
    this.requiredClassName = requiredClassName;
  }

  public Optional<String> getSuggestedCoordinates() {
    return suggestedCoordinates;
  }

  public void setSuggestedCoordinates(Optional<String> suggestedCoordinates) {
    this.suggestedCoordinates = suggestedCoordinates;
  }

  public ExternalLibraryType getType() {
    return type;
  }

  public void setType(ExternalLibraryType type) {
    this.type = type;
  }

  @Override
  public boolean equals(Object obj) {
    // Uses instanceof, so null gives false and a subclass instance can compare equal to a base
    // instance.
    if (!(obj instanceof ExternalLibraryModel)) {
      return false;
    }
    ExternalLibraryModel other = (ExternalLibraryModel) obj;
    // Compares the flag and the enum with == and the rest with Objects.equals, so two null names
    // count as equal, as do two empty Optionals.
    return optional == other.optional && Objects.equals(name, other.name) && Objects.equals(description, other.description)
        && Objects.equals(regexMatcher, other.regexMatcher) && Objects.equals(requiredClassName, other.requiredClassName)
        && Objects.equals(suggestedCoordinates, other.suggestedCoordinates) && type == other.type;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares, so equal models get equal hashes.
    return Objects.hash(name, description, optional, regexMatcher, requiredClassName, suggestedCoordinates, type);
  }
}
