/*
 * Declares an empty final class; it holds no members or behavior.
 */
package com.zalleno.mobileapp;

public final class CustomerActivity$$ExternalSyntheticApiModelOutline0 {
}
