/*
 * Gives the extension models of a deployed application, all of them or one by name, and renders
 * one model or a list of them as JSON.
 */
package com.garletia.agent.services;

import java.util.List;
import java.util.Optional;
import org.mule.runtime.api.meta.model.ExtensionModel;

/**
 * The contract of the agent service implemented by MuleAgentExtensionService.
 */
public interface ExtensionService {

  List<ExtensionModel> getExtensionModels(String appName);

  Optional<ExtensionModel> getExtensionModel(String appName, String extensionName);

  String toJson(ExtensionModel extensionModel);

  String toJson(List<ExtensionModel> extensionModels);
}
