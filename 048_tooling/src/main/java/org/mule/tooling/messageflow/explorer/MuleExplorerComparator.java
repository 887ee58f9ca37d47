/*
 * Builds the ordering rules for Mule project elements in the package explorer. It pairs predicates
 * with order values for source roots, folders and files, and hands them to the matching providers
 * that the base ExplorerComparator consults. The numbers match constants in
 * IMuleExplorerElementOrderProvider: 40 for the flows root, 100 for mappings, 750 for properties,
 * 790 for Mule configs and 1000 for pom.xml. The XML rule is the only one that reads resource
 * state, and it can log an error.
 */
package org.mule.tooling.messageflow.explorer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.platform.explorer.ClassPathContainerOrderProvider;
import org.mule.tooling.platform.explorer.ExplorerComparator;
import org.mule.tooling.platform.explorer.ExplorerElementOrderProvider;
import org.mule.tooling.platform.explorer.FileOrderProvider;
import org.mule.tooling.platform.explorer.FolderOrderProvider;
import org.mule.tooling.platform.explorer.LibraryContainerOrderProvider;
import org.mule.tooling.platform.explorer.PackageFragmentRootOrderProvider;
import org.mule.tooling.utils.Pair;

/**
 * <code>MuleExplorerComparator</code> Orders the package explorer elements of Mule projects.
 */
public class MuleExplorerComparator extends ExplorerComparator {


    @Override
    protected List<ExplorerElementOrderProvider> getOrderProviders() {
        // A root whose path ends in src/main/mule, for example /app/src/main/mule, is given order
        // value 40.
        List<Pair<Predicate<Object> ,Integer>> packageFragmentFilter = Arrays.asList(Pair.of((Predicate<Object>) element -> {
            IPackageFragmentRoot packageFragment = (IPackageFragmentRoot) element;
            return MuleExplorerUtils.isMuleApp(packageFragment);
        },40));
        // Only a folder named exactly mappings gets value 100, which is MAPPINGS_FOLDER_INDEX.
        List<Pair<Predicate<Object> ,Integer>> folderFilter = Arrays.asList(Pair.of((Predicate<Object>) element -> {
            IFolder folder = (IFolder) element;
            return folder.getName().equals("mappings");
        }, 100));
        // The three file rules sit in one list. A name can match more than one, such as pom.xml,
        // which also ends with .xml, so which value applies depends on how FileOrderProvider reads
        // the list.
        List<Pair<Predicate<Object> ,Integer>> fileFilters = Arrays.asList(Pair.of((Predicate<Object>) element -> {
            IFile file = (IFile) element;
            return file.getName().equals("pom.xml");
        }, 1000),Pair.of((Predicate<Object>) element -> {
            IFile file = (IFile) element;
            // Any name ending in .properties, for example app.properties, gets 750.
            return file.getName().endsWith(".properties");
        }, 750), Pair.of((Predicate<Object>) element -> {
            IFile file = (IFile) element;
            // An .xml file counts as a Mule configuration only when its content type is the Mule
            // XML config type.
            if (file.getName().endsWith(".xml")) {
                try {
                    // The file is read only when it exists and is in sync with the file system at
                    // depth zero. An out-of-sync or missing file is treated as a plain file.
                    if (file.isAccessible() && file.isSynchronized(IResource.DEPTH_ZERO)) {

                        // Reading the content description can throw CoreException, which is caught
                        // below.
                        final IContentDescription contentDescription = file.getContentDescription();
                        IContentType contentType = contentDescription.getContentType();
                        String id = contentType.getId();
                        if ("org.mule.tooling.messageflow.xmlConfig.contentType".equals(id)) {
                            return true;
                        }
                    }
                } catch (CoreException e) {
                    // The failure is only logged, so the comparison goes on with this file treated
                    // as a non-config file.
                    MuleCorePlugin.logError("Unexpected error sorting package explorer", e);
                }
            }
            // This is reached by non-XML names, inaccessible or unsynchronized files, other
            // content types and caught errors.
            return false;
        }, 790));
        // No package fragment provider is included, unlike the API spec list.
        return Arrays.asList(new PackageFragmentRootOrderProvider(packageFragmentFilter),
                new ClassPathContainerOrderProvider(),
                new FileOrderProvider(fileFilters),
                new FolderOrderProvider(folderFilter),
                new LibraryContainerOrderProvider()
        );


    }


}
