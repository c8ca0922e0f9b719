package com.dralatec.traceback.webview;

import android.app.Activity;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Scanner for fields (depth-first) throughout Object trees. Uses a
 * FieldGetter to get all the fields of an object and recursively scans them
 * too.
 */
public class FieldScanner {

    /**
     * Caches search queries' results.
     */
    private Map<SearchKey, TrackedFields> cache = new HashMap<SearchKey, TrackedFields>();

    /**
     * Internal search key (if all params are equal to the search key => we use
     * the cache)
     */
    final class SearchKey {
        private Class objectClass;

        private Class<? extends ObjectFieldChecker> checkerClass;

        private Class<? extends FieldGetter> getterClass;

        private List<String> filter;

        private int maxDepth;


        SearchKey(Class cls, Class<? extends ObjectFieldChecker> check, Class<? extends FieldGetter> get, List<String> f, int max) {
            objectClass = cls;
            checkerClass = check;
            getterClass = get;
            filter = f;
            maxDepth = max;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SearchKey searchKey = (SearchKey) o;

            if (maxDepth != searchKey.maxDepth) return false;
            if (objectClass != null ? !objectClass.equals(searchKey.objectClass) : searchKey.objectClass != null)
                return false;
            if (checkerClass != null ? !checkerClass.equals(searchKey.checkerClass) : searchKey.checkerClass != null)
                return false;
            if (getterClass != null ? !getterClass.equals(searchKey.getterClass) : searchKey.getterClass != null)
                return false;
            return filter != null ? filter.equals(searchKey.filter) : searchKey.filter == null;

        }


        @Override
        public int hashCode() {
            int result = objectClass != null ? objectClass.hashCode() : 0;
            result = 31 * result + (checkerClass != null ? checkerClass.hashCode() : 0);
            result = 31 * result + (getterClass != null ? getterClass.hashCode() : 0);
            result = 31 * result + (filter != null ? filter.hashCode() : 0);
            result = 31 * result + maxDepth;
            return result;
        }
    }

    /**
     * Used for caching search paths rather then the results themselves
     */
    final class TrackedFields {
        private List<Field> fields;


        private TrackedFields() {
            fields = new ArrayList<Field>();
        }


        final void addField(Field f) {
            fields.add(f);
        }

        final void removeField(Field f) {
            fields.remove(fields.lastIndexOf(f));
        }

        final List<Field> getFields() {
            return fields;
        }
    }

    /**
     * A wrapper to the scanned field in order to easily get/set the field.
     *
     * @param <T> the type of the field to scan
     */
    final class FieldValue<T> implements ObjectField<T> {
        /**
         * The scanned field.
         */
        private Field field;

        /**
         * The object owning the field.
         */
        private Object target;


        FieldValue(Field f, Object t) {
            field = f;
            target = t;
        }

        @Override
        public T getValue() {
            try {
                return (T) field.get(target);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void setValue(T obj) {
            try {
                field.set(target, obj);
            } catch (Exception e) {
                // failures are ignored
            }
        }

        @Override
        public Field getField() {
            return field;
        }
    }

    private static long decodeKeyLong = 337282757914106955L;

    private static int decodeKeyInt = 0;

    private static char decodeKeyChar = '\u0000';


    /**
     * Searches for a field according to the given parameters.
     *
     * @param obj               the object to scan fields on
     * @param check             an object field checker (checks the scanned fields
     *                          according to this object)
     * @param getter            a field getter (which will use to get the fields of the
     *                          scanned object)
     * @param filter            filters out objects whose package isn't included in the
     *                          filter list!
     * @param maxDepth          recursion depth
     * @param recursiveFiltered is the filter applied to all depths?
     * @return the first field matching the scanners parameters, or null
     */
    public final <T> ObjectField<T> findFields(
            Object obj,
            ObjectFieldChecker check,
            FieldGetter getter,
            List<String> filter,
            int maxDepth,
            boolean recursiveFiltered) {

        // seeking our little key here...
        SearchKey sk = new SearchKey(obj.getClass(), check.getClass(), getter.getClass(), filter, maxDepth);

        // the search key is in the cache!
        if (cache.containsKey(sk)) {
            // get the path to the field
            TrackedFields tf = cache.get(sk);

            // travel through the path and retrieve the value
            ObjectField<T> wrapper = resolveCachedField(obj, tf);

            // Is the value good enough?
            if (wrapper == null || !passesCheck(check, wrapper)) {
                // something was found but the cached value is no good for us. Let's re-run.
                cache.remove(sk);
            } else {
                  return wrapper;
            }
        }

        // traveling blind...
        TrackedFields tf = new TrackedFields();
        List<ObjectField> targets = new ArrayList<ObjectField>();

        scanFields(obj, check, getter, filter, maxDepth, 0, recursiveFiltered, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()), tf, targets, true);

        // At least 1 found
        if (targets.size() > 0) {
            cache.put(sk, tf);
        } else  {
            return null;
        }

        // return the first one
        return targets.get(0);
    }

    /**
     * Retrieves the value of a field by following the traces of the field's
     * ownership. Usually when a field is used in a cache this tactic is used to
     * get the correct value and prevent the need of looking for the correct
     * field again.
     *
     * @param obj          the object to resolve the value of
     * @param tf           the path to the field
     * @param <T>          the type of the value we're looking for
     * @return the field's resolved value
     */
    private <T> ObjectField<T> resolveCachedField(Object obj, TrackedFields tf) {
        Object owner = obj;
        Object lastOwner = null;

        Field f = null;

        try {
            // travel through the path
            for (Iterator<Field> iter = tf.getFields().iterator(); iter.hasNext();) {
                lastOwner = owner;
                f = iter.next();

                // is the field a weak reference? unbox it if it is
                if (!WeakReference.class.isAssignableFrom(f.getType())) {
                    owner = f.get(owner);
                } else {
                    owner = ((WeakReference) f.get(owner)).get();
                }
            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\uf43a', "", -1546577354, "", "").intern(), decodeString('\u0000', "", 1217170833, "", "").intern(), e);
            return null;
        }

        return new FieldValue<T>(f, lastOwner);
    }

    /**
     * Searches for a field according to the given parameters.
     *
     * @param obj               the object to scan fields on
     * @param check             an object field checker (checks the scanned fields
     *                          according to this object)
     * @param getter            a field getter (will be used get the fields of the
     *                          scanned object)
     * @param filter            filters out objects whose package isn't included in the
     *                          filter list!
     * @param maxDepth          recursion depth
     * @param currentDepth      current recursion level
     * @param recursiveFiltered is the filter applied to all depths?
     * @param visited           a set of visited objects in order to prevent stack overflow
     * @param stack             the path of fields to the current object, may be null
     * @param targets           collects the matching fields
     * @param firstOnly         stop as soon as one field matches
     */
    private void scanFields(
            Object obj,
            ObjectFieldChecker check,
            FieldGetter getter,
            List<String> filter,
            int maxDepth,
            int currentDepth,
            boolean recursiveFiltered,
            Set<Object> visited,
            TrackedFields stack,
            List<ObjectField> targets,
            boolean firstOnly) {
        // reached max
        if (currentDepth == maxDepth || obj == null || visited.contains(obj) || (currentDepth > 0 && obj instanceof Activity)) {
            return;
        }

        // don't repeat ourselves
        visited.add(obj);

        try {
            Field[] fields = getter.get(obj);

            for (Field f : fields) {
                try {
                    f.setAccessible(true);

                    if (stack != null) {
                        stack.addField(f);
                    }

                    // Check the field
                    ObjectField wrapper = new FieldValue(f, obj);

                    // YES!
                    if (passesCheck(check, wrapper)) {
                        targets.add(wrapper);
                    } else {
                        // is this a list?
                        if (f.get(obj) instanceof List) {
                            // if this is a list than we build a new list out of its items and scan it!
                            Object[] objs = ((List) f.get(obj)).toArray();

                            for (Object o : objs) {
                                scanFields(o, check, getter, filter, maxDepth, currentDepth + 1, recursiveFiltered, visited, stack, targets, firstOnly);
                            }
                        } else if (f.get(obj) instanceof WeakReference
                                && ((WeakReference) f.get(obj)).get() != null && recursiveFiltered
                                && matchesClassFilter(((WeakReference) f.get(obj)).get(), filter)) {
                            scanFields(((WeakReference) f.get(obj)).get(), check, getter, filter, maxDepth, currentDepth + 1, recursiveFiltered, visited, stack, targets, firstOnly);
                        } else {
                            // is the field an object or primitive (oh don't you have to scan that all too)?
                            if (matchesClassFilter(f.get(obj), filter)) {
                                scanFields(f.get(obj), check, getter, filter, maxDepth, currentDepth + 1, recursiveFiltered, visited, stack, targets, firstOnly);
                            }
                        }
                    }

                    // keep the path to the found field
                    if (firstOnly && targets.size() > 0) {
                        return;
                    }

                    // roll back
                    if (stack != null) {
                        stack.removeField(f);
                    }
                } catch (IllegalAccessException e) {
                    LogUtils.LogError(decodeString('\uf43a', "", -1546577354, "", "").intern(), decodeString('\u0000', "", 1388612262, "", "").intern() + e.getLocalizedMessage());
                }
            }
        } catch (Throwable throwable) {
            LogUtils.LogError(decodeString('\uf43a', "", -1546577354, "", "").intern(), decodeString('\u0000', "", 1859060816, "", "").intern(), throwable);
        }
    }

    /**
     * Collects all string values: both single string fields and string lists.
     * Will return all the strings in a single list.
     *
     * @param obj     the object to start search on
     * @param filter  filter fields' packages
     * @param depth   how deep to dig
     * @return all the string fields values found
     */
    public final List<String> collectStringValues(Object obj, List<String> filter, int depth) {
        // all strings and lists of strings!
        ObjectFieldChecker check = new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField field) {
                return !(field.getField().getType() == null || field.getValue() == null) &&
                       (field.getValue() instanceof String || (field.getValue() instanceof List && ((List) field.getValue()).size() > 0 && ((List) field.getValue()).get(0) instanceof String));
            }
        };

        FieldGetter getter = new FieldGetter() {
            @Override
            public Field[] get(Object obj) {
                new FieldFinder();
                return FieldFinder.getAllFields(obj.getClass(), true, -1);
            }
        };

        // scan everything
        List<ObjectField> targets = new ArrayList<ObjectField>();
        scanFields(obj, check, getter, filter, depth, 0, true, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()), null, targets, false);

        List<String> strings = new ArrayList<String>();

        // get all the string values
        for (ObjectField wrapper : targets) {
            if (!(wrapper.getValue() instanceof List)) {
                strings.add(((ObjectField<String>) wrapper).getValue());
            } else {
                for ( String url : ((List<String>) wrapper.getValue())) {
                    strings.add(url);
                }
            }
        }

        return strings;
    }

    /**
     * Checks that the field meets the criteria.
     *
     * @param check    the criteria to check for
     * @param wrapper  the field's new wrapper
     *
     * @return the result of the <code>check</code> instance, or
     * <code>false</code> if the check throws.
     */
    private static boolean passesCheck(ObjectFieldChecker check, ObjectField wrapper) {
        try {
            return check.check(wrapper);
        } catch (Exception e) {
            // a throwing check counts as no match
        }

        return false;
    }

    /**
     * Checks the field's class against the given filters.
     *
     * @param obj    the field's object
     * @param filter if the field's object's package isn't in the filter list
     *               we won't accept it
     * @return <code>true</code> if the object is filtered and its package is included
     * in the filter list.
     */
    private static boolean matchesClassFilter(Object obj, List<String> filter) {
        if (obj == null) {
            return false;
        }

        if (filter.isEmpty()) {
            return true;
        }

        for (String filterVal : filter) {
            if (filterVal.equals("")) {
                // an empty filter entry matches the default package
                if (obj.getClass().getPackage() == null || obj.getClass().getPackage().getName().equals("")) {
                    return true;
                }
            } else if (obj.getClass().getName().startsWith(filterVal)) {
                return true;
            }
        }

        if (FieldScanner.class.getName().startsWith(decodeString('\u0000', "", 0, "", "").intern())) {
            return false;
        }

        return (FieldScanner.class.getPackage() == null && obj.getClass().getPackage() == null)
                || (FieldScanner.class.getPackage() != null && FieldScanner.class.getPackage().equals(obj.getClass().getPackage()));
    }

    /**
     * Creates an object field wrapper for the given field-object pair.
     *
     * @param field the field to wrap
     * @param obj   the object owning the field
     * @return a new field wrapper
     */
    public final <T> ObjectField<T> wrapField(Field field, Object obj) {
        ObjectField<T> newField = new FieldValue<T>(field, obj);

        return newField;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decodeString(char seed, String keyText, int keyOffset, String cipherText, String stateText) {
        char[] state = stateText != null ? stateText.toCharArray() : null;
        char[] input = cipherText != null ? cipherText.toCharArray() : null;

        char[] key = (keyText != null ? keyText.toCharArray() : null).clone();
        char[] mixState = state.clone();

        key[0] = (char) (seed ^ key[0]);
        mixState[2] += (char) keyOffset;

        int length = input.length;
        char[] out = new char[length];

        for (int i = 0; i < length; i++) {
            CharMixer.mixPair(key, mixState, i);

            out[i] = (char) (input[i] ^ key[(i + 3) % 4] ^ decodeKeyLong ^ decodeKeyInt ^ decodeKeyChar);
        }

        return new String(out);
    }
}
