/*
 * Checks how MavenCommandLineBuilder and MavenCommandLine split a command text. The leading mvn is
 * dropped, goals and profiles are separated, and -D properties keep the order they appear in, with
 * quoting respected. Also checks which texts count as asking Maven for its version.
 */
package org.mule.tooling.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.cmdline.MavenCommandLineBuilder;
import org.mule.tooling.maven.cmdline.MavenProperty;

/**
 * The command line every runner gets: goals, profiles and -D properties parsed from the text the user or a
 * rewriting definition wrote.
 */
class MavenCommandLineTest {

  @Test
  void parsesGoalsProfilesAndProperties() {
    // The profile list has a space after its comma, and one property is quoted with a space in its
    // value, to show that both survive parsing.
    MavenCommandLine commandLine =
        new MavenCommandLineBuilder().withCommand("mvn clean package -P dev, ci -DskipTests \"-Dname=a b\"")
            .withExchangeMavenUrl("http://localhost:1/maven").build();

    // The raw arguments keep the text after mvn as written, quotes included, and the repository
    // URL is appended as one more -D property.
    assertEquals("clean package -P dev, ci -DskipTests \"-Dname=a b\" -Dexchange.maven.repository.url=http://localhost:1/maven",
                 commandLine.getRawCommandArguments());
    assertEquals(Arrays.asList("clean", "package"), commandLine.getGoals());
    assertEquals(Arrays.asList("dev", "ci"), commandLine.getProfiles());
    // Properties come in command order, with the appended repository URL last.
    assertEquals(Arrays.asList("skipTests", "name", "exchange.maven.repository.url"),
                 commandLine.getProperties().stream().map(MavenProperty::getKey).collect(Collectors.toList()));
    // -DskipTests has no =, so its value is null rather than an empty string.
    assertNull(commandLine.getProperties().get(0).getValue());
    assertEquals("a b", commandLine.getProperties().get(1).getValue());
    // a property without a value reads as true
    assertEquals("true", commandLine.getLiteralProperties().getProperty("skipTests"));
  }

  @Test
  void recognisesTheVersionCommandOnly() {
    // Both the long and the short version flag are recognised, but an ordinary goal is not.
    assertTrue(MavenCommandLine.fromString("mvn --version").isMavenVersionCommand());
    assertTrue(MavenCommandLine.fromString("mvn -v").isMavenVersionCommand());
    assertFalse(MavenCommandLine.fromString("mvn install").isMavenVersionCommand());
  }
}
