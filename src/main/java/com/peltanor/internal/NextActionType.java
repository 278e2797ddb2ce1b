package com.peltanor.internal;

/**
 * Continuation choices passed to NextAction.next; SinglePermissionApplyHelper always passes NEXT.
 */
public enum NextActionType {
    IGNORE, NEXT, STOP;

}
