/*
 * Data holder whose single int status defaults to 0 when unset.
 */
package com.lorriria.driverlibrary.bean;

public class CostPayBean {

    //消耗跟支付返回的状态
    public int status;

}
