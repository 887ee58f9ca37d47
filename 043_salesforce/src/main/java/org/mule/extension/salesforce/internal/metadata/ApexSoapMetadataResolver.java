/*
 * Resolves DataSense metadata for Apex SOAP operations by downloading the WSDLs of the selected
 * Apex classes from the connected org and parsing them with WsdlDatasenseParser. Key listing,
 * input resolution and output resolution each call getWsdlUrls, which picks the class names
 * through computeApexClassNames and then downloads their WSDLs. Every call therefore repeats the
 * download and the parse, and no state is shared between calls. Input and output types are looked
 * up by a composite id built from the class and method names of the ApexSoapMetadataKey.
 */
package org.mule.extension.salesforce.internal.metadata;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.mule.extension.salesforce.api.ApexSoapMetadataKey;
import org.mule.extension.salesforce.internal.config.SalesforceConfiguration;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.WsdlDatasenseParser;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.ApexService;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metadata resolver for APEX SOAP
 *
 * This metadata resolver pulls the subject WSDLs from salesforce, parses them
 * and generates all nested XML elements as DataSense metadata.
 *
 */
public class ApexSoapMetadataResolver implements InputTypeResolver<ApexSoapMetadataKey>,
    TypeKeysResolver,
    OutputTypeResolver<ApexSoapMetadataKey> {

  private static final Logger logger = LoggerFactory.getLogger(ApexSoapMetadataResolver.class);

  /**
   * Entry read from the maps that the parser returns for input and output lookups; its value is
   * cast to MetadataType.
   */
  private static final String PARAMETERS = "parameters";
  /**
   * Apex class bodies that contain this text are left out when every class is fetched, so no WSDL
   * is downloaded for REST resource classes.
   */
  private static final String REST_RESOURCE_ANNOTATION = "@RestResource";
  /**
   * These names serve as the columns of the ApexClass query and as the keys into each returned row
   * map.
   */
  private static final String APEX_CLASS_NAME = "Name";
  private static final String APEX_CLASS_BODY = "Body";

  @Override
  public Set<MetadataKey> getKeys(MetadataContext metadataContext) throws MetadataResolvingException, ConnectionException {
    logger.debug("Processing keys for apex soap...");
    // Exceptions from getting the connection, the configuration or the WSDLs pass through
    // unchanged because this call is outside the try. Only parser failures are wrapped into a
    // MetadataResolvingException with FailureCode.UNKNOWN.
    final List<URL> apexWSDLUrls = getWsdlUrls(metadataContext);
    final WsdlDatasenseParser wsdlMetadata = new WsdlDatasenseParser();
    try {
      wsdlMetadata.addMetadata(apexWSDLUrls, null);
    } catch (Exception e) {
      throw new MetadataResolvingException("Unable to parse WSDL files.", FailureCode.UNKNOWN, e);
    }
    // Null keys from the parser are dropped, and collecting into a set also merges keys that are
    // equal.
    return wsdlMetadata.getMetaDataKeys().stream().filter(Objects::nonNull).collect(Collectors.toSet());
  }

  /**
   * Takes the connection and the Apex configuration from the context, decides which class names to
   * use, and asks the Apex service to download their WSDLs, returning the URLs that the parser
   * reads.
   */
  private List<URL> getWsdlUrls(MetadataContext metadataContext) throws ConnectionException, MetadataResolvingException {
    final SalesforceConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);
    final SalesforceConfiguration configuration = MetadataUtil.extractApexConfiguration(metadataContext);
    final ApexService apexService = salesforceConnection.getApexService();
    List<String> apexClassNames = computeApexClassNames(configuration, salesforceConnection);
    return apexService.downloadWSDLFiles(apexClassNames, new ReadTimeoutParams(0, TimeUnit.SECONDS));
  }

  @Override
  public String getResolverName() {
    return ApexSoapMetadataResolver.class.getName();
  }

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, ApexSoapMetadataKey metadataKey)
      throws MetadataResolvingException, ConnectionException {
    logger.debug("Computing apex soap input metadata for key: {}", metadataKey);

    final List<URL> apexWSDLUrls = getWsdlUrls(metadataContext);
    final WsdlDatasenseParser wsdlMetadata = new WsdlDatasenseParser();
    try {
      // Composite id in the parser's key format: class Billing and method charge give
      // "Billing||charge".
      String metadataCompositeKeyId = metadataKey.getClassName() + "||" + metadataKey.getMethodName();
      wsdlMetadata.addMetadata(apexWSDLUrls, null);
      // A null map from the lookup raises a NullPointerException that the catch below reports as a
      // MetadataResolvingException. A map without the parameters entry yields a null type.
      return (MetadataType) wsdlMetadata.getInputMetaData(metadataCompositeKeyId).get(PARAMETERS);
    } catch (Exception e) {
      throw new MetadataResolvingException("Unable to parse WSDL files.", FailureCode.UNKNOWN, e);
    }
  }

  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, ApexSoapMetadataKey metadataKey)
      throws MetadataResolvingException, ConnectionException {
    logger.debug("Computing apex soap output metadata for key: {}", metadataKey);

    final List<URL> apexWSDLUrls = getWsdlUrls(metadataContext);
    final WsdlDatasenseParser wsdlMetadata = new WsdlDatasenseParser();
    try {
      // Uses the same composite id as the input side, so input and output for one key come from
      // the same WSDL operation.
      String metadataCompositeKeyId = metadataKey.getClassName() + "||" + metadataKey.getMethodName();
      wsdlMetadata.addMetadata(apexWSDLUrls, null);
      return (MetadataType) wsdlMetadata.getOutputMetaData(metadataCompositeKeyId).get(PARAMETERS);
    } catch (Exception e) {
      throw new MetadataResolvingException("Unable to parse WSDL files.", FailureCode.UNKNOWN, e);
    }
  }

  @Override
  public String getCategoryName() {
    return "ApexSoapMetadataCategory";
  }

  /**
   * Chooses the Apex classes whose WSDLs are resolved: either every class in the org, found by a
   * query, or the names listed in the configuration.
   */
  private static List<String> computeApexClassNames(SalesforceConfiguration config, SalesforceConnection connection) {
    if (config.getApexParameters().isFetchAllApexSoapMetadata()) {
      CoreService coreService = connection.getCoreService();
      // Queries Body and Name of every ApexClass in one unpaginated call; each row comes back as a
      // map keyed by column name.
      List<Map<String, Object>> allApexClasses =
          coreService.nonPaginatedQuery("SELECT " + APEX_CLASS_BODY + "," + APEX_CLASS_NAME + " FROM ApexClass",
                                        Collections.emptyMap(), Collections.emptyMap(), new ReadTimeoutParams(0, TimeUnit.SECONDS));
      // Keeps rows whose Name and Body are both non-null and drops any whose body contains
      // @RestResource. For rows Alpha (plain body), Beta (body with @RestResource) and Gamma (null
      // Body), only "Alpha" is returned.
      return allApexClasses.stream()
          .filter(p -> p.containsKey(APEX_CLASS_NAME))
          .filter(p -> p.get(APEX_CLASS_NAME) != null)
          .filter(p -> p.containsKey(APEX_CLASS_BODY))
          .filter(p -> p.get(APEX_CLASS_BODY) != null)
          .filter(p -> !p.get(APEX_CLASS_BODY).toString().contains(REST_RESOURCE_ANNOTATION))
          .map(p -> p.get(APEX_CLASS_NAME).toString())
          .collect(Collectors.toList());
    } else {
      // The configured list is returned as is, with no REST-class filtering.
      return config.getApexParameters().getApexClassNames();
    }
  }
}
