/*
 * Holds the uuid field read from the device uuid reply.
 */
package com.renlevik.mobile.kingkong.base.service;

/**
 * 标识设备的uuid
 */
public class UUIDModel {
    public String uuid;
}
