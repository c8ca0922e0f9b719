/*
 * Static integer helpers: truncating division and remainder, a cyclic step back, and
 * multiply-then-add.
 */
package com.dralatec.traceback.webview;

public final class IntMath {
    public static int divide(int a, int b) {
        return a / b;
    }

    public static int remainder(int a, int b) {
        return a % b;
    }

    public static int previousIndex(int index, int count) {
        // With index 0 and count 5 this gives (0 + 5 - 1) % 5 = 4, the last slot.
        return (index + count - 1) % count;
    }

    public static int multiplyAdd(int a, int b, int c) {
        return a * c + b;
    }
}
