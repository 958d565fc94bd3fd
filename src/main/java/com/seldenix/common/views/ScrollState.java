/*
 * Names three scroll states, STOP, UP and DOWN, as plain constants.
 */
package com.seldenix.common.views;

public enum ScrollState {


    STOP,
    UP,
    DOWN


}
