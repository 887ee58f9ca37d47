// Stand-in for outside code: the SQL keywords that the query editors highlight.
package com.onpositive.ide.ui.sql;

public final class SQLKeywords {

	private SQLKeywords() {
	}

	public static final String[] keywords = { "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AVG", "BEGIN", "BETWEEN", "BY", "CALL",
			"CASE", "CAST", "CHECK", "COLUMN", "COMMIT", "CONSTRAINT", "COUNT", "CREATE", "CROSS", "DATABASE", "DEFAULT", "DELETE", "DESC",
			"DISTINCT", "DROP", "ELSE", "END", "ESCAPE", "EXCEPT", "EXEC", "EXECUTE", "EXISTS", "FALSE", "FETCH", "FOREIGN", "FROM", "FULL",
			"FUNCTION", "GRANT", "GROUP", "HAVING", "IN", "INDEX", "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE",
			"LIMIT", "MAX", "MERGE", "MIN", "NOT", "NULL", "OFFSET", "ON", "OR", "ORDER", "OUTER", "PRIMARY", "PROCEDURE", "REFERENCES",
			"RETURN", "REVOKE", "RIGHT", "ROLLBACK", "SELECT", "SET", "SOME", "SUM", "TABLE", "THEN", "TOP", "TRUE", "TRUNCATE", "UNION",
			"UNIQUE", "UPDATE", "USING", "VALUES", "VIEW", "WHEN", "WHERE", "WITH",
			"add", "all", "alter", "and", "any", "as", "asc", "avg", "begin", "between", "by", "call", "case", "cast", "check", "column",
			"commit", "constraint", "count", "create", "cross", "database", "default", "delete", "desc", "distinct", "drop", "else", "end",
			"escape", "except", "exec", "execute", "exists", "false", "fetch", "foreign", "from", "full", "function", "grant", "group", "having",
			"in", "index", "inner", "insert", "intersect", "into", "is", "join", "key", "left", "like", "limit", "max", "merge", "min", "not",
			"null", "offset", "on", "or", "order", "outer", "primary", "procedure", "references", "return", "revoke", "right", "rollback",
			"select", "set", "some", "sum", "table", "then", "top", "true", "truncate", "union", "unique", "update", "using", "values", "view",
			"when", "where", "with" };
}
