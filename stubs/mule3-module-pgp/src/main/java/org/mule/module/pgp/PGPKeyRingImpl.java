// Stand-in for outside code: the older runtime's PGP module, key rings read from files.
package org.mule.module.pgp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.mule.api.lifecycle.InitialisationException;

public class PGPKeyRingImpl implements PGPKeyRing {

  private String publicKeyRingFileName;
  private String secretKeyRingFileName;
  private String secretAliasId;
  private String secretPassphrase;
  private PGPPublicKeyRingCollection publicKeys;
  private PGPSecretKey secretKey;

  public void setPublicKeyRingFileName(String publicKeyRingFileName) {
    this.publicKeyRingFileName = publicKeyRingFileName;
  }

  public void setSecretKeyRingFileName(String secretKeyRingFileName) {
    this.secretKeyRingFileName = secretKeyRingFileName;
  }

  /** The id of the secret key to use, in hexadecimal as key listings show it. */
  public void setSecretAliasId(String secretAliasId) {
    this.secretAliasId = secretAliasId;
  }

  public void setSecretPassphrase(String secretPassphrase) {
    this.secretPassphrase = secretPassphrase;
  }

  /** Reads both key rings (armoured or binary) and picks the secret key named by the alias id. */
  public void initialise() throws InitialisationException {
    try {
      try (InputStream in = PGPUtil.getDecoderStream(new FileInputStream(publicKeyRingFileName))) {
        publicKeys = new PGPPublicKeyRingCollection(in, new BcKeyFingerprintCalculator());
      }
      try (InputStream in = PGPUtil.getDecoderStream(new FileInputStream(secretKeyRingFileName))) {
        long keyId = new BigInteger(secretAliasId.replaceFirst("^0[xX]", ""), 16).longValue();
        secretKey = new PGPSecretKeyRingCollection(in, new BcKeyFingerprintCalculator()).getSecretKey(keyId);
      }
    } catch (IOException | PGPException | RuntimeException e) {
      throw new InitialisationException("Could not read the PGP key rings", e);
    }
    if (secretKey == null) {
      throw new InitialisationException("No secret key with id " + secretAliasId, null);
    }
  }

  @Override
  public PGPPublicKey getPublicKey(String principalId) {
    for (PGPPublicKeyRing ring : publicKeys) {
      for (Iterator<String> userIds = ring.getPublicKey().getUserIDs(); userIds.hasNext();) {
        if (userIds.next().equals(principalId)) {
          for (PGPPublicKey key : ring) {
            if (key.isEncryptionKey()) {
              return key;
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public PGPSecretKey getSecretKey() {
    return secretKey;
  }

  @Override
  public String getSecretPassphrase() {
    return secretPassphrase;
  }
}
