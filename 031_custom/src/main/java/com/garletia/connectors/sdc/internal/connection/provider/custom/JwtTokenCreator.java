/*
 * Builds a signed JWT for a bearer-token login by Base64url-encoding a fixed RS256 header and a
 * claims object, joining them with dots and signing the result with an RSA private key from a JKS
 * keystore. The constructor fixes all settings, and each createToken call reloads the keystore and
 * stamps a fresh expiry. getKeyStoreResourceStream picks the keystore source: an absolute file, a
 * classpath resource or a URL. Any failure surfaces as a ConnectionProviderException with a client
 * error.
 */
package com.garletia.connectors.sdc.internal.connection.provider.custom;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error.RestError;
import com.garletia.connectors.sdc.internal.error.exception.custom.ConnectionProviderException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JwtTokenCreator {

  private static final String HTTP = "http";
  private static final String HTTPS = "https";
  private static final Logger logger = LoggerFactory.getLogger(JwtTokenCreator.class);
  private static final String HEADER = "{\"alg\":\"RS256\",\"typ\":\"JWT\"}";
  private String consumerKey;
  private String subject;
  private String loginUrl;
  private String keyStorePath;
  private String storePassword;
  private String keyAlias;

  public JwtTokenCreator(String consumerKey, String subject, String loginUrl, String keyStorePath, String storePassword,
      String keyAlias) {
    this.consumerKey = consumerKey;
    this.subject = subject;
    this.loginUrl = loginUrl;
    this.keyStorePath = keyStorePath;
    this.storePassword = storePassword;
    this.keyAlias = keyAlias;
  }

  public String createToken() throws ConnectionProviderException {
    try {
      // String.format inserts values verbatim, so each must already be valid inside a JSON string;
      // exp is emitted as a quoted string.
      String claimTemplate = "{\"iss\": \"%s\", \"sub\": \"%s\", \"aud\": \"%s\", \"exp\": \"%s\"}";
      logger.debug("JWT header {}", HEADER);
      StringBuilder tokenStringBuilder = new StringBuilder();
      logger.debug("C360A keystore = {}", this.keyStorePath);
      tokenStringBuilder.append(Base64.getUrlEncoder().encodeToString(HEADER.getBytes(StandardCharsets.UTF_8.displayName())));

      tokenStringBuilder.append(".");
      // Expiry is one hour ahead in epoch seconds, e.g. at 1,000,000,000,000 ms the claim becomes
      // 1000000000 + 3600 = 1000003600.
      String payload = String.format(claimTemplate, this.consumerKey, this.subject, this.loginUrl,
                                     Long.toString(System.currentTimeMillis() / 1000 + 3600));
      logger.debug("JWT claim object {}", payload);
      tokenStringBuilder.append(Base64.getUrlEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8.displayName())));
      KeyStore keystore = KeyStore.getInstance("JKS");
      // The stream is closed after loading; a null stream makes load create an empty store, so
      // getKey returns null and signing fails.
      try (InputStream keyStoreStream = getKeyStoreResourceStream(this.keyStorePath)) {
        keystore.load(keyStoreStream, this.storePassword.toCharArray());
      }
      // The store password also unlocks the key entry.
      PrivateKey privateKey = (PrivateKey) keystore.getKey(this.keyAlias, this.storePassword.toCharArray());
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(privateKey);
      // The signing input is exactly header.payload as built so far, before the second dot is
      // appended.
      signature.update(tokenStringBuilder.toString().getBytes(StandardCharsets.UTF_8.displayName()));
      String signedPayload = Base64.getUrlEncoder().encodeToString(signature.sign());
      tokenStringBuilder.append(".");
      tokenStringBuilder.append(signedPayload);
      return tokenStringBuilder.toString();
    } catch (Exception e) {
      throw new ConnectionProviderException(RestError.CLIENT_ERROR, e);
    }
  }

  private InputStream getKeyStoreResourceStream(final String keyStoreName) throws IOException {
    InputStream keyStoreStream;

    // Any name containing "http" anywhere is treated as a URL.
    if (!keyStoreName.contains(HTTP) && !keyStoreName.contains(HTTPS)) {
      Path filePath = Paths.get(keyStoreName);
      if (filePath.isAbsolute()) {
        keyStoreStream = new FileInputStream(keyStoreName);
      } else {
        // Relative names resolve on the context class loader, yielding null when absent.
        keyStoreStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(keyStoreName);
      }

    } else {
      // remote keystore, fetched with the default certificate and host name validation
      keyStoreStream = new URL(keyStoreName).openConnection().getInputStream();

    }
    // The caller owns and must close the returned stream.
    return keyStoreStream;
  }
}
