/*
 * Declares the Workday extension to the Mule runtime purely through annotations on an empty class.
 * These give its name and category, its XML prefix and its single configuration type. They also
 * give the error types and the error provider it throws, the imported TCP socket properties type,
 * and the Java versions it supports.
 */
package com.garletia.connector.workday.extension.internal.extension;

import static org.mule.runtime.api.meta.Category.SELECT;
import static org.mule.sdk.api.meta.JavaVersion.JAVA_11;
import static org.mule.sdk.api.meta.JavaVersion.JAVA_17;
import static org.mule.sdk.api.meta.JavaVersion.JAVA_8;

import com.garletia.connector.workday.extension.api.proxy.DefaultHttpProxyConfig;
import com.garletia.connector.workday.extension.api.proxy.HttpProxyConfig;
import com.garletia.connector.workday.extension.api.proxy.NtlmProxyConfigImpl;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfiguration;
import com.garletia.connector.workday.extension.internal.error.WorkdayErrorType;
import com.garletia.connector.workday.extension.internal.error.provider.ExecuteErrorsProvider;

import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.Import;
import org.mule.runtime.extension.api.annotation.SubTypeMapping;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.license.RequiresEnterpriseLicense;
import org.mule.runtime.http.api.tcp.TcpClientSocketProperties;
import org.mule.sdk.api.annotation.JavaVersionSupport;

/**
 * The SubTypeMapping lets a proxy configuration be either a DefaultHttpProxyConfig or an
 * NtlmProxyConfigImpl wherever HttpProxyConfig is expected. The license annotation requires an
 * enterprise license but also accepts an evaluation one.
 */
@Extension(name = "Workday", category = SELECT)
@RequiresEnterpriseLicense(allowEvaluationLicense = true)
@Xml(prefix = "workday")
@Configurations(WorkdayConfiguration.class)
@ErrorTypes(WorkdayErrorType.class)
@Throws(ExecuteErrorsProvider.class)
@Import(type = TcpClientSocketProperties.class)
@SubTypeMapping(baseType = HttpProxyConfig.class, subTypes = {
    DefaultHttpProxyConfig.class,
    NtlmProxyConfigImpl.class})
@JavaVersionSupport({JAVA_8, JAVA_11, JAVA_17})
public class WorkdayConnector {

}
