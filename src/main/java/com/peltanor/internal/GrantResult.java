package com.peltanor.internal;

/**
 * What became of one asked permission: granted, denied, or left out by its rationale handler.
 */
public enum GrantResult {
    GRANT, DENIED, IGNORE
}
