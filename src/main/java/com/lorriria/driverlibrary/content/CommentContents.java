/*
 * Shared string constants: a preferences key for the cached language and user-facing error
 * messages, each carrying its error code.
 */
package com.lorriria.driverlibrary.content;

public class CommentContents
{
    //语言缓存SP字段
    public final static String LANGUAGE_CACHE = "LANGUAGE_CACHE";
    //初始化失败
    public final static String INIT_FAILED = "游戏SDK初始化失败，请重启或者联系客服！错误码101";
    public final static String ON_ERROR = "游戏引擎初始化失败，请重启或者联系客服！错误码102";
    //google账号登录失败
    public final static String GOOGLE_LOGIN_FAILED = "账号登录失败，请重启或者联系客服！错误码104";
}
