/*
 * An empty public class with no fields, methods or state.
 */
package com.fenvitor.player.radioespn980;

public class DataBindingTriggerClass {
}
