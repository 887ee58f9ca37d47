/*
 * Supplies optional initial values for a new project: each getter returns its own value, or the
 * given default when it has none. EmptyData is the implementation with no values at all and
 * returns every default unchanged; its single instance is created on the first call to instance()
 * through the nested holder class.
 */
package org.mule.tooling.core.impl.model;

public interface ProjectInitializationData {

  String getName(String defaultValue);

  String getRuntimeId(String defaultValue);

  String getDescription(String defaultValue);

  String getDomainName(String defaultValue);

  String getPolicyName(String defaultValue);

  public static class EmptyData implements ProjectInitializationData {

    private static class Singleton {

      private static final EmptyData instance = new EmptyData();
    }

    public static EmptyData instance() {
      return Singleton.instance;
    }

    @Override
    public String getName(String defaultValue) {
      return defaultValue;
    }

    @Override
    public String getRuntimeId(String defaultValue) {
      return defaultValue;
    }

    @Override
    public String getDescription(String defaultValue) {
      return defaultValue;
    }

    @Override
    public String getDomainName(String defaultValue) {
      return defaultValue;
    }

    @Override
    public String getPolicyName(String defaultValue) {
      return defaultValue;
    }
  }
}
