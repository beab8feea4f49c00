/*
 * Global on/off flag held in a single static boolean, which is false until something sets it.
 */
package com.zenrodor.gameacceleratorpro.model;

public class isOn {

    public static boolean isOn;
}
