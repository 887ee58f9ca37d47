package com.garletia.agent.domain.action;

/**
 * Where a server action stands.
 */
public enum ServerActionStatus {
  PENDING, COMPLETED, FAILED
}
