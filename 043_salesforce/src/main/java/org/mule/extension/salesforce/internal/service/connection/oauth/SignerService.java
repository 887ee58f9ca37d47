/*
 * Signs data with a private key from a keystore that the caller supplies, either as a raw byte
 * signature or as an XML signature embedded in an OpenSAML object. Both public methods follow the
 * same path: load the keystore from the stream, pick an alias (the named one or the first), then
 * fetch that alias's private key and certificate and require the certificate to be X.509. The raw
 * path always uses SHA256withRSA, while the SAML path takes its algorithm URI from the
 * certificate's own signature algorithm name. Any failure on either path is rethrown as
 * SalesforceException with a message for that method.
 */
package org.mule.extension.salesforce.internal.service.connection.oauth;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.saml.common.SignableSAMLObject;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.SecurityConfigurationSupport;
import org.opensaml.xmlsec.SignatureSigningConfiguration;
import org.opensaml.xmlsec.SignatureSigningParameters;
import org.opensaml.xmlsec.algorithm.AlgorithmSupport;
import org.opensaml.xmlsec.signature.support.SignatureSupport;
import org.opensaml.xmlsec.signature.support.Signer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignerService {

  private static final Logger logger = LoggerFactory.getLogger(SignerService.class);

  /**
   * Returns the signature bytes of payload; the keystore stream is read by loadKeyStore using
   * storePass.
   */
  public byte[] signPayload(String allowedAlg, byte[] payload, InputStream keyStoreStream, String keyStoreType, char[] storePass,
                            String certificateAlias) {
    byte[] result = null;

    try {
      KeyStore keystore = loadKeyStore(keyStoreStream, keyStoreType, storePass);
      String aliasName = extractAlias(keystore, certificateAlias);

      // The store password is also used as the key password, so a key protected by a different
      // password fails here and surfaces as SalesforceException.
      PrivateKey privateKey = (PrivateKey) keystore.getKey(aliasName, storePass);

      String signAlgorithm = null;

      Certificate cert = keystore.getCertificate(aliasName);
      if (cert instanceof X509Certificate) {
        // We only allow SHA256withRSA
        signAlgorithm = "SHA256withRSA";
        // The fixed algorithm is compared with the caller's allowedAlg ignoring case; for example
        // "sha256withrsa" passes and "SHA1withRSA" throws.
        if (!allowedAlg.equalsIgnoreCase(signAlgorithm)) {
          throw new IOException(String
              .format("Algorithm used by keystore: \"%s\", not allowed. Expected algorithm: \"%s\"", signAlgorithm,
                      allowedAlg));
        }
      } else {
        throw new IOException("Unknown certificate type: " + cert.getClass().getName());
      }

      Signature signature = Signature.getInstance(signAlgorithm);
      signature.initSign(privateKey);

      signature.update(payload);
      result = signature.sign();
    } catch (Exception e) {
      // Checked and runtime failures alike, including the IOExceptions thrown above, are wrapped
      // here with the same message.
      throw new SalesforceException("Failed signing payload", e);
    }

    return result;
  }

  /**
   * Creates a keystore of the given type (for example JKS or PKCS12) and fills it from the stream.
   * An unknown type, a wrong password or corrupt data becomes SalesforceException.
   */
  private KeyStore loadKeyStore(InputStream keyStoreStream, String keyStoreType, char[] storePass) {
    KeyStore keystore;
    try {
      keystore = KeyStore.getInstance(keyStoreType);
    } catch (KeyStoreException e) {
      throw new SalesforceException(e);
    }
    // we load the keystore
    try {
      keystore.load(keyStoreStream, storePass);
    } catch (Exception e) {
      throw new SalesforceException(e);
    }
    return keystore;
  }

  private String extractAlias(KeyStore keyStore, String certificateAlias) {
    Enumeration<String> aliases;

    try {
      aliases = keyStore.aliases();
    } catch (KeyStoreException e) {
      throw new SalesforceException(e);
    }

    // An empty keystore is rejected here, so getCertificateAlias can call nextElement without
    // checking first.
    if (aliases.hasMoreElements()) {
      String aliasName = getCertificateAlias(aliases, certificateAlias);
      return aliasName;
    } else {
      throw new SalesforceException("Keystore contains no certificate");
    }
  }

  private String getCertificateAlias(Enumeration<String> aliases, String certificateAlias) {
    String aliasName = null;

    // With a requested alias, aliases are scanned in order with exact, case-sensitive equals. If
    // nothing matches it throws rather than falling back to another alias.
    if (certificateAlias != null) {
      String currentAlias = null;
      while (aliases.hasMoreElements()) {
        currentAlias = aliases.nextElement();
        if (currentAlias.equals(certificateAlias)) {
          aliasName = currentAlias;
          break;
        }
      }
      if (aliasName == null) {
        throw new SalesforceException(String.format("Keystore doesn't contain a certificate with alias %s", certificateAlias));
      } else {
        return aliasName;
      }
    } else {
      // Without a requested alias, the first alias the keystore enumerates is used. For example,
      // with aliases a and b, whichever comes first is signed with, and a warning names it.
      aliasName = aliases.nextElement();
      if (aliases.hasMoreElements()) {
        logger.warn("There are more than one alias, picked first one with name: {}", aliasName);
      }
      return aliasName;
    }
  }

  public void signSAMLObject(SignableSAMLObject samlObject, InputStream keyStoreStream, String keyStoreType, char[] storePass,
                             String certificateAlias) {
    try {
      KeyStore keystore = loadKeyStore(keyStoreStream, keyStoreType, storePass);
      String aliasName = extractAlias(keystore, certificateAlias);

      PrivateKey privateKey = (PrivateKey) keystore.getKey(aliasName, storePass);

      X509Certificate x509Certificate = null;
      Certificate cert = keystore.getCertificate(aliasName);
      if (cert instanceof X509Certificate) {
        x509Certificate = (X509Certificate) cert;
      } else {
        throw new IOException("Unknown certificate type: " + cert.getClass().getName());
      }

      BasicX509Credential credential = new BasicX509Credential(x509Certificate, privateKey);

      // Builds an empty XML Signature element through OpenSAML's global builder registry; the
      // credential is attached to it next.
      org.opensaml.xmlsec.signature.Signature signature =
          (org.opensaml.xmlsec.signature.Signature) XMLObjectProviderRegistrySupport.getBuilderFactory()
              .getBuilder(org.opensaml.xmlsec.signature.Signature.DEFAULT_ELEMENT_NAME)
              .buildObject(org.opensaml.xmlsec.signature.Signature.DEFAULT_ELEMENT_NAME);
      signature.setSigningCredential(credential);

      SignatureSigningConfiguration configuration = SecurityConfigurationSupport.getGlobalSignatureSigningConfiguration();

      SignatureSigningParameters signatureSigningParameters = new SignatureSigningParameters();
      signatureSigningParameters.setSigningCredential(credential);
      // The algorithm URI is derived from the certificate's signature algorithm name. For example,
      // a certificate whose algorithm is SHA256withRSA maps to the configured URI whose JCA
      // identifier matches, or to null if none is configured.
      signatureSigningParameters.setSignatureAlgorithm(getAlgorithmURI(((X509Certificate) cert).getSigAlgName()));
      signatureSigningParameters.setSignatureHMACOutputLength(configuration.getSignatureHMACOutputLength());
      signatureSigningParameters
          .setSignatureCanonicalizationAlgorithm(configuration.getSignatureCanonicalizationAlgorithm());

      // Copies the credential, algorithm, HMAC length and canonicalization settings onto the
      // Signature element so Signer can compute it.
      SignatureSupport.prepareSignatureParams(signature, signatureSigningParameters);

      // The order matters: the signature is attached and the object marshalled to DOM before
      // Signer.signObject, which computes the signature over that marshalled DOM.
      samlObject.setSignature(signature);
      XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(samlObject).marshall(samlObject);

      Signer.signObject(signature);
    } catch (Exception e) {
      throw new SalesforceException("Failed signing SAML object", e);
    }
  }

  /**
   * Walks the global configuration's signature algorithm URIs and returns the first whose JCA
   * identifier equals the given name, ignoring case. It returns null when none does.
   */
  private String getAlgorithmURI(String algorithm) {
    SignatureSigningConfiguration configuration = SecurityConfigurationSupport.getGlobalSignatureSigningConfiguration();

    for (String alg : configuration.getSignatureAlgorithms()) {
      if (algorithm.equalsIgnoreCase(AlgorithmSupport.getAlgorithmID(alg))) {
        return alg;
      }
    }
    return null;
  }


}
