/*
 * Builds a remote declaration session from a session config the first time it is asked for. It
 * assembles an artifact declaration from the configured global elements and global parameters,
 * then checks required parameters against the extension models. It converts the dependencies to
 * the agent request model and asks the runtime tooling service to create the session. The outcome,
 * success or a captured failure, is held in a LazyValue, so the whole build and remote call happen
 * once per provider. Validation covers configuration declarations, their connections and global
 * parameters, and throws ValidationException, which the lazy supplier turns into a failure
 * deployment.
 */
package org.mule.tooling.client.internal.session.factory;

import static java.lang.String.format;
import static java.util.stream.Collectors.toList;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ValidationException;

import org.jetbrains.annotations.NotNull;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;
import org.mule.runtime.app.declaration.api.IdentifiableElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.app.declaration.api.fluent.ArtifactDeclarer;
import org.mule.runtime.app.declaration.api.fluent.ElementDeclarer;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.client.api.descriptors.dependency.Dependency;
import org.mule.tooling.client.internal.session.DeclarationSessionConfig;
import org.mule.tooling.client.internal.session.ExtensionModelProvider;

/**
 * Provides a {@link RemoteDeclarationSessionDeployment} that wraps the remote declaration session with all the configured components as the declaration configuration.
 */
public class RemoteDeclarationSessionProvider {

  /**
   * Memoized deployment outcome; its supplier runs on the first get(), and every later get()
   * returns the same result.
   */
  private LazyValue<RemoteDeclarationSessionDeployment> declarationSessionDeploymentLazyValue;

  public RemoteDeclarationSessionProvider(ExtensionModelProvider extensionModelProvider, RuntimeToolingService runtimeToolingService, DeclarationSessionConfig sessionConfig) {

    // The constructor only stores the supplier; no validation or remote call happens until
    // getRemoteDeclarationSession is first called.
    this.declarationSessionDeploymentLazyValue = new LazyValue<>(() -> {
      ArtifactDeclarer artifactDeclarer = ElementDeclarer.newArtifact();
      // Configuration declarations are added before global parameter declarations, and each group
      // keeps the order in which sessionConfig returns it.
      sessionConfig.getConfigurationElementDeclarations().stream().forEach(configurationElementDeclaration -> artifactDeclarer.withGlobalElement(configurationElementDeclaration));
      sessionConfig.getGlobalParameterDeclarations().stream().forEach(globalParameterDeclaration -> artifactDeclarer.withGlobalElement(globalParameterDeclaration));
      // Validation runs inside the try so that a ValidationException becomes a failure deployment
      // rather than escaping from get().
      try {
        // Calling validate to throw ValidationException if an element declaration has missing required parameters before deployment
        validateRequiredParameters(extensionModelProvider, sessionConfig);

        // The request carries the converted plugin dependencies, the assembled artifact
        // declaration and the session properties.
        DeclarationSessionCreationRequest request
          = new DeclarationSessionCreationRequest(sessionConfig.getDependencies()
            .stream()
            .map(dependency -> toAgentPluginDependency(dependency))
            .collect(Collectors.toList()),
            artifactDeclarer.getDeclaration(), sessionConfig.getSessionProperties());

        return RemoteDeclarationSessionDeployment.success(runtimeToolingService.createDeclarationSession(request));
      } catch (Exception e) {
        // Any exception, whether from validation, dependency conversion or the remote call, is
        // kept in the failure result, so callers must check isSuccess instead of catching.
        return RemoteDeclarationSessionDeployment.failure(e);
      }
    });
  }

  /**
   * The first call triggers the build and the remote creation; a failure is cached too, so later
   * calls return the same failure without retrying.
   */
  public RemoteDeclarationSessionDeployment getRemoteDeclarationSession() {
    return declarationSessionDeploymentLazyValue.get();
  }

  public boolean isDeployed() {
    // Does not trigger deployment: before the lazy value is computed it answers false, and
    // afterwards it answers true only for a successful deployment.
    return declarationSessionDeploymentLazyValue.isComputed() ? declarationSessionDeploymentLazyValue.get().isSuccess() : false;
  }

  /**
   * Validates that required parameters are present on the ElementDeclaration for all the components declared.
   * <p>
   * It does not validates current parameter values, formats, etc.
   *
   * @param extensionModelProvider available extension models to retrieve component metadata.
   * @param sessionConfig helds required information to create the declaration session: configuration element declarations and global parameters.
   */
  private void validateRequiredParameters(ExtensionModelProvider extensionModelProvider,
      DeclarationSessionConfig sessionConfig) {
    // For each configuration declaration the extension is resolved, its configuration model is
    // found by name, its required parameters are checked, and then its connection is checked; the
    // first problem found throws and stops the walk.
    sessionConfig.getConfigurationElementDeclarations().forEach(configurationElementDeclaration -> {
      ExtensionModel extensionModel = validateIdentifiableElementDeclaration(extensionModelProvider, configurationElementDeclaration);
      // The NoSuchElement error case is already handled inside validateIdentifiableElementDeclaration
      ConfigurationModel configurationModel = extensionModel.getConfigurationModel(configurationElementDeclaration.getName())
          .orElseThrow(() -> new ValidationException(format("Could not find component: '%s:%s'", configurationElementDeclaration.getDeclaringExtension(), configurationElementDeclaration.getName())));

      // "name" is counted as declared, so a required parameter called 'name' in the configuration
      // model never fails here; the refName is only added to the error message.
      validateRequiredParameters(configurationElementDeclaration, configurationModel, Optional.of("name"), Optional.of(configurationElementDeclaration.getRefName()), Optional.empty());

      // A connection is validated only when declared, and the configuration's refName is passed on
      // so connection errors name their container.
      configurationElementDeclaration.getConnection()
          .ifPresent(connectionElementDeclaration -> validateConnectionElementDeclaration(extensionModelProvider, connectionElementDeclaration, configurationElementDeclaration.getRefName()));
    });

    sessionConfig.getGlobalParameterDeclarations().forEach(globalParameter -> {
      // Global parameters are checked only for a non-null value, not against any extension model.
      if (globalParameter.getValue() == null) {
        throw new ValidationException(format("GlobalParameter with refName: '%s' for '%s:%s' does not has a value",
            globalParameter.getRefName(), globalParameter.getDeclaringExtension(), globalParameter.getName()));
      }
    });

  }

  /**
   * Compares parameter names only: declared names from every group are merged into one set, so
   * group membership is not checked and repeated names count once.
   */
  private void validateRequiredParameters(ParameterizedElementDeclaration parameterizedElementDeclaration,
      ParameterizedModel parameterizedModel, Optional<String> nameProviderParameter, Optional<String> refName, Optional<String> containerElementName) {
    Set<String> declaredParameterNames = parameterizedElementDeclaration.getParameterGroups().stream()
        .flatMap(parameterGroupElementDeclaration -> parameterGroupElementDeclaration.getParameters().stream())
        .map(parameterElementDeclaration -> parameterElementDeclaration.getName())
        .collect(Collectors.toSet());

    // The optional name parameter joins the declared names, so a required model parameter with
    // that name counts as present.
    nameProviderParameter.ifPresent(nameParameter -> declaredParameterNames.add(nameParameter));

    // Only the first missing required parameter, in the order getAllParameterModels returns them,
    // is reported.
    Optional<ParameterModel> missingRequiredParameter = parameterizedModel.getAllParameterModels()
        .stream()
        .filter(parameterModel -> parameterModel.isRequired())
        .filter(parameterModel -> !declaredParameterNames.contains(parameterModel.getName()))
        .findFirst();

    if (missingRequiredParameter.isPresent()) {
      StringBuilder messageBuilder = new StringBuilder();
      // The three %s slots take the missing parameter, extension and element names; the suffixes
      // are appended after them, e.g. missing 'host' on 'ext:config' with ref 'cfg' gives
      // "Parameter 'host' is required but was not found on element: 'ext:config', refName: 'cfg'".
      messageBuilder.append("Parameter '%s' is required but was not found on element: '%s:%s'");
      refName.ifPresent(ref -> messageBuilder.append(", refName: '").append(ref).append("'"));
      containerElementName.ifPresent(containerName -> messageBuilder.append(", containerElement: '").append(containerName).append("'"));
      throw new ValidationException(format(messageBuilder.toString(), missingRequiredParameter.get().getName(),
          parameterizedElementDeclaration.getDeclaringExtension(), parameterizedElementDeclaration.getName()));
    }
  }

  /**
   * Connection declarations are checked with no name parameter and no refName, and the containing
   * configuration's refName is used as containerElement in the message.
   */
  private void validateConnectionElementDeclaration(ExtensionModelProvider extensionModelProvider, ConnectionElementDeclaration connectionElementDeclaration, String containerRefName) {
    ExtensionModel extensionModel = validateIdentifiableElementDeclaration(extensionModelProvider, connectionElementDeclaration);
    // First we look for top level connection providers
    Optional<ConnectionProviderModel> connectionProviderModel = extensionModel.getConnectionProviders()
        .stream()
        .filter(cp -> cp.getName().equals(connectionElementDeclaration.getName()))
        .findFirst();

    // If a top level connection wasn't found, then look for configuration connection providers
    if (!connectionProviderModel.isPresent()) {
      // Searches the connection providers of every configuration model in the extension, not only
      // the configuration holding this connection, and takes the first name match.
      connectionProviderModel = extensionModel.getConfigurationModels().stream()
          .flatMap(cm -> cm.getConnectionProviders().stream())
          .filter(cp -> cp.getName().equals(connectionElementDeclaration.getName()))
          .findFirst();
    }

    if (connectionProviderModel.isPresent()) {
      validateRequiredParameters(connectionElementDeclaration,
          connectionProviderModel.get(), Optional.empty(), Optional.empty(), Optional.of(containerRefName));
    } else {
      // Neither search found a provider with this name, so the declaration cannot be checked and
      // is rejected.
      throw new ValidationException(format("Could not find component: '%s:%s'", connectionElementDeclaration.getDeclaringExtension(), connectionElementDeclaration.getName()));
    }
  }

  /**
   * Resolves the extension model by the declaration's declaring extension name, and throws
   * ValidationException listing every known extension name when it is absent, so it never returns
   * null.
   */
  @NotNull
  private ExtensionModel validateIdentifiableElementDeclaration(ExtensionModelProvider extensionModelProvider,
      IdentifiableElementDeclaration elementDeclaration) {
    String declaringExtension = elementDeclaration.getDeclaringExtension();
    return extensionModelProvider.get(declaringExtension)
        .orElseThrow(() -> new ValidationException(format("ElementDeclaration is defined for extension: '%s' which is not part of the context: '%s'", declaringExtension, extensionModelProvider.getAllNames())));
  }

  /**
   * Copies each field of the client dependency onto a new agent request dependency; each exclusion
   * is mapped to a new agent exclusion carrying only its group and artifact ids.
   */
  private static org.mule.tooling.api.request.session.model.Dependency toAgentPluginDependency(Dependency fromDependency) {
    org.mule.tooling.api.request.session.model.Dependency toDependency = new org.mule.tooling.api.request.session.model.Dependency();

    toDependency.setGroupId(fromDependency.getGroupId());
    toDependency.setArtifactId(fromDependency.getArtifactId());
    toDependency.setVersion(fromDependency.getVersion());
    toDependency.setClassifier(fromDependency.getClassifier());
    toDependency.setType(fromDependency.getType());
    toDependency.setScope(fromDependency.getScope());
    toDependency.setSystemPath(fromDependency.getSystemPath());
    toDependency.setOptional(fromDependency.getOptional());
    toDependency.setExclusions(fromDependency.getExclusions().stream().map(fromExclusion -> {
      org.mule.tooling.api.request.session.model.Exclusion toExclusion = new org.mule.tooling.api.request.session.model.Exclusion();
      toExclusion.setGroupId(fromExclusion.getGroupId());
      toExclusion.setArtifactId(fromExclusion.getArtifactId());
      return toExclusion;
    }).collect(toList()));

    return toDependency;
  }
}
