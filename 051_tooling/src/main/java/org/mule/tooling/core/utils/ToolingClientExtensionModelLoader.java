/*
 * Loads a Mule plugin's extension model through the tooling runtime client, builds a DSL syntax
 * resolver for it, and writes the plugin's icons and XSD schema into an editors cache folder. The
 * plugin is described once as a "mule-plugin" artifact, and that one descriptor drives the model
 * lookup, the resolver request, the icon and schema fetches, and the cache folder layout. A
 * missing model yields an empty result. Any failure during loading becomes an
 * ExtensionModelLoadException. File-write failures for icons or schema are only logged, so they
 * never fail the load.
 */
package org.mule.tooling.core.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolverFactory;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolverService;
import org.mule.tooling.client.api.artifact.dsl.request.DslSyntaxResolverFactoryRequest;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.ExtensionModelService;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.icons.ExtensionIconsService;
import org.mule.tooling.client.api.icons.IconsResult;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.tooling.ToolingCachePathUtils;
import org.mule.tooling.icons.IconsGenerator;

public class ToolingClientExtensionModelLoader implements ExtensionModelLoader {

  @Override
  public Optional<Tuple<ExtensionModel, DslSyntaxResolver>> getExtensionModel(MavenDependency plugin, ToolingRuntimeClient client)
      throws ExtensionModelLoadException {
    // The loader returns null only when the service finds no model, so an empty Optional means "no
    // model" while real failures surface as the checked exception.
    return Optional.ofNullable(loadExtensionModel(plugin, client));
  }

  private Tuple<ExtensionModel, DslSyntaxResolver> loadExtensionModel(MavenDependency plugin, ToolingRuntimeClient client)
      throws ExtensionModelLoadException {
    final ExtensionModelService extensionModelService = client.extensionModelService();
    final DslSyntaxResolverService dslSyntaxResolverService = client.dslSyntaxResolverService();
    final ExtensionIconsService iconsService = client.iconsService();
    Optional<ExtensionModel> extensionModel;

    DslSyntaxResolver extensionModelDslResolver = null;
    // Elapsed milliseconds are printed to standard output from the finally block, so timing is
    // reported on every exit: success, the early null return, and the wrapped exception.
    final long startModule = System.currentTimeMillis();
    final String pluginGAV = MavenUtils.getGAV(plugin);
    try {
      // The same descriptor is reused below for the resolver request, the icon and schema lookups,
      // and the cache path, so all of them refer to this one coordinate set.
      final ArtifactDescriptor artifact = ArtifactDescriptor.newBuilder()
          .withGroupId(plugin.getGroupId())
          .withArtifactId(plugin.getArtifactId())
          .withVersion(plugin.getVersion())
          .withClassifier("mule-plugin")
          .build();
      final List<ArtifactDescriptor> artifacts = Arrays.asList(artifact);
      extensionModel = extensionModelService.loadExtensionModel(artifact);
      if (!extensionModel.isPresent()) {
        // With no model, no resolver is built and nothing is written to the cache.
        return null;
      }
      // The resolver factory is built for a single-element artifact list holding only this plugin.
      DslSyntaxResolverFactoryRequest dslSyntaxRequest = new org.mule.tooling.client.api.artifact.dsl.request.DslSyntaxResolverFactoryRequest(artifacts);
      DslSyntaxResolverFactory dslSyntaxResolverFactory =
          dslSyntaxResolverService.getDslSyntaxResolverFactory(dslSyntaxRequest);
      extensionModelDslResolver = dslSyntaxResolverFactory.createDslResolver(extensionModel.get());

      IconsResult extensionIcons = iconsService.getIconsFor(artifact);
      // The main icon is stored under an empty key, which storeIconData turns into "icon.svg" plus
      // PNGs such as "palette-icon.png".
      extensionIcons.getExtensionIcon().ifPresent(iconData -> storeIconData(artifact, "", iconData));
      extensionIcons.getAdditionalIcons().entrySet()
          .forEach(entry -> storeIconData(artifact, entry.getKey(), entry.getValue()));
      extensionModelService.loadExtensionSchema(artifact)
          .ifPresent(schemaContent -> storeSchemaData(artifact, extensionModel.get().getXmlDslModel().getXsdFileName(), schemaContent));
    } catch (Throwable ex) {
      // Throwable is caught, so errors as well as exceptions from the client services are wrapped
      // with the plugin's GAV in the message.
      throw new ExtensionModelLoadException("Unexpected error loading extension from: " + pluginGAV, ex);
    } finally {
      final long endModule = System.currentTimeMillis();
      System.out.println("Plugin " + pluginGAV + ": " + (endModule - startModule));
    }

    // extensionModelDslResolver is reassigned above and so cannot be captured by the lambda; this
    // final copy can be.
    final DslSyntaxResolver extensionModelDslResolverPair = extensionModelDslResolver;
    // The absent case already returned, so here the Optional is present and a tuple of model and
    // resolver is always returned.
    return extensionModel.map(model -> new Tuple<>(model, extensionModelDslResolverPair)).orElse(null);
  }

  private void storeIconData(ArtifactDescriptor artifact, String key, byte[] iconData) {
    File file = getOrCreateArtifactAssetsRootDir(artifact);
    File originalIconFile = new File(file, StringUtils.isEmpty(key) ? "icon.svg" : key);
    writeBytesToFile(originalIconFile, iconData);
    saveIcon(iconData, 16, getPaletteIconFileName(key), file);
    saveIcon(iconData, 32, getHighResPaletteIconFileName(key), file);
    saveIcon(iconData, 64, getCanvasIconFilename(key), file);
    saveIcon(iconData, 128, getHighResIconFilename(key), file);
  }

  private void storeSchemaData(ArtifactDescriptor artifact, String schemaFileName, String schemaContent) {
    File file = getOrCreateArtifactAssetsRootDir(artifact);
    File schemaFile = new File(file, schemaFileName);
    // Encoded with the platform default charset.
    byte[] schemaBytes = schemaContent.getBytes();
    writeBytesToFile(schemaFile, schemaBytes);
  }

  /**
   * Overwrites any existing file. Errors are logged as warnings and not rethrown, so callers
   * continue after a failed write.
   */
  private void writeBytesToFile(File originalIconFile, byte[] iconData) {
    try (FileOutputStream os = new FileOutputStream(originalIconFile)) {
      os.write(iconData);
      os.flush();
    } catch (Exception ex) {
      MuleCorePlugin.logWarning("Unexpected writing data", ex);
    }
  }

  private File getOrCreateArtifactAssetsRootDir(ArtifactDescriptor artifact) {
    Path artifactPathInCache = getPathCacheForArtifact(artifact);
    File file = artifactPathInCache.toFile();
    if (!file.exists()) {
      file.mkdirs();
    }
    return file;
  }

  /**
   * The group id is split on dots into nested folders, then artifact id and version are appended.
   * For example, group "org.example.demo", artifact "conn", version "1.0" gives
   * base/org/example/demo/conn/1.0.
   */
  private Path getPathCacheForArtifact(ArtifactDescriptor artifact) {
    Path baseDir = ToolingCachePathUtils.getEditorsCachePath().toFile().toPath();
    String groupId = artifact.getGroupId();
    String[] split = groupId.split("\\.");
    List<String> groupIdParts = Arrays.asList(split);
    for (String part : groupIdParts) {
      baseDir = baseDir.resolve(part);
    }
    return baseDir.resolve(artifact.getArtifactId()).resolve(artifact.getVersion());
  }

  private String getPaletteIconFileName(String key) {
    // Replacing ".svg" with "-" turns "op.svg" into "op-palette-icon.png". An empty key gives
    // plain "palette-icon.png".
    return key.replace(".svg", "-") + "palette-icon.png";
  }

  private String getHighResPaletteIconFileName(String key) {
    return key.replace(".svg", "-") + "palette-icon@2x.png";
  }

  private String getCanvasIconFilename(String key) {
    return key.replace(".svg", "-") + "canvas-icon.png";
  }

  private String getHighResIconFilename(String key) {
    return key.replace(".svg", "-") + "canvas-icon@2x.png";
  }

  private void saveIcon(byte[] iconData, int size, String fileName, File parentFolder) {
    try (ByteArrayInputStream data = new ByteArrayInputStream(iconData)) {
      File hd = new File(parentFolder, fileName);
      // An existing PNG is kept as is, even though the source icon file is rewritten on every
      // load.
      if (!hd.exists()) {
        // The PNG generator comes from the studio context and is looked up on each call.
        MuleCorePlugin.getStudioContext().get(IconsGenerator.class).toPng(size, size, data, hd.toPath());
      }

    } catch (Exception ex) {
      MuleCorePlugin.logWarning("Unexpected error storing icon data", ex);
    }

  }
}
