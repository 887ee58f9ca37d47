/*
 * Orders parameters for layout. When both have a layout model, a missing tab counts as General and
 * General sorts ahead of other tabs, except that Advanced also sorts ahead when compared against
 * General. Within one tab a lower order comes first, and ties put required parameters first. Two
 * other distinct tabs compare equal, as does a pair where only one side has a layout. With no
 * layout on either side, required parameters come first.
 */
package org.mule.tooling.internal.extension.api;

import java.util.Comparator;
import java.util.Optional;

import org.mule.tooling.client.api.extension.model.LayoutModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;

public class ParameterModelComparator implements Comparator<ParameterModel> {

    @Override
    public int compare(ParameterModel o1, ParameterModel o2) {
        Optional<LayoutModel> layout1 = o1.getLayoutModel();
        Optional<LayoutModel> layout2 = o2.getLayoutModel();
        if (layout1.isPresent() && layout2.isPresent()) {
            String tab1 = (String) layout1.get().getTabName().orElse("General");
            String tab2 = (String) layout2.get().getTabName().orElse("General");
            if (tab1.equals(tab2)) {
                // A missing order becomes Integer.MAX_VALUE, so unordered parameters follow
                // ordered ones; orders 2 and 5 give a negative result.
                int order1 = (Integer) layout1.get().getOrder().orElse(Integer.MAX_VALUE);
                int order2 = (Integer) layout2.get().getOrder().orElse(Integer.MAX_VALUE);

                int compare = Integer.compare(order1, order2);

                if(compare == 0){
                    //If same layout order required wins.
                    return -1 * Boolean.compare(o1.isRequired(), o2.isRequired());
                }
                return compare;
            } else if ("General".equals(tab1)) {
                return -1;
            } else if ("General".equals(tab2)) {
                if ("Advanced".equals(tab1)) {
                    return -1;
                }

                return 1;
            }
            return 0;
        }else if (layout1.isPresent() ^ layout2.isPresent()) {
            return 0;
        }

        // Boolean.compare(true, false) is 1, so negating it puts a required o1 before an optional
        // o2.
        return  -1 * Boolean.compare(o1.isRequired(), o2.isRequired());
    }
}
