/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

public class VersionController {
}
