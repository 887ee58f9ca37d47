package com.garletia.agent.domain.logging;

/**
 * The logging levels the agent sets, named as log4j names them.
 */
public enum LogLevel {
  OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL
}
