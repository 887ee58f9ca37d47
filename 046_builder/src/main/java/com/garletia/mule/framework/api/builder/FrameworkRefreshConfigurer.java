package com.garletia.mule.framework.api.builder;

/**
 * Settings of a refresh of a base framework.
 */
public interface FrameworkRefreshConfigurer {
}
