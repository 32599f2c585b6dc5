/*
 * Single-method callback that GameButton runs when a touch on it is released.
 */
package com.lanraren.thousand.ui;

public interface IClickCallback  {
    public void onClick();
}
