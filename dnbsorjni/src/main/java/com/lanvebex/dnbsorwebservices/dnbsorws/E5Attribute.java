package com.lanvebex.dnbsorwebservices.dnbsorws;

import java.io.Serializable;

/**
 * One attribute name and value that narrows the product and job lists.
 */
public class E5Attribute implements Serializable {

    private String attributeName;
    private String attributeValue;

    public E5Attribute(String attributeName, String attributeValue) {
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }
}
