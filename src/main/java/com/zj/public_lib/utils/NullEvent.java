/*
 * Empty class with no fields or methods; its instances carry only their type.
 */
package com.zj.public_lib.utils;

public class NullEvent {

}
