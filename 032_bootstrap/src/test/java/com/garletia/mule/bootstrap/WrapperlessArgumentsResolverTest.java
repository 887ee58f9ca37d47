/*
 * These tests check that WrapperlessArgumentsResolver turns a conf/wrapper.conf under a temporary
 * mule home into a java command line, and that CommandLineParser handles options and positional
 * arguments. Each resolver test first writes the conf through writeConf, then calls resolve with
 * the home path, and optionally with a variable lookup and extra arguments. The checks mostly look
 * for single entries in the returned list, so the order of the options is left open. The exception
 * is the tail: it must be the main class followed by the given arguments.
 */
package com.garletia.mule.bootstrap;

import static java.io.File.pathSeparator;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WrapperlessArgumentsResolverTest {

  @TempDir
  Path muleHome;

  /**
   * The conf directory is created first because the temporary home starts empty; each string
   * becomes one line, and a second call replaces the file.
   */
  private void writeConf(String... lines) throws IOException {
    Files.createDirectories(muleHome.resolve("conf"));
    Files.write(muleHome.resolve("conf").resolve("wrapper.conf"), Arrays.asList(lines));
  }

  @Test
  void resolvesJavaCommandLineFromWrapperConf() throws IOException {
    // Both jars are laid out: mule-boot.jar with a non-jar file beside it, and wrapper.jar under
    // lib/boot/tanuki. This lets the classpath globs below show which files they pick up.
    Path lib = Files.createDirectories(muleHome.resolve("lib").resolve("boot"));
    Files.createFile(lib.resolve("mule-boot.jar"));
    Files.createFile(lib.resolve("other.txt"));
    Path tanuki = Files.createDirectories(lib.resolve("tanuki"));
    Files.createFile(tanuki.resolve("wrapper.jar"));
    // Backslashes become forward slashes, so the glob lines written below use '/' on every
    // platform.
    String libDir = lib.toString().replace('\\', '/');
    writeConf("wrapper.java.mainclass=org.example.Main",
              "wrapper.java.initmemory=256",
              "wrapper.java.additional.1=-Dhome=%MY_HOME%",
              "wrapper.java.additional.2=\"-Dq=a b\"",
              "wrapper.java.additional.2.stripquotes=TRUE",
              "wrapper.java.classpath.1=" + libDir + "/*.jar",
              "wrapper.java.classpath.2=" + libDir + "/tanuki/*.jar",
              "wrapper.java.classpath.3=extra",
              "wrapper.java.library.path.1=natives",
              "wrapper.java.library.path.2=more");

    // The lookup answers only MY_HOME, with "/u", so %MY_HOME% in additional.1 must come out as
    // -Dhome=/u.
    List<String> args = WrapperlessArgumentsResolver.resolve(name -> "MY_HOME".equals(name) ? "/u" : null,
                                                             muleHome.toString(), "-M-Dx=1", "app");

    assertTrue(args.contains("-Dhome=/u"));
    assertTrue(args.contains("-Dq=a b"));
    // An initmemory of 256 is expected as the heap option -Xms256m.
    assertTrue(args.contains("-Xms256m"));
    assertTrue(args.contains("-Dx=1"));
    assertTrue(args.contains("-Dmule.bootstrap.container.wrapper.class=org.mule.runtime.module.boot.internal.MuleContainerBasicWrapper"));
    int cp = args.indexOf("-classpath");
    List<String> classPath = Arrays.asList(args.get(cp + 1).split(pathSeparator));
    // Of the three classpath lines only two entries are expected: mule-boot.jar from the first
    // glob and the literal "extra". The tanuki glob therefore contributes nothing, and other.txt
    // is not matched by *.jar. The raw classpath is the failure message.
    assertEquals(2, classPath.size(), args.get(cp + 1));
    assertTrue(classPath.get(0).endsWith("mule-boot.jar") || classPath.get(1).endsWith("mule-boot.jar"));
    assertTrue(classPath.contains("extra"));
    // The two library path entries are joined with the platform separator, in either order.
    assertTrue(args.contains("-Djava.library.path=natives" + pathSeparator + "more")
        || args.contains("-Djava.library.path=more" + pathSeparator + "natives"));
    // the main class follows the options, then every argument given
    assertEquals(Arrays.asList("org.example.Main", "-M-Dx=1", "app"), args.subList(args.size() - 3, args.size()));
  }

  @Test
  void missingMainClassIsRefused() throws IOException {
    writeConf("wrapper.java.initmemory=256");
    // With no mainclass line in the conf, resolve must throw rather than build a command.
    assertThrows(IllegalArgumentException.class, () -> WrapperlessArgumentsResolver.resolve(muleHome.toString()));
  }

  @Test
  void tanukiModulesAndPathsAreDropped() throws IOException {
    // The tanuki module name must be removed from --add-modules and from the module list, and the
    // module path entry under lib/boot/tanuki must be dropped. Only java.sql, a.b and y.jar are
    // expected to remain.
    writeConf("wrapper.java.mainclass=M",
              "wrapper.java.additional.1=--add-modules=java.sql,org.mule.boot.tanuki",
              "wrapper.java.module.1=org.mule.boot.tanuki",
              "wrapper.java.module.2=a.b",
              "wrapper.java.module_path.1=x" + File.separator + "lib/boot/tanuki/w.jar",
              "wrapper.java.module_path.2=y.jar");
    List<String> args = WrapperlessArgumentsResolver.resolve(muleHome.toString());
    assertTrue(args.contains("--add-modules=java.sql"));
    assertTrue(args.contains("--add-modules=a.b"), args.toString());
    assertTrue(args.contains("--module-path=y.jar"), args.toString());
  }

  @Test
  void parserRejectsBadOptionsAndKeepsAdditionalArguments() {
    // One option, OUT, and one required positional argument, HOME, are set up; every parse below
    // reuses this parser.
    CommandLineParser parser = new CommandLineParser().withOption("OUT", "out").withRequiredPositionalArgument("HOME");
    // The calls are refused for three reasons: OUT with no value, an unknown option, and a valid
    // option with the required HOME missing.
    assertThrows(IllegalArgumentException.class, () -> parser.parse("--OUT"));
    assertThrows(IllegalArgumentException.class, () -> parser.parse("--nope", "h"));
    assertThrows(IllegalArgumentException.class, () -> parser.parse("--OUT=f"));
    // Only the first '=' splits the option, so OUT keeps "a=b". Everything after HOME, including
    // the -M argument, is kept as additional arguments.
    parser.parse("--OUT=a=b", "home", "-Mx", "y");
    assertEquals("a=b", parser.getOptionValue("OUT").get());
    assertEquals("home", parser.getRequiredPositionalArgument(0));
    assertEquals(Arrays.asList("-Mx", "y"), Arrays.asList(parser.getAdditionalArguments()));
    // "--help" is accepted on its own without HOME, and this parse leaves no additional arguments
    // from the previous one.
    parser.parse("--help");
    assertTrue(parser.getBooleanOption(CommandLineParser.HELP_OPTION));
    assertEquals(Collections.emptyList(), Arrays.asList(parser.getAdditionalArguments()));
  }
}
