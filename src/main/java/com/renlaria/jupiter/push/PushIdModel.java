/*
 * Response body for push id registration; PushIdRegistrar reads pushId.
 */
package com.renlaria.jupiter.push;

public class PushIdModel {
    public String pushId;
}
