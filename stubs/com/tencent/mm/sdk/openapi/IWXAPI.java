/*
 * Stand-in for the WeChat share SDK's IWXAPI, which no registry here serves: only what the app
 * calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();
}
