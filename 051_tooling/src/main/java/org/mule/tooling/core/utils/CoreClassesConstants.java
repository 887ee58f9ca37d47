package org.mule.tooling.core.utils;

/**
 * Type ids (the runtime's class names) of the runtime's core types that editors treat specially.
 */
public final class CoreClassesConstants {

  public static final String TLS_CONTEXT_FACTORY_TYPE_ID = "org.mule.runtime.api.tls.TlsContextFactory";

  public static final String POOLING_PROFILE_TYPE_ID = "org.mule.runtime.api.config.PoolingProfile";

  private CoreClassesConstants() {}
}
