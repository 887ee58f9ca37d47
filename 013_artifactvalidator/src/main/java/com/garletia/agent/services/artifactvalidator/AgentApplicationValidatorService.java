/*
 * Runs pluggable application validators against an artifact, driven by an ordered list of
 * validator settings. doStart groups the injected validators by their type. validate then walks
 * the configured entries, and for each enabled one takes the validators of its type, merges the
 * entry's arguments into one shared argument map, and runs either all of them or only the one
 * named. Any validator exception stops the walk and reaches the caller.
 */
package com.garletia.agent.services.artifactvalidator;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.Type;
import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.exception.ApplicationValidationException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ApplicationValidator;
import com.garletia.agent.services.ApplicationValidatorService;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.EncryptionService;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Named("mule.agent.artifact.validator.service")
@Singleton
public class AgentApplicationValidatorService extends ConfigurableAgentService implements ApplicationValidatorService {

  private static final Logger LOGGER = LogManager.getLogger(AgentApplicationValidatorService.class);

  /**
   * Reserved keys under which validate passes the application name, the artifact's URI path and
   * the caller's properties. Configuration arguments with the same key overwrite them, because
   * those arguments are merged in afterwards.
   */
  public static final String APPLICATION_NAME_KEY = "_APPLICATION_NAME";
  public static final String APPLICATION_PATH_KEY = "_APPLICATION_FILE_PATH";
  public static final String APPLICATION_PROPERTIES_KEY = "_APPLICATION_PROPERTIES";

  /**
   * Ordered validator settings. validate visits them in array order, so arguments from a later
   * enabled entry replace equal keys from an earlier one.
   */
  @Configurable(type = Type.DYNAMIC, value = "[]")
  private ValidatorConfiguration[] validators;

  @Inject
  List<ApplicationValidator> applicationValidators;

  @Inject
  EncryptionService encryptionService;

  /**
   * Built in doStart and only read afterwards, so doStart must run before validate.
   */
  private Map<String, List<ApplicationValidator>> validatorsByType;

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    return Collections.emptyList();
  }

  @Override
  public void doStart() {
    LOGGER.info("Initializing Artifact Validator service");
    // Groups by getType and keeps injection order within each group: validators A and B of type x
    // and C of type y give {x=[A,B], y=[C]}.
    validatorsByType = applicationValidators.stream().collect(Collectors.groupingBy(ApplicationValidator::getType));
    LOGGER.info("Total validators loaded: {}", applicationValidators.size());
    if (applicationValidators.size() == 0) {
      return;
    }
    LOGGER.info("Validators listed by type:");
    for (Map.Entry<String, List<ApplicationValidator>> entry : validatorsByType.entrySet()) {
      LOGGER.info("\tType: {} Names: {}", entry.getKey(), entry.getValue().stream().map(v -> v.getName()).collect(Collectors.toList()));
    }
  }

  @Override
  public void doStop() {
    LOGGER.info("Stopping HealthCheck service");
  }

  @Override
  public void validate(String applicationName, URI artifactUri, Map<String, String> props)
      throws ApplicationValidationException, IOException {
    // One map is reused for every entry, so arguments added by an earlier enabled entry stay
    // visible to validators of later entries.
    Map<String, Object> validateArgs = new HashMap<>();
    validateArgs.put(APPLICATION_NAME_KEY, applicationName);
    validateArgs.put(APPLICATION_PATH_KEY, artifactUri.getPath());
    validateArgs.put(APPLICATION_PROPERTIES_KEY, props);

    boolean validated = false;
    for (ValidatorConfiguration validatorConfig : validators) {
      if (validatorConfig.isEnabled()) {
        List<ApplicationValidator> currentValidators = validatorsByType.get(validatorConfig.getType());
        if (validatorConfig.getArgs() != null && !validatorConfig.getArgs().isEmpty()) {
          validateArgs.putAll(validatorConfig.getArgs());
        }
        execute(validatorConfig, currentValidators, validateArgs);
        // Set as soon as any enabled entry is handled, whether or not a named validator was found
        // for it.
        validated = true;
      }
    }
    if (validated) {
      LOGGER.info("Application validation success for application: '{}'.", applicationName);
    } else {
      LOGGER.info("Application '{}' was not validated. No validators enabled found", applicationName);
    }
  }

  @Override
  public void enable(boolean enabled) throws AgentEnableOperationException {
  }

  private void execute(ValidatorConfiguration validatorConfig, List<ApplicationValidator> validators,
                       Map<String, Object> validateArgs)
      throws IOException, ApplicationValidationException {
    // A missing or empty name runs every validator of the type in list order; if one throws, the
    // rest are skipped.
    if (validatorConfig.getName() == null || validatorConfig.getName().isEmpty()) {
      for (ApplicationValidator v : validators) {
        v.validate(validateArgs);
      }
    } else {
      // With a name, only one matching validator runs; if none has that name, nothing runs for
      // this entry.
      Optional<ApplicationValidator> foundValidator =
          validators.stream().filter(v -> v.getName().equals(validatorConfig.getName())).findAny();
      if (foundValidator.isPresent()) {
        foundValidator.get().validate(validateArgs);
      }
    }
  }

}
