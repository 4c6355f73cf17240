/*
 * Gson target for one game call: func, callback and params.
 */
package com.lorriria.driverlibrary.bean;

import com.google.gson.JsonObject;

//游戏调用原生的消息
public class ConnectionBean {

    public String func;

    public String callback;

    public JsonObject params;

}
