/*
 * Read-only accessors for a descriptor's name, coordinates, API version, main entry, classifier,
 * format version and tags.
 */
package org.mule.tooling.platform.dependencymanagement;

import java.util.List;

public interface IExchangeJsonModel {

  String getName();

  String getGroupId();

  String getArtifactId();

  String getVersion();

  String getApiVersion();

  String getMain();

  String getClassifier();

  String getOriginalFormatVersion();

  List<Object> getTags();
}
