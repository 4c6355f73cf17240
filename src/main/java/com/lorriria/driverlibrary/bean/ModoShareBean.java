/*
 * Pairs an id with a name; id is a boxed Integer and can be null, unlike the primitive ints in the
 * other beans.
 */
package com.lorriria.driverlibrary.bean;

public class ModoShareBean {

    public Integer id;
    public String name;

}
