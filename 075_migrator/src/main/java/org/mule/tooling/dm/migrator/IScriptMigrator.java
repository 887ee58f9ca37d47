/*
 * Declares a builder for a mapping script, driven one call at a time and returned by build as a
 * String. startDocument begins the script. The push methods and popScope are named to open and
 * close nested constructs and operators. Literal and type methods add leaf values. Nothing here
 * enforces an order of calls; that is left to each implementation.
 */
package org.mule.tooling.dm.migrator;

import javax.xml.namespace.QName;

public interface IScriptMigrator {

	public void startDocument();
	
	public void pushObject();
	
	void pushKeyValuePair(QName key);
	
	void pushArray();
	
	public void pushMap(String output, String input);
	
	public void pushAdd();
	
	public void pushMerge();
	
	public void popScope();
	
	public void booleanLiteral(boolean value);
	
	public void nullLiteral();
	
	public void numberLiteral(String value);
	
	void stringLiteral(String value);
	
	String build();
	
	void pushAnd();
	
	void pushDifferent();
	
	void pushDivision();
	
	void pushEquals();

	void pushGreaterThan();
	
	void pushGreaterEqual();

	void pushLessEqual();
	
	void pushLessThan();

	void pushMinus();

	void pushMultiplication();
	
	void pushOr();
	
	void pushIs();
	
	void pushMethod(String name, MigrationDataType input);
	
	void pushAs();
	
	void stringType();
	
	void booleanType();
	
	void numberType();
	
	void dateType();
	
	void dateTimeType();
	
	void nullType();
	
	/**
	 * dateType, dateTimeType and stringType each have a no-argument form and an overload that
	 * takes an extra format or encoding string.
	 */
	void dateType(String format);
	
	void dateTimeType(String format);
	
	void stringType(String encoding);
	
	void pushWhenOtherwise();
	
	/**
	 * The QName varargs may be empty or hold several names; the MigrationDataType is passed
	 * alongside them.
	 */
	void pushValueSelector(MigrationDataType type, QName... qNames);
	
	void pushMultiValueSelector(MigrationDataType type, QName... qNames);
	
	void variableReference(String variableName);
	
	void pushIndexSelector(String index, MigrationDataType type);
	
	void pushDynamicSelector(MigrationDataType type);
	
	void pushAttribute(QName attribute);
	
	public void objectType(String namespace);
	
	void arrayType(String componentType);

	void pushNot();
	
	void addHeaderComment(String comment);

	void pushTrim();

	void pushSizeOf();

	void pushRangeSelector(MigrationDataType type);

	void pushRange();

	void pushUpper();

	void pushLower();

	void pushReplace();

	void pushStartsWith();

	void pushEndsWith();

	void pushDefault();

	void pushFind();

	void blankTrait();

	void pushFilter(String key, String operator);

	void pushFilterSelector(MigrationDataType dataType);

	void pushUsing(String key);

	void pushMin();
}
