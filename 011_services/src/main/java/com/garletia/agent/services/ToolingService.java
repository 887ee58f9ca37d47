/*
 * Deploys, lists, looks up and disposes tooling applications and tooling domains in the runtime.
 * Each deploy comes in four shapes: from an exploded folder or from raw bytes, and either with an
 * artifact id the caller chooses (returning nothing) or without one (returning a String).
 * Deployment properties are always optional.
 */
package com.garletia.agent.services;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;

/**
 * The contract of the agent service implemented by MuleAgentToolingService.
 */
public interface ToolingService {

  /**
   * Applications name the domain they belong to, while domains take no such argument.
   */
  void deployToolingApplication(String artifactId, File appFolder, String domainName, Optional<Map<String, String>> deploymentProperties);

  String deployToolingApplication(File appFolder, String domainName, Optional<Map<String, String>> deploymentProperties);

  void deployToolingDomain(String artifactId, File domainFolder, Optional<Map<String, String>> deploymentProperties);

  String deployToolingDomain(File domainFolder, Optional<Map<String, String>> deploymentProperties);

  void deployToolingApplication(String artifactId, byte[] appContent, String domainName, Optional<Map<String, String>> deploymentProperties);

  String deployToolingApplication(byte[] appContent, String domainName, Optional<Map<String, String>> deploymentProperties);

  void deployToolingDomain(String artifactId, byte[] domainContent, Optional<Map<String, String>> deploymentProperties);

  String deployToolingDomain(byte[] domainContent, Optional<Map<String, String>> deploymentProperties);

  String disposeToolingDomain(String artifactId);

  /**
   * Disposal goes by artifact id and returns a String, matching the id-less deploy methods.
   */
  String disposeToolingApplication(String artifactId);

  List<String> listToolingApplications();

  List<String> listToolingDomains();

  /**
   * These return the runtime's own Application and Domain models, not the agent's domain types.
   */
  Application getDeployedApplication(String artifactId);

  Domain getDeployedDomain(String artifactId);
}
