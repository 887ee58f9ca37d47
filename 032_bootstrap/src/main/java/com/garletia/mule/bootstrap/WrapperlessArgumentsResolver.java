package com.garletia.mule.bootstrap;

import static com.garletia.mule.bootstrap.CommandLineParser.HELP_OPTION;
import static java.lang.Boolean.parseBoolean;
import static java.lang.String.format;
import static java.lang.String.join;
import static java.util.Arrays.stream;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * This class contains logic to extract and prepare information from the wrapper.conf and from command line arguments required
 * to start the Mule Container without using the C implemented java wrapper. This implementation aims to replicate the logic
 * in the wrapper as closely as possible but some differences may exist.
 * <p>
 * The Tanuki / Java Service Wrapper - tries to provide an abstraction layer between the basic services an application uses
 * of its hosting platform (UNIX/NT services, logging, VM loading) which shouldn't really need to care where it is loaded.
 * <p>
 * The 2 main methods of the API, {@link #loadFromConfFile(Path)} and {@link #loadFromAdHocOptions(String...)} will allow to
 * configure the logic used to extract configuration from different sources. After all the desired information is extracted,
 * a call to {@link #resolve()} will yield the result.
 */
public class WrapperlessArgumentsResolver {

  private static final String WRAPPER_ADDITIONAL_PREFIX = "wrapper.java.additional.";
  private static final String WRAPPER_JAVA_PREFIX = "wrapper.java.";
  private static final String WRAPPER_MODULE_PATH_PREFIX = WRAPPER_JAVA_PREFIX + "module_path.";
  private static final String WRAPPER_MODULE_PREFIX = WRAPPER_JAVA_PREFIX + "module.";
  private static final String WRAPPER_STRIP_QUOTES_SUFFIX = ".stripquotes";
  private static final Pattern ENV_VAR_REGEX = Pattern.compile("%([^%]*)%");

  private static final String OPTIONS_OUT_FILE_OPTION = "OPTIONS_OUT_FILE";

  /**
   * Exit codes are -1 for bad arguments, 0 after printing help and -2 when the options file cannot
   * be written. -M options must follow MULE_HOME, because a leading "-M" is rejected by the parser
   * as an unknown option.
   */
  public static void main(String[] args) {
    final CommandLineParser commandLineParser = new CommandLineParser()
        .withOption(OPTIONS_OUT_FILE_OPTION, "A file to dump the resolved options to the java command")
        .withRequiredPositionalArgument("MULE_HOME");
    try {
      commandLineParser.parse(args);
    } catch (IllegalArgumentException e) {
      System.err.println(e.getMessage());
      commandLineParser.printUsage();
      System.exit(-1);
    }
    if (commandLineParser.getBooleanOption(HELP_OPTION)) {
      commandLineParser.printUsage();
      System.exit(0);
    }
    final String muleHome = commandLineParser.getRequiredPositionalArgument(0);
    final Optional<String> optionsOutFile = commandLineParser.getOptionValue(OPTIONS_OUT_FILE_OPTION);
    // With an output file, the JVM options are written to the file one quoted option per line, and
    // only the main class and its arguments go to stdout. Otherwise everything is printed as one
    // quoted line.
    if (optionsOutFile.isPresent()) {
      final WrapperlessArgumentsResolutionResult result =
              doResolve(null, muleHome, commandLineParser.getAdditionalArguments());
      try {
        dump(quote(result.getOptions()), optionsOutFile.get());
      } catch (FileNotFoundException e) {
        System.err.printf("Unable to dump options to file: %s", e.getMessage());
        System.exit(-2);
      }
      System.out.println(String.join(" ", quote(result.getMainClassAndArgs())));
    } else {
      System.out.println(String.join(" ",
                                     quote(
                                           resolve(muleHome, commandLineParser.getAdditionalArguments()))));
    }
  }

  public static List<String> resolve(String muleHome, String... args) {
    return resolve(null, muleHome, args);
  }

  static List<String> resolve(Function<String, String> envVarsResolver, String muleHome, String... args) {
    return doResolve(envVarsResolver, muleHome, args).getAllArguments();
  }

  /**
   * This order fixes positions on the command line: conf options, then the wrapper class property,
   * then -M options. resolve() appends module, classpath and library path entries after these. All
   * args, including -M ones, also become app arguments after the main class.
   */
  private static WrapperlessArgumentsResolutionResult doResolve(Function<String, String> envVarsResolver, String muleHome,
                                                                String... args) {
    WrapperlessArgumentsResolver resolvedArgumentsBuilder =
        new WrapperlessArgumentsResolver(envVarsResolver);
    resolvedArgumentsBuilder.loadOptionsFromWrapperConf(muleHome);
    resolvedArgumentsBuilder.addOption(
                                       "-Dmule.bootstrap.container.wrapper.class=org.mule.runtime.module.boot.internal.MuleContainerBasicWrapper");
    resolvedArgumentsBuilder.loadFromAdHocOptions(args);
    resolvedArgumentsBuilder.addAppArguments(Arrays.asList(args));
    return resolvedArgumentsBuilder.resolve();
  }

  private static void dump(List<String> args, String fileName) throws FileNotFoundException {
    try (PrintWriter writer = new PrintWriter(fileName)) {
      for (String arg : args) {
        writer.println(arg);
      }
    }
  }

  private final List<String> options = new ArrayList<>();
  private final List<String> classPaths = new ArrayList<>();
  private final List<String> libraryPaths = new ArrayList<>();
  private final List<String> modulePaths = new ArrayList<>();
  private final List<String> modules = new ArrayList<>();
  private String mainClass = null;
  private final List<String> appArguments = new ArrayList<>();
  private final Function<String, String> envVarsResolver;

  /**
   * Create a new instance that will resolve environment variables using the given resolver, or
   * {@link System#getenv(String)} if it is {@code null}.
   */
  public WrapperlessArgumentsResolver(Function<String, String> envVarsResolver) {
    this.envVarsResolver = envVarsResolver != null ? envVarsResolver : System::getenv;
  }

  /**
   * Extracts all the options defined in the wrapper.conf file.
   * 
   * @param muleHome the base path of the product being started.
   */
  private void loadOptionsFromWrapperConf(String muleHome) {
    final Path wrapperConfPath = Paths.get(muleHome, "conf", "wrapper.conf");
    loadFromConfFile(wrapperConfPath);
  }

  private void addOption(String option) {
    options.add(option);
  }

  /**
   * An entry whose wildcards match nothing, or only tanuki paths, expands to an empty string and
   * is skipped, so no empty classpath element is added.
   */
  private void addClassPath(String classPath) {
    String expandedClassPath = expandClassPathWildcards(classPath);
    if (!expandedClassPath.isEmpty()) {
      classPaths.add(expandedClassPath);
    }
  }

  private void addLibraryPaths(String libraryPath) {
    libraryPaths.add(libraryPath);
  }

  private void setMainClass(String mainClass) {
    this.mainClass = mainClass;
  }

  private void addAppArguments(List<String> appArguments) {
    this.appArguments.addAll(appArguments);
  }

  /**
   * Loads the information in a wrapper.conf format and uses it to configure the internal state of the resolver
   * that will be used to create the final arguments line.
   * 
   * The format follows the definition and consuming process as done in the java service wrapper with a few differences:
   * 
   * 1) Java's module system properties are also supported
   * 
   * @param wrapperConf an NIO path to a .conf file
   */
  public void loadFromConfFile(final Path wrapperConf) {
    // Calling this again adds to the collected lists, and the last main class read wins. Entries
    // are visited in Properties iteration order, not file order.
    Properties props = new Properties();
    try (FileInputStream confStream = new FileInputStream(wrapperConf.toFile())) {
      props.load(confStream);
    } catch (IOException e) {
      throw new RuntimeException(format("There was a problem resolving arguments from %s", wrapperConf), e);
    }
    for (Map.Entry<Object, Object> wrapperEntry : props.entrySet()) {
      final String key = wrapperEntry.getKey().toString();
      // Environment variables are substituted before quotes are stripped.
      String value = substituteEnvVariables(wrapperEntry.getValue().toString());

      // The .stripquotes keys are only read as flags for their base key and are never added as
      // options.
      if (key.startsWith(WRAPPER_ADDITIONAL_PREFIX) && !key.endsWith(WRAPPER_STRIP_QUOTES_SUFFIX)) {
        if (parseBoolean(props.getProperty(key + WRAPPER_STRIP_QUOTES_SUFFIX))) {
          value = stripQuotes(value);
        }
        if (value.startsWith("--add-modules=")) {
          addOption(excludeTanukiModules(value));
        } else if (value.startsWith("--module-path=")) {
          addOption(excludeTanukiPaths(value));
        } else {
          addOption(value);
        }
      } else if (key.equals("wrapper.java.initmemory")) {
        // Memory values are in megabytes, e.g. 512 becomes -Xms512m.
        addOption(String.format("-Xms%sm", value));
      } else if (key.equals("wrapper.java.maxmemory")) {
        addOption(String.format("-Xmx%sm", value));
      } else if (key.startsWith("wrapper.java.classpath.")) {
        addClassPath(value);
      } else if (key.startsWith("wrapper.java.library.path.")) {
        addLibraryPaths(value);
      } else if (key.startsWith(WRAPPER_MODULE_PATH_PREFIX)) {
        modulePaths.add(value);
      } else if (key.startsWith(WRAPPER_MODULE_PREFIX)) {
        modules.add(value);
      } else if (key.equals("wrapper.java.mainclass")) {
        setMainClass(value);
      }
    }
  }

  /**
   * This method contains the logic to extract information from the ad hoc options that can alter the behaviour of the java
   * wrapper.
   * In particular at the moment, java options can be added by using -M followed by the option, e.g.
   * -M<param name>=<param value>.
   * <p>
   * Important: When stripping the ad hoc option prefix (-M), a leading quote may be present in the first argument.
   * e.g. -M"-Dkey="value"
   * 
   * @param args raw arguments as passed in to the process
   */
  public void loadFromAdHocOptions(String... args) {
    // Other arguments are ignored here, but they are still passed on as app arguments.
    for (String adHocOption : args) {
      if (adHocOption.startsWith("-M") || adHocOption.startsWith("\"-M")) {
        addOption(stripQuotes(removeAdHocPrefix(adHocOption)));
      }
    }
  }

  /**
   * Once all required info has been aggregated, the final list of options to be used by the java process that starts the JVM
   * is resolved, without having to use the wrapper. All the required rules and transformations will be included here, e.g.
   * converting a property from the wrapper.conf file into an actual java option (try to cover the most common sub-set and use
   * the existing ones from the ad hoc options)
   *
   * @return the final list of arguments to be used, which may be used directly when launching the JVM by using the ProcessBuilder
   *         or by printing them to the console / redirecting them to a file and passing that into the java process start.
   */
  public WrapperlessArgumentsResolutionResult resolve() {
    // Options and paths may all be empty, but a main class is required.
    if (mainClass == null) {
      throw new IllegalArgumentException("Main Class missing");
    }

    List<String> allOptions = new ArrayList<>(options);

    if (!modulePaths.isEmpty()) {
      // Module entries are filtered again after joining, so tanuki paths are dropped whichever key
      // they came from.
      allOptions.add(excludeTanukiPaths("--module-path=" + join(File.pathSeparator, modulePaths)));
    }

    if (!modules.isEmpty()) {
      allOptions.add(excludeTanukiModules("--add-modules=" + join(",", modules)));

    }

    if (!classPaths.isEmpty()) {
      allOptions.add("-classpath");
      allOptions.add(join(File.pathSeparator, classPaths));
    }

    if (!libraryPaths.isEmpty()) {
      allOptions.add("-Djava.library.path=" + join(File.pathSeparator, libraryPaths));
    }

    return new WrapperlessArgumentsResolutionResult(allOptions, mainClass, appArguments);
  }

  private String substituteEnvVariables(String propValue) {
    // quoteReplacement stops '$' or '\' in a variable's value from being read as a group
    // reference. Example: "%HOME%/lib" with HOME=/u gives "/u/lib".
    Matcher envVarMatcher = ENV_VAR_REGEX.matcher(propValue);
    StringBuffer sb = new StringBuffer();
    while (envVarMatcher.find()) {
      String envVarValue = envVarLookUp(envVarMatcher.group(1));
      envVarMatcher.appendReplacement(sb, Matcher.quoteReplacement(envVarValue));
    }
    envVarMatcher.appendTail(sb);
    return sb.toString();
  }

  private String envVarLookUp(String envVarName) {
    String envVarValue = envVarsResolver.apply(envVarName);
    // an undefined environment variable is replaced by its own name
    return envVarValue != null ? envVarValue : envVarName;
  }

  /**
   * Example: "-M-Dk=v" becomes "-Dk=v". A quoted "\"-M-Dk=v\"" becomes "\"-Dk=v\"", which keeps
   * the leading quote so stripQuotes removes the pair.
   */
  private static String removeAdHocPrefix(String arg) {
    if (arg.startsWith("\"-M")) {
      return arg.replaceFirst("\"-M", "\"");
    }
    return arg.substring(2);
  }

  /**
   * Drops unescaped double quotes, turns a doubled backslash into one, turns backslash-quote into
   * a quote, and keeps any other backslash, including a trailing one. Example: \"x" becomes "x.
   */
  private static String stripQuotes(String value) {
    StringBuilder sb = new StringBuilder(value.length());
    final int len = value.length();
    for (int i = 0; i < len; i++) {
      final char curChar = value.charAt(i);
      if (curChar == '\\' && i < len - 1) {
        char nextChar = value.charAt(i + 1);
        if (nextChar == '\\') {
          sb.append(curChar);
          i++;
        } else if (nextChar == '"') {
          sb.append(nextChar);
          i++;
        } else {
          sb.append(curChar);
        }
      } else if (curChar != '"') {
        sb.append(curChar);
      }
    }
    return sb.toString();
  }

  private String expandClassPathWildcards(String classPath) {
    if (!classPath.contains("*")) {
      return classPath;
    }
    // Entries are split on the platform path separator, and an entry without '*' is kept unchanged.
    String[] classPathEntries = classPath.split(File.pathSeparator);
    List<String> expandedClassPathEntries = new ArrayList<>(classPathEntries.length);
    for (String classPathEntry : classPathEntries) {
      expandedClassPathEntries.add(expandClassPathEntryWildcards(classPathEntry));
    }
    return join(File.pathSeparator, expandedClassPathEntries);
  }

  private String expandClassPathEntryWildcards(String classPathEntry) {
    if (!classPathEntry.contains("*")) {
      return classPathEntry;
    }

    FileSystem fs = FileSystems.getDefault();
    String pathBeforeWildcard = classPathEntry.split("\\*", 2)[0];

    Path basePath = Paths.get(pathBeforeWildcard);
    if (!pathBeforeWildcard.endsWith(fs.getSeparator())) {
      // The path does not end at a directory level, so search from its parent directory
      basePath = basePath.getParent();
    }

    // The glob is matched against whole paths in the form Files.find reports them, relative or
    // absolute as the base path is. Depth 1 searches only the direct children of the base path.
    final PathMatcher pathMatcher = fs.getPathMatcher(format("glob:%s", classPathEntry));

    try (Stream<Path> foundPaths = Files.find(basePath, 1, (path, attrs) -> pathMatcher.matches(path))) {
      return foundPaths
              .map(Path::toString)
              .filter(not(this::isTanukiRelatedPath))
              .collect(joining(File.pathSeparator));
    } catch (IOException e) {
      throw new RuntimeException(format("Error expanding classpath entry: '%s'", classPathEntry), e);
    }
  }

  /**
   * This is a substring match, so any path containing lib/boot/tanuki anywhere is dropped.
   */
  private boolean isTanukiRelatedPath(String path) {
    return path.contains("lib/boot/tanuki");
  }

  private boolean isTanukiRelatedModule(String moduleName) {
    return "org.mule.boot.tanuki".equals(moduleName) || "com.garletia.mule.boot.tanuki".equals(moduleName);
  }

  /**
   * The literal token WRAPPER_PATH_SEPARATOR is replaced with the platform separator before
   * splitting. Example on Unix: "--module-path=a:x/lib/boot/tanuki/w.jar" gives "--module-path=a".
   */
  private String excludeTanukiPaths(String modulePath) {
    return splitFilterAndJoin(modulePath.replace("WRAPPER_PATH_SEPARATOR", File.pathSeparator), File.pathSeparator,
                              not(this::isTanukiRelatedPath));
  }

  private String excludeTanukiModules(String addModulesOption) {
    return splitFilterAndJoin(addModulesOption, ",", not(this::isTanukiRelatedModule));
  }

  private static List<String> quote(List<String> args) {
    return args.stream().map(WrapperlessArgumentsResolver::quote).collect(toList());
  }

  private static String quote(String arg) {
    // Inner double quotes are escaped, e.g. a"b becomes "a\"b".
    return "\"" + arg.replace("\"", "\\\"") + "\"";
  }

  /**
   * The value must contain '='. Only the part after the first '=' is split and filtered, and if
   * every entry is removed the result ends with the bare '='.
   */
  private static String splitFilterAndJoin(String originalValue, String delimiter, Predicate<String> filter) {
    String[] parts = originalValue.split("=", 2);
    return parts[0] + "=" + stream(parts[1].split(delimiter)).filter(filter).collect(joining(delimiter));
  }

  private static <T> Predicate<T> not(Predicate<T> original) {
    return original.negate();
  }
}
