/*
 * Single-method callback that hands an integer count to its implementer.
 */
package com.module.base.circle.home.controller;

public interface RedDotListener {
    void onLoadCircleRedDot(int num);
}
