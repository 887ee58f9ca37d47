package com.garletia.agent.services;

import com.garletia.agent.exception.AgentEncryptionException;

/**
 * Decrypts the values of the agent's configuration that are kept encrypted.
 */
public interface EncryptionService {

  String decrypt(String value) throws AgentEncryptionException;
}
