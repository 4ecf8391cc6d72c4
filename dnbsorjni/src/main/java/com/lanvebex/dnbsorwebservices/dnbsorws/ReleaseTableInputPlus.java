/*
 * Carries one release-table request as a serializable object. DNBESORInterfaceImpl builds a
 * GetReleaseTable or a SetReleaseTable argument array from its getters and runs it through
 * IDNBSORJNI.main, which sends the resulting status object to clientHost and clientPort. All
 * fields are fixed by the constructor.
 */
package com.lanvebex.dnbsorwebservices.dnbsorws;

import java.io.Serializable;

/**
 * A GetReleaseTable request when isGetRT is true, else a SetReleaseTable request, with the client
 * that the result goes back to.
 */
public class ReleaseTableInputPlus implements Serializable {

    private String sessionID;
    private String user;
    private String password;
    private String productID;
    private String productRelease;
    private String workitem;
    private String environment;
    /**
     * Used only by the Set command, where it is passed as the text true or false; true stores the
     * status FULL, as the listener test reads back for P200, W2.
     */
    private boolean fullLoad;
    private String clientHost;
    private int clientPort;
    /**
     * The Get command ignores fullLoad, so a Get request built with false still returns whatever
     * status the last Set stored.
     */
    private boolean isGetRT;

    public ReleaseTableInputPlus(String sessionID, String user, String password, String productID,
            String productRelease, String workitem, String environment, boolean fullLoad, String clientHost,
            int clientPort, boolean isGetRT) {
        this.sessionID = sessionID;
        this.user = user;
        this.password = password;
        this.productID = productID;
        this.productRelease = productRelease;
        this.workitem = workitem;
        this.environment = environment;
        this.fullLoad = fullLoad;
        this.clientHost = clientHost;
        this.clientPort = clientPort;
        this.isGetRT = isGetRT;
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

    public String getWorkitem() {
        return workitem;
    }

    public String getEnvironment() {
        return environment;
    }

    public boolean getFullLoad() {
        return fullLoad;
    }

    public String getClientHost() {
        return clientHost;
    }

    public int getClientPort() {
        return clientPort;
    }

    public boolean getIsGetRT() {
        return isGetRT;
    }
}
