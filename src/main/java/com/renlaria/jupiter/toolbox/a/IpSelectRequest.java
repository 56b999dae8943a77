/*
 * Holds the hosts, port and millisecond connect timeout that IpSelector probes, and checks them
 * before any connection is tried.
 */
package com.renlaria.jupiter.toolbox.a;

public class IpSelectRequest {

    private String[] hosts;
    private int port;
    private int timeout;

    public IpSelectRequest(String[] hosts, int port, int timeout){
        this.hosts = hosts;
        this.port = port;
        this.timeout = timeout;
    }

    public boolean isValid(){
        // Fails on a null or empty host array, a port outside 1–65535, or a timeout of zero or
        // less.
        return (hosts != null && hosts.length > 0) && port > 0 && port <= 65535 && timeout > 0;
    }

    public int getPort(){
        return this.port;
    }

    public String[] getHosts(){
        return this.hosts;
    }

    public int getTimeout(){
        return this.timeout;
    }

}
