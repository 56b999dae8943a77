/*
 * Response wrapper whose config string holds the JSON that IpAccessor parses into IpModel.
 */
package com.renlaria.jupiter.mapi.JupiterIpFailoverManager.model;

public class IpConfig {
    public String config;
}
