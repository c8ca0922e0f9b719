package com.ea.blast;

/**
 * Module type ids of the native side; keyboard events reach it tagged with these.
 */
class ModuleCatalog {
    static final int kModuleTypeIdVirtualKeyboard = 1;
    static final int kModuleTypeIdPhysicalKeyboard = 2;
}
