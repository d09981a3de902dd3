/*
 * Single-method callback that gives implementers an integer skin type to apply.
 */
package com.zj.public_lib.ui;

public interface ThemeStateListener {
    void changeTheme(int skinType);
}
