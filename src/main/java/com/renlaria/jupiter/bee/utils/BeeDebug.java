package com.renlaria.jupiter.bee.utils;

/**
 * Debug keys for the stages of a data transfer.
 */
public class BeeDebug {

    /**
     * Letter prefixes follow the stage order; PROCESS and END both use the d_ prefix.
     */
    public static final String DEBUG_KEY_NEW = "a_new";
    public static final String DEBUG_KEY_PREPARE = "b_prepare";
    public static final String DEBUG_KEY_START = "c_start";
    public static final String DEBUG_KEY_PROCESS = "d_process";
    public static final String DEBUG_KEY_END = "d_end";
    public static final String DEBUG_KEY_CANCEL = "e_cancel";


}
