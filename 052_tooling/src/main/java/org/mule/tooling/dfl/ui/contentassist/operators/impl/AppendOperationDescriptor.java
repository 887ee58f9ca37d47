/*
 * Describes the binary "++" operator for content assist: it lists the argument-type pairs it
 * accepts and infers a result type from the actual pair. Two strings give a string, two objects
 * merge their fields into a new object type, and two arrays keep the first array's type. Date,
 * time and timezone pieces combine into fuller date-time kinds. Pairs that match no branch fall
 * back to STRING.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class AppendOperationDescriptor implements IDFLBinaryOperatorDescriptor {

    public AppendOperationDescriptor() {
    }

    @Override
    public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
        // Uses identity rather than isAssignableFrom, so this matches only when both arguments are
        // the exact STRING constant from DFLTypeFactory.
        if (firstArg == DFLTypeFactory.STRING && secondArg == DFLTypeFactory.STRING) {
            return DFLTypeFactory.STRING;
        } else if (DFLTypeFactory.ANY_OBJECT.isAssignableFrom(firstArg) && DFLTypeFactory.ANY_OBJECT.isAssignableFrom(secondArg)) {
            // The fields are copied into a new list, so the addAll below goes to the copy and not
            // to the list returned by getFields. The merged list holds the first object's fields
            // followed by the second's, and a field name present in both appears twice.
            List<IDFLField> fields = new ArrayList<IDFLField>(firstArg.asObjectType().getFields());
            fields.addAll(secondArg.asObjectType().getFields());
            return DFLTypeFactory.objectWith(fields);
        } else if (DFLTypeFactory.ANY_ARRAY.isAssignableFrom(firstArg) && DFLTypeFactory.ANY_ARRAY.isAssignableFrom(secondArg)) {
            return firstArg;
        } else if (firstArg == DFLTypeFactory.DATETIME && secondArg == DFLTypeFactory.LOCALTIME) {
            return DFLTypeFactory.LOCALDATETIME;
        } else if (firstArg == DFLTypeFactory.DATE && secondArg == DFLTypeFactory.TIME) {
            return DFLTypeFactory.LOCALDATETIME;
        } else if (firstArg == DFLTypeFactory.TIME && secondArg == DFLTypeFactory.DATE) {
            return DFLTypeFactory.LOCALDATETIME;
        } else if (firstArg == DFLTypeFactory.DATE && secondArg == DFLTypeFactory.TIMEZONE) {
            return DFLTypeFactory.DATETIME;
        } else if (firstArg == DFLTypeFactory.TIMEZONE && secondArg == DFLTypeFactory.DATE) {
            return DFLTypeFactory.DATETIME;
        } else if (firstArg == DFLTypeFactory.TIMEZONE && secondArg == DFLTypeFactory.LOCALDATETIME) {
            return DFLTypeFactory.DATETIME;
        } else if (firstArg == DFLTypeFactory.LOCALDATETIME && secondArg == DFLTypeFactory.TIMEZONE) {
            return DFLTypeFactory.DATETIME;
        } else if (firstArg == DFLTypeFactory.TIMEZONE && secondArg == DFLTypeFactory.LOCALTIME) {
            return DFLTypeFactory.TIME;
        } else if (firstArg == DFLTypeFactory.LOCALTIME && secondArg == DFLTypeFactory.TIMEZONE) {
            return DFLTypeFactory.TIME;
        } else {
            return DFLTypeFactory.STRING;
        }

    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // Twelve accepted pairs, in argument order. Most of the date and time pairs appear in both
        // orders, matching the branches above.
        return Arrays.asList(asList(DFLTypeFactory.STRING, DFLTypeFactory.STRING),
                asList(DFLTypeFactory.ANY_OBJECT, DFLTypeFactory.ANY_OBJECT),
                asList(DFLTypeFactory.ANY_ARRAY, DFLTypeFactory.ANY_ARRAY),
                asList(DFLTypeFactory.DATETIME, DFLTypeFactory.LOCALTIME),
                asList(DFLTypeFactory.DATE, DFLTypeFactory.TIME),
                asList(DFLTypeFactory.TIME, DFLTypeFactory.DATE),
                asList(DFLTypeFactory.DATE, DFLTypeFactory.TIMEZONE),
                asList(DFLTypeFactory.TIMEZONE, DFLTypeFactory.DATE),
                asList(DFLTypeFactory.LOCALDATETIME, DFLTypeFactory.TIMEZONE),
                asList(DFLTypeFactory.TIMEZONE, DFLTypeFactory.LOCALDATETIME),
                asList(DFLTypeFactory.LOCALTIME, DFLTypeFactory.TIMEZONE),
                asList(DFLTypeFactory.TIMEZONE, DFLTypeFactory.LOCALTIME));
    }

    @Override
    public String getName() {
        return "++";
    }

    @Override
    public String getLabel() {
        return "Append";
    }
}
