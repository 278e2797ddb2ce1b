/*
 * Callback that receives a permission name, its rationale-check result, and a NextAction.
 */
package com.peltanor.internal;

/**
 * 禁止后再次询问监听器
 */
public interface RequestPermissionRationalListener {

    void onRequestPermissionRational(String permission, boolean requestPermissionRationaleResult, NextAction nextAction);
}
