/*
 * Callback a rationale handler uses to tell the request how to continue.
 */
package com.peltanor.internal;

/**
 * 下一步
 */
public interface NextAction {

    void next(NextActionType type);

}
