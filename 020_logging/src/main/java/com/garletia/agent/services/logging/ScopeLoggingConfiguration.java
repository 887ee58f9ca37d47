package com.garletia.agent.services.logging;

import com.garletia.agent.domain.logging.LogLevel;

/**
 * The level set for one logger (scope) of an artifact.
 */
public class ScopeLoggingConfiguration {

  private String scope;
  private LogLevel logLevel;

  public ScopeLoggingConfiguration(String scope, LogLevel logLevel) {
    this.scope = scope;
    this.logLevel = logLevel;
  }

  public String getScope() {
    return scope;
  }

  public LogLevel getLogLevel() {
    return logLevel;
  }
}
