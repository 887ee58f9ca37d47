/*
 * SOSL, as far as the connector reads it: the objects of the RETURNING clause and their fields; the
 * search term and the other clauses are kept as tokens.
 */
grammar Sosl;

options { caseInsensitive = true; }

query : FIND searchTerm (IN name FIELDS)? returningClause? trailing ;

searchTerm : STRING | BRACED ;

returningClause : RETURNING entities ;

entities : entity (',' entity)* ;

entity : name ('(' entityFields trailing ')')? ;

entityFields : name (',' name)* ;

name : NAME ;

trailing : (~('(' | ')' | ',') | '(' trailing ')')* ;

FIND : 'find' ;
IN : 'in' ;
FIELDS : 'fields' ;
RETURNING : 'returning' ;
NAME : [a-z_] [a-z0-9_.]* ;
STRING : '\'' ('\\' . | ~['\\])* '\'' ;
BRACED : '{' ~[}]* '}' ;
NUMBER : [0-9]+ ('.' [0-9]+)? ;
WS : [ \t\r\n]+ -> skip ;
OTHER : . ;
