/*
 * Stand-in for the Weibo share SDK's IWeiboShareAPI, which no registry here serves: only what the
 * app calls.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();
}
