/*
 * Builds a signed SAML 2.0 bearer assertion for the configured principal and exchanges it at the
 * token endpoint for an OAuth session before the connection is authorized. The assertion is built
 * bottom-up from OpenSAML builders: NameID and confirmation data go into the Subject, the class
 * reference goes into the authentication statement, and the audience goes into the Conditions, all
 * of which are then attached to the Assertion. The assertion is signed with a key from the
 * configured key store, marshalled to a DOM element, serialized, URL-safe Base64 encoded and
 * posted with the saml2-bearer grant type.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.service.connection.oauth.SignerService;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.meta.model.display.PathModel;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Path;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.sdk.api.annotation.semantics.connectivity.ExcludeFromConnectivitySchema;
import org.mule.sdk.api.annotation.semantics.connectivity.Url;
import org.mule.sdk.api.annotation.semantics.security.ClientId;
import org.mule.sdk.api.annotation.semantics.security.Username;
import org.opensaml.core.config.InitializationException;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObjectBuilderFactory;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.MarshallerFactory;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.saml.common.SAMLObjectBuilder;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.w3c.dom.Element;

@Alias("saml")
@DisplayName("OAuth SAML")
public class SAMLConnectionProvider extends AbstractOAuthConnectionProvider implements CachedConnectionProvider<SalesforceConnection> {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(SAMLConnectionProvider.class);

  /**
   * Sent as the assertion's Issuer value, with entity format.
   */
  @Parameter
  @Placement(order = 1)
  @ClientId
  private String consumerKey;

  /**
   * Location of the key store that holds the signing key; it is opened as a stream once for each
   * pre-authorization and closed when that attempt ends.
   */
  @Parameter
  @Placement(order = 2)
  @Example("keyStoreFile.jks")
  @Path(type = PathModel.Type.FILE)
  @ExcludeFromConnectivitySchema
  private String keyStore;

  /**
   * Turned into a char array and passed to the signer together with the key store stream.
   */
  @Parameter
  @Placement(order = 3)
  @Password
  @ExcludeFromConnectivitySchema
  private String storePassword;

  /**
   * Optional, so this may be null; it is handed to the signer unchanged.
   */
  @Parameter
  @Placement(order = 4)
  @Optional
  @ExcludeFromConnectivitySchema
  private String certificateAlias;

  /**
   * Becomes the assertion's NameID with unspecified format, and is also what getUsername reports.
   */
  @Parameter
  @Placement(order = 5)
  @Username
  private String principal;

  /**
   * Used in three places: the full value is the assertion's audience, its base URL is the
   * confirmation recipient, and it is the target of the token request.
   */
  @Parameter
  @Placement(order = 6)
  @Summary("URL pointing to the server responsible for providing the authentication token")
  @Example("https://host:port/other1/other2")
  @Optional(defaultValue = "https://login.salesforce.com/services/oauth2/token")
  @Url
  private String tokenEndpoint;

  @Override
  protected void onPreAuthorization() {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "pre-authorization");
    // The stream stays open for the whole try block so the signer can read it, and
    // try-with-resources closes it on success and on failure.
    try (InputStream keyStoreStream = getKeyStoreResourceStream(keyStore)) {
      // OpenSAML must be initialized before the builder and marshaller factories are read from the
      // registry, or those lookups find nothing registered.
      InitializationService.initialize();
      XMLObjectBuilderFactory xmlObjectBuilderFactory = XMLObjectProviderRegistrySupport.getBuilderFactory();

      SAMLObjectBuilder nameIdBuilder = (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(NameID.DEFAULT_ELEMENT_NAME);
      NameID nameId = (NameID) nameIdBuilder.buildObject();
      nameId.setValue(principal);
      nameId.setFormat(NameID.UNSPECIFIED);

      SAMLObjectBuilder confirmationMethodBuilder =
          (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
      SubjectConfirmationData confirmationMethod = (SubjectConfirmationData) confirmationMethodBuilder.buildObject();

      // The validity window starts one minute in the past and lasts five minutes, which gives some
      // tolerance for clock skew: if the current time is T, the assertion is issued and valid from
      // T-1 min and expires at T+4 min.
      DateTime oneMinuteEarly = new DateTime().minusMinutes(1);
      DateTime oneMinuteEarlyPlus5 = oneMinuteEarly.plusMinutes(5);
      confirmationMethod.setNotOnOrAfter(oneMinuteEarlyPlus5);
      confirmationMethod.setRecipient(SalesforceUtils.computeBaseUrl(tokenEndpoint));

      SAMLObjectBuilder subjectConfirmationBuilder =
          (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
      SubjectConfirmation subjectConfirmation = (SubjectConfirmation) subjectConfirmationBuilder.buildObject();
      // Bearer confirmation means whoever presents the assertion is accepted as the subject, so
      // the short expiry and the recipient are what limit its use.
      subjectConfirmation.setMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
      subjectConfirmation.setSubjectConfirmationData(confirmationMethod);

      SAMLObjectBuilder subjectBuilder = (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(Subject.DEFAULT_ELEMENT_NAME);
      Subject subject = (Subject) subjectBuilder.buildObject();
      subject.setNameID(nameId);
      subject.getSubjectConfirmations().add(subjectConfirmation);

      SAMLObjectBuilder authContextClassRefBuilder =
          (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
      AuthnContextClassRef authnContextClassRef = (AuthnContextClassRef) authContextClassRefBuilder.buildObject();
      authnContextClassRef.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified");

      SAMLObjectBuilder authContextBuilder =
          (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(AuthnContext.DEFAULT_ELEMENT_NAME);
      AuthnContext authnContext = (AuthnContext) authContextBuilder.buildObject();
      authnContext.setAuthnContextClassRef(authnContextClassRef);

      SAMLObjectBuilder authStatementBuilder =
          (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(AuthnStatement.DEFAULT_ELEMENT_NAME);
      AuthnStatement authnStatement = (AuthnStatement) authStatementBuilder.buildObject();
      authnStatement.setAuthnInstant(oneMinuteEarly);
      authnStatement.setAuthnContext(authnContext);

      SAMLObjectBuilder audienceBuilder = (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(Audience.DEFAULT_ELEMENT_NAME);
      Audience audience = (Audience) audienceBuilder.buildObject();
      audience.setAudienceURI(tokenEndpoint);

      SAMLObjectBuilder audienceRestrictionBuilder =
          (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(AudienceRestriction.DEFAULT_ELEMENT_NAME);
      AudienceRestriction audienceRestriction = (AudienceRestriction) audienceRestrictionBuilder.buildObject();
      audienceRestriction.getAudiences().add(audience);

      SAMLObjectBuilder conditionsBuilder = (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(Conditions.DEFAULT_ELEMENT_NAME);
      Conditions conditions = (Conditions) conditionsBuilder.buildObject();
      // These bounds match the subject confirmation data, so both windows expire at the same
      // instant.
      conditions.setNotBefore(oneMinuteEarly);
      conditions.setNotOnOrAfter(oneMinuteEarlyPlus5);
      conditions.getConditions().add(audienceRestriction);

      SAMLObjectBuilder issuerBuilder = (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(Issuer.DEFAULT_ELEMENT_NAME);
      Issuer issuerXmlObject = (Issuer) issuerBuilder.buildObject();
      issuerXmlObject.setFormat(NameID.ENTITY);
      issuerXmlObject.setValue(consumerKey);

      SAMLObjectBuilder assertionBuilder = (SAMLObjectBuilder) xmlObjectBuilderFactory.getBuilder(Assertion.DEFAULT_ELEMENT_NAME);
      Assertion assertion = (Assertion) assertionBuilder.buildObject();
      assertion.setIssuer(issuerXmlObject);
      assertion.setIssueInstant(oneMinuteEarly);
      assertion.setVersion(SAMLVersion.VERSION_20);
      assertion.setSubject(subject);
      assertion.getAuthnStatements().add(authnStatement);
      assertion.setConditions(conditions);
      // A random UUID gives each generated assertion a distinct ID.
      assertion.setID(UUID.randomUUID().toString());

      // Signing happens before marshalling, so the serialized element carries the signature.
      SignerService signerService = new SignerService();
      // The key store type is the JVM default, so the file must be in that format for it to load.
      signerService.signSAMLObject(assertion, keyStoreStream, KeyStore.getDefaultType(),
                                   storePassword.toCharArray(), certificateAlias);

      MarshallerFactory marshallerFactory = XMLObjectProviderRegistrySupport.getMarshallerFactory();
      Marshaller marshaller = marshallerFactory.getMarshaller(assertion);
      Element element = marshaller.marshall(assertion);

      // The serialized XML is encoded as UTF-8 bytes and then as unpadded URL-safe Base64, which
      // is the form carried in the assertion parameter of the saml2-bearer grant.
      sendAuthorizationRequestAndParseResponse(getHttpClient(), tokenEndpoint, "urn:ietf:params:oauth:grant-type:saml2-bearer",
                                               Base64.encodeBase64URLSafeString(SerializeSupport.nodeToString(element)
                                                   .getBytes(StandardCharsets.UTF_8)));
    } catch (MarshallingException | InitializationException | IOException | NoSuchAlgorithmException | KeyManagementException e) {
      // Only the checked exceptions listed above are logged and wrapped here; runtime exceptions
      // from the builders or the signer propagate unchanged.
      connectorLogger.warn("generate a SAML token",
                           "an exception has occurred",
                           "Check credentials",
                           e);
      throw new SalesforceException("Failed generating SAML token", e);
    }
    // This point is reached only when the token request returns without throwing.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, "pre-authorization");
  }

  /**
   * The pool argument is not consulted; the configured principal is reported as the user.
   */
  @Override
  public String getUsername(PartnerConnectionPool partnerConnectionPool) {
    return principal;
  }
}
