package com.samsung.spen.lib.input;

/**
 * Stand-in for the S Pen input library (a device's pen input, which can't be had here). The
 * project only creates it.
 */
public class SPenEventLibrary {
}
