/*
 * Plain mutable holder for three string values, with a getter and a setter for each and no JSON
 * handling.
 */
package com.seldenix.common.model;

public class AdvanceOpenCost {

    private String value1;

    private String value2;

    private String value3;

    public String getValue3() {
        return value3;
    }

    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }
}
