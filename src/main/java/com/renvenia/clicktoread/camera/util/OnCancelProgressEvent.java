/*
 * Has no fields or methods, so an instance carries nothing but its type.
 */
package com.renvenia.clicktoread.camera.util;

public class OnCancelProgressEvent {
}
