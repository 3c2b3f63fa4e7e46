package com.evriza.photoflow.config;

import com.evriza.photoflow.R;

public class Global {
    /** Dev builds leave crashes to the system, without the crash handler. */
    public static boolean isDev = false;
    /** Debug builds always show the announcement's banner image. */
    public static boolean isDebug = false;

    /**
     * Intent extra key; it equals the "pic_path" literal that MainActivity also uses.
     */
    public static final String PIC_PATH = "pic_path";
    public static final String LABEL_STR = "label";

    // Share targets: own friends, WeChat friends, WeChat moments, Weibo, QQ.
    public static int[] AppIcons = {R.drawable.share_friend, R.drawable.share_wechat,
            R.drawable.share_moments, R.drawable.share_weibo, R.drawable.share_qq};
    /**
     * Same order and length as AppIcons and AppName; index i is one share target in all three
     * arrays.
     */
    public static int[] AppIconsDisable = {R.drawable.share_friend_disable, R.drawable.share_wechat_disable,
            R.drawable.share_moments_disable, R.drawable.share_weibo_disable, R.drawable.share_qq_disable};
    public static String[] AppName = {"好友", "微信好友", "朋友圈", "微博", "QQ"};
}
