package org.mule.tooling.core.packageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * The export properties that an exported archive holds in META-INF (BasePackageManager.EXPORT_PROPERTIES_FILE): the
 * export's version and the names of the exported projects, joined with commas.
 */
public class MuleExportProperties {

  private final Properties properties;

  private MuleExportProperties(Properties properties) {
    this.properties = properties;
  }

  public static MuleExportProperties load(InputStream in) throws IOException {
    Properties properties = new Properties();
    properties.load(in);
    return new MuleExportProperties(properties);
  }

  public static MuleExportProperties load(File file) throws IOException {
    try (InputStream in = new FileInputStream(file)) {
      return load(in);
    }
  }

  public String getExportVersion() {
    return properties.getProperty(BasePackageManager.EXPORT_VERSION_PROPERTY);
  }

  /**
   * The names as written, e.g. "domain,app"; null when the file names none.
   */
  public String getExportedProjects() {
    return properties.getProperty(BasePackageManager.EXPORTED_PROJECTS);
  }

  public List<String> getExportedProjectsList() {
    String projects = getExportedProjects();
    return StringUtils.isEmpty(projects) ? Collections.<String>emptyList() : Arrays.asList(projects.split(","));
  }
}
