/*
 * Validates custom metadata keys and results. getValidationMessage returns null for an acceptable
 * key; otherwise it returns the message for the first rule that fails, checking in order for a
 * blank key or component, a malformed key, and a key that already exists for the component in the
 * project's types manager. The key being edited, kept as an Optional and replaceable through
 * setEditedKey, is exempt from the duplicate check, so re-saving an existing definition is not
 * reported as a clash.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;

/**
 * Implementation of {@link IMetadataDefinitionValidator} for validation over each metadata definition component.
 *
 */
public class CustomMetadataValidator implements IMetadataDefinitionValidator
{

    private static final String MESSAGE_DUPLICATE_KEY = "The key {0} already exists in the project";
    private static final String MESSAGE_INVALID_CHARS = "Metadata key can only start with alpha characters and contain alphanumeric characters, underscores and hyphens.";
    private static final String MESSAGE_EMPTY_KEY = "Metadata key cannot be empty";
    private static final String MESSAGE_EMPTY_NAMED_KEY = "{0} cannot be empty";
    private static final String NUMBERS = "0-9";
    private static final String HYPHEN_UNDERSCORE = "-_";
    private static final String LOWERCASE_LETTERS = "a-z";
    private static final String UPPERCASE_LETTERS = "A-Z";
    /**
     * Requires an ASCII letter first, followed by any ASCII letters, digits, hyphens or
     * underscores. For example, "Order-1" matches, while "1Order" and "my key" do not.
     */
    private static final String CUSTOM_METADATA_KEY_REGEX = "^[" + LOWERCASE_LETTERS + UPPERCASE_LETTERS + "]["
            + LOWERCASE_LETTERS + UPPERCASE_LETTERS + NUMBERS + HYPHEN_UNDERSCORE + "]*$";
    private IMuleProject muleProject;
    /**
     * Empty when nothing is being edited; both the constructor and setEditedKey wrap a null key
     * into an empty Optional.
     */
    private Optional<String> editedKey;

    /**
     * Default constructor.
     *
     * @param muleProject {@link IMuleProject}.
     */
    public CustomMetadataValidator(final IMuleProject muleProject)
    {
        // No edited key is set, so every existing key counts as a duplicate.
        this(muleProject, null);
    }

    /**
     * Default constructor.
     *
     * @param muleProject {@link IMuleProject}.
     */
    public CustomMetadataValidator(final IMuleProject muleProject, final String editedKey)
    {
        this.muleProject = muleProject;
        this.editedKey = Optional.ofNullable(editedKey);
    }

    @Override
    public String getValidationMessage(final String component, final String key, final String keyName)
    {
        String result = null;

        // Blank means null, empty or whitespace only. A blank component produces the same
        // empty-key message even when the key itself is filled in.
        if (StringUtils.isBlank(key) || StringUtils.isBlank(component))
        {
            if (StringUtils.isNotEmpty(keyName))
            {
                // keyName names the field in the message; for example, keyName "Name" gives "Name
                // cannot be empty".
                result = MessageFormat.format(MESSAGE_EMPTY_NAMED_KEY, keyName);
            }
            else
            {
                result = MESSAGE_EMPTY_KEY;
            }
        }
        else
        {
            final Pattern pattern = Pattern.compile(CUSTOM_METADATA_KEY_REGEX);
            // matches() requires the whole key to fit the pattern, so "ab c" fails on the space.
            if (!pattern.matcher(key).matches())
            {
                result = MESSAGE_INVALID_CHARS;
            }
            else if (isKeyInCache(component, key))
            {
                // The duplicate lookup runs only for a well-formed key, and the message includes
                // that key.
                result = MessageFormat.format(MESSAGE_DUPLICATE_KEY, key);
            }
        }

        return result;
    }

    @Override
    public boolean isValidKey(String type, String key)
    {
        // Any message at all makes the key invalid; passing a null keyName only changes the
        // wording of the message.
        return getValidationMessage(type, key, null) == null ? true : false;
    }

    @Override
    public boolean isValidMetadata(MetadataResult metadata)
    {
        // Both the result's own valid flag and a defined metadata type are required.
        return metadata.isValid() && !MetadataFactory.isUndefined(metadata.getMetadataType());
    }

    @Override
    public boolean requiredSave()
    {
        // TODO: checking rules.
        return true;
    }

    public IMuleProject getMuleProject()
    {
        return this.muleProject;
    }

    @Override
    public void setEditedKey(String editedKey)
    {
        this.editedKey = Optional.ofNullable(editedKey);
    }

    private ITypesManager getTypesManager()
    {
        return getMuleProject().getProjectComponent(MetadataTypesManager.class).getTypesManager();
    }

    private boolean isKeyInCache(final String component, final String key)
    {
        // An exact, case-sensitive match with the edited key skips the project lookup.
        if (editedKey.isPresent() && editedKey.get().equals(key))
        {
            // When we are editing the key will be duplicated.
            return false;
        }
        // Looks the key up under the given component in the fixed default category.
        return getTypesManager().hasMetadataKey(component, "#Default Category#",
                                                ToolingMetadataKeyBuilder.newKey(key).build());
    }
}
