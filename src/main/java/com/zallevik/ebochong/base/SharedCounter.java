/*
 * One mutable static int, reachable from anywhere in the process.
 */
package com.zallevik.ebochong.base;

public class SharedCounter {
    public static int count=0;
}
