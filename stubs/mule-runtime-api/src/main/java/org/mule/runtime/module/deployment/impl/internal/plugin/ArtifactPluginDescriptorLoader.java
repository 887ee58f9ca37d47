// Stand-in for outside code: org.mule.runtime.module.deployment.impl.internal.plugin.ArtifactPluginDescriptorLoader, with the members its callers use.
package org.mule.runtime.module.deployment.impl.internal.plugin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.deployment.model.api.plugin.LoaderDescriber;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.ClassLoaderConfiguration;

/**
 * Reads a plug-in jar: its coordinates from the Maven pom.properties it holds, and its least runtime version and
 * extension model loader from META-INF/mule-artifact/mule-artifact.json. The plug-in's classes are the jar itself.
 */
public class ArtifactPluginDescriptorLoader {

  private static final String MULE_ARTIFACT_JSON = "META-INF/mule-artifact/mule-artifact.json";

  public ArtifactPluginDescriptor load(File pluginJar) {
    try (ZipFile zip = new ZipFile(pluginJar)) {
      Properties coordinates = pomProperties(zip, pluginJar);
      URL location = pluginJar.toURI().toURL();
      ArtifactPluginDescriptor descriptor = new ArtifactPluginDescriptor(coordinates.getProperty("groupId"),
                                                                         coordinates.getProperty("artifactId"),
                                                                         coordinates.getProperty("version"), location);
      descriptor.setBundleDescriptor(new BundleDescriptor.Builder().setGroupId(coordinates.getProperty("groupId"))
          .setArtifactId(coordinates.getProperty("artifactId")).setVersion(coordinates.getProperty("version"))
          .setType("jar").setClassifier("mule-plugin").build());
      descriptor.setClassLoaderConfiguration(new ClassLoaderConfiguration(new URL[] {location}));
      ZipEntry json = zip.getEntry(MULE_ARTIFACT_JSON);
      if (json != null) {
        readMuleArtifactJson(zip, json, descriptor);
      }
      return descriptor;
    } catch (IOException e) {
      throw new IllegalArgumentException("Could not read the plug-in " + pluginJar, e);
    }
  }

  /** Adds what the plug-in jar's mule-artifact.json declares (least runtime version, extension model loader), if it has one. */
  public void loadMuleArtifactJson(File pluginJar, ArtifactPluginDescriptor descriptor) {
    try (ZipFile zip = new ZipFile(pluginJar)) {
      ZipEntry json = zip.getEntry(MULE_ARTIFACT_JSON);
      if (json != null) {
        readMuleArtifactJson(zip, json, descriptor);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Could not read the plug-in " + pluginJar, e);
    }
  }

  private static Properties pomProperties(ZipFile zip, File pluginJar) throws IOException {
    Enumeration<? extends ZipEntry> entries = zip.entries();
    while (entries.hasMoreElements()) {
      ZipEntry entry = entries.nextElement();
      if (entry.getName().startsWith("META-INF/maven/") && entry.getName().endsWith("/pom.properties")) {
        Properties properties = new Properties();
        try (InputStream stream = zip.getInputStream(entry)) {
          properties.load(stream);
        }
        return properties;
      }
    }
    throw new IllegalArgumentException("The plug-in " + pluginJar + " holds no Maven pom.properties");
  }

  private static void readMuleArtifactJson(ZipFile zip, ZipEntry entry, ArtifactPluginDescriptor descriptor)
      throws IOException {
    JsonObject json;
    try (Reader reader = new InputStreamReader(zip.getInputStream(entry), UTF_8)) {
      json = JsonParser.parseReader(reader).getAsJsonObject();
    }
    if (json.has("minMuleVersion")) {
      descriptor.setMinMuleVersion(new MuleVersion(json.get("minMuleVersion").getAsString()));
    }
    JsonElement loader = json.get("extensionModelLoaderDescriptor");
    if (loader != null && loader.isJsonObject() && loader.getAsJsonObject().has("id")) {
      LoaderDescriber describer = new LoaderDescriber(loader.getAsJsonObject().get("id").getAsString());
      JsonElement attributes = loader.getAsJsonObject().get("attributes");
      if (attributes != null && attributes.isJsonObject()) {
        Map<String, Object> values = new LinkedHashMap<>();
        attributes.getAsJsonObject().entrySet()
            .forEach(attribute -> values.put(attribute.getKey(), attribute.getValue().isJsonPrimitive()
                ? attribute.getValue().getAsString() : attribute.getValue().toString()));
        describer.addAttributes(values);
      }
      descriptor.setExtensionModelDescriptorProperty(describer);
    }
  }
}
