/*
 * Adapter for binary minus in content assist, covering numbers, removal from arrays and objects,
 * and date-time arithmetic with periods. getReturnTypes chooses a result type through a chain of
 * checks on the operand types. getValidParameterTypes lists the signatures that chain is built
 * around.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.*;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

/**
 * Adapter for the subtraction operator
 *
 */
public class SubtractionOperationDescription implements IDFLBinaryOperatorDescriptor {

	@Override
	public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
		// This test runs first, so an array on the left is returned as is, whatever the right
		// operand is.
		if (ANY_ARRAY.isAssignableFrom(firstArg)) {
			return firstArg;
		} else if (ANY_OBJECT.isAssignableFrom(firstArg) && secondArg==STRING){
			return firstArg;
		}else if (!(firstArg==NUMBER||secondArg==NUMBER)) {
			if(firstArg==DATE&& secondArg==PERIOD){
				return DATE;
			}else if(firstArg==PERIOD&& secondArg==DATE){
				return DATE;
			}else if(firstArg==DATE &&secondArg==DATE){
				return PERIOD;
			}else if(firstArg==LOCALDATETIME&& secondArg==PERIOD){
				return LOCALDATETIME;
			}else if(firstArg==PERIOD&& secondArg==LOCALDATETIME){
				return LOCALDATETIME;
			}else if(firstArg==LOCALDATETIME && secondArg==LOCALDATETIME){
				return PERIOD;
			}else if(firstArg==DATETIME&& secondArg==PERIOD){
				return DATETIME;
			}else if(firstArg==PERIOD&& secondArg==DATETIME){
				return DATETIME;
			}else if(firstArg==DATETIME && secondArg==DATETIME){
				return PERIOD;
			}else if(firstArg==TIME&& secondArg==PERIOD){
				return TIME;
			}else if(firstArg==PERIOD&& secondArg==TIME){
				return TIME;
			}else if(firstArg==LOCALTIME&& secondArg==PERIOD){
				return LOCALTIME;
			}else if(firstArg==PERIOD&& secondArg==LOCALTIME){
				return LOCALTIME;
			}else if(firstArg==LOCALTIME && secondArg==LOCALTIME){
				return PERIOD;
			}else{
				return NUMBER;
			}
		} else {
			return NUMBER;
		}
	}

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
				Arrays.asList(NUMBER,NUMBER), // number - number
				Arrays.asList(ANY_OBJECT, STRING), // remove field
				Arrays.asList(NUMBER, NUMBER),
				Arrays.asList(DATE, PERIOD),
				Arrays.asList(PERIOD,DATE),
				Arrays.asList(DATE, DATE),
				Arrays.asList(LOCALDATETIME,PERIOD),
				Arrays.asList(PERIOD,LOCALDATETIME),
				Arrays.asList(LOCALDATETIME, LOCALDATETIME),
				Arrays.asList(DATETIME, PERIOD),
				Arrays.asList(PERIOD,DATETIME),
				Arrays.asList(DATETIME, DATETIME),
				Arrays.asList(TIME,PERIOD),
				Arrays.asList(PERIOD,TIME),
				Arrays.asList(LOCALTIME, PERIOD),
				Arrays.asList(PERIOD,LOCALTIME),
				Arrays.asList(LOCALTIME, LOCALTIME)
				);
	}
		
	@Override
	public String getName() {
		return "-";
	}

	@Override
	public String getLabel() {
		return "Substract";
	}
}
