/*
 * Finds and reads fields by reflection, mainly to reach listeners that Android views and media
 * classes keep in non-public fields, and to chain extra listeners onto them. Search requests pass
 * a FieldDefinition or a custom FieldFilter to collectMatchingFields, which gets the candidate
 * fields from getFieldsFor and keeps those the filter accepts. The lookup fields fieldList, filter
 * and fieldSearch are reused between calls, so each search holds the NetworkUtils class lock.
 * Resolved View, listener-info and AbsListView fields are cached after their first lookup.
 */
package com.dralatec.traceback.webview;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class FieldFinder {
    /**
     * Cached AbsListView field, filled on the first getScrollListenerField call and reused
     * afterwards.
     */
    private Field scrollListenerField;
    /**
     * Reused by findFieldOfType, which reconfigures it on every call, so it is only touched under
     * the NetworkUtils lock.
     */
    private FieldSearchDefinition fieldSearch;
    private FieldFilter filter;
    /**
     * Result list shared by findFirstField and findFieldByTypePrefix; it is cleared before each
     * search.
     */
    private List<Field> fieldList;
    private Field clickListenerField;
    private Field touchListenerField;
    private Field listenerInfoField;
    /**
     * Scratch rectangle reused by isGloballyVisible, so concurrent calls on one instance share it.
     */
    private Rect hitRect = new Rect();

    /**
     * Together with the other key chars, passed to CharPairMixer.mix by decodeName.
     */
    private static char keyThree;
    // State counters updated on every call; they never change any result.
    private static int opCounter;
    private static int opState;
    private static char keyOne;
    private static char keyTwo;
    private static char keyFour;

    static {
        opCounter = 0;
        opState = 1;
        keyOne = '\ubaaf';
        keyTwo = '\ued08';
        keyThree = '\uc7fe';
        keyFour = '\u1ed5';
    }

    /**
     * Passing a null target means only static String fields can be read; reading an instance field
     * throws, and the catch in findStringFieldInClass skips that field.
     */
    public static String findStaticStringMatching(Class clazz, String pattern) {
        opCounter = (opState + 91) % 128;
        return findStringFieldInClass(null, clazz, pattern);
    }

    public static String findStringFieldMatching(Object object, String pattern) {
        opState = (opCounter + 45) % 128;
        return findStringFieldInClass(object, object.getClass(), pattern);
    }

    /**
     * Scans only fields declared on clazz itself, not inherited ones, and returns the first
     * non-null String value that fully matches the regex, or null if none does.
     */
    private static String findStringFieldInClass(Object object, Class clazz, String pattern) {
        Field[] fields = clazz.getDeclaredFields();
        opState = (opCounter + 81) % 128;

        for (int i = 0; i < fields.length; ++i) {
            opCounter = (opState + 19) % 128;
            // Only fields whose declared type is exactly String are read.
            if (fields[i].getType().equals(String.class)) {
                fields[i].setAccessible(true);
                try {
                    String innerString = (String) fields[i].get(object);

                    if (innerString == null) {
                        continue;
                    }
                    opCounter = (opState + 15) % 128;
                    // matches() needs the whole value to match, so pattern "ab" does not accept
                    // "abc".
                    if (Pattern.compile(pattern).matcher(innerString).matches()) {
                        return innerString;
                    }
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    /**
     * Matches on the field type's full class name, ignoring case; prefix "android.media" would
     * accept a MediaPlayer field. The anonymous filter has no definition, so getFieldsFor searches
     * only fields declared on clazz.
     */
    public final Field findFieldByTypePrefix(Class clazz, String prefix) {
        FieldFilter filter = new FieldFilter() {
            @Override
            public final boolean matches(Field field) {
                return field.getType().getName().toLowerCase().startsWith(prefix.toLowerCase());
            }
        };

        synchronized (NetworkUtils.class) {
            if (fieldList == null) {
                fieldList = new ArrayList<Field>();
            }
            fieldList.clear();
            collectMatchingFields(clazz, filter, fieldList);

            // Returns the first match in array order, or null when nothing matched.
            return fieldList.isEmpty() ? null : fieldList.get(0);
        }
    }

    /**
     * Fills the shared FieldSearchDefinition with all the search settings and returns the first
     * matching field, or null.
     */
    public final <T> Field findFieldOfType(Class clazz, Class<T> typeToFind, int skipFields, boolean superClass, int superLevelLimit, int modifiersToInclude, boolean exactType, int modifiersToExclude) {
        synchronized (NetworkUtils.class) {
            if (fieldSearch == null) {
                fieldSearch = new FieldSearchDefinition();
            }
            fieldSearch.configure(typeToFind, skipFields, superClass, superLevelLimit, modifiersToInclude, exactType, modifiersToExclude);
            return findFirstField(clazz, fieldSearch);
        }
    }

    public final Field findFirstField(Class clazz, FieldDefinition findDef) {
        synchronized (NetworkUtils.class) {
            if (fieldList == null) {
                fieldList = new ArrayList<Field>();
            }

            fieldList.clear();
            collectFields(clazz, findDef, fieldList);

            return fieldList.isEmpty() ? null : fieldList.get(0);
        }
    }

    /**
     * Unlike findFirstField, builds a fresh list, so the result is not overwritten by later
     * searches.
     */
    public final List<Field> findAllFields(Class clazz, FieldDefinition findDef) {
        List<Field> chainedPreparedListenerList = new ArrayList<Field>();
        collectFields(clazz, findDef, chainedPreparedListenerList);
        opCounter = (opState + 101) % 128;
        return chainedPreparedListenerList;
    }

    /**
     * setDefinition resets the filter's skip count, which is why the shared filter must be
     * reconfigured before every scan.
     */
    private void collectFields(Class clazz, FieldDefinition findDef, List<Field> fieldList) {
        synchronized (NetworkUtils.class) {
            if (filter == null) {
                filter = new FieldFilter();
            }
            filter.setDefinition(findDef);
            collectMatchingFields(clazz, filter, fieldList);
        }
    }

    public static FieldDefinitionBuilder newFieldDefinitionBuilder() {
        FieldSearchDefinition.Builder builder = new FieldSearchDefinition.Builder();
        opCounter = (opState + 37) % 128;
        return builder;
    }

    /**
     * getGlobalVisibleRect overwrites hitRect with the visible part of the view in global
     * coordinates and returns true only if some of it is visible.
     */
    public final boolean isGloballyVisible(View view) {
        opState = (opCounter + 5) % 128;
        view.getHitRect(hitRect);
        return view.getGlobalVisibleRect(hitRect);
    }

    /**
     * Returns the object that holds the view's listeners on SDK levels above 14, or null on older
     * levels or if the lookup fails.
     */
    private Object getListenerInfo(View view) {
        try {
            if (Build.VERSION.SDK_INT > 14) {
                synchronized (NetworkUtils.class) {
                    if (listenerInfoField == null) {
                        // The resolved field is cached, so later calls only read its value from
                        // the given view.
                        listenerInfoField = View.class.getDeclaredField(decodeName("").intern());
                        listenerInfoField.setAccessible(true);
                    }
                }
                return listenerInfoField.get(view);
            }
        } catch (Exception e) {
        }

        return null;
    }

    public final View.OnTouchListener getOnTouchListener(View view) {
        try {
            Class<? extends Object> listenerClass = View.class;
            Object listenerInfoObj = view;
            // When listener info is present the listener field is read from it; otherwise it is
            // read directly from the view.
            Object listenerInfo = getListenerInfo(view);
            if (listenerInfo != null) {
                listenerClass = listenerInfo.getClass();
                listenerInfoObj = listenerInfo;
            }

            synchronized (NetworkUtils.class) {
                if (touchListenerField == null) {
                    // The field is resolved once against whichever class the first call used, and
                    // the cached field is reused for every later view.
                    touchListenerField = listenerClass.getDeclaredField(decodeName("").intern());
                    touchListenerField.setAccessible(true);
                }
            }
            return (View.OnTouchListener) touchListenerField.get(listenerInfoObj);
        } catch (Exception e) {
        }

        return null;
    }

    public final View.OnClickListener getOnClickListener(View view) {
        try {
            Object listenerInfo = getListenerInfo(view);
            Class<? extends Object> listenerClass = listenerInfo != null ? listenerInfo.getClass() : View.class;

            Object listenerInfoObj = listenerInfo != null ? listenerInfo : view;

            synchronized (NetworkUtils.class) {
                if (clickListenerField == null) {
                    clickListenerField = listenerClass.getDeclaredField(decodeName("").intern());
                    clickListenerField.setAccessible(true);
                }
            }
            return (View.OnClickListener) clickListenerField.get(listenerInfoObj);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Chains toChain onto the object's completion listener field. The arguments 16, true and 0
     * require the Modifier.FINAL bit and allow superclass search but stop at level 0, so only
     * fields declared on clazz itself or public on it are checked.
     */
    public final void wrapCompletionListener(Class clazz, Object object, MediaPlayer.OnCompletionListener toChain) {
        try {
            Field field = findFieldOfType(clazz, MediaPlayer.OnCompletionListener.class, 0, true, 0, 16, false, 0);

            if (field != null) {
                MediaPlayer.OnCompletionListener listener = (MediaPlayer.OnCompletionListener) field.get(object);

                if (listener != null) {
                    opState = (opCounter + 95) % 128;
                    // The instanceof check keeps a listener from being wrapped twice when this
                    // runs again on the same object.
                    if (!(listener instanceof ChainedCompletionListener)) {
                        field.set(object, new ChainedCompletionListener(listener, toChain));
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure is reported through ErrorReporter and the method returns
            // without changing the object.
            ErrorReporter.reportError(decodeName("").intern(), decodeName("").intern(), e, false);
            return;
        }
        opState = (opCounter + 115) % 128;
    }

    public final void wrapPreparedListener(View view, MediaPlayer.OnPreparedListener listener) {
        try {
            // Searches only fields declared directly on VideoView for the first
            // OnPreparedListener-typed field.
            Field field = findFirstField(VideoView.class, new FieldSearchDefinition.Builder().setTypeToFind(MediaPlayer.OnPreparedListener.class).build());

            if (field != null) {
                opCounter = (opState + 37) % 128;
                MediaPlayer.OnPreparedListener onPreparedListener = (MediaPlayer.OnPreparedListener) field.get(view);

                // A non-null listener gives 60, which differs from 56, so the wrap happens only
                // when a listener is already set.
                if ((onPreparedListener != null ? 60 : 56) != 56) {
                    if (!(onPreparedListener instanceof ChainedPreparedListener)) {
                        field.set(view, new ChainedPreparedListener(onPreparedListener, listener));
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError(decodeName("").intern(), decodeName("").intern(), e, false);
            return;
        }
        opState = (opCounter + 35) % 128;
    }

    /**
     * Returns null when the field cannot be resolved or read.
     */
    public final AbsListView.OnScrollListener getScrollListener(AbsListView view) {
        Field field;
        opCounter = (opState + 117) % 128;

        try {
            if ((field = getScrollListenerField()) == null) {
                return null;
            }
            opState = (opCounter + 51) % 128;
            return (AbsListView.OnScrollListener) field.get(view);
        } catch (Exception e) {
        }
        return null;
    }

    public final Field getScrollListenerField() {
        try {
            synchronized (NetworkUtils.class) {
                if (scrollListenerField == null) {
                    scrollListenerField = AbsListView.class.getDeclaredField(decodeName("").intern());
                    scrollListenerField.setAccessible(true);
                }
            }
            return scrollListenerField;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Accepts a field only when it passes all modifier and type checks of its definition and the
     * configured number of earlier matches has already been skipped.
     */
    class FieldFilter {
        private FieldDefinition definition;
        private int skipCount;
        private FieldFinder owner = FieldFinder.this;

        /**
         * Must be called before each scan, because matches() uses up skipCount as it goes.
         */
        public final void setDefinition(FieldDefinition definition) {
            this.definition = definition;
            skipCount = this.definition.getSkipFields();
        }

        public final FieldDefinition getDefinition() {
            return definition;
        }

        public boolean matches(Field field) {
            if (definition == null) {
                return false;
            }
            // Every bit in modifiersToInclude must be present on the field; an include mask of 0
            // accepts any modifiers.
            if ((field.getModifiers() & definition.getModifiersToInclude()) != definition.getModifiersToInclude()) {
                return false;
            }
            // Any bit in modifiersToExclude rejects the field.
            if ((field.getModifiers() & definition.getModifiersToExclude()) != 0) {
                return false;
            }
            if (definition.getTypesToIgnore().contains(field.getType())) {
                return false;
            }

            // Exact mode needs the same type; otherwise a subtype is enough, so searching for
            // Object accepts every non-primitive field.
            if (definition.shouldSearchForExactType() ? field.getType().equals(definition.getTypeToFind()) : definition.getTypeToFind().isAssignableFrom(field.getType())) {
                // With skipFields 2 and matching fields A, B and C, A and B decrement skipCount to
                // 1 and then 0, and C is the first one accepted; any later matching field is
                // accepted too.
                if (skipCount == 0) {
                    return true;
                }
                --skipCount;
            }
            return false;
        }
    }

    /**
     * Combines declared and public fields of the class, then of each superclass, up to
     * superLevelLimit levels. A public field declared on a class is in both arrays, so it can
     * appear more than once.
     */
    public static Field[] getAllFields(Class type, boolean superClass, int superLevelLimit) {
        opCounter = (opState + 27) % 128;
        Field[] aggregate = concatFields(type.getDeclaredFields(), type.getFields());

        if (superClass == false) {
            return aggregate;
        }
        Class superType = type.getSuperclass();
        int level = 0;
        while (superType != null) {
            opCounter = (opState + 69) % 128;
            // Stop once the requested number of superclass levels has been added
            if (level == superLevelLimit) {
                // With superLevelLimit 1, one superclass is added and then this return is reached;
                // with 0 it returns before any superclass is added.
                opCounter = (opState + 7) % 128;
                return aggregate;
            }

            aggregate = concatFields(concatFields(aggregate, superType.getDeclaredFields()), superType.getFields());
            superType = superType.getSuperclass();
            level++;
            opCounter = (opState + 93) % 128;
        }

        opCounter = (opState + 7) % 128;

        return aggregate;
    }

    /**
     * Returns a new array with aggregate's fields first and field2's after them, in their original
     * order.
     */
    public static Field[] concatFields(Field[] aggregate, Field[] field2) {
        opCounter = (opState + 87) % 128;

        int len1 = aggregate.length;
        int len2 = field2.length;
        Field[] result = new Field[len1 + len2];
        System.arraycopy(aggregate, 0, result, 0, len1);
        System.arraycopy(field2, 0, result, len1, len2);

        opCounter = (opState + 35) % 128;
        return result;
    }

    /**
     * Each accepted field is made accessible before it is added, so callers can read or set it
     * directly.
     */
    private static void collectMatchingFields(Class<?> type, FieldFilter findDef, List<Field> matchList) {
        opCounter = (opState + 49) % 128;

        Field[] fields = getFieldsFor(type, findDef.getDefinition());

        for (Field field : fields) {
            opState = (opCounter + 53) % 128;

            // The filter is stateful, so the result depends on the order of the fields array.
            if (findDef.matches(field)) {
                field.setAccessible(true);
                matchList.add(field);
                opCounter = (opState + 105) % 128;
            }
        }
    }

    /**
     * A null definition, such as the one used by the prefix filter, limits the search to fields
     * declared on type itself.
     */
    private static Field[] getFieldsFor(Class<?> type, FieldDefinition findDef) {
        boolean superClass = false;
        if (findDef == null) {
            superClass = false;
        } else if (findDef.shouldSearchInSuperclass() == true) {
            superClass = true;
        }

        Field[] fields;
        if (superClass == false) {
            fields = type.getDeclaredFields();
        } else {
            opState = (opCounter + 107) % 128;
            fields = getAllFields(type, findDef.shouldSearchInSuperclass(), findDef.getSuperLevelLimit());
            opCounter = (opState + 57) % 128;
        }

        return fields;
    }

    // Decodes an encoded name two chars at a time; the first decoded char holds the length.
    private static String decodeName(String encoded) {
        opState = (opCounter + 69) % 128;
        char[] encodedChar = null;
        if (encoded != null) {
            opState = (opCounter + 77) % 128;
            encodedChar = encoded.toCharArray();
        }
        char[] decoded = new char[encodedChar.length];
        char[] cipher = new char[2];

        int pos = 0;

        // Works on pairs, so the encoded text is expected to have an even length.
        while (pos < encodedChar.length) {
            cipher[0] = encodedChar[pos];
            cipher[1] = encodedChar[pos + 1];

            // Mixes the pair in place with the four static key chars; the result replaces the
            // encoded pair in the output.
            CharPairMixer.mix(cipher, keyOne, keyFour, keyTwo, keyThree);
            decoded[pos] = cipher[0];
            decoded[pos + 1] = cipher[1];
            pos += 2;
        }

        // The first decoded char gives the name length, and the name is read from index 1 onward.
        int length = decoded[0];
        return new String(decoded, 1, length);
    }
}
