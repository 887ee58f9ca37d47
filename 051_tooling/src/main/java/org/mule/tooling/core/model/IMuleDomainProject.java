package org.mule.tooling.core.model;

/**
 * Domain backed by a workspace project, so it is always internal and always valid.
 */
public interface IMuleDomainProject extends IMuleProject, IMuleDomain {

  /**
   * The property for a notification when domain name changes on the domain project instance
   */
  public static final String PROP_DOMAIN_NAME = "prop_domain_name";

  void setDomainName(String domainName);

  @Override
  default boolean isExternal() {
    return false;
  }

  @Override
  default boolean isValid() {
    return true;
  }

}
