/*
 * Builds a data-sense application model from a zipped application fetched from a URL. The whole
 * archive is downloaded once into a byte array. That buffer is then re-scanned with fresh
 * ZipInputStreams: first for the root mule-deploy.properties to get the config.resources list,
 * then for a matching config entry to parse into a runtime application model, and last for
 * application-types.xml. The model is wrapped with the URL's path and the types data. An absent
 * properties file, config list or matching entry gives an empty Optional, and I/O failures become
 * ToolingException.
 */
package org.mule.tooling.client.internal;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DefaultApplicationModel;
import org.mule.tooling.client.api.exception.ToolingException;

public class ApplicationModelFactoryFromUrl extends BaseApplicationModelFactory {

  /**
   * Both timeouts are in milliseconds, as URLConnection expects.
   */
  private static final int CONNECT_TIMEOUT = 5000;
  private static final int READ_TIMEOUT = 5000;

  @Override
  public Optional<ApplicationModel> createApplicationModel(final URL applicationUrl) {
    byte[] buffer = readToBuffer(applicationUrl);
    // readTypesData runs inside the map lambda, so the types data is scanned only when a model was
    // found.
    return processZip(buffer).map(applicationModel -> new DefaultApplicationModel(applicationUrl.getPath(), applicationModel,
                                                                                  readTypesData(buffer)));
  }

  private String readTypesData(byte[] buffer) {
    try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(buffer))) {
      ZipEntry zipEntry;
      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        // Any entry whose name ends in application-types.xml matches, wherever it sits in the
        // archive, and the first such entry in zip order wins.
        if (zipEntry.getName().endsWith(APP_TYPES_DATA)) {
          return IOUtils.toString(zipInputStream);
        }
      }
      return null;
    } catch (IOException e) {
      throw new ToolingException(e);
    }
  }

  private byte[] readToBuffer(final URL url) {
    InputStream inputStream = null;
    try {
      URLConnection urlConnection = url.openConnection();
      urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
      urlConnection.setReadTimeout(READ_TIMEOUT);
      inputStream = new BufferedInputStream(urlConnection.getInputStream());
      final ByteArrayOutputStream bufferOutputStream = new ByteArrayOutputStream();
      // The entire response is held in memory so the archive can be scanned several times without
      // fetching it again.
      org.mule.runtime.core.util.IOUtils.copy(inputStream, bufferOutputStream);
      return bufferOutputStream.toByteArray();
    } catch (IOException e) {
      throw new ToolingException(e);
    } finally {
      IOUtils.closeQuietly(inputStream);
    }
  }


  private Optional<Stream<String>> findConfigsFromDeployProperties(byte[] buffer) {
    Optional<Stream<String>> configsOptional = Optional.empty();
    try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(buffer))) {
      ZipEntry zipEntry;
      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        // Unlike the types and config lookups, this one requires an exact entry name, so only a
        // properties file at the archive root counts.
        if (MULE_DEPLOY_PROPERTIES.equals(zipEntry.getName())) {
          final Properties properties = new Properties();
          properties.load(zipInputStream);
          final String configResources = properties.getProperty(CONFIG_RESOURCES);
          if (configResources != null) {
            configsOptional = Optional.of(Stream.of(StringUtils.split(configResources, ",")));
          }
          // The scan stops after the first properties entry even when it has no config.resources,
          // which leaves the Optional empty.
          break;
        }
      }
    } catch (IOException e) {
      throw new ToolingException(e);
    }
    return configsOptional;
  }

  private Optional<org.mule.runtime.config.spring.dsl.model.ApplicationModel> readConfigs(Stream<String> configs,
                                                                                          byte[] buffer)
      throws IOException {
    Optional<org.mule.runtime.config.spring.dsl.model.ApplicationModel> result = Optional.empty();
    final List<String> configsList = configs.collect(Collectors.toList());
    ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(buffer));
    ZipEntry zipEntry;
    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
      // Entries are matched by base name, so mule/a.xml matches a listed a.xml. The first matching
      // entry in archive order is parsed, not the first name in config.resources.
      if (configsList.contains(new File(zipEntry.getName()).getName())) {
        result = loadConfigLines(zipInputStream).map(configLine -> {
          try {
            return loadApplicationModel(configLine);
          } catch (Exception e) {
            throw new ToolingException(e);
          }
        });
        break;
      }
    }
    return result;
  }

  private Optional<org.mule.runtime.config.spring.dsl.model.ApplicationModel> processZip(byte[] buffer) {
    return findConfigsFromDeployProperties(buffer).map(configs -> {
      try {
        return readConfigs(configs, buffer);
      } catch (IOException e) {
        throw new ToolingException(e);
      }
    }).orElse(Optional.empty());
  }
}
