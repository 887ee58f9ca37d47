package org.mule.tooling.core.m2;

import java.util.List;

/**
 * The Maven settings the studio resolves with: its repositories.
 */
public interface Settings {

  List<Repository> getRepositories();
}
