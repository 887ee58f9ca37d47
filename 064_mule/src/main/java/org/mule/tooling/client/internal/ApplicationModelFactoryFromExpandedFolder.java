/*
 * Builds a data-sense application model from an application that has already been expanded into a
 * local folder. The folder's mule-deploy.properties supplies the comma-separated config.resources
 * list. The first listed config is parsed from the folder's mule subdirectory into a runtime
 * application model. That model is wrapped with the folder's absolute path and the contents of
 * application-types.xml. If the properties file or its config.resources entry is absent, or the
 * list is empty, the result is an empty Optional; read failures surface as ToolingException.
 */
package org.mule.tooling.client.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.lang.StringUtils;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DefaultApplicationModel;
import org.mule.tooling.client.api.exception.ToolingException;

public class ApplicationModelFactoryFromExpandedFolder extends BaseApplicationModelFactory {

  private static final String MULE = "mule";

  @Override
  public Optional<ApplicationModel> createApplicationModel(URL applicationUrl) {
    // FileUtils.toFile yields null for a URL that is not a file: URL.
    final File file = FileUtils.toFile(applicationUrl);
    return processAppLocation(file).map(applicationModel -> new DefaultApplicationModel(file.getAbsolutePath(), applicationModel,
                                                                                       loadTypesData(file)));
  }

  /**
   * A missing or unreadable application-types.xml is not an error here; the model simply gets null
   * types data.
   */
  private String loadTypesData(File appLocation) {
    try {
      return FileUtils.readFileToString(new File(appLocation, APP_TYPES_DATA));
    } catch (IOException e) {
      return null;
    }
  }

  private Optional<Stream<String>> findConfigsFromDeployProperties(File appLocation) throws IOException {
    final Optional<String> muleDeployPropertiesFile =
        Arrays.stream(appLocation.list(new NameFileFilter(MULE_DEPLOY_PROPERTIES))).findFirst();
    if (!muleDeployPropertiesFile.isPresent()) {
      return Optional.empty();
    }
    FileReader fileReader = null;
    try {
      Properties properties = new Properties();
      fileReader = new FileReader(new File(appLocation, muleDeployPropertiesFile.get()));
      properties.load(fileReader);
      final String configResources = properties.getProperty(CONFIG_RESOURCES);
      if (configResources != null) {
        // StringUtils.split drops empty tokens but does not trim, so "a.xml,,b.xml" gives a.xml
        // and b.xml, while "a.xml, b.xml" keeps the leading space on the second name.
        return Optional.of(Stream.of(StringUtils.split(configResources, ",")));
      }
      return Optional.empty();
    } finally {
      if (fileReader != null) {
        fileReader.close();
      }
    }
  }

  private Optional<org.mule.runtime.config.spring.dsl.model.ApplicationModel> readConfigs(final Stream<String> configs,
                                                                                          final File appLocation) {
    // Only the first listed config is used: with config.resources=a.xml,b.xml the model comes from
    // mule/a.xml alone.
    Optional<String> optinalConfig = configs.findFirst();
    if (!optinalConfig.isPresent()) {
      return Optional.empty();
    }
    final String config = optinalConfig.get();
    try (FileInputStream inputStream = new FileInputStream(new File(new File(appLocation, MULE), config))) {
      return loadConfigLines(inputStream).map(configLine -> {
        try {
          return loadApplicationModel(configLine);
        } catch (Exception e) {
          throw new ToolingException(e);
        }
      });
    } catch (IOException e) {
      throw new ToolingException(e);
    }
  }

  private Optional<org.mule.runtime.config.spring.dsl.model.ApplicationModel> processAppLocation(final File appLocation) {
    try {
      return findConfigsFromDeployProperties(appLocation).map(configs -> readConfigs(configs, appLocation)).orElse(Optional.empty());
    } catch (IOException e) {
      throw new ToolingException(e);
    }
  }
}
