/*
 * Supplies the metadata table with its six row types, built lazily on the first call to getTypes
 * or getType. Each row type carries a builder: payload and attributes rows create a
 * MessageMetadataEditor, and variables rows create a VariablesMetadataEditor. getTypes drops any
 * type rejected by a registered filter. It also hides payload and attributes types that are
 * already selected, but variables types stay on offer after selection, so more than one can be
 * added. Filters and the selected list are shared state read on every getTypes call.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContent;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContentType;
import org.mule.tooling.ui.widgets.dynamic.table.TypesManager;
import org.mule.tooling.ui.widgets.dynamic.table.TypesManagerFilter;
import org.mule.tooling.utils.eventbus.EventBus;

public class MessageRowTypesManager implements TypesManager {

    /**
     * An empty list is the signal that fillTypes has not run yet; it is filled once and then
     * reused.
     */
    List<DynamicContentType> rowTypes;
    private IMuleProject muleProject;
    private EventBus eventBus;
    private List<DynamicContentType> selectedTypes;
    private List<TypesManagerFilter> filters;


    public MessageRowTypesManager(IMuleProject muleProject, EventBus eventBus) {
        this.muleProject = muleProject;
        this.eventBus = eventBus;
        this.rowTypes = new ArrayList<>();
        this.filters = new ArrayList<>();
        this.selectedTypes = new ArrayList<>();
    }

    @Override
    public List<DynamicContentType> getTypes() {
        // The same DynamicContentType instances are returned on every call, which lets the
        // selectedTypes contains check match them.
        if (this.rowTypes.isEmpty()) {
            fillTypes();
        }

        List<DynamicContentType> response = new ArrayList<>();
        for (DynamicContentType type : rowTypes) {
            if (isNotFiltered(type)) {
                if (isMessageType(type)) {
                    // This keeps payload and attributes rows unique in the table; variables rows
                    // fall through to the else branch and are always offered.
                    if (!selectedTypes.contains(type)) {
                        response.add(type);
                    }
                } else {
                    response.add(type);
                }
            }
        }
        return response;
    }

    /**
     * Every filter must accept the id; with no filters registered, every type passes.
     */
    private boolean isNotFiltered(DynamicContentType type) {
        for (TypesManagerFilter filter : filters) {
            if (!filter.isValid(type.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for the four payload and attributes ids only; the two variables ids return false.
     */
    public boolean isMessageType(DynamicContentType type) {
        boolean isInputMessage = MessageRowType.INPUT_PAYLOAD.getId().equals(type.getId()) ||
                MessageRowType.INPUT_ATTRIBUTES.getId().equals(type.getId());

        boolean isOutputMessage = MessageRowType.OUTPUT_PAYLOAD.getId().equals(type.getId()) ||
                MessageRowType.OUTPUT_ATTRIBUTES.getId().equals(type.getId());

        if (!isInputMessage && !isOutputMessage) {
            return false;
        }
        return true;
    }

    /**
     * The order added here is the order getTypes and getType see. Each type gets its own builder
     * instance sharing the project and event bus.
     */
    private void fillTypes() {
        this.rowTypes.add(new DynamicContentType(MessageRowType.INPUT_PAYLOAD.getDisplayName(), MessageRowType.INPUT_PAYLOAD.getId(), new MessageContentBuilder(muleProject, eventBus)));
        this.rowTypes.add(new DynamicContentType(MessageRowType.INPUT_ATTRIBUTES.getDisplayName(), MessageRowType.INPUT_ATTRIBUTES.getId(), new MessageContentBuilder(muleProject, eventBus)));
        this.rowTypes.add(new DynamicContentType(MessageRowType.INPUT_VARIABLES.getDisplayName(), MessageRowType.INPUT_VARIABLES.getId(), new VariablesContentBuilder(muleProject, eventBus)));
        this.rowTypes.add(new DynamicContentType(MessageRowType.OUTPUT_PAYLOAD.getDisplayName(), MessageRowType.OUTPUT_PAYLOAD.getId(), new MessageContentBuilder(muleProject, eventBus)));
        this.rowTypes.add(new DynamicContentType(MessageRowType.OUTPUT_ATTRIBUTES.getDisplayName(), MessageRowType.OUTPUT_ATTRIBUTES.getId(), new MessageContentBuilder(muleProject, eventBus)));
        this.rowTypes.add(new DynamicContentType(MessageRowType.OUTPUT_VARIABLES.getDisplayName(), MessageRowType.OUTPUT_VARIABLES.getId(), new VariablesContentBuilder(muleProject, eventBus)));
    }

    @Override
    public Optional<DynamicContentType> getType(String id) {
        // Blank covers null, empty and whitespace-only ids, and all three throw even though the
        // message mentions only null.
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("Type Id cannot be null");
        }
        if (this.rowTypes.isEmpty()) {
            fillTypes();
        }

        for (DynamicContentType type : rowTypes) {
            if (type.getId().equals(id)) {
                return Optional.of(type);
            }
        }

        return Optional.empty();
    }

    /**
     * Each create() call returns a new editor bound to the same project and event bus.
     */
    private static class MessageContentBuilder implements DynamicContentType.ParameterBuilder {

        private IMuleProject muleProject;
        private EventBus eventBus;

        public MessageContentBuilder(IMuleProject muleProject, EventBus eventBus) {
            this.muleProject = muleProject;
            this.eventBus = eventBus;
        }

        @Override
        public DynamicContent create() {
            return new MessageMetadataEditor(muleProject, this.eventBus);
        }

    }

    private static class VariablesContentBuilder implements DynamicContentType.ParameterBuilder {

        private IMuleProject muleProject;
        private EventBus eventBus;

        public VariablesContentBuilder(IMuleProject muleProject, EventBus eventBus) {
            this.muleProject = muleProject;
            this.eventBus = eventBus;
        }

        @Override
        public DynamicContent create() {
            return new VariablesMetadataEditor(muleProject, this.eventBus);
        }

    }

    @Override
    public void setSelectedTypes(List<DynamicContentType> types) {
        if (types == null) {
            throw new IllegalArgumentException("Selected Types List Cannot Be Null");
        }
        // The caller's list is kept by reference rather than copied, so later changes to it affect
        // the next getTypes result.
        this.selectedTypes = types;
    }

    @Override
    public void addFilter(TypesManagerFilter filter) {
        this.filters.add(filter);
    }

    @Override
    public void removeFilter(TypesManagerFilter filter) {
        // Removes one matching occurrence; a filter that was added twice stays registered once.
        if (this.filters.contains(filter)) {
            this.filters.remove(filter);
        }
    }
}
