/*
 * Registers the connector with the Mule SDK purely through annotations: they bind the
 * configuration class and XML prefix, name the extension, declare SalesforceErrorType as its error
 * enum, require an enterprise license while accepting evaluation ones, and list Java 8, 11 and 17
 * as supported.
 */
package org.mule.extension.salesforce.internal.extension;

import org.mule.extension.salesforce.internal.config.SalesforceConfiguration;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;
import org.mule.runtime.extension.api.annotation.license.RequiresEnterpriseLicense;
import org.mule.sdk.api.annotation.JavaVersionSupport;
import org.mule.sdk.api.meta.JavaVersion;

/**
 * Changing the XML prefix breaks existing Mule apps that reference this connector's elements.
 */
@Configurations(SalesforceConfiguration.class)
@Xml(prefix = "salesforce")
@Extension(name = "Salesforce", category = Category.SELECT)
@RequiresEnterpriseLicense(allowEvaluationLicense = true)
@ErrorTypes(SalesforceErrorType.class)
@JavaVersionSupport({JavaVersion.JAVA_8, JavaVersion.JAVA_11, JavaVersion.JAVA_17})
public class SalesforceConnector {

}
