package org.mule.tooling.core.module.contribution;

import java.util.HashSet;
import java.util.Set;

import org.mule.tooling.editor.model.Namespace;

/**
 * What an extension contributes to the studio, as the contribution cache keeps it: the module's name, version,
 * description, schema location, icon and image, its error models and required libraries, the generated editor, and
 * the id of the customization bundle it was built with (null when none).
 */
public class ExternalContribution {

  private String name;
  private String version;
  private String description;
  private String schemaLocation;
  private String icon;
  private String image;
  private Namespace editor;
  private Set<ErrorModel> errorModels = new HashSet<>();
  private Set<ExternalLibraryModel> externalLibraries = new HashSet<>();
  private BundleId customUIBundleID;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getSchemaLocation() {
    return schemaLocation;
  }

  public void setSchemaLocation(String schemaLocation) {
    this.schemaLocation = schemaLocation;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public Namespace getEditor() {
    return editor;
  }

  public void setEditor(Namespace editor) {
    this.editor = editor;
  }

  public Set<ErrorModel> getErrorModels() {
    return errorModels;
  }

  public void setErrorModels(Set<ErrorModel> errorModels) {
    this.errorModels = errorModels;
  }

  public Set<ExternalLibraryModel> getExternalLibraries() {
    return externalLibraries;
  }

  public void setExternalLibraries(Set<ExternalLibraryModel> externalLibraries) {
    this.externalLibraries = externalLibraries;
  }

  public BundleId getCustomUIBundleID() {
    return customUIBundleID;
  }

  public void setCustomUIBundleID(BundleId customUIBundleID) {
    this.customUIBundleID = customUIBundleID;
  }
}
