/*
 * Wraps the caller's request body in a SOAP 1.1 envelope, adds a WS-Security UsernameToken, signs
 * the whole envelope with an X.509 private key read from a keystore, and hands only the serialized
 * wsse:Security element to the request builder as a header. The body itself is buffered and
 * replayed unchanged as the request content. withBodyAndHeaders drives the flow: it parses the
 * body with convertInputStreamToDocument, serializes and reparses the envelope, then calls
 * appendSignature, which calls loadKeyStoreAndGetSigningKeyEntry. The injected XML factories are
 * shared and reconfigured on every request, and the keystore is reopened on every signature.
 */
package com.garletia.connector.workday.extension.internal.connection;

import com.google.common.collect.ImmutableMap;
import com.garletia.connector.workday.extension.internal.connection.provider.param.C14nAlgorithm;
import com.garletia.connector.workday.extension.internal.connection.provider.param.DigestAlgorithm;
import com.garletia.connector.workday.extension.internal.connection.provider.param.KeyStoreParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.provider.param.SignatureAlgorithm;
import com.garletia.connector.workday.extension.internal.connection.provider.param.SignatureParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.provider.param.UsernameParameterGroup;
import com.garletia.connector.workday.extension.internal.error.exception.KeystoreException;
import com.garletia.connector.workday.extension.internal.error.exception.PrivateKeyNotFoundException;
import com.garletia.connector.workday.extension.internal.error.exception.WorkdayRuntimeException;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPConstants;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.transformation.TransformationService;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.soap.api.message.SoapRequestBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements a SOAP HTTP client that authenticates by signing the SOAP message as defined by the WSS specification.
 */
public class X509AuthConnection extends WorkdayConnection {

  /**
   * Read anew on each signing call, so keystore path, type, alias and password are looked up per
   * request rather than cached.
   */
  private final KeyStoreParameterGroup keyStoreParameterGroup;
  private final SignatureAlgorithm signatureAlgorithm;
  private final DigestAlgorithm digestAlgorithm;
  private final C14nAlgorithm c14nAlgorithm;
  /**
   * Injected factories; the transformer and document builder factories also have features set on
   * them in every request, so the same instances are reconfigured each call.
   */
  private final XMLSignatureFactory xmlSignatureFactory;
  private final TransformerFactory transformerFactory;
  private final DocumentBuilderFactory documentBuilderFactory;

  /**
   * Joined with the inherited tenant name to form the Username text, for example "jdoe" and "acme"
   * give "jdoe@acme".
   */
  private final String userName;

  public X509AuthConnection(HttpClient httpClient, UsernameParameterGroup connectionParams,
                            KeyStoreParameterGroup keyStoreParameterGroup, SignatureParameterGroup signatureParameterGroup,
                            XMLSignatureFactory xmlSignatureFactory, TransformerFactory transformerFactory,
                            DocumentBuilderFactory documentBuilderFactory, String version,
                            MuleExpressionLanguage expressionExecutor, TransformationService transformationService) {
    super(httpClient, connectionParams.getHostName(), connectionParams.getTenantName(), version,
          expressionExecutor, transformationService);

    this.keyStoreParameterGroup = keyStoreParameterGroup;

    // Each algorithm is mapped between enums by constant name, so both enums must share constant
    // names or valueOf throws IllegalArgumentException at construction time.
    this.signatureAlgorithm = SignatureAlgorithm.valueOf(signatureParameterGroup.getSignatureAlgorithm().name());
    this.digestAlgorithm = DigestAlgorithm.valueOf(signatureParameterGroup.getDigestAlgorithm().name());
    this.c14nAlgorithm = C14nAlgorithm.valueOf(signatureParameterGroup.getC14nAlgorithm().name());
    this.xmlSignatureFactory = xmlSignatureFactory;
    this.transformerFactory = transformerFactory;
    this.documentBuilderFactory = documentBuilderFactory;

    this.userName = connectionParams.getUserName();
  }

  @Override
  protected SoapRequestBuilder withBodyAndHeaders(SoapRequestBuilder builder, InputStream content, InputStream headers,
                                                  String encoding) {

    try {
      // The whole body is copied into memory so it can be parsed once for signing and then
      // replayed; reset further down returns this stream to position zero so the builder gets the
      // original bytes unread.
      InputStream resettableInputStream = new ByteArrayInputStream(IOUtils.toByteArray(content));
      resettableInputStream.mark(resettableInputStream.available());

      final Document document =
          convertInputStreamToDocument(resettableInputStream, encoding);

      // Starts from an empty SOAP 1.1 message whose envelope already holds a Header and a Body.
      final SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL).createMessage();
      final SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();

      // The envelope, header and body are renamed to the soap prefix and the old prefix
      // declaration is removed afterwards, so only the soap prefix remains declared on the
      // envelope.
      final String oldPrefix = envelope.getPrefix();
      envelope.setPrefix("soap");
      envelope.getHeader().setPrefix("soap");
      envelope.getBody().setPrefix("soap");
      envelope.removeNamespaceDeclaration(oldPrefix);

      message.getSOAPBody().addDocument(document);
      // Security is created as the header's first child; the navigation before appendSignature
      // depends on that position.
      final SOAPElement usernameToken = envelope.getHeader()
          .addChildElement("Security", "wsse",
                           "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd")
          .addChildElement("UsernameToken", "wsse");
      usernameToken.addAttribute(new QName("xmlns:wsu"),
                                 "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
      // The wsu:Id is the same fixed value on every request.
      usernameToken.addAttribute(new QName("wsu:Id"), "UsernameToken-20");
      usernameToken.addChildElement("Username", "wsse").addTextNode(String.format("%s@%s", this.userName, this.tenantName));

      // Writing the SAAJ message out and parsing it back gives a fresh DOM Document, which is what
      // appendSignature signs and what the transformer serializes.
      ByteArrayOutputStream preparedForSignatureStream = new ByteArrayOutputStream();
      message.writeTo(preparedForSignatureStream);
      final Document documentNew =
          convertInputStreamToDocument(new ByteArrayInputStream(preparedForSignatureStream.toByteArray()), encoding);

      // Envelope, then its first child (the Header), then that child's first child
      // (wsse:Security); this holds only while no whitespace text node precedes them, so the
      // signature ends up as the last child of Security.
      appendSignature(documentNew
          .getDocumentElement()
          .getFirstChild()
          .getFirstChild());

      // Set on the shared factory before each transformer is created, since a transformer takes
      // the settings in force when newTransformer runs.
      transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      final Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
      ByteArrayOutputStream requestStream = new ByteArrayOutputStream();
      transformer.transform(new DOMSource(documentNew), new StreamResult(requestStream));
      // Entity references in the whole serialized text are turned back into characters before the
      // Security section is cut out.
      final String requestString = StringEscapeUtils.unescapeXml(new String(requestStream.toByteArray(), encoding));

      // The slice runs from the first opening Security tag to the end of the last closing one; if
      // either is absent, substring throws StringIndexOutOfBoundsException, which the catch below
      // does not wrap.
      int beginIndex = requestString.indexOf("<wsse:Security");
      int endIndex = requestString.lastIndexOf("</wsse:Security>") + "</wsse:Security>".length();
      resettableInputStream.reset();
      // The header map holds one entry keyed "Security"; the body content is the replayed original
      // bytes, not the rebuilt envelope.
      builder
          .soapHeaders(ImmutableMap.<String, String>builder()
              .put("Security", requestString.substring(beginIndex, endIndex))
              .build())
          .content(resettableInputStream);
      return builder;
    } catch (IOException | TransformerException | SOAPException e) {
      throw new WorkdayRuntimeException("Unable to construct SOAP message", e);
    }
  }

  /**
   * Signs the whole document with the configured digest, signature and canonicalization algorithms and appends the
   * signature to the given node.
   *
   * @param usernameTokenNode the node the signature is appended to
   */
  private void appendSignature(final Node usernameTokenNode) {
    try {
      // The empty URI references the whole document, and the enveloped-signature transform drops
      // the Signature element itself from the digest so inserting it afterwards does not change
      // the digested content.
      final Reference reference = xmlSignatureFactory.newReference("",
                                                                   xmlSignatureFactory.newDigestMethod(digestAlgorithm.toString(),
                                                                                                       null),
                                                                   Collections
                                                                       .singletonList(xmlSignatureFactory.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature",
                                                                                                                       (TransformParameterSpec) null)),
                                                                   null, null);

      // Canonicalization and signature methods are chosen by the URI each enum's toString returns;
      // an unknown URI leads to NoSuchAlgorithmException, caught below.
      final SignedInfo signatureInformation = xmlSignatureFactory.newSignedInfo(
                                                                               xmlSignatureFactory.newCanonicalizationMethod(c14nAlgorithm
                                                                                   .toString(),
                                                                                                                             (C14NMethodParameterSpec) null),
                                                                               xmlSignatureFactory.newSignatureMethod(signatureAlgorithm
                                                                                   .toString(),
                                                                                                                      null),
                                                                               Collections.singletonList(reference));

      final KeyStore.PrivateKeyEntry keyEntry = loadKeyStoreAndGetSigningKeyEntry();

      // The cast assumes the stored certificate is X.509; any other certificate type raises
      // ClassCastException, which is not caught here.
      final X509Certificate x509Certificate = (X509Certificate) keyEntry.getCertificate();

      final KeyInfoFactory keyInformationFactory = xmlSignatureFactory.getKeyInfoFactory();
      // KeyInfo carries just this one certificate, not the rest of the chain.
      final X509Data x509Data = keyInformationFactory.newX509Data(Collections.singletonList(x509Certificate));
      final KeyInfo keyInformation = keyInformationFactory.newKeyInfo(Collections.singletonList(x509Data));
      // Passing the parent node makes sign append the Signature element as that node's last child.
      final DOMSignContext domSignContext = new DOMSignContext(keyEntry.getPrivateKey(), usernameTokenNode);

      final XMLSignature signature = xmlSignatureFactory.newXMLSignature(signatureInformation, keyInformation);
      signature.sign(domSignContext);
    } catch (NoSuchAlgorithmException | XMLSignatureException | InvalidAlgorithmParameterException | MarshalException e) {
      throw new WorkdayRuntimeException("Unable to sign the SOAP message", e);
    }
  }

  /**
   * The path is tried first as a classpath resource and, when none is found, as a file system
   * path; a missing file gives FileNotFoundException, which is wrapped as KeystoreException.
   */
  private KeyStore.PrivateKeyEntry loadKeyStoreAndGetSigningKeyEntry() {
    final String keystorePath = keyStoreParameterGroup.getKeyStorePath();
    try (InputStream classpathStream = this.getClass().getClassLoader().getResourceAsStream(keystorePath);
        InputStream fileInputStream = Objects.nonNull(classpathStream)
            ? classpathStream
            : new FileInputStream(keystorePath)) {

      final KeyStore keyStore = KeyStore.getInstance(keyStoreParameterGroup.getType().toString());
      // The same password both unlocks the store and, below, protects the entry.
      keyStore.load(fileInputStream, keyStoreParameterGroup.getPassword().toCharArray());

      // getEntry returns null for an unknown alias, which the check below turns into
      // PrivateKeyNotFoundException; an alias holding a non-private-key entry fails the cast with
      // ClassCastException instead.
      final KeyStore.PrivateKeyEntry keyEntry =
          (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyStoreParameterGroup.getAlias(),
                                                       new KeyStore.PasswordProtection(keyStoreParameterGroup.getPassword()
                                                           .toCharArray()));
      if (keyEntry == null) {
        throw new PrivateKeyNotFoundException(keyStoreParameterGroup.getAlias());
      }
      return keyEntry;
    } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException
        | UnrecoverableEntryException e) {
      throw new KeystoreException(e);
    }
  }

  /**
   * Used twice per request, for the caller's body and for the serialized envelope, so a failure to
   * reparse the envelope is also reported with the message about the body.
   */
  private Document convertInputStreamToDocument(InputStream content, String encoding) {
    try {
      // Attributes and features are set on the shared factory before each builder is made, since a
      // builder only takes the settings in force when newDocumentBuilder runs.
      documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
      documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      final DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
      final InputSource inputSource = new InputSource(content);
      // The given encoding is applied to the byte stream instead of leaving it to the parser to
      // detect from the content.
      inputSource.setEncoding(encoding);
      return builder.parse(inputSource);
    } catch (ParserConfigurationException | IOException | SAXException e) {
      throw new WorkdayRuntimeException("Unable to construct SOAP message body.", e);
    }
  }
}
