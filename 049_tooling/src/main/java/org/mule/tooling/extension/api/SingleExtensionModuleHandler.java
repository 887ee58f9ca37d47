/*
 * Builds a module handler for one extension dependency in one of three ways: from a freshly loaded
 * extension model, from a cached ExternalContribution, or, when no model is available, as a
 * placeholder with fixed undefined values. The model path generates an editor namespace and merges
 * it under any custom editor the customization manager supplies. It then packages everything into
 * an ExternalContribution, hands that to the caller's consumer, and builds the module from it.
 * Every path ends in buildModule with the editor namespace marshalled to a DOM Document. Failures
 * in the model and cache paths are logged rather than thrown, so such a handler can exist with no
 * module built.
 */
package org.mule.tooling.extension.api;

import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;

import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.XmlDslModel;
import org.mule.tooling.core.JAXBContextHelper;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.contribution.ErrorModel;
import org.mule.tooling.core.module.contribution.ErrorModelMapper;
import org.mule.tooling.core.module.contribution.ExternalContribution;
import org.mule.tooling.core.module.contribution.ExternalLibraryMapper;
import org.mule.tooling.core.module.contribution.ExternalLibraryModel;
import org.mule.tooling.core.module.internal.IModuleHandler;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.ExtensionModelLoadException;
import org.mule.tooling.core.utils.ExtensionModelLoaderUtils;
import org.mule.tooling.core.utils.Tuple;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.mule.tooling.editor.model.Namespace;
import org.mule.tooling.internal.core.module.JarBasedArtifact;
import org.mule.tooling.internal.customization.CustomizationManager;
import org.mule.tooling.internal.extension.api.EditorGeneratorUtils;
import org.mule.tooling.internal.extension.api.generation.CachingDslElementSytaxResolver;
import org.w3c.dom.Document;

public class SingleExtensionModuleHandler extends BaseModuleHandler {

  /**
   * Used as the namespace, prefix and schema location of the placeholder module.
   */
  private static final String UNDEFINED_SCHEMA_COMPONENT = "STUDIO-UNDEF-S750";
  private static final String UNDEFINED_PROPERTY_VALUE = "N/A";
  private static final String UNDEFINED_DESCRIPTION = "Not available";

  /**
   * A present model yields a full handler and an absent model yields a placeholder handler. Only
   * an ExtensionModelLoadException is logged and turned into empty, which leaves that dependency
   * with no handler.
   */
  public static Optional<IModuleHandler<ExternalContributionMuleModule>> create(String serverVersion,
                                                                                MavenDependency dependency,
                                                                                List<Repository> repositories,
                                                                                Consumer<ExternalContribution> consumer) {
    try {
      Optional<Tuple<ExtensionModel, DslSyntaxResolver>> extensionModel =
          ExtensionModelLoaderUtils.getExtensionModel(dependency, serverVersion, repositories);
      if (extensionModel.isPresent()) {
        return Optional.of(new SingleExtensionModuleHandler(extensionModel.get().first(), dependency,
                                                            extensionModel.get().second(), consumer));
      } else {
        return Optional.of(new SingleExtensionModuleHandler(dependency));
      }

    } catch (ExtensionModelLoadException e) {
      MuleCorePlugin
          .logError("Error while loading model for: " + MavenUtils.getGAV(dependency)
              + ". This dependency wont have an UI to configure it.", e);
      return Optional.empty();
    }
  }

  public SingleExtensionModuleHandler(ExtensionModel model, MavenDependency dependency,
      DslSyntaxResolver dslResolvingContext, Consumer<ExternalContribution> consumer) {
    // The given DSL resolver is wrapped in CachingDslElementSytaxResolver before editor generation
    // uses it.
    init(model, dependency, CachingDslElementSytaxResolver.createWith(dslResolvingContext), consumer);
  }

  /**
   * Rebuilds the module from a cached contribution: the artifact version comes from the cached
   * contribution, and nothing is passed to a consumer.
   */
  public SingleExtensionModuleHandler(MavenDependency dependency, ExternalContribution editor) {
    File mavenDependencyLocalFile = CoreUtils.getFileInLocalRepo(dependency);
    // Resolving the local file happens outside the try, so a failure there propagates to the
    // caller instead of being logged.
    String contributionJarName = mavenDependencyLocalFile.getName();
    try {
      String name = editor.getName();
      String version = editor.getVersion();
      String id = MavenUtils.getGAV(dependency);
      Artifact muleArtifact = new JarBasedArtifact(id, version, mavenDependencyLocalFile);
      String description = editor.getDescription();
      String namespace = editor.getEditor().getUrl();
      String prefix = editor.getEditor().getPrefix();
      String schemaLocation = editor.getSchemaLocation();
      String iconPath = editor.getIcon();
      Set<ErrorModel> errorModels = editor.getErrorModels();
      Set<ExternalLibraryModel> externalLibraryModels = editor.getExternalLibraries();
      buildModule(dependency, muleArtifact, name, description, namespace, prefix, schemaLocation, contributionJarName,
                  errorModels, externalLibraryModels, iconPath, getDoc(editor.getEditor()));
    } catch (Exception e) {
      MuleCorePlugin.logError("Unexpected error loading contribution from: " + contributionJarName, e);
    }

  }

  /**
   * Builds a placeholder module using the artifact id as the name, fixed undefined description,
   * namespace, prefix, schema location and icon, no error models or libraries, and an empty editor
   * namespace.
   */
  public SingleExtensionModuleHandler(MavenDependency dependency) {
    File mavenDependencyLocalFile = CoreUtils.getFileInLocalRepo(dependency);
    String contributionJarName = mavenDependencyLocalFile.getName();
    String id = MavenUtils.getGAV(dependency);
    String version = dependency.getVersion();
    Artifact muleArtifact = new JarBasedArtifact(id, version, mavenDependencyLocalFile);
    try {
      buildModule(dependency, muleArtifact,
                  dependency.getArtifactId(), UNDEFINED_DESCRIPTION,
                  UNDEFINED_SCHEMA_COMPONENT, UNDEFINED_SCHEMA_COMPONENT,
                  UNDEFINED_SCHEMA_COMPONENT, contributionJarName, Collections.emptySet(),
                  Collections.emptySet(), UNDEFINED_PROPERTY_VALUE, getDoc(new Namespace()));
    } catch (JAXBException e) {
      MuleCorePlugin.logError("Unexpected error", e);
    }
  }


  private void init(ExtensionModel model, MavenDependency dependency,
      DslSyntaxResolver dslResolvingContext, Consumer<ExternalContribution> consumer) {

    File mavenDependencyLocalFile = CoreUtils.getFileInLocalRepo(dependency);
    String contributionJarName = mavenDependencyLocalFile.getName();
    try {
      String id = MavenUtils.getGAV(dependency);
      String name = model.getName();
      String version = model.getVersion();
      Artifact muleArtifact = new JarBasedArtifact(id, version, mavenDependencyLocalFile);
      String description = model.getDescription();
      XmlDslModel xmlDslModel = model.getXmlDslModel();
      String namespace = xmlDslModel.getNamespace();
      String prefix = xmlDslModel.getPrefix();
      String schemaLocation = xmlDslModel.getSchemaLocation();
      Set<org.mule.tooling.client.api.extension.model.ErrorModel> errorModels = model.getErrorModels();
      Set<org.mule.tooling.client.api.extension.model.ExternalLibraryModel> externalLibraryModels =
          model.getExternalLibraryModels();

      // The editor generated from the model, merged under a custom editor when one can be read.
      Namespace document = getDocument(id, model, dslResolvingContext, dependency);

      ExternalContribution contribution = new ExternalContribution();
      contribution.setName(name);
      contribution.setVersion(version);
      contribution.setEditor(document);
      contribution.setDescription(description);
      contribution.setSchemaLocation(schemaLocation);
      // The client-API error and library models are mapped into the contribution's own types, and
      // buildModule below receives these mapped sets rather than the originals.
      contribution.setErrorModels(ErrorModelMapper.toErrorModels(errorModels));
      contribution.setExternalLibraries(ExternalLibraryMapper.toExternalLibraries(externalLibraryModels));
      // Both icon paths are derived from the module id and the generated editor document.
      contribution.setIcon(EditorGeneratorUtils.getSmallIconPath(id, document));
      contribution.setImage(EditorGeneratorUtils.getLargeIconPath(id, document));
      // Storing the customization bundle id lets ModuleHandlerFactory later check whether a cached
      // contribution still matches the current customization.
      CustomizationManager.getInstance().getCustomizationBundleId(dependency)
          .ifPresent(contribution::setCustomUIBundleID);

      // The consumer runs before buildModule, so the contribution is handed on even if building
      // the module afterwards throws and is logged.
      consumer.accept(contribution);

      buildModule(dependency, muleArtifact, name, description, namespace,
                  prefix, schemaLocation, contributionJarName, contribution.getErrorModels(),
                  contribution.getExternalLibraries(), contribution.getIcon(), getDoc(document));
    } catch (Exception e) {
      MuleCorePlugin.logError("Unexpected error loading contribution from: " + contributionJarName, e);
    }
  }

  /**
   * Marshals the namespace through the shared JAXB marshaller into a new empty DOM document.
   */
  private Document getDoc(Namespace editor) throws JAXBException {
    DocumentBuilder db = XmlFactoryUtils.createSecureDocumentBuilder();
    Document document = db.newDocument();
    Marshaller marshaller = JAXBContextHelper.getInstance().getMarshaller();
    marshaller.marshal(editor, document);
    return document;
  }

  private Namespace getDocument(String moduleId, ExtensionModel model, DslSyntaxResolver dslResolvingContext, MavenDependency dependency)
      throws JAXBException {
    Optional<Namespace> customUI = getCustomUI(dependency);
    return getDocumentFromModel(moduleId, model, dslResolvingContext, customUI);
  }

  /**
   * Returns empty when no custom editor path exists, or when opening or unmarshalling the file
   * fails; that failure is logged and the generated editor is used alone. Obtaining the
   * unmarshaller can still throw JAXBException to the caller.
   */
  private Optional<Namespace> getCustomUI(MavenDependency dependency) throws JAXBException {
    Optional<URL> customEditorPath = CustomizationManager.getInstance().customEditorPath(dependency);
    if (customEditorPath.isPresent()) {
      Unmarshaller jaxbUnmarshaller =
          JAXBContextHelper.getInstance().getUnmarshaller();

      try (InputStream stream = customEditorPath.get().openStream()) {
        return Optional.ofNullable((Namespace) jaxbUnmarshaller.unmarshal(stream));
      } catch (Exception e) {
        MuleCorePlugin.logError("Unable to parse file to document", e);
      }
    }
    return Optional.empty();
  }

  private Namespace getDocumentFromModel(String moduleId, ExtensionModel model, DslSyntaxResolver dslResolvingContext,
                                         Optional<Namespace> customUI) {
    Namespace editorModel = ExtensionDiscovererUtils.getEditorModelFrom(moduleId, model, dslResolvingContext);
    if (customUI.isPresent()) {
      // The custom UI is the merge base, so its metadata and components take precedence. Generated
      // components are added only where no custom component has the same local id and class.
      editorModel = ExtensionDiscovererUtils.merge(customUI.get(), editorModel);
    }
    return editorModel;
  }


  @Override
  public String toString() {
    return "SingleExtensionModuleHandler [muleModule=" + super.muleModule + "]";
  }

  public static Optional<IModuleHandler<ExternalContributionMuleModule>> create(MavenDependency dependency,
                                                                                ExternalContribution editor) {
    // A cached contribution is used only while the dependency jar still exists in the local
    // repository. Otherwise empty is returned and ModuleHandlerFactory falls back to loading from
    // the repository.
    File fileInLocalRepo = CoreUtils.getFileInLocalRepo(dependency);
    if (fileInLocalRepo.exists()) {
      return Optional.of(new SingleExtensionModuleHandler(dependency, editor));
    } else {
      return Optional.empty();
    }
  }

}
