/*
 * Reads two independent views of an application into an IntrospectionResult. When the request has
 * an AST, each top-level flow is recorded by name, with whether a direct child is a source and
 * whether the name follows the API router pattern. When the request has a path, every entry whose
 * path matches the repository layout of a plug-in jar is opened and its descriptor is parsed with
 * Gson for a display name and Java versions. Each plug-in is stored under groupId:assetId. A
 * folder is walked on disk, and any other path is opened as a zip.
 */
package com.garletia.runtime.introspector;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import com.garletia.runtime.introspector.exception.IntrospectionException;
import com.garletia.runtime.introspector.model.Flow;
import com.garletia.runtime.introspector.model.java.JavaComponentsResult;
import com.garletia.runtime.introspector.model.java.MulePlugin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.mule.runtime.api.component.TypedComponentIdentifier.ComponentType;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Introspects an application. From its parsed configuration: its flows, each with whether a source starts it and
 * whether it implements an API operation. From its package (a jar or an expanded folder): the plug-ins under its
 * {@code repository} folder, with the Java versions their {@code META-INF/mule-artifact/mule-artifact.json} declares.
 */
public class MuleArtifactIntrospector {

  /**
   * In regex terms this is a method name, a colon, a literal backslash, then anything. For
   * example, "GET:\orders:api-config" matches regardless of case, while "get:/orders" and
   * "orders-flow" do not.
   */
  private static final Pattern API_FLOW = Pattern.compile("(get|post|put|patch|delete|head|options):\\\\.*",
                                                          Pattern.CASE_INSENSITIVE);
  /**
   * Group 1 is the group path, group 2 the asset id and group 3 the version, and the
   * back-references require the file name to repeat the last two. For example,
   * "repository/org/example/my-connector/1.0.0/my-connector-1.0.0-mule-plugin.jar" gives
   * "org/example", "my-connector" and "1.0.0". Any prefix ending in a slash may come before
   * repository.
   */
  private static final Pattern PLUGIN =
      Pattern.compile("(?:.*/)?repository/(.+)/([^/]+)/([^/]+)/\\2-\\3-mule-plugin\\.jar");
  private static final String DESCRIPTOR = "META-INF/mule-artifact/mule-artifact.json";

  public IntrospectionResult introspectAppAst(IntrospectionRequest request) throws IntrospectionException {
    // Without an AST the flows map is the immutable empty map.
    Map<String, Flow> flows = request.getArtifactAst().map(this::flows).orElse(emptyMap());
    Map<String, MulePlugin> plugins = new LinkedHashMap<>();
    if (request.getArtifactPath().isPresent()) {
      Path artifact = request.getArtifactPath().get();
      try {
        // An expanded application is walked file by file. Any other path is opened as a zip file,
        // so a missing or non-zip path fails here with an IOException.
        if (Files.isDirectory(artifact)) {
          readExpandedPlugins(artifact, plugins);
        } else {
          readPackedPlugins(artifact, plugins);
        }
      } catch (IOException e) {
        // A read failure aborts the whole introspection, so the flows and the plug-ins found so
        // far are not returned.
        throw new IntrospectionException("Couldn't read the plug-ins of " + artifact, e);
      }
    }
    return new IntrospectionResult(flows, new JavaComponentsResult(plugins));
  }

  private Map<String, Flow> flows(ArtifactAst ast) {
    Map<String, Flow> flows = new LinkedHashMap<>();
    ast.topLevelComponentsStream().filter(component -> component.getComponentType() == ComponentType.FLOW)
        .forEach(flow -> {
          // A flow without an id is keyed by its location string, and if two flows share a key
          // only the later one is kept.
          String name = flow.getComponentId().orElseGet(() -> flow.getLocation().getLocation());
          // Only direct children count, so a source nested deeper does not mark the flow as
          // triggered.
          boolean trigger = flow.directChildrenStream().anyMatch(child -> child.getComponentType() == ComponentType.SOURCE);
          flows.put(name, new Flow(trigger, API_FLOW.matcher(name).matches()));
        });
    return flows;
  }

  private void readExpandedPlugins(Path folder, Map<String, MulePlugin> plugins) throws IOException {
    try (Stream<Path> files = Files.walk(folder)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        // Separators are normalized to "/" so that PLUGIN, written with forward slashes, matches
        // on any file system; the walked root itself relativizes to an empty string and never
        // matches.
        String relative = folder.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
        Matcher matcher = PLUGIN.matcher(relative);
        if (matcher.matches()) {
          // The descriptor is parsed inside this try, before the jar is closed, because closing a
          // ZipFile also closes the streams it handed out.
          try (ZipFile plugin = new ZipFile(file.toFile())) {
            ZipEntry descriptor = plugin.getEntry(DESCRIPTOR);
            // A jar without the descriptor is still recorded, with the default name and no Java
            // versions.
            addPlugin(matcher, descriptor == null ? null : plugin.getInputStream(descriptor), plugins);
          }
        }
      }
    }
  }

  private void readPackedPlugins(Path artifact, Map<String, MulePlugin> plugins) throws IOException {
    try (ZipFile application = new ZipFile(artifact.toFile())) {
      Enumeration<? extends ZipEntry> entries = application.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        // Zip entry names use "/" as the separator, so no normalization is needed here.
        Matcher matcher = PLUGIN.matcher(entry.getName());
        if (matcher.matches()) {
          // The nested jar is read as a stream from the outer zip, because ZipFile only opens
          // files on disk.
          addPlugin(matcher, descriptorIn(application.getInputStream(entry)), plugins);
        }
      }
    }
  }

  /**
   * Scans the nested jar's entries in order. On finding the descriptor it returns the
   * ZipInputStream itself, positioned so that reading it yields just that entry's bytes; it
   * returns null when the jar has no descriptor.
   */
  private static InputStream descriptorIn(InputStream pluginJar) throws IOException {
    ZipInputStream plugin = new ZipInputStream(pluginJar);
    for (ZipEntry entry = plugin.getNextEntry(); entry != null; entry = plugin.getNextEntry()) {
      if (entry.getName().equals(DESCRIPTOR)) {
        return plugin;
      }
    }
    return null;
  }

  private static void addPlugin(Matcher matcher, InputStream descriptor, Map<String, MulePlugin> plugins) throws IOException {
    // For example, "org/example" becomes "org.example".
    String groupId = matcher.group(1).replace('/', '.');
    String assetId = matcher.group(2);
    // The asset id serves as the name unless the descriptor gives one.
    String name = assetId;
    List<String> javaVersions = emptyList();
    if (descriptor != null) {
      // The descriptor is read as UTF-8, and its root must be a JSON object.
      JsonObject json = JsonParser.parseReader(new InputStreamReader(descriptor, StandardCharsets.UTF_8)).getAsJsonObject();
      if (json.has("name")) {
        name = json.get("name").getAsString();
      }
      if (json.has("supportedJavaVersions")) {
        // Versions are copied as strings in their listed order; when the key is absent the empty
        // list stays.
        javaVersions = new ArrayList<>();
        for (JsonElement version : json.getAsJsonArray("supportedJavaVersions")) {
          javaVersions.add(version.getAsString());
        }
      }
    }
    // The key is groupId:assetId only, so a later version of the same plug-in replaces one found
    // earlier.
    plugins.put(groupId + ":" + assetId, new MulePlugin(name, groupId, assetId, matcher.group(3), javaVersions));
  }
}
