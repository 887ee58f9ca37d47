// Stand-in for outside code: the older runtime's PGP module, the keys an encryption strategy uses.
package org.mule.module.pgp;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public interface PGPKeyRing {

  /** The encryption key of the public key ring whose user id is the principal, or null. */
  PGPPublicKey getPublicKey(String principalId);

  PGPSecretKey getSecretKey();

  String getSecretPassphrase();
}
