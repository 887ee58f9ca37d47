/*
 * Exposes the modules declared in a Mule project's DataSense function bindings to the DataWeave
 * tooling, both as resources looked up by module name and as virtual files looked up by path.
 * Every public lookup rebuilds the bindings through getGlobalBindings, and nothing is cached in
 * this class. asVirtualFile is the shared step that renders a module's source text and its
 * slash-separated path.
 */
package org.mule.tooling.dfl.ui.ls;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.ModuleDefinition;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.dfl.ui.datasense.DataSenseHolder;
import org.mule.tooling.dfl.ui.datasense.WeaveTypesConvertersUtils;
import org.mule.weave.v2.editor.VirtualFile;
import org.mule.weave.v2.el.tooling.MuleWeaveToolingHelper;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.NameIdentifierHelper;
import org.mule.weave.v2.sdk.WeaveResource;

import scala.Option;

public class MuleModuleDefinitionsService implements IMuleProjectComponent {

    private IMuleProject muleProject;

    public MuleModuleDefinitionsService(IMuleProject muleProject) {
        this.muleProject = muleProject;
    }

    /**
     * Empty when no module of that exact name is bound.
     */
    public Optional<WeaveResource> resolveResource(NameIdentifier name) {
        TypeBindings globalBindings = getGlobalBindings();
        final Optional<ModuleDefinition> module = globalBindings.lookupModule(name.name());
        return module.map(mod -> MuleWeaveToolingHelper.toWeaveResource(name, mod));
    }

    /**
     * Converts the project's map of names to function types into TypeBindings on each call; the
     * result is not stored.
     */
    public TypeBindings getGlobalBindings() {
        Map<String, MetadataType> functionBindings = DataSenseHolder.getFunctionBindings(muleProject);
        TypeBindings globalBindings = WeaveTypesConvertersUtils.fromMap(functionBindings);
        return globalBindings;
    }

    public List<VirtualFile> listFiles() {
        return getGlobalBindings().modules().stream().map(module -> asVirtualFile(module)).collect(Collectors.toList());
    }

    /**
     * The virtual file carries the path, the rendered source and the name, and belongs to the
     * project's EclipseVirtualFileSystem instance.
     */
    public EclipseSimpleVirtualFile asVirtualFile(ModuleDefinition module) {
        NameIdentifier name = NameIdentifier.apply(module.getName().toString(), Option.empty());
        final String weaveFilePath = NameIdentifierHelper.toWeaveFilePath(name, "/");
        String content = MuleWeaveToolingHelper.toWeaveResource(name, module).content();
        return new EclipseSimpleVirtualFile(weaveFilePath, content, EclipseVirtualFileSystem.getInstance(muleProject), name);
    }

    /**
     * Depends on the component being registered through MuleModuleDefinitionsServiceFactory; the
     * cast assumes the project returns an instance of this class.
     */
    public static MuleModuleDefinitionsService getInstance(IMuleProject muleProject) {
        return (MuleModuleDefinitionsService)muleProject.getProjectComponent(MuleModuleDefinitionsService.class);
    }

    /**
     * The path is turned back into a module name with the same slash separator that asVirtualFile
     * uses to build paths.
     */
    public Optional<VirtualFile> resolveVirtualFile(String path) {
        final TypeBindings globalBindings = getGlobalBindings();
        final Optional<ModuleDefinition> module = globalBindings.lookupModule(NameIdentifierHelper.fromWeaveFilePath(path, "/").name());
        return module.map(this::asVirtualFile);
    }
}
