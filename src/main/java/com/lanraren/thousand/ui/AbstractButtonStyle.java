/*
 * Empty marker type through which GameButton receives its button style.
 */
package com.lanraren.thousand.ui;

public interface AbstractButtonStyle {
}
