/*
 * Holds one type string, readable through its getter only.
 */
package com.obnezo.cdhelp.bean;

public class TypeBean {
    private String type;

    public String getType() {
        return type;
    }
}
