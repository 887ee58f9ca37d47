/*
 * Supplies the ordering rules that the base explorer comparator applies to API specification
 * projects, as a list of order providers, one per kind of explorer element. Only the file provider
 * gets a custom rule here, a predicate paired with an order value; the other providers are built
 * without filters.
 */
package org.mule.tooling.messageflow.explorer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.platform.explorer.ClassPathContainerOrderProvider;
import org.mule.tooling.platform.explorer.ExplorerComparator;
import org.mule.tooling.platform.explorer.ExplorerElementOrderProvider;
import org.mule.tooling.platform.explorer.FileOrderProvider;
import org.mule.tooling.platform.explorer.FolderOrderProvider;
import org.mule.tooling.platform.explorer.LibraryContainerOrderProvider;
import org.mule.tooling.platform.explorer.PackageFragmentOrderProvider;
import org.mule.tooling.platform.explorer.PackageFragmentRootOrderProvider;
import org.mule.tooling.utils.Pair;

public class ApiSpecExplorerComparator extends ExplorerComparator {

    @Override
    protected List<ExplorerElementOrderProvider> getOrderProviders() {
        // A file named exactly exchange.json gets order value 1000, the same number the interface
        // names MULE_PROJECT_XML_INDEX. The cast expects only IFile elements to reach this
        // predicate.
        List<Pair<Predicate<Object> ,Integer>> fileFilters = Arrays.asList(Pair.of((Predicate<Object>) element -> {
            IFile file = (IFile) element;
            return file.getName().equals("exchange.json");
        }, 1000));
        // Unlike the Mule project list, this one also has a package fragment order provider.
        return Arrays.asList(new PackageFragmentRootOrderProvider(),
                new ClassPathContainerOrderProvider(),
                new FileOrderProvider(fileFilters),
                new FolderOrderProvider(),
                new LibraryContainerOrderProvider(),
                new PackageFragmentOrderProvider());


    }


}
