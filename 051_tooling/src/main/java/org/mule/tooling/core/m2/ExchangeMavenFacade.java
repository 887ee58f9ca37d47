package org.mule.tooling.core.m2;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.tooling.core.auth.IServiceUrlBuilder;

/**
 * The Exchange Maven facade as a repository of project poms and of the settings: its current id, name and API
 * version, and the ids older poms used for it.
 */
public final class ExchangeMavenFacade {

  private static final String CURRENT_ID = "anypoint-exchange-v3";
  private static final String CURRENT_NAME = "Anypoint Exchange";
  private static final List<String> OLD_IDS = Arrays.asList("anypoint-exchange", "anypoint-exchange-v2");

  private ExchangeMavenFacade() {
  }

  public static String getCurrentId() {
    return CURRENT_ID;
  }

  public static String getCurrentName() {
    return CURRENT_NAME;
  }

  public static String getCurrentAPIVersion() {
    return IServiceUrlBuilder.API_V3_VERSION;
  }

  public static List<String> getOldRepositoryIds() {
    return OLD_IDS;
  }

  /**
   * The current id first, then the older ones.
   */
  public static List<String> getKnownRepositoryIds() {
    return Stream.concat(Stream.of(CURRENT_ID), OLD_IDS.stream()).collect(Collectors.toList());
  }
}
