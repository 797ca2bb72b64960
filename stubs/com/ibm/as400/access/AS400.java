package com.ibm.as400.access;

/**
 * STAND-IN for IBM Toolbox for Java's AS400 (system object), for tests and local runs only: no
 * AS400 can be had here. It keeps no connection, so disconnectAllServices has nothing to release.
 */
public class AS400 {

    public AS400(String systemName, String userId, String password) {
    }

    public void disconnectAllServices() {
    }
}
