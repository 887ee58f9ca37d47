/*
 * SOQL, as far as the connector reads it: the fields of the SELECT clause (with sub-queries) and the
 * object of the FROM clause; the rest of the query is kept as tokens.
 */
grammar Soql;

options { caseInsensitive = true; }

query : selectClause fromClause trailing ;

selectClause : SELECT field (',' field)* ;

field : FIELDS_FUNCTION
      | '(' query ')'
      | NAME '(' (field (',' field)*)? ')' NAME?
      | NAME NAME?
      ;

fromClause : FROM tableName (',' tableName)* ;

tableName : NAME asClause? ;

asClause : AS? NAME ;

trailing : (~('(' | ')') | '(' trailing ')')* ;

SELECT : 'select' ;
FROM : 'from' ;
AS : 'as' ;
WHERE : 'where' ;
WITH : 'with' ;
GROUP : 'group' ;
ORDER : 'order' ;
LIMIT : 'limit' ;
OFFSET : 'offset' ;
FOR : 'for' ;
USING : 'using' ;
HAVING : 'having' ;
FIELDS_FUNCTION : 'fields(' ('all' | 'custom' | 'standard') ')' ;
NAME : [a-z_] [a-z0-9_.]* ;
STRING : '\'' ('\\' . | ~['\\])* '\'' ;
NUMBER : [0-9]+ ('.' [0-9]+)? ;
WS : [ \t\r\n]+ -> skip ;
OTHER : . ;
