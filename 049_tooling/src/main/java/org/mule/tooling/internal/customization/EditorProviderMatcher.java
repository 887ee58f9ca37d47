/*
 * Pairs a Maven version range with exactly one provider, either a field editor provider or a
 * custom editor provider, depending on which constructor was used. A plain version such as "1.2.0"
 * is wrapped to the exact range "[1.2.0]", while a value already in bracket notation such as
 * "[1.0,2.0)" is kept as written. matches parses the range on every call and checks whether it
 * contains the given version.
 */
package org.mule.tooling.internal.customization;

import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.extension.api.IFieldEditorProvider;

public class EditorProviderMatcher {

  /**
   * The whole string must start with "[" or "(" and end with "]" or ")"; the inner content is not
   * validated here.
   */
  private static final String VERSION_RANGE = "[\\[\\(].*[\\)\\]]";
  private static final Pattern VERSION_RANGE_PATTERN = Pattern.compile(VERSION_RANGE);
  private String versionRange;

  private IFieldEditorProvider fieldProvider;
  private CustomEditorProvider editorProvider;
  private static final String EDITOR_PROVIDER_ISSUE =
      "There was a problem while trying to match one of the editor providers, please check your contribution to the editorProvider extension point";

  public EditorProviderMatcher(String versionRange, IFieldEditorProvider fieldProvider) {
    this.fieldProvider = fieldProvider;
    this.versionRange = treatRecommendationAsSpecificVersion(versionRange);
  }

  /**
   * Example: "2.1.0" becomes "[2.1.0]", so only that exact version matches, while "(,3.0)" is left
   * unchanged.
   */
  private String treatRecommendationAsSpecificVersion(String versionRange) {
    String finalVersionRange = versionRange;
    if (!VERSION_RANGE_PATTERN.matcher(versionRange).matches()) {
      finalVersionRange = "[" + versionRange + "]";
    }
    return finalVersionRange;
  }

  public EditorProviderMatcher(String versionRange, CustomEditorProvider editorProvider) {
    this.editorProvider = editorProvider;
    this.versionRange = treatRecommendationAsSpecificVersion(versionRange);
  }

  /**
   * For the range "[1.0,2.0)", "1.5.3" matches and "2.0" does not; a malformed range is logged and
   * treated as no match, so lookups move on to the next matcher.
   */
  public boolean matches(String version) {
    try {
      return VersionRange.createFromVersionSpec(versionRange).containsVersion(new DefaultArtifactVersion(version));
    } catch (InvalidVersionSpecificationException e) {
      MuleCorePlugin.logError(EDITOR_PROVIDER_ISSUE, e);
      return false;
    }
  }

  /**
   * Empty for matchers built with a custom editor provider; the manager uses this to skip matchers
   * of the other kind.
   */
  public Optional<IFieldEditorProvider> getFieldEditorProvider() {
    return Optional.ofNullable(fieldProvider);
  }

  public Optional<CustomEditorProvider> getCustomEditorProvider() {
    return Optional.ofNullable(editorProvider);
  }
}
