package org.mule.tooling.utils.lang;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * String helpers; the split keeps double-quoted parts intact.
 */
public class StringUtilities {

  /**
   * This approach first searches for instances of ".+?" in the input string, then replaces these with
   * an identifiable substitute string (the index of the nth instance of ".+?", enclosed by the symbol).
   * The symbol is a character whose escape sequence does not already appear in the input string.
   * Then the regex will be run to split the string. Afterwards, we will search for the number/symbol combination
   * that was previously generated and restore these instances of ".+?" to their original value.
   *
   * @param command      The Command to be split
   * @param regex        The regex by which to apply the split
   * @return             A list of Strings that was split from the command.
   */
  public static List<String> splitStringRespectingQuotes(String command, String regex) {
    // Keys like "#0#" map to the quoted text they replaced.
    Map<String, String> parenthesesReplacementsMap = new HashMap<>();

    // Find a symbol that is not in use already
    String symbol = findSafeSymbol(command);

    // Search for quoted strings and replace with a dummy string
    String commandLineWithoutQuotedArgs = replaceQuotedStrings(command, parenthesesReplacementsMap, symbol);

    // Split on a regex
    String[] splitCommands = commandLineWithoutQuotedArgs.split(regex);

    // Search for the dummy strings and replace them with their original values.
    String[] finalCommands = restoreQuotedStrings(splitCommands, parenthesesReplacementsMap, symbol);

    // The quotes themselves are kept. Example: "a \"b c\" d" split on " " gives a, "b c", d. Blank
    // parts, such as a leading empty split result, are dropped.
    return Arrays.stream(finalCommands).filter((element) -> StringUtils.isNotBlank(element)).collect(Collectors.toList());
  }

  private static String replaceQuotedStrings(String rawCommandArguments, Map<String, String> parenthesesReplacementsMap, String symbol) {
    return replaceQuotedStrings(rawCommandArguments, parenthesesReplacementsMap, symbol, 0);
  }

  /**
   * Tries ASCII symbols from '#' to '~' and throws if each already occurs as symbol-digits-symbol.
   * Starting after '"' keeps quotes out of the keys.
   */
  private static String findSafeSymbol(String rawCommandArguments) {
    char symbol = '"';
    boolean foundSafeSymbol = false;
    while ((!foundSafeSymbol || symbol != '$' || symbol != '\\') && symbol < '~') {
      symbol += 1;
      foundSafeSymbol = !rawCommandArguments.matches(".*" + getEscapeSequenceRegex(String.valueOf(symbol)) + ".*");
    }

    if (!foundSafeSymbol) {
      throw new RuntimeException("Could not find any ascii symbol to use as replacement");
    }

    return String.valueOf(symbol);
  }

  private static String getEscapeSequenceRegex(String symbol) {
    String escapedSymbol = Pattern.quote(symbol);
    // Example for '#': matches "#12#", captured as group 1 so it can be used as a map key.
    return "(" + escapedSymbol + "[0-9]+" + escapedSymbol + ")";
  }

  private static String[] restoreQuotedStrings(String[] splitCommandLines, Map<String, String> parenthesesReplacementsMap,
                                               String symbol) {
    // find and replace the tokens again
    Pattern escapeSequencePattern = Pattern.compile(getEscapeSequenceRegex(symbol));

    for (int i = 0; i < splitCommandLines.length; i++) {
      Matcher matcher = escapeSequencePattern.matcher(splitCommandLines[i]);
      if (matcher.find()) {
        String replacement = parenthesesReplacementsMap.get(matcher.group(1));
        // Quoting the replacement keeps any '$' or '\' in the restored text literal.
        splitCommandLines[i] = matcher.replaceFirst(Matcher.quoteReplacement(replacement));

        // Check the same element again, it may hold further tokens.
        i--;
      }

    }
    return (splitCommandLines);
  }

  /**
   * Replaces the first quoted string with a key and recurses, so recursion depth equals the number
   * of quoted strings. The match needs at least one character between quotes, so "" and an
   * unpaired quote stay as they are.
   */
  private static String replaceQuotedStrings(String rawCommandArguments, Map<String, String> parenthesesReplacementsMap,
                                             String symbol, int index) {
    // finds a double quotation mark, then as few characters as possible (at least one),
    // then another double quotation mark
    Pattern quotedArgPattern = Pattern.compile("\".+?\"");
    Matcher parenthesisMatcher = quotedArgPattern.matcher(rawCommandArguments);
    String localExpression = rawCommandArguments;

    if (parenthesisMatcher.find()) {
      String parenthesisExpression = parenthesisMatcher.group(0);
      String key = symbol + index + symbol;
      // The key holds no '"', so the next search finds the next quoted string.
      localExpression = parenthesisMatcher.replaceFirst(key);
      parenthesesReplacementsMap.put(key, parenthesisExpression);

      return replaceQuotedStrings(localExpression, parenthesesReplacementsMap, symbol, index + 1);
    }

    return (localExpression);
  }

}
