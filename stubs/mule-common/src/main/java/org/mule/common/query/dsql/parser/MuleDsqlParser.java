// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.dsql.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.mule.common.query.DsqlQuery;
import org.mule.common.query.Field;
import org.mule.common.query.Type;
import org.mule.common.query.dsql.parser.exception.DsqlParsingException;
import org.mule.common.query.expression.And;
import org.mule.common.query.expression.BinaryOperator;
import org.mule.common.query.expression.BooleanValue;
import org.mule.common.query.expression.DateValue;
import org.mule.common.query.expression.Direction;
import org.mule.common.query.expression.Expression;
import org.mule.common.query.expression.FieldComparation;
import org.mule.common.query.expression.IntegerValue;
import org.mule.common.query.expression.MuleExpressionValue;
import org.mule.common.query.expression.NullValue;
import org.mule.common.query.expression.NumberValue;
import org.mule.common.query.expression.Operator;
import org.mule.common.query.expression.Or;
import org.mule.common.query.expression.StringValue;
import org.mule.common.query.expression.Value;

/**
 * Parses DSQL: {@code SELECT f1,f2 FROM Type [WHERE filter] [ORDER BY f [ASC|DESC]] [LIMIT n] [OFFSET m]}. Keywords
 * may be in any case. A filter is comparisons ({@code field op value}) joined by AND/OR (AND binds tighter) and
 * grouped with parentheses; values are 'quoted text' (a quote inside doubled or escaped with a backslash),
 * numbers, true/false, null, dates (2024-01-31, 2024-01-31T10:00:00Z) and #[expressions].
 */
public class MuleDsqlParser {

  private static final String SYMBOLS = ",()=<>!";

  private List<String> tokens;
  private int position;

  public DsqlQuery parse(String dsql) {
    tokens = tokenize(dsql);
    position = 0;
    expectKeyword("SELECT");
    List<Field> fields = new ArrayList<>();
    do {
      fields.add(new Field(name("a field")));
    } while (accept(","));
    expectKeyword("FROM");
    List<Type> types = new ArrayList<>();
    do {
      types.add(new Type(name("a type")));
    } while (accept(","));
    Expression filter = null;
    if (acceptKeyword("WHERE")) {
      filter = orExpression();
    }
    List<Field> orderBy = new ArrayList<>();
    Direction direction = null;
    if (acceptKeyword("ORDER")) {
      expectKeyword("BY");
      do {
        orderBy.add(new Field(name("a field")));
      } while (accept(","));
      if (acceptKeyword("ASC")) {
        direction = Direction.ASC;
      } else if (acceptKeyword("DESC")) {
        direction = Direction.DESC;
      }
    }
    int limit = acceptKeyword("LIMIT") ? number("LIMIT") : -1;
    int offset = acceptKeyword("OFFSET") ? number("OFFSET") : -1;
    if (position < tokens.size()) {
      throw new DsqlParsingException("Unexpected '" + tokens.get(position) + "'");
    }
    return new DsqlQuery(types, fields, filter, orderBy, direction, limit, offset);
  }

  private Expression orExpression() {
    Expression expression = andExpression();
    while (acceptKeyword("OR")) {
      expression = new Or(expression, andExpression());
    }
    return expression;
  }

  private Expression andExpression() {
    Expression expression = primary();
    while (acceptKeyword("AND")) {
      expression = new And(expression, primary());
    }
    return expression;
  }

  private Expression primary() {
    if (accept("(")) {
      Expression expression = orExpression();
      expect(")");
      return expression;
    }
    Field field = new Field(name("a field"));
    String symbol = next("an operator");
    Operator operator = QueryModelOperatorFactory.getInstance().getOperator(symbol);
    if (!(operator instanceof BinaryOperator)) {
      throw new DsqlParsingException("Expected an operator after '" + field.getName() + "' but found '" + symbol + "'");
    }
    return new FieldComparation((BinaryOperator) operator, field, value(next("a value")));
  }

  private Value<?> value(String token) {
    if (token.startsWith("'")) {
      return new StringValue(token.substring(1, token.length() - 1));
    }
    if (token.startsWith("#[")) {
      return new MuleExpressionValue(token);
    }
    if ("null".equalsIgnoreCase(token)) {
      return new NullValue();
    }
    if ("true".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token)) {
      return BooleanValue.fromLiteral(token);
    }
    if (token.matches("-?\\d+")) {
      return IntegerValue.fromLiteral(token);
    }
    if (token.matches("-?\\d*\\.\\d+([eE][-+]?\\d+)?")) {
      return NumberValue.fromLiteral(token);
    }
    if (token.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
      try {
        return DateValue.fromLiteral(token);
      } catch (IllegalArgumentException e) {
        throw new DsqlParsingException(e.getMessage(), e);
      }
    }
    throw new DsqlParsingException("Invalid value '" + token + "'");
  }

  private int number(String clause) {
    String token = next("a number");
    if (!token.matches("\\d+")) {
      throw new DsqlParsingException(clause + " takes a number, not '" + token + "'");
    }
    return Integer.parseInt(token);
  }

  private String name(String what) {
    String token = next(what);
    if (token.startsWith("'") || SYMBOLS.indexOf(token.charAt(0)) >= 0) {
      throw new DsqlParsingException("Expected " + what + " but found '" + token + "'");
    }
    return token;
  }

  private String next(String what) {
    if (position >= tokens.size()) {
      throw new DsqlParsingException("Expected " + what + " at the end of the query");
    }
    return tokens.get(position++);
  }

  private boolean accept(String symbol) {
    if (position < tokens.size() && tokens.get(position).equals(symbol)) {
      position++;
      return true;
    }
    return false;
  }

  private void expect(String symbol) {
    if (!accept(symbol)) {
      throw new DsqlParsingException("Expected '" + symbol + "'"
          + (position < tokens.size() ? " but found '" + tokens.get(position) + "'" : " at the end of the query"));
    }
  }

  private boolean acceptKeyword(String keyword) {
    if (position < tokens.size() && tokens.get(position).toUpperCase(Locale.ROOT).equals(keyword)) {
      position++;
      return true;
    }
    return false;
  }

  private void expectKeyword(String keyword) {
    if (!acceptKeyword(keyword)) {
      throw new DsqlParsingException("Expected " + keyword
          + (position < tokens.size() ? " but found '" + tokens.get(position) + "'" : " at the end of the query"));
    }
  }

  private static List<String> tokenize(String dsql) {
    List<String> tokens = new ArrayList<>();
    int i = 0;
    while (i < dsql.length()) {
      char c = dsql.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '\'') {
        int start = i++;
        while (true) {
          if (i >= dsql.length()) {
            throw new DsqlParsingException("Unterminated text starting at " + start);
          }
          char d = dsql.charAt(i);
          if (d == '\\' && i + 1 < dsql.length()) {
            i += 2;
          } else if (d == '\'' && i + 1 < dsql.length() && dsql.charAt(i + 1) == '\'') {
            i += 2;
          } else if (d == '\'') {
            break;
          } else {
            i++;
          }
        }
        tokens.add(dsql.substring(start, ++i));
      } else if (c == '#' && i + 1 < dsql.length() && dsql.charAt(i + 1) == '[') {
        int start = i;
        int depth = 0;
        do {
          if (i >= dsql.length()) {
            throw new DsqlParsingException("Unterminated expression starting at " + start);
          }
          char d = dsql.charAt(i++);
          depth += d == '[' ? 1 : d == ']' ? -1 : 0;
        } while (depth > 0);
        tokens.add(dsql.substring(start, i));
      } else if ((c == '<' || c == '>' || c == '!') && i + 1 < dsql.length()
          && (dsql.charAt(i + 1) == '=' || (c == '<' && dsql.charAt(i + 1) == '>'))) {
        tokens.add(dsql.substring(i, i + 2));
        i += 2;
      } else if (SYMBOLS.indexOf(c) >= 0) {
        tokens.add(String.valueOf(c));
        i++;
      } else {
        int start = i;
        while (i < dsql.length() && !Character.isWhitespace(dsql.charAt(i)) && SYMBOLS.indexOf(dsql.charAt(i)) < 0
            && dsql.charAt(i) != '\'') {
          i++;
        }
        tokens.add(dsql.substring(start, i));
      }
    }
    return tokens;
  }
}
