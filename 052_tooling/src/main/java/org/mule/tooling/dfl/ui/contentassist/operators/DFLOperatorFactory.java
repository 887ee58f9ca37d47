/*
 * Holds one static registry of operator descriptors and answers two queries over it: find one
 * descriptor by its operator name, and list every registered name. Both methods walk the same list
 * in its declared order. That order decides which descriptor a lookup returns when two share a
 * name, and the order in which names are listed. The descriptors are created once, when the class
 * is initialized, and every caller gets the same instances, so any state a descriptor held would
 * be shared by all callers.
 */
package org.mule.tooling.dfl.ui.contentassist.operators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.dfl.ui.contentassist.operators.impl.AbsOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.AdditionOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.AndOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.AppendOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.AvgOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.CamelizeOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.CapitalizeOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.CeilOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.ContainsOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.DasherizeOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.DistinctByOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.DivisionOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.EndsWithOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.FilterOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.FindOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.FlattenOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.FloorOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.GroupByOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.JoinByOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.LowerOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.MapObjectOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.MapOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.MatchOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.MatchesOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.MaxOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.MinOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.ModOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.MultiplyOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.OrOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.OrderByOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.OrdinalizeOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.PluckObjectOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.PluralizeOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.PowOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.ReduceOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.RemoveOperationDescription;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.ReplaceOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.RightShiftOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.RoundOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.ScanOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.SingularizeOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.SizeOfOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.SplitByOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.SqrtOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.StartsWithOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.SubtractionOperationDescription;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.SumOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.TrimOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.TypeOfOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.UnderscoreOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.UnzipOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.UpperOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.UsingOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.ZipOperationDescriptior;

/**
 * Used only through its static members: it declares no instance methods, so an instance of it
 * offers nothing.
 */
public class DFLOperatorFactory {


    /**
     * Arrays.asList gives a fixed-size list backed by its array, so adding or removing an operator
     * means editing this initializer; calling add or remove on it at runtime throws
     * UnsupportedOperationException. It holds fifty-four descriptors, mostly in alphabetical order
     * with the numeric ones appended at the end. Lookups do not depend on that order unless two
     * names repeat.
     */
    private static List<IDFLOperatorDescriptor> operators = Arrays.asList(new AdditionOperationDescriptor(),
                                                                          new AndOperatorDescriptor(),
                                                                          new AppendOperationDescriptor(),
                                                                          new AvgOperatorDescriptor(),
                                                                          new CamelizeOperatorDescriptor(),
                                                                          new CapitalizeOperatorDescriptor(),
                                                                          new ContainsOperatorDescriptor(),
                                                                          new DasherizeOperatorDescriptor(),
                                                                          new DistinctByOperatorDescriptor(),
                                                                          new DivisionOperationDescriptor(),
                                                                          new EndsWithOperatorDescriptor(),
                                                                          new FilterOperatorDescriptor(),
                                                                          new FindOperatorDescriptor(),
                                                                          new FlattenOperatorDescriptor(),
                                                                          new GroupByOperatorDescriptor(),
                                                                          new JoinByOperatorDescriptor(),
                                                                          new LowerOperatorDescriptor(),
                                                                          new MapObjectOperatorDescriptor(),
                                                                          new MapOperatorDescriptor(),
                                                                          new MatchesOperatorDescriptor(),
                                                                          new MatchOperatorDescriptor(),
                                                                          new MaxOperatorDescriptor(),
                                                                          new MinOperatorDescriptor(),
                                                                          new MultiplyOperationDescriptor(),
                                                                          new OrderByOperatorDescriptor(),
                                                                          new OrdinalizeOperatorDescriptor(),
                                                                          new OrOperatorDescriptor(),
                                                                          new PluckObjectOperatorDescriptor(),
                                                                          new PluralizeOperatorDescriptor(),
                                                                          new ReduceOperatorDescriptor(),
                                                                          new RemoveOperationDescription(),
                                                                          new ReplaceOperatorDescriptor(),
                                                                          new RightShiftOperationDescriptor(),
                                                                          new SingularizeOperatorDescriptor(),
                                                                          new ScanOperatorDescriptor(),
                                                                          new SizeOfOperatorDescriptor(),
                                                                          new SplitByOperatorDescriptor(),
                                                                          new StartsWithOperatorDescriptor(),
                                                                          new SubtractionOperationDescription(),
                                                                          new SumOperatorDescriptor(),
                                                                          new TrimOperatorDescriptor(),
                                                                          new TypeOfOperatorDescriptor(),
                                                                          new UnderscoreOperatorDescriptor(),
                                                                          new UpperOperatorDescriptor(),
                                                                          new UsingOperatorDescriptor(),
                                                                          new UnzipOperatorDescriptor(),
                                                                          new ZipOperationDescriptior(),
                                                                          new AbsOperatorDescriptor(),
                                                                          new SqrtOperatorDescriptor(),
                                                                          new CeilOperatorDescriptor(),
                                                                          new FloorOperatorDescriptor(),
                                                                          new RoundOperatorDescriptor(),
                                                                          new PowOperatorDescriptor(),
                                                                          new ModOperatorDescriptor());


    /**
     * Linear search that returns the first descriptor whose name equals the argument exactly and
     * case-sensitively, so "map" finds MapOperatorDescriptor while "Map" finds nothing. An unknown
     * name yields Optional.empty() rather than null, so callers check isPresent or use orElse
     * instead of testing for null.
     */
    public static Optional<IDFLOperatorDescriptor> getOperatorByName(String name){
        for (IDFLOperatorDescriptor operator : operators) {
            // equals is called on the descriptor's name, not on the argument, so a null argument
            // is compared rather than dereferenced. For example "contains".equals(null) is false,
            // so a null name falls through to the empty result.
            if(operator.getName().equals(name)){
                return Optional.of(operator);
            }
        }
        // Reached only when no registered name matched.
        return Optional.empty();
    }

    /**
     * Builds a new list on each call, with one name per descriptor in registry order, so
     * "contains" comes before "map", which comes before "zip". Nothing filters repeats, so a name
     * shared by two descriptors would appear twice. Callers may change the returned list without
     * touching the registry.
     */
    public static List<String> getOperatorsName(){
        List<String> result = new ArrayList<>();
        for (IDFLOperatorDescriptor idflOperatorDescriptor : operators) {
            result.add(idflOperatorDescriptor.getName());
        }

        return result;
    }
}
