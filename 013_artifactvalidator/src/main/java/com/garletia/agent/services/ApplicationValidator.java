package com.garletia.agent.services;

import com.garletia.agent.exception.ApplicationValidationException;

import java.io.IOException;
import java.util.Map;

/**
 * Checks an application before it is deployed; validators are grouped by type and told apart by name.
 */
public interface ApplicationValidator {

  String getType();

  String getName();

  void validate(Map<String, Object> args) throws ApplicationValidationException, IOException;
}
