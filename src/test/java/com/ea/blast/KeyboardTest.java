/*
 * Drives the physical and virtual keyboards and compares the native calls they make. The first
 * argument of each call is the ModuleCatalog id: 2 for physical and 1 for virtual.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.EditText;

import com.melravo.wsop.GameTest;

import org.junit.Test;

import java.util.List;

public class KeyboardTest extends GameTest {

    @Test
    public void physicalKeysCharactersAndVisibilityReachTheNativeSide() {
        PhysicalKeyboardAndroid keyboard = new PhysicalKeyboardAndroid();
        assertTrue(keyboard.OnKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // A repeat of the same key (repeat count 1) returns true but adds no second
        // NativeOnKeyDown to the expected list.
        assertTrue(keyboard.OnKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 1)));
        assertTrue(keyboard.OnKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // The volume key is still reported to the native side as code 24, yet OnKeyDown returns
        // false for it.
        assertFalse(keyboard.OnKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        Configuration config = new Configuration();
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
        keyboard.onConfigurationChanged(config);
        // The same configuration twice produces one visibility call and one navigation call, so
        // only changes are reported.
        keyboard.onConfigurationChanged(config);
        assertEquals(List.of(
                "native KeyboardAndroid.NativeOnKeyDown(2, 29, 0)",
                "native KeyboardAndroid.NativeOnKeyUp(2, 29, 0)",
                "native KeyboardAndroid.NativeOnCharacter(2, 97)",
                "native KeyboardAndroid.NativeOnKeyDown(2, 24, 0)",
                "native KeyboardAndroid.NativeOnKeyboardVisibilityChanged(2, true, 0, 0)",
                "native KeyboardAndroid.NativeOnNavigationVisibilityChanged(2, false)"), printed("native"));
    }

    @Test
    public void virtualKeyboardShowsOnTheGameSendsTypingAndHides() {
        device.launch((String) null);
        VirtualKeyboardAndroidDelegate keyboard = new VirtualKeyboardAndroidDelegate();
        device.settle();
        // Layout 2 gives the email input type asserted below, without suggestions.
        keyboard.SetLayout(2);
        keyboard.UserSetVisible(true);
        device.settle();
        // The keyboard's layout is added to the game activity's frame layout while shown and
        // removed on hide.
        assertSame(MainActivity.instance.mFrameLayout, keyboard.mRelativeLayout.getParent());
        EditText field = (EditText) keyboard.mRelativeLayout.getChildAt(0);
        assertTrue(keyboard.IsVisible());
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());

        // The two typed chars, o (111) and k (107), fit the maximum length of 2. The editor action
        // is then sent as Enter, key code 66, down and up.
        keyboard.UserSetMaxLength(2);
        field.append("ok");
        field.onEditorAction(0);
        keyboard.UserSetVisible(false);
        device.settle();
        assertNull(keyboard.mRelativeLayout.getParent());
        assertFalse(keyboard.IsVisible());
        assertEquals(List.of(
                "native KeyboardAndroid.NativeOnCharacter(1, 111)",
                "native KeyboardAndroid.NativeOnCharacter(1, 107)",
                "native KeyboardAndroid.NativeOnKeyDown(1, 66, 0)",
                "native KeyboardAndroid.NativeOnKeyUp(1, 66, 0)",
                "native KeyboardAndroid.NativeOnKeyboardVisibilityChanged(1, false, 0, 0)"), printed("native"));
    }
}
