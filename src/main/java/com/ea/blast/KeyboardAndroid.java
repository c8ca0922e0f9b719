/*
 * Classifies Android key events and forwards key, character, keyboard-visibility and
 * navigation-visibility events to native code. Each event is tagged with the module id that the
 * concrete subclass supplies through GetModuleId.
 */
package com.ea.blast;

import android.view.KeyEvent;

abstract class KeyboardAndroid
{
    /**
     * True for exactly eight keys: home, call, end call, volume up, volume down, power, camera and
     * mute. Every other code returns false.
     */
    public static final boolean IsSystemKey(final int keyCode)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_MUTE:
                return true;

            default:
                return false;
        }
    }

    public static final boolean IsVirtualKeyboardEvent(final KeyEvent event)
    {
        // Tests only the soft-keyboard flag bit, so an on-screen keyboard event gives true even
        // when other flags are set.
        return (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0;
    }

    protected void NativeOnCharacter(final int unicodeChar)
    {
        NativeOnCharacter(GetModuleId(), unicodeChar);
    }

    protected void NativeOnKeyDown(final int keyCode, final boolean altPressed)
    {
        // The alt state crosses to native as an int: 1 when pressed, 0 otherwise.
        NativeOnKeyDown(GetModuleId(), keyCode, altPressed ? 1 : 0);
    }

    protected void NativeOnKeyUp(final int keyCode, final boolean altPressed)
    {
        NativeOnKeyUp(GetModuleId(), keyCode, altPressed ? 1 : 0);
    }

    protected void NativeOnKeyboardVisibilityChanged(final boolean on, final int height, final int width)
    {
        NativeOnKeyboardVisibilityChanged(GetModuleId(), on, height, width);
    }

    protected void NativeOnNavigationVisibilityChanged(final boolean on)
    {
        NativeOnNavigationVisibilityChanged(GetModuleId(), on);
    }

    abstract int GetModuleId();

    private native void NativeOnCharacter(int moduleId, int unicodeChar);
    private native void NativeOnKeyDown(int moduleId, int keyCode, int altPressed);
    private native void NativeOnKeyUp(int moduleId, int keyCode, int altPressed);
    private native void NativeOnKeyboardVisibilityChanged(int moduleId, boolean on, int height, int width);
    private native void NativeOnNavigationVisibilityChanged(int moduleId, boolean on);
}
