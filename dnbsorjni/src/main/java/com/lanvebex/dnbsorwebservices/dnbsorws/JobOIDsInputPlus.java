/*
 * Carries one GetJobList request as a serializable object from the client to the listener. There,
 * DNBESORInterfaceImpl reads the getters into the argument array for IDNBSORJNI.main. It passes
 * the attributes separately, through setAttributeNameAndValue, before that call. Every field is
 * set once by the constructor and never changed afterwards.
 */
package com.lanvebex.dnbsorwebservices.dnbsorws;

import java.io.Serializable;

/**
 * A GetJobList request: the user selection criteria (view) and attributes, and the client that
 * the result goes back to, tagged with the key.
 */
public class JobOIDsInputPlus implements Serializable {

    private String sessionID;
    private String user;
    private String password;
    private String productID;
    private String productRelease;
    private String view;
    /**
     * Held by reference as passed; the listener test sends one type=assembly pair, which narrows
     * the reply for P100 to J1001.
     */
    private E5Attribute[] attributes;
    private String clientHost;
    private int clientPort;
    /**
     * Prefixed to the reply line with an equals sign, so key K7 with jobs J1001 and J1002 comes
     * back as K7=J1001,J1002.
     */
    private String key;

    public JobOIDsInputPlus(String sessionID, String user, String password, String productID, String productRelease,
            String view, E5Attribute[] attributes, String clientHost, int clientPort, String key) {
        this.sessionID = sessionID;
        this.user = user;
        this.password = password;
        this.productID = productID;
        this.productRelease = productRelease;
        this.view = view;
        this.attributes = attributes;
        this.clientHost = clientHost;
        this.clientPort = clientPort;
        this.key = key;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductRelease() {
        return productRelease;
    }

    public String getView() {
        return view;
    }

    public E5Attribute[] getAttributes() {
        return attributes;
    }

    public String getClientHost() {
        return clientHost;
    }

    public int getClientPort() {
        return clientPort;
    }

    public String getKey() {
        return key;
    }
}
