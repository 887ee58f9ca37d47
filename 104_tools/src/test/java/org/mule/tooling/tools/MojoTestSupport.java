package org.mule.tooling.tools;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Sets mojo parameters as Maven does, and writes artifacts into a repository folder. */
final class MojoTestSupport {

  private MojoTestSupport() {}

  static <T> T parameter(T mojo, String name, Object value) throws Exception {
    for (Class<?> type = mojo.getClass(); type != null; type = type.getSuperclass()) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(mojo, value);
        return mojo;
      } catch (NoSuchFieldException e) {
        // declared higher up
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** Writes {@code artifactId-version[-classifier].extension} of a g:a:v under the repository and returns it. */
  static Path artifact(Path repository, String gav, String suffix, byte[] content) throws Exception {
    String[] parts = gav.split(":");
    Path file = repository.resolve(parts[0].replace('.', '/') + "/" + parts[1] + "/" + parts[2] + "/" + parts[1] + "-"
        + parts[2] + suffix);
    Files.createDirectories(file.getParent());
    return Files.write(file, content);
  }

  /** Writes the POM of a g:a:v listing the given dependencies (each g:a:v[:classifier]). */
  static void pom(Path repository, String gav, String... dependencies) throws Exception {
    StringBuilder pom = new StringBuilder("<project><dependencies>");
    for (String dependency : dependencies) {
      String[] parts = dependency.split(":");
      pom.append("<dependency><groupId>").append(parts[0]).append("</groupId><artifactId>").append(parts[1])
          .append("</artifactId><version>").append(parts[2]).append("</version>");
      if (parts.length > 3) {
        pom.append("<classifier>").append(parts[3]).append("</classifier>");
      }
      pom.append("</dependency>");
    }
    artifact(repository, gav, ".pom", pom.append("</dependencies></project>").toString().getBytes(StandardCharsets.UTF_8));
  }

  /** A local repository holding the boms of the enterprise runtime 4.4.0 and the bundles they list. */
  static void runtimeRepository(Path repository) throws Exception {
    String distributions = "com.garletia.mule.distributions:";
    pom(repository, distributions + "mule-ee-libs-bom:4.4.0", "org.rt:core:1.0");
    pom(repository, distributions + "mule-ee-services-bom:4.4.0", "org.rt:scheduler:1.0:mule-service");
    pom(repository, distributions + "mule-ee-opt-libs-bom:4.4.0", "org.rt:opt:1.0");
    artifact(repository, "org.rt:core:1.0", ".jar", new byte[] {1});
    artifact(repository, "org.rt:scheduler:1.0", "-mule-service.jar", new byte[] {2});
    artifact(repository, "org.rt:opt:1.0", ".jar", new byte[] {3});
  }
}
