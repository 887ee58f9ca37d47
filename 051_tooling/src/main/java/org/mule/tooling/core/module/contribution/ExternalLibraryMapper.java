/*
 * Converts tooling-client external library models into this package's ExternalLibraryModel beans.
 * Name, description, optionality, regex matcher, required class name and suggested coordinates are
 * copied one to one. The library type is translated into the local ExternalLibraryType enum
 * through its flag checks. Sets are mapped element by element into a new set.
 */
package org.mule.tooling.core.module.contribution;

import java.util.Set;
import java.util.stream.Collectors;

public class ExternalLibraryMapper {

  private ExternalLibraryMapper() {

  }

  public static Set<ExternalLibraryModel> toExternalLibraries(Set<org.mule.tooling.client.api.extension.model.ExternalLibraryModel> externalLibraryModels) {
    return externalLibraryModels.stream()
        .map(ExternalLibraryMapper::toExternalLibrary)
        .collect(Collectors.toSet());
  }

  public static ExternalLibraryModel toExternalLibrary(org.mule.tooling.client.api.extension.model.ExternalLibraryModel model) {
    ExternalLibraryModel lib = new ExternalLibraryModel();

    lib.setName(model.getName());
    lib.setDescription(model.getDescription());
    lib.setOptional(model.isOptional());
    lib.setRegexMatcher(model.getRegexMatcher());
    lib.setRequiredClassName(model.getRequiredClassName());
    lib.setSuggestedCoordinates(model.getSuggestedCoordinates());
    lib.setType(getTypeFrom(model.getType()));

    return lib;
  }

  /**
   * Flags are tested in a fixed order, dependency then jar then native library, so a type
   * reporting several flags takes the first match; with none set the result stays UNKNOWN.
   */
  private static ExternalLibraryType getTypeFrom(org.mule.tooling.client.api.extension.model.ExternalLibraryType externalLibraryType) {
    ExternalLibraryType type = ExternalLibraryType.UNKNOWN;

    if (externalLibraryType.isDependency()) {
      type = ExternalLibraryType.DEPENDENCY;
    } else if (externalLibraryType.isJar()) {
      type = ExternalLibraryType.JAR;
    } else if (externalLibraryType.isNativeLibrary()) {
      type = ExternalLibraryType.NATIVE_LIBRARY;
    }
    return type;
  }
}
