/*
 * An empty class with no fields or methods.
 */
package com.obnezo.cdhelp.view;

public class MView {
}
