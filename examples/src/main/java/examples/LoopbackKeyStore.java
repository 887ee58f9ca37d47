package examples;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A key store made for the try with the JDK's keytool: one key pair ("loopback", for 127.0.0.1, valid two days) that
 * the loopback HTTPS servers present and the connectors trust.
 */
final class LoopbackKeyStore {

  static final String PASSWORD = "changeit";
  static final String ALIAS = "loopback";

  private LoopbackKeyStore() {}

  static Path make() throws Exception {
    Path folder = Files.createTempDirectory("loopback-tls");
    Path store = folder.resolve("loopback.jks");
    folder.toFile().deleteOnExit();
    store.toFile().deleteOnExit();
    Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
        "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
        "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "JKS", "-keystore", store.toString(),
        "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
    String output = new String(keytool.getInputStream().readAllBytes());
    if (keytool.waitFor() != 0) {
      throw new IllegalStateException("keytool failed: " + output);
    }
    return store;
  }
}
