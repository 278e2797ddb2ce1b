/*
 * Empty marker interface for model types; it declares no members.
 */
package com.renvenia.baselib.mvp;

public interface IBaseModel {

}
