/*
 * Holds one transaction, product and release triple; processSOIInputObject writes each element of
 * an array of these, in array order, as one INPUT element of the CreateSOI XML.
 */
package com.lanvebex.dnbsorwebservices.dnbsorws;

import java.io.Serializable;

/**
 * One input of a CreateSOI request.
 */
public class SOIInput implements Serializable {

    private String transactionID;
    private String productID;
    private String productRelease;

    public SOIInput(String transactionID, String productID, String productRelease) {
        this.transactionID = transactionID;
        this.productID = productID;
        this.productRelease = productRelease;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductRelease() {
        return productRelease;
    }
}
