package org.mule.tooling.core;

/**
 * Represents a generic category that is defined programmatically.
 */
public class CustomCategory implements ICategory
{

    /**
     * @param categoryString The name of the category
     */
    public CustomCategory(String categoryString)
    {
        // The name is stored as given and is not checked against the Category IDs, so it may equal
        // a built-in one.
        this.categoryString = categoryString;
    }

    private String categoryString;

    /* (non-Javadoc)
     * @see org.mule.tooling.core.ICategory#getCategoryString()
     */
    @Override
    public String getCategoryString()
    {
        return categoryString;
    }

}
