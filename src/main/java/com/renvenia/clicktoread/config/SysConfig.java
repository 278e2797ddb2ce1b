/*
 * Holds the server base address as a single compile-time constant.
 */
package com.renvenia.clicktoread.config;

public class SysConfig {
   public static final String SERVER_URL = "http://webapi.vendor.example";
}
