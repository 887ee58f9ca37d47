/*
 * Tests PGPEncrypter against key rings generated for each test. One RSA key pair, made once for
 * the class, is wrapped per test into a public key ring and a passphrase-protected secret key
 * ring, with a chosen creation time and validity, and both are written to a temporary folder. The
 * tests cover a round trip through both the array and stream forms, refusal of an expired key, and
 * the errors for an unreadable key ring and for data that is not PGP.
 */
package org.mule.security.encryption.binary.pgp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.security.encryption.MuleEncryptionException;

class PGPEncrypterTest {

  private static final String PRINCIPAL = "Alice <alice@example.com>";
  private static final String PASSPHRASE = "secret";
  private static AsymmetricCipherKeyPair rsa;

  @TempDir
  Path dir;

  @BeforeAll
  static void makeRsaKey() {
    RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
    // The parameters are the public exponent, the random source, the key size in bits and the
    // prime certainty; all tests share this pair, and only the rings around it are rebuilt.
    generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), 2048, 80));
    rsa = generator.generateKeyPair();
  }

  /** Writes a public and a secret key ring for the principal and returns the encrypter built on them. */
  private PGPEncrypter encrypter(Date created, long validSeconds) throws Exception {
    PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);
    PGPSignatureSubpacketGenerator subpackets = new PGPSignatureSubpacketGenerator();
    // The ring gets no subkey, so these flags let its one master key both encrypt and sign.
    subpackets.setKeyFlags(false, KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE | KeyFlags.SIGN_DATA);
    // Counted in seconds after the creation date; as OpenPGP defines it, 0 means the key never
    // expires.
    subpackets.setKeyExpirationTime(false, validSeconds);
    // A positive certification binds the principal to the key, hashed with SHA-256; the secret key
    // is protected with AES-256 under the passphrase, and SHA-1 serves as the checksum calculator.
    PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION,
        new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, rsa, created), PRINCIPAL, sha1, subpackets.generate(), null,
        new BcPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256),
        new BcPBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1).build(PASSPHRASE.toCharArray()));
    // Fixed names inside the per-test folder, so each test writes its own pair of ring files.
    Path publicRing = dir.resolve("public.gpg");
    Path secretRing = dir.resolve("secret.gpg");
    try (OutputStream out = Files.newOutputStream(publicRing)) {
      rings.generatePublicKeyRing().encode(out);
    }
    try (OutputStream out = Files.newOutputStream(secretRing)) {
      rings.generateSecretKeyRing().encode(out);
    }
    // The master key's id in hex is passed to the encrypter as its alias, together with the same
    // passphrase and principal used above.
    String aliasId = Long.toHexString(rings.generateSecretKeyRing().getSecretKey().getKeyID());
    return new PGPEncrypter(publicRing.toString(), secretRing.toString(), aliasId, PASSPHRASE, PRINCIPAL);
  }

  @Test
  void encryptsForTheKeyAndDecryptsBack() throws Exception {
    // Created now and valid for one day, so the key stays usable for the whole test.
    PGPEncrypter encrypter = encrypter(new Date(), TimeUnit.DAYS.toSeconds(1));
    byte[] message = "a message for Alice".getBytes(UTF_8);

    byte[] encrypted = encrypter.encrypt(message);
    // Decoding the ciphertext as text and searching it shows that the plaintext is not carried in
    // the clear.
    assertFalse(new String(encrypted, UTF_8).contains("a message for Alice"));
    assertArrayEquals(message, encrypter.decrypt(encrypted));

    ByteArrayOutputStream streamed = new ByteArrayOutputStream();
    encrypter.encrypt(new ByteArrayInputStream(message), streamed);
    ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
    // The streamed ciphertext is decrypted through the stream form as well.
    encrypter.decrypt(new ByteArrayInputStream(streamed.toByteArray()), decrypted);
    assertArrayEquals(message, decrypted.toByteArray());
  }

  @Test
  void expiredKeyIsRefused() throws Exception {
    // Created ten days ago with one day of validity, so the key expired nine days before the test
    // runs.
    PGPEncrypter encrypter = encrypter(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10)),
                                       TimeUnit.DAYS.toSeconds(1));
    MuleEncryptionException refused =
        assertThrows(MuleEncryptionException.class, () -> encrypter.encrypt("late".getBytes(UTF_8)));
    // The refusal is reported through the cause, whose message must mention the expiry.
    assertTrue(refused.getCause().getMessage().contains("expired"));
  }

  @Test
  void unreadableKeyRingFailsAtConstructionAndBadDataAtDecryption() throws Exception {
    // Relative paths that do not exist fail in the constructor, not at the first encrypt or
    // decrypt.
    RuntimeException noRing = assertThrows(RuntimeException.class,
        () -> new PGPEncrypter("missing.gpg", "missing.gpg", "1", PASSPHRASE, PRINCIPAL));
    assertEquals("Could not initialise PGP key ring", noRing.getMessage());

    // Validity 0 gives a key that never expires, so only the data itself can make decrypt fail.
    PGPEncrypter encrypter = encrypter(new Date(), 0);
    MuleEncryptionException bad =
        assertThrows(MuleEncryptionException.class, () -> encrypter.decrypt("not pgp".getBytes(UTF_8)));
    assertEquals("Could not decrypt the data", bad.getMessage());
  }
}
