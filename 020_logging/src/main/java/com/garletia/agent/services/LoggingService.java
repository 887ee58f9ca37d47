/*
 * Reads and sets a LogLevel for one scope of a named domain or application, with the getters and
 * setters paired and keyed by artifact name and scope. Every method declares
 * IllegalArgumentException and NoSuchElementException.
 */
package com.garletia.agent.services;

import com.garletia.agent.domain.logging.LogLevel;
import java.util.NoSuchElementException;

/**
 * The contract of the agent service implemented by MuleAgentLoggingService.
 */
public interface LoggingService {

  LogLevel getDomainLoggingLevel(String domainName, String scope) throws IllegalArgumentException, NoSuchElementException;

  void setDomainLoggingLevel(String domainName, String scope, LogLevel logLevel) throws IllegalArgumentException, NoSuchElementException;

  LogLevel getApplicationLoggingLevel(String applicationName, String scope) throws IllegalArgumentException, NoSuchElementException;

  void setApplicationLoggingLevel(String applicationName, String scope, LogLevel logLevel) throws IllegalArgumentException, NoSuchElementException;
}
