/*
 * Parses command-line arguments into named options, an ordered set of required positional values,
 * and the trailing extra arguments. Options and positional names are registered first; parse then
 * treats the leading arguments that start with "-" as options, takes the next ones as required
 * positionals, and keeps the rest as additional arguments. Each parse call clears earlier option
 * and positional values, and the getters read the most recent result. A built-in help flag turns a
 * missing positional into an early stop instead of an error.
 */
package com.garletia.mule.bootstrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Simple command line arguments parser.
 */
public class CommandLineParser {

  public static final String HELP_OPTION = "help";

  /**
   * The help flag is always the first entry because the constructor adds it, so it also prints
   * first in usage.
   */
  private final List<Option> validOptions = new ArrayList<>();
  private final List<String> requiredPositionalArguments = new ArrayList<>();
  /**
   * Keyed by option name; a flag given with no value is stored as "true", and a repeated option
   * overwrites the earlier value.
   */
  private final Map<String, String> optionValues = new HashMap<>();
  private final List<String> requiredPositionalArgumentValues = new ArrayList<>();
  /**
   * Stays null until parse has run.
   */
  private String[] additionalArguments;

  public CommandLineParser() {
    validOptions.add(new Option(HELP_OPTION, "Show this help message and exit", false));
  }

  public CommandLineParser withOption(String name, String description) {
    validOptions.add(new Option(name, description, true));
    return this;
  }

  public CommandLineParser withRequiredPositionalArgument(String name) {
    requiredPositionalArguments.add(name);
    return this;
  }

  public void parse(String... args) {
    optionValues.clear();
    requiredPositionalArgumentValues.clear();
    int firstNonOptionPos = 0;
    int i = 0;
    // Options are recognized only at the front, so the first argument without a leading "-" ends
    // option parsing and any later "--x" is treated as a positional or additional argument.
    while (i < args.length && args[i].startsWith("-")) {
      parseOption(args[i]);
      firstNonOptionPos = ++i;
    }

    // With help set, collection simply stops at the first missing positional.
    boolean validateRequiredArguments = !getBooleanOption(HELP_OPTION);
    for (int requiredIndex = 0; requiredIndex < requiredPositionalArguments.size(); requiredIndex++) {
      if (firstNonOptionPos + requiredIndex < args.length) {
        requiredPositionalArgumentValues.add(args[firstNonOptionPos + requiredIndex]);
      } else {
        if (validateRequiredArguments) {
          throw new IllegalArgumentException(
                                             String.format("Missing required argument %s",
                                                           requiredPositionalArguments.get(requiredIndex)));
        } else {
          break;
        }
      }
    }
    // Example: one required positional and args ["--OPTIONS_OUT_FILE=f", "/home", "x", "y"] give
    // firstNonOptionPos 1, one positional value, and additional ["x", "y"].
    additionalArguments =
        Arrays.copyOfRange(args, firstNonOptionPos + requiredPositionalArgumentValues.size(),
                           args.length);
  }

  public Optional<String> getOptionValue(String option) {
    return Optional.ofNullable(optionValues.get(option));
  }

  public boolean getBooleanOption(String option) {
    // Only a value equal to "true", ignoring case, gives true; any other value or an absent option
    // gives false.
    return Optional.ofNullable(optionValues.get(option))
        .map(Boolean::parseBoolean)
        .orElse(false);
  }

  public String getRequiredPositionalArgument(int i) {
    // Throws IndexOutOfBoundsException if fewer values were collected, as can happen after help
    // stopped collection early.
    return requiredPositionalArgumentValues.get(i);
  }

  public String[] getAdditionalArguments() {
    return additionalArguments;
  }

  public void printUsage() {
    final String requiredPositionalArgumentsString = requiredPositionalArguments.stream()
        .map(s -> String.format("<%s> ", s))
        .collect(Collectors.joining());
    System.out.println("Usage:");
    System.out.printf("%s [OPTIONS] %s[additionalArgs...]\n", WrapperlessArgumentsResolver.class.getSimpleName(),
                      requiredPositionalArgumentsString);
    System.out.println("Where options include:");
    for (Option option : validOptions) {
      if (option.isValueRequired()) {
        System.out.printf("\t--%s=<value>\t%s\n", option.getName(), option.getDescription());
      } else {
        System.out.printf("\t--%s\t%s\n", option.getName(), option.getDescription());
      }
    }
  }

  private void parseOption(String optionArg) {
    for (Option validOption : validOptions) {
      if (validOption.matches(optionArg)) {
        // The limit of 2 keeps later '=' characters in the value, so "--a=b=c" stores "b=c".
        String[] split = optionArg.split("=", 2);
        if (validOption.isValueRequired() && split.length != 2) {
          throw new IllegalArgumentException(String.format("Option %s requires a value", validOption.getName()));
        } else {
          optionValues.put(validOption.getName(), split.length != 2 ? "true" : split[1]);
        }
        return;
      }
    }
    throw new IllegalArgumentException(String.format("Invalid option: %s", optionArg));
  }


  private static class Option {

    private final String name;
    private final String description;
    private final boolean requiresValue;

    public Option(String name, String description, boolean requiresValue) {
      this.name = name;
      this.description = description;
      this.requiresValue = requiresValue;
    }

    public String getName() {
      return name;
    }

    public String getDescription() {
      return description;
    }

    public boolean isValueRequired() {
      return requiresValue;
    }

    public boolean matches(String optionArg) {
      // A flag matches only the exact "--name", so "--help=false" matches nothing and parseOption
      // rejects it as invalid.
      return optionArg.equals("--" + name) || (requiresValue && optionArg.startsWith("--" + name + "="));
    }
  }
}
