package org.mule.tooling.core.packaging.zip;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bill of materials of an application archive: the files that go into it, by kind (classes, libraries,
 * configuration files, top-level files), relative to the project folder (the base path).
 */
public class ApplicationBOM {

  private File basePath;
  private final List<File> classes = new ArrayList<>();
  private final List<File> libraries = new ArrayList<>();
  private final List<File> configFiles = new ArrayList<>();
  private final List<File> toplevelFiles = new ArrayList<>();

  public File getBasePath() {
    return basePath;
  }

  public void setBasePath(File basePath) {
    this.basePath = basePath;
  }

  public void addToClasses(File file) {
    classes.add(file);
  }

  public void addToLibraries(File file) {
    libraries.add(file);
  }

  public void addToConfigFiles(File file) {
    configFiles.add(file);
  }

  public void addToToplevelFiles(File file) {
    toplevelFiles.add(file);
  }

  public List<File> getClasses() {
    return Collections.unmodifiableList(classes);
  }

  public List<File> getLibraries() {
    return Collections.unmodifiableList(libraries);
  }

  public List<File> getConfigFiles() {
    return Collections.unmodifiableList(configFiles);
  }

  public List<File> getToplevelFiles() {
    return Collections.unmodifiableList(toplevelFiles);
  }
}
