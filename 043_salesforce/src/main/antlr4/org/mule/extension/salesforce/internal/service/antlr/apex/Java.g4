/*
 * The class structure of an Apex class, in the shape of the Java grammar: annotations, modifiers, classes,
 * fields (with property accessors), methods and their parameter and return types. Method bodies and
 * initializers are kept as balanced token groups and not parsed further.
 */
grammar Java;

options { caseInsensitive = true; }

compilationUnit : typeDeclaration* EOF ;

typeDeclaration : classOrInterfaceModifier* (classDeclaration | enumDeclaration | interfaceDeclaration) | ';' ;

classDeclaration : CLASS Identifier (EXTENDS type)? (IMPLEMENTS type (',' type)*)? classBody ;

enumDeclaration : ENUM Identifier block ;

interfaceDeclaration : INTERFACE Identifier (EXTENDS type (',' type)*)? block ;

classBody : '{' classBodyDeclaration* '}' ;

classBodyDeclaration : ';' | STATIC? block | modifier* memberDeclaration ;

memberDeclaration : methodDeclaration
                  | constructorDeclaration
                  | fieldDeclaration
                  | classDeclaration
                  | enumDeclaration
                  | interfaceDeclaration
                  ;

methodDeclaration : (type | VOID) Identifier formalParameters ('[' ']')* (block | ';') ;

constructorDeclaration : Identifier formalParameters block ;

fieldDeclaration : type variableDeclarators (';' | block) ;

variableDeclarators : variableDeclarator (',' variableDeclarator)* ;

variableDeclarator : variableDeclaratorId ('=' variableInitializer)? ;

variableDeclaratorId : Identifier ('[' ']')* ;

variableInitializer : (~(',' | ';' | '(' | ')' | '{' | '}') | parens | block)+ ;

formalParameters : '(' formalParameterList? ')' ;

formalParameterList : formalParameter (',' formalParameter)* ;

formalParameter : FINAL? type variableDeclaratorId ;

modifier : classOrInterfaceModifier | TRANSIENT ;

classOrInterfaceModifier : annotation
                         | PUBLIC | PROTECTED | PRIVATE | STATIC | ABSTRACT | FINAL | GLOBAL | VIRTUAL | OVERRIDE
                         | WEBSERVICE | TESTMETHOD | (WITH | WITHOUT | INHERITED) SHARING
                         ;

annotation : '@' annotationName ('(' (elementValuePairs | elementValue)? ')')? ;

annotationName : qualifiedName ;

qualifiedName : Identifier ('.' Identifier)* ;

elementValuePairs : elementValuePair (','? elementValuePair)* ;

elementValuePair : Identifier '=' elementValue ;

elementValue : StringLiteral | NumberLiteral | Identifier | qualifiedName ;

type : classOrInterfaceType ('[' ']')* | primitiveType ('[' ']')* ;

classOrInterfaceType : Identifier typeArguments? ('.' Identifier typeArguments?)* ;

typeArguments : '<' typeArgument (',' typeArgument)* '>' ;

typeArgument : type ;

primitiveType : BOOLEAN | CHAR | BYTE | SHORT | INT | LONG | FLOAT | DOUBLE ;

block : '{' (~('{' | '}') | block)* '}' ;

parens : '(' (~('(' | ')') | parens)* ')' ;

CLASS : 'class' ;
ENUM : 'enum' ;
INTERFACE : 'interface' ;
EXTENDS : 'extends' ;
IMPLEMENTS : 'implements' ;
VOID : 'void' ;
STATIC : 'static' ;
FINAL : 'final' ;
TRANSIENT : 'transient' ;
PUBLIC : 'public' ;
PROTECTED : 'protected' ;
PRIVATE : 'private' ;
ABSTRACT : 'abstract' ;
GLOBAL : 'global' ;
VIRTUAL : 'virtual' ;
OVERRIDE : 'override' ;
WEBSERVICE : 'webservice' ;
TESTMETHOD : 'testmethod' ;
WITH : 'with' ;
WITHOUT : 'without' ;
INHERITED : 'inherited' ;
SHARING : 'sharing' ;
BOOLEAN : 'boolean' ;
CHAR : 'char' ;
BYTE : 'byte' ;
SHORT : 'short' ;
INT : 'int' ;
LONG : 'long' ;
FLOAT : 'float' ;
DOUBLE : 'double' ;
Identifier : [a-z_$] [a-z0-9_$]* ;
StringLiteral : '\'' ('\\' . | ~['\\\r\n])* '\'' ;
NumberLiteral : [0-9]+ ('.' [0-9]+)? [a-z]? ;
COMMENT : '/*' .*? '*/' -> skip ;
LINE_COMMENT : '//' ~[\r\n]* -> skip ;
WS : [ \t\r\n\u000C]+ -> skip ;
OTHER : . ;
