package com.renlaria.jupiter.statistics.model;

/**
 * An error reported through GAHelper.reportError: key, name (tag), extra (log) and enabled
 * (native or not). Its fields and hasKey() come from the model EventParams of the same shape.
 */
public class ErrorRecord extends EventParams {
}
