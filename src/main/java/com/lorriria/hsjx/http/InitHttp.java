/*
 * Builds the init query URL. Example: language en with path /userLanguage/fr requests
 * sdk/init/language/en/userLanguage/fr; an empty path ends the URL at the language.
 */
package com.lorriria.hsjx.http;

public class InitHttp extends BaseHttp {
    private static final String BASE_URL = "http://init.example/";

    /**
     * 获取初始化数据
     * @param language 系统语言
     * @param path     用户选择的语言，"/userLanguage/xx"或""
     */
    public static void queryInitUrl(String language, String path, RequestCallback callback) {
        get(BASE_URL + "sdk/init/language/" + language + path, callback);
    }
}
