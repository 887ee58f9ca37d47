// Stand-in for outside code: the older runtime's PGP module, encryption for a principal's public key.
package org.mule.module.pgp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.mule.api.EncryptionStrategy;
import org.mule.api.MuleEvent;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.security.CredentialsAccessor;
import org.mule.api.security.CryptoFailureException;

public class KeyBasedEncryptionStrategy implements EncryptionStrategy {

  private PGPKeyRing keyManager;
  private CredentialsAccessor credentialsAccessor;
  private boolean checkKeyExpirity = false;

  public void setKeyManager(PGPKeyRing keyManager) {
    this.keyManager = keyManager;
  }

  public void setCredentialsAccessor(CredentialsAccessor credentialsAccessor) {
    this.credentialsAccessor = credentialsAccessor;
  }

  /** With the check on, a public key past its expiry date is refused. */
  public void setCheckKeyExpirity(boolean checkKeyExpirity) {
    this.checkKeyExpirity = checkKeyExpirity;
  }

  public void initialise() throws InitialisationException {
    if (credentialsAccessor == null) {
      throw new InitialisationException("A credentials accessor is needed", null);
    }
  }

  /** Encrypts for the public key of the principal that the credentials accessor gives. */
  @Override
  public InputStream encrypt(InputStream data, Object info) throws CryptoFailureException {
    try {
      String principal = String.valueOf(credentialsAccessor.getCredentials((MuleEvent) info));
      PGPPublicKey publicKey = keyManager.getPublicKey(principal);
      if (publicKey == null) {
        throw new CryptoFailureException("No public key for " + principal, null);
      }
      if (checkKeyExpirity && isExpired(publicKey)) {
        throw new CryptoFailureException("The public key of " + principal + " has expired", null);
      }
      PGPEncryptedDataGenerator encryptedGenerator = new PGPEncryptedDataGenerator(
          new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true)
              .setSecureRandom(new SecureRandom()));
      encryptedGenerator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(publicKey));
      // The whole encrypted result is built in memory before a stream is returned, unlike the real
      // module, which encrypts lazily as the returned stream is read.
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      try (OutputStream encrypted = encryptedGenerator.open(result, new byte[4096])) {
        PGPCompressedDataGenerator compressedGenerator = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
        try (OutputStream compressed = compressedGenerator.open(encrypted);
            OutputStream literal = new PGPLiteralDataGenerator()
                .open(compressed, PGPLiteralData.BINARY, PGPLiteralData.CONSOLE, new Date(), new byte[4096])) {
          data.transferTo(literal);
        }
      }
      return new ByteArrayInputStream(result.toByteArray());
    } catch (IOException | PGPException e) {
      throw new CryptoFailureException("PGP encryption failed", e);
    }
  }

  private static boolean isExpired(PGPPublicKey publicKey) {
    long validSeconds = publicKey.getValidSeconds();
    return validSeconds > 0 && publicKey.getCreationTime().getTime() + validSeconds * 1000 < System.currentTimeMillis();
  }

  /** Decrypts what was encrypted for the key ring's secret key. */
  @Override
  public InputStream decrypt(InputStream data, Object info) throws CryptoFailureException {
    try {
      PGPSecretKey secretKey = keyManager.getSecretKey();
      BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(data));
      Object object = factory.nextObject();
      if (!(object instanceof PGPEncryptedDataList)) {
        object = factory.nextObject();
      }
      if (!(object instanceof PGPEncryptedDataList)) {
        throw new CryptoFailureException("The data is not PGP encrypted", null);
      }
      for (PGPEncryptedData encrypted : (PGPEncryptedDataList) object) {
        if (encrypted instanceof PGPPublicKeyEncryptedData
            && ((PGPPublicKeyEncryptedData) encrypted).getKeyID() == secretKey.getKeyID()) {
          PGPPublicKeyEncryptedData forUs = (PGPPublicKeyEncryptedData) encrypted;
          PGPPrivateKey privateKey = secretKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(
              new BcPGPDigestCalculatorProvider()).build(keyManager.getSecretPassphrase().toCharArray()));
          BcPGPObjectFactory clear = new BcPGPObjectFactory(forUs.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey)));
          Object message = clear.nextObject();
          if (message instanceof PGPCompressedData) {
            message = new BcPGPObjectFactory(((PGPCompressedData) message).getDataStream()).nextObject();
          }
          // The whole plain text is read into memory here, unlike the real module, which decrypts
          // lazily as the returned stream is read.
          byte[] plain = ((PGPLiteralData) message).getInputStream().readAllBytes();
          if (forUs.isIntegrityProtected() && !forUs.verify()) {
            throw new CryptoFailureException("The PGP message failed its integrity check", null);
          }
          return new ByteArrayInputStream(plain);
        }
      }
      throw new CryptoFailureException("The data is not encrypted for the secret key", null);
    } catch (IOException | PGPException | ClassCastException e) {
      throw new CryptoFailureException("PGP decryption failed", e);
    }
  }
}
