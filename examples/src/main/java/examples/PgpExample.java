/*
 * Creates a throwaway RSA key for one principal, encrypts a file with it through PGPEncrypter and
 * decrypts the result, then reports whether the round trip gave back the same bytes. makeKey
 * writes public.gpg and secret.gpg into a new temporary folder and returns the key id. encrypter
 * builds a fresh PGPEncrypter over those two ring files for each operation, so makeKey must run
 * first. The optional third argument lets decryption use a different passphrase from the one that
 * protects the secret key.
 */
package examples;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.KeyFlags;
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
import org.mule.security.encryption.MuleEncryptionException;
import org.mule.security.encryption.binary.pgp.PGPEncrypter;

/**
 * 047: encrypts a file for a key made for the try (valid one day, its expiry checked on each encryption) and decrypts
 * it back. Usage: PgpExample &lt;file&gt; &lt;passphrase of the new key&gt; [passphrase to decrypt with].
 * Writes &lt;file&gt;.pgp and &lt;file&gt;.decrypted beside the file.
 */
public class PgpExample {

  /**
   * The principal is the user id written into the key ring, and it is also passed to every
   * PGPEncrypter.
   */
  private static final String PRINCIPAL = "Example <example@localhost>";

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: PgpExample <file> <passphrase of the new key> [passphrase to decrypt with]");
      System.exit(2);
    }
    Path file = Paths.get(args[0]);
    Path keys = Files.createTempDirectory("pgp-example");
    String keyId = makeKey(keys, args[1]);
    System.out.println("key " + keyId + " for " + PRINCIPAL + ", valid one day, rings in " + keys);

    // Outputs go beside the input, so notes.txt gives notes.txt.pgp and notes.txt.decrypted, and
    // any earlier files of those names are overwritten.
    Path encrypted = Paths.get(file + ".pgp");
    Path decrypted = Paths.get(file + ".decrypted");
    try (OutputStream out = Files.newOutputStream(encrypted)) {
      encrypter(keys, keyId, args[1]).encrypt(Files.newInputStream(file), out);
      System.out.println("encrypted " + Files.size(file) + " bytes of " + file + " into " + Files.size(encrypted)
          + " bytes: " + encrypted);
      try (OutputStream plain = Files.newOutputStream(decrypted)) {
        encrypter(keys, keyId, args.length > 2 ? args[2] : args[1]).decrypt(Files.newInputStream(encrypted), plain);
      }
      // Files.mismatch returns -1 only when both files have the same length and the same bytes, so
      // true here means the round trip kept the content.
      System.out.println("decrypted " + Files.size(decrypted) + " bytes into " + decrypted + ", the same as the file: "
          + (Files.mismatch(file, decrypted) == -1));
    } catch (MuleEncryptionException e) {
      // A failed encryption or decryption prints the exception with its causes and exits with 1,
      // while other exceptions propagate out of main.
      System.out.println(Errors.describe(e));
      System.exit(1);
    }
  }

  private static PGPEncrypter encrypter(Path keys, String keyId, String passphrase) {
    return new PGPEncrypter(keys.resolve("public.gpg").toString(), keys.resolve("secret.gpg").toString(), keyId,
                            passphrase, PRINCIPAL);
  }

  /** Writes a public and a secret key ring with one RSA key for the principal; returns the key's id. */
  private static String makeKey(Path folder, String passphrase) throws Exception {
    RSAKeyPairGenerator rsa = new RSAKeyPairGenerator();
    // RSAKeyGenerationParameters takes these in order as the public exponent 0x10001, the random
    // source, a 2048-bit modulus and a prime-test certainty of 80.
    rsa.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), 2048, 80));
    PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);
    PGPSignatureSubpacketGenerator subpackets = new PGPSignatureSubpacketGenerator();
    // A single key serves every purpose here, so it is flagged for encrypting communications and
    // storage and for signing data.
    subpackets.setKeyFlags(false, KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE | KeyFlags.SIGN_DATA);
    // The expiry is counted in seconds from key creation, so one day is 86400.
    subpackets.setKeyExpirationTime(false, TimeUnit.DAYS.toSeconds(1));
    PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION,
        new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, rsa.generateKeyPair(), new Date()), PRINCIPAL, sha1,
        subpackets.generate(), null, new BcPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256),
        new BcPBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1).build(passphrase.toCharArray()));
    try (OutputStream out = Files.newOutputStream(folder.resolve("public.gpg"))) {
      rings.generatePublicKeyRing().encode(out);
    }
    try (OutputStream out = Files.newOutputStream(folder.resolve("secret.gpg"))) {
      rings.generateSecretKeyRing().encode(out);
    }
    // Long.toHexString gives lowercase hex without leading zeros, so a key id of
    // 0x00AB12CD34EF5678 prints as ab12cd34ef5678.
    return Long.toHexString(rings.generateSecretKeyRing().getSecretKey().getKeyID());
  }
}
