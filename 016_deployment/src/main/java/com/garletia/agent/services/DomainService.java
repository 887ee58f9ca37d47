/*
 * Deploys, redeploys, undeploys and looks up the runtime's domains by name, with the artifact
 * given as a URL, as bytes, or for one redeploy not at all. Every change may throw
 * ConcurrentDeploymentException.
 */
package com.garletia.agent.services;

import com.garletia.agent.domain.deployment.Domain;
import com.garletia.agent.exception.ConcurrentDeploymentException;
import java.util.List;

/**
 * The contract of the agent service implemented by AgentDomainService.
 */
public interface DomainService {

  void deploy(String domainName, String url) throws ConcurrentDeploymentException;

  void deploy(String domainName, byte[] domain) throws ConcurrentDeploymentException;

  void undeploy(String domainName) throws ConcurrentDeploymentException;

  void redeploy(String domainName) throws ConcurrentDeploymentException, IllegalArgumentException;

  void redeploy(String domainName, String url) throws ConcurrentDeploymentException;

  void redeploy(String domainName, byte[] domain) throws ConcurrentDeploymentException;

  List<Domain> listDomains();

  /**
   * DomainsHandler reads null as no such domain.
   */
  Domain getDomain(String domainName);
}
