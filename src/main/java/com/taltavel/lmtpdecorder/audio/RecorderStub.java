/*
 * Declares an empty class with no fields or methods.
 */
package com.taltavel.lmtpdecorder.audio;

public class RecorderStub {
}
