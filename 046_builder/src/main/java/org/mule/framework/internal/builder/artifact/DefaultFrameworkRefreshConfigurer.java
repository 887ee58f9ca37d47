package org.mule.framework.internal.builder.artifact;

import com.garletia.mule.framework.api.builder.FrameworkRefreshConfigurer;

/**
 * The settings of a refresh; a refresh rebuilds the base artifact as it stands now.
 */
public class DefaultFrameworkRefreshConfigurer implements FrameworkRefreshConfigurer {
}
