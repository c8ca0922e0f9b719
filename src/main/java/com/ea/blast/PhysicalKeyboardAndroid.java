/*
 * Forwards hardware keyboard input, plus changes in hardware keyboard and navigation visibility,
 * to native callbacks inherited from KeyboardAndroid. Key presses are reported once per physical
 * press and characters on key release. Configuration changes are compared against cached last-seen
 * values, so native code only hears about real transitions.
 */
package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyEvent;

class PhysicalKeyboardAndroid extends KeyboardAndroid
{
    private static final boolean DEBUG_LOG_ENABLED = false;
    private static final String DEBUG_LOG_TAG = "EAMCore/PhysicalKeyboard";
    
    /**
     * Last hardKeyboardHidden value seen; starting at UNDEFINED makes the first defined value
     * count as a change. Example: the cache holds UNDEFINED and NO arrives, so true is reported
     * and NO is cached; a second NO then reports nothing.
     */
    private int mPhysicalKeyboardVisibility = Configuration.HARDKEYBOARDHIDDEN_UNDEFINED;
    
    /**
     * Same caching as above for navigationHidden, driving NativeOnNavigationVisibilityChanged.
     */
    private int mNavigationVisibility = Configuration.NAVIGATIONHIDDEN_UNDEFINED;
    
    @Override
    int GetModuleId()
    {
        return ModuleCatalog.kModuleTypeIdPhysicalKeyboard;
    }
    
    static private void Log(String msg)
    {
        if( DEBUG_LOG_ENABLED == true )
        {
            android.util.Log.i(DEBUG_LOG_TAG, msg);
        }
    }
    
    /**
     * Returning false for keys that IsSystemKey accepts leaves them to the system, while native
     * code still sees their first press.
     */
    protected boolean OnKeyDown(int keyCode, KeyEvent event)
    {
        Log("physical keyboard OnKeyDown: " + keyCode);
        
        boolean consume = false; // Consume returns true -- if the keydown is consumed we cannot receive a char event
        
        //Some keys we always need to let the system handle:
        if( IsSystemKey(keyCode) == true )
        {
            consume = false;

            // Only the initial press is forwarded; auto-repeat events (repeat count 1, 2, ...) are
            // dropped, so holding a key gives native code a single key-down.
            if (event.getRepeatCount() == 0) {
                NativeOnKeyDown(keyCode, event.isAltPressed());                
            }
        }
        else
        {
            consume = true;
            
            if ( event.getRepeatCount() == 0) {
                NativeOnKeyDown( keyCode, event.isAltPressed());
            } 
        } 
            
        return consume;        
    }
    
    /**
     * Every key-up is forwarded, repeats included, and character input is produced here rather
     * than at key-down.
     */
    protected boolean OnKeyUp(int keyCode, KeyEvent event)
    {
        Log("physical keyboard OnKeyUp: " + keyCode);
        
        boolean consume = false; // Consume returns true -- if the keyUp is consumed we cannot receive a char event
        
        //Some keys we always need to let the system handle:
        if( IsSystemKey(keyCode) == true )
        {
            consume = false;
            
            NativeOnKeyUp(keyCode, event.isAltPressed());
        }
        else
        {
            consume = true;

            NativeOnKeyUp(keyCode, event.isAltPressed());
            
            // getUnicodeChar returns 0 for keys with no printable character, such as a lone
            // modifier, so those send only the key-up.
            int unicodeChar = event.getUnicodeChar();
            
            if (unicodeChar != 0) {
                NativeOnCharacter(unicodeChar);
            }
        } 
            
        return consume;        
    }
    
    protected void onConfigurationChanged(Configuration newConfig) 
    {
        if( mPhysicalKeyboardVisibility != newConfig.hardKeyboardHidden )
        {
            
            switch( newConfig.hardKeyboardHidden )
            {
                case Configuration.HARDKEYBOARDHIDDEN_NO:
                {
                    NativeOnKeyboardVisibilityChanged(true, 0, 0);
                    break;
                }
                case Configuration.HARDKEYBOARDHIDDEN_YES:
                {
                    NativeOnKeyboardVisibilityChanged(false, 0, 0);
                    break;
                }
                // Undefined values send no callback but are still cached below.
                default: break;
            }
            
            mPhysicalKeyboardVisibility = newConfig.hardKeyboardHidden;
        }
         
        
        if( mNavigationVisibility != newConfig.navigationHidden )
        {
            switch( newConfig.navigationHidden )
            {
                case Configuration.NAVIGATIONHIDDEN_NO:
                {
                    NativeOnNavigationVisibilityChanged(true);
                    break;
                }
                case Configuration.NAVIGATIONHIDDEN_YES:
                {
                    NativeOnNavigationVisibilityChanged(false);
                    break;
                }
                default: break;
                    
            }
            
            mNavigationVisibility = newConfig.navigationHidden;
        }
           

    }
}
