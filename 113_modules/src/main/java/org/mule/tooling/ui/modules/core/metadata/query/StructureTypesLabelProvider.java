/*
 * Builds the labels of a metadata structure tree: each field name, optionally prefixed by its
 * description, followed by a colon and a readable type name. getText forms the name part, then
 * walks the field's metadata model with a FieldLabelVisitor that appends the type text and
 * recurses into list elements and map keys and values. update splits that text at the colon,
 * showing the name in default colors and the type in gray italics.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.mule.common.metadata.DefinedMapMetaDataModel;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataModelVisitor;
import org.mule.common.metadata.ParameterizedMapMetaDataModel;
import org.mule.common.metadata.PojoMetaDataModel;
import org.mule.common.metadata.SimpleMetaDataModel;
import org.mule.common.metadata.UnknownMetaDataModel;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;

public class StructureTypesLabelProvider extends StyledCellLabelProvider implements ILabelProvider, IFontProvider, IColorProvider {

    public Image getImage(Object element) {
        return null;
    }

    /**
     * Expects an IMetadataStructureElement; any other element fails the cast. A non-empty
     * description that differs from the name comes first, e.g. name acct_id with description
     * Account Id gives "Account Id (acct_id)".
     */
    public String getText(Object element) {
        final IMetadataStructureElement metadataItem = (IMetadataStructureElement) element;
        final MetaDataField field = metadataItem.getField();
        String metadataItemName = field.getName();

        final DescriptionMetaDataProperty descriptionProperty = (DescriptionMetaDataProperty) field.getProperty(DescriptionMetaDataProperty.class);

        if (descriptionProperty != null) {
            String description = descriptionProperty.getDescription();
            if (!(description.isEmpty()) && !metadataItemName.equals(description)) {
                metadataItemName = description + " (" + metadataItemName + ")";
            }
        }

        final MetaDataModel model = field.getMetaDataModel();

        // Without a model the label is the name alone, with no colon, so update styles all of it
        // as type text.
        if (model != null) {
            FieldLabelVisitor fieldLabelVisitor = new FieldLabelVisitor(metadataItemName);
            model.accept(fieldLabelVisitor);
            return fieldLabelVisitor.getLabel();
        } else {
            return metadataItemName;
        }
    }

    /**
     * Each instance serves one label: the constructor seeds the builder with the base name and ":
     * ", every visit method appends to it, and nested models are visited with this same instance
     * so their text lands inside the angle brackets.
     */
    private class FieldLabelVisitor implements MetaDataModelVisitor {

        private StringBuilder nameBuilder;

        public FieldLabelVisitor(String baseName) {
            nameBuilder = new StringBuilder(baseName);
            nameBuilder.append(": ");
        }

        public String getLabel() {
            return nameBuilder.toString();
        }

        @Override
        public void visitPojoModel(PojoMetaDataModel pojoMetaDataModel) {
            nameBuilder.append(pojoMetaDataModel.getClassName());
        }

        @Override
        public void visitListMetaDataModel(ListMetaDataModel listMetaDataModel) {
            // A model whose implementation class equals its data type's default shows the short
            // name; any other implementation class is shown in full.
            if (!hasDefaultImplementationClass(listMetaDataModel)) {
                nameBuilder.append(listMetaDataModel.getImplementationClass());
            } else {
                nameBuilder.append("List");
            }

            final MetaDataModel elementModel = listMetaDataModel.getElementModel();
            // The element type is optional; with a simple element whose data type is named STRING
            // the label reads "name: List<String>".
            if (elementModel != null) {
                nameBuilder.append("<");
                elementModel.accept(this);
                nameBuilder.append(">");
            }
        }

        @Override
        public void visitSimpleMetaDataModel(SimpleMetaDataModel simpleMetaDataModel) {
            String typeName;
            if (!hasDefaultImplementationClass(simpleMetaDataModel)) {
                typeName = simpleMetaDataModel.getImplementationClass();
            } else {
                typeName = getTypeName(simpleMetaDataModel);
            }

            nameBuilder.append(typeName);
        }

        @Override
        public void visitStaticMapModel(ParameterizedMapMetaDataModel parameterizedMapMetaDataModel) {
            if (!hasDefaultImplementationClass(parameterizedMapMetaDataModel)) {
                nameBuilder.append(parameterizedMapMetaDataModel.getImplementationClass());
            } else {
                nameBuilder.append("Map");
            }

            nameBuilder.append("<");
            // Key and value models are both visited without a null check, so each must be present.
            parameterizedMapMetaDataModel.getKeyMetaDataModel().accept(this);
            nameBuilder.append(", ");
            parameterizedMapMetaDataModel.getValueMetaDataModel().accept(this);
            nameBuilder.append(">");
        }

        @Override
        public void visitDynamicMapModel(DefinedMapMetaDataModel definedMapMetaDataModel) {
            if (!hasDefaultImplementationClass(definedMapMetaDataModel)) {
                nameBuilder.append(definedMapMetaDataModel.getImplementationClass());
            } else {
                nameBuilder.append("Map");
            }
            // Key and value types are not inspected here; the suffix is fixed.
            nameBuilder.append("<Object, Object>");
        }

        @Override
        public void visitXmlMetaDataModel(XmlMetaDataModel model) {
            nameBuilder.append(model.getDataType());
        }

        private boolean hasDefaultImplementationClass(MetaDataModel model) {
            return model.getDataType().getDefaultImplementationClass().equals(model.getImplementationClass());
        }

        /**
         * Lowercases the data type's constant name and capitalizes its first letter, e.g. STRING
         * becomes String.
         */
        private String getTypeName(MetaDataModel model) {
            String type = model.getDataType().name();
            return StringUtils.capitalize(type.toLowerCase());
        }

        @Override
        public void visitUnknownMetaDataModel(UnknownMetaDataModel model) {
            nameBuilder.append(StringUtils.capitalize(model.getDataType().name().toLowerCase()));
        }
    }

    public Color getForeground(Object element) {
        return null;
    }

    public Font getFont(Object element) {
        // The bold variant of the JFace default font comes from the shared font registry, which
        // owns it, so callers must not dispose it.
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }

    public Color getBackground(Object element) {
        return null;
    }

    @Override
    public void update(ViewerCell cell) {
        final Object element = cell.getElement();
        final String text = getText(element);
        // Splitting gives two parts only when the label has exactly one colon with text after it:
        // "Id: String" yields "Id" and " String". A colon inside a name, description or type, or
        // no colon at all, styles the whole text as type.
        String[] splittedText = text.split(":");

        StyledString styledString = new StyledString();

        StyledString.Styler basicDataStyler = new StyledString.Styler(){
            @Override
            public void applyStyles(TextStyle textStyle) {
                // The null colors from getForeground and getBackground leave the viewer's default
                // colors.
                textStyle.foreground = getForeground(element);
                textStyle.background = getBackground(element);
            }
        };

        StyledString.Styler typeStyler = new StyledString.Styler(){
            @Override
            public void applyStyles(TextStyle textStyle) {
                // Display.getCurrent() is non-null only on the UI thread, so update must run
                // there.
                textStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
                textStyle.background = getBackground(element);
                textStyle.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
            }
        };

        if (splittedText.length == 2) {
            styledString.append(splittedText[0] + ":", basicDataStyler);
            styledString.append(splittedText[1], typeStyler);
        } else {
            styledString.append(text, typeStyler);
        }

        // Ranges and text come from the same StyledString, so their offsets match; both are set
        // before delegating to super.update.
        cell.setStyleRanges(styledString.getStyleRanges());
        cell.setText(styledString.getString());

        super.update(cell);
    }
}
