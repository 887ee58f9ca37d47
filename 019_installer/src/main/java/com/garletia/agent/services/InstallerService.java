package com.garletia.agent.services;

import java.io.InputStream;

/**
 * Replaces the agent plug-in of the runtime with the one inside an uploaded setup jar.
 */
public interface InstallerService {

  void upgradeAgent(InputStream binary);
}
