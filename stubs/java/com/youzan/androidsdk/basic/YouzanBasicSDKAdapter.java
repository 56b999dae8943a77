/*
 * Stand-in for the Youzan SDK's YouzanBasicSDKAdapter (com.youzan.androidsdk.basic), which cannot
 * be had as a library. Written from the app's callers only: the adapter handed to YouzanSDK.init.
 */
package com.youzan.androidsdk.basic;

public class YouzanBasicSDKAdapter {
}
