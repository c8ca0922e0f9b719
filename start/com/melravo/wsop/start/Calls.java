/*
 * Reads script lines one at a time and replays each as a reflective call into the game's Java side
 * or as a device event handed to Device. run() splits the line into tokens, call() dispatches on
 * the first word, target() resolves the receiver, and invoke() takes the first method or
 * constructor whose parameters value() can fill from the words. Results kept with "name =" go into
 * the names map, which lasts across lines, so later lines can use them as a target or as $name.
 * Unless an exception escapes, run() ends with device.settle(), so a line's effects, such as
 * started activities and due alarms, finish before the next line runs.
 */
package com.melravo.wsop.start;

import android.content.Intent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unity's part: the calls that the game's scripts make into the Java side, one a line, as
 * AndroidJavaObject makes them. A line is one of
 * <pre>
 *   [name =] TARGET METHOD [ARG ...]   TARGET: a class (static call), activity, activity.FIELD or a name
 *   [name =] new CLASS [ARG ...]
 *   broadcast ACTION [KEY=VALUE ...]    the device sends a broadcast with string extras
 *   network wifi|mobile|none            the device's active network changes
 *   answer allow|deny|never             the user answers the permission screen
 *   wait SECONDS                        time passes
 * </pre>
 * Arguments are converted to the parameter types: activity, $name, null, numbers, true/false,
 * [a,b] for arrays, {a=1,b=2} for maps, "quoted text" or 'quoted text'; ${now+MILLIS} in an
 * argument is a time from now, in milliseconds.
 * What a call returns to Unity is printed.
 */
public class Calls {
    /**
     * A token is a double-quoted or single-quoted run without its quotes, or else any run of
     * non-space characters; quotes cannot be escaped.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)");
    /**
     * Matches ${now}, ${now+N} or ${now-N}; group 1 holds the signed offset and is null when there
     * is none.
     */
    private static final Pattern NOW = Pattern.compile("\\$\\{now([+-]\\d+)?}");
    /**
     * Sentinel meaning nothing to print or no conversion; it differs from null, which is a real
     * return value or argument.
     */
    private static final Object NO_VALUE = new Object();

    private final Device device;
    /**
     * Objects kept by assignment lines, by name; a later assignment to the same name replaces the
     * earlier one.
     */
    private final Map<String, Object> names = new HashMap<>();

    public Calls(Device device) {
        this.device = device;
    }

    public void run(String line) throws Exception {
        List<String> words = tokens(line.trim());
        // Blank lines, and lines whose first token starts with #, are skipped.
        if (words.isEmpty() || words.get(0).startsWith("#")) {
            return;
        }
        try {
            // An exception thrown by the called code arrives wrapped in InvocationTargetException
            // and prints as its cause. Reflection and conversion failures print as errors. Any
            // other exception leaves run without settling.
            Object result = call(words);
            if (result != NO_VALUE) {
                System.out.println("Return " + line.trim() + " -> " + describe(result));
            }
        } catch (InvocationTargetException e) {
            System.out.println("Exception " + line.trim() + " -> " + e.getCause());
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            System.out.println("Error " + line.trim() + " -> " + e);
        }
        device.settle();
    }

    private Object call(List<String> words) throws Exception {
        String name = null;
        // An assignment needs something after "=": for x = y the words are [x, =, y], and the
        // words after "=" are then handled as the line.
        if (words.size() > 2 && words.get(1).equals("=")) {
            name = words.get(0);
            words = words.subList(2, words.size());
        }
        // Arguments start at the third word; a line with fewer than two words gets an empty list.
        // For broadcast ACTION K=V, the arguments are the extras.
        List<String> args = words.subList(Math.min(2, words.size()), words.size());
        switch (words.get(0)) {
            case "wait":
                device.waitSeconds(Double.parseDouble(words.get(1)));
                return NO_VALUE;
            case "answer":
                device.answer(words.get(1));
                return NO_VALUE;
            case "network":
                device.network(words.get(1));
                return NO_VALUE;
            case "broadcast":
                Intent intent = new Intent(words.get(1));
                for (String extra : args) {
                    // Each extra splits at its first =, so every extra must contain one.
                    int split = extra.indexOf('=');
                    intent.putExtra(extra.substring(0, split), extra.substring(split + 1));
                }
                device.broadcast(intent);
                return NO_VALUE;
            case "new":
                // new goes through invoke with no method name, so constructors are the candidates;
                // a result kept under a name prints nothing.
                Object made = invoke(Class.forName(words.get(1)), null, null, args);
                if (name != null) {
                    names.put(name, made);
                }
                return name != null ? NO_VALUE : made;
            default:
                Object target = target(words.get(0));
                // A Class target means a static call with a null receiver; anything else is an
                // instance call looked up on its runtime class.
                Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
                Object result = invoke(type, target instanceof Class ? null : target, words.get(1), args);
                if (name != null) {
                    names.put(name, result);
                    return NO_VALUE;
                }
                return result;
        }
    }

    private Object target(String word) throws Exception {
        // Targets resolve in this order: activity, activity.FIELD, a kept name, then a class name.
        // A kept name therefore takes precedence over a class spelled the same way.
        if (word.equals("activity")) {
            return device.game();
        }
        if (word.startsWith("activity.")) {
            return field(device.game(), word.substring("activity.".length()));
        }
        if (names.containsKey(word)) {
            return names.get(word);
        }
        return Class.forName(word);
    }

    /** The value of an object's field, private or inherited ones too. */
    public static Object field(Object owner, String fieldName) throws IllegalAccessException {
        // Walks from the runtime class up through the superclasses and returns the first field
        // with that name, so a subclass field hides an inherited one of the same name.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(fieldName)) {
                    field.setAccessible(true);
                    return field.get(owner);
                }
            }
        }
        throw new IllegalArgumentException("no field " + fieldName);
    }

    /** Calls the method (or, without a name, the constructor) whose parameters take the arguments. */
    private Object invoke(Class<?> type, Object target, String method, List<String> args) throws Exception {
        List<Executable> candidates = new ArrayList<>();
        if (method == null) {
            candidates.addAll(Arrays.asList(type.getDeclaredConstructors()));
        } else {
            for (Class<?> t = type; t != null; t = t.getSuperclass()) {
                for (Method m : t.getDeclaredMethods()) {
                    // Without a receiver only static methods qualify; with one, static and
                    // instance methods both do. A class's own methods come before its
                    // superclasses', so overrides are tried first.
                    if (m.getName().equals(method) && (target != null || Modifier.isStatic(m.getModifiers()))) {
                        candidates.add(m);
                    }
                }
            }
            // Adds the public methods of the interfaces the type itself declares, without checking
            // the name; the name check below filters them.
            for (Class<?> i : type.getInterfaces()) {
                candidates.addAll(Arrays.asList(i.getMethods()));
            }
        }
        // Candidates are tried in order, and the first with the right parameter count whose
        // parameters all convert wins. Among overloads that both accept the words, whichever
        // reflection lists first is called, and getDeclaredMethods gives no particular order.
        for (Executable candidate : candidates) {
            if ((method != null && !candidate.getName().equals(method)) || candidate.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = convert(candidate.getParameterTypes(), args);
            if (values == null) {
                continue;
            }
            candidate.setAccessible(true);
            if (candidate instanceof Constructor) {
                return ((Constructor<?>) candidate).newInstance(values);
            }
            Method m = (Method) candidate;
            Object result = m.invoke(target, values);
            // A void method returns NO_VALUE, so run prints nothing; a method that returns null
            // prints null.
            return m.getReturnType() == void.class ? NO_VALUE : result;
        }
        throw new IllegalArgumentException("no " + (method == null ? "constructor" : method) + " of " + type.getName() + " takes " + args);
    }

    /**
     * Returns null at the first argument that cannot be converted, which makes invoke move on to
     * the next candidate.
     */
    private Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = value(types[i], args.get(i));
            if (values[i] == NO_VALUE) {
                return null;
            }
        }
        return values;
    }

    private Object value(Class<?> type, String word) {
        Matcher now = NOW.matcher(word);
        StringBuilder text = new StringBuilder();
        // Each ${now+N} is replaced by the current time plus N ms before any conversion; at time
        // 1000, ${now+500} becomes 1500 and then parses as a number.
        while (now.find()) {
            now.appendReplacement(text, String.valueOf(System.currentTimeMillis() + (now.group(1) == null ? 0 : Long.parseLong(now.group(1)))));
        }
        word = now.appendTail(text).toString();
        try {
            // Checks run in this order: null, activity, $name, then the parameter type. So the
            // word null never reaches a String parameter as text, and a kept name of the wrong
            // type rejects this candidate.
            if (word.equals("null") && !type.isPrimitive()) {
                return null;
            }
            if (word.equals("activity") && type.isInstance(device.game())) {
                return device.game();
            }
            if (word.startsWith("$") && names.containsKey(word.substring(1))) {
                Object named = names.get(word.substring(1));
                return named == null || type.isInstance(named) ? named : NO_VALUE;
            }
            // A $ word whose name is not kept falls through to here, and like any other word it is
            // taken as text for a String or Object parameter.
            if (type == String.class || type == Object.class) {
                return word;
            }
            if (type == int.class || type == Integer.class) {
                return Integer.parseInt(word);
            }
            if (type == long.class || type == Long.class) {
                return Long.parseLong(word);
            }
            if (type == float.class || type == Float.class) {
                return Float.parseFloat(word);
            }
            if (type == double.class || type == Double.class) {
                return Double.parseDouble(word);
            }
            // Only the exact words true and false convert; Boolean.parseBoolean on its own would
            // turn any other word into false.
            if ((type == boolean.class || type == Boolean.class) && (word.equals("true") || word.equals("false"))) {
                return Boolean.parseBoolean(word);
            }
            if (type == String[].class && word.startsWith("[") && word.endsWith("]")) {
                return items(word);
            }
            if (type == int[].class && word.startsWith("[") && word.endsWith("]")) {
                return Arrays.stream(items(word)).mapToInt(Integer::parseInt).toArray();
            }
            // Maps keep the written order, with string keys and values; each entry splits at its
            // first =, so {a=b=c} maps a to b=c.
            if (type == Map.class && word.startsWith("{") && word.endsWith("}")) {
                Map<String, String> map = new LinkedHashMap<>();
                for (String entry : items(word)) {
                    String[] pair = entry.split("=", 2);
                    map.put(pair[0], pair[1]);
                }
                return map;
            }
        } catch (NumberFormatException e) {
            return NO_VALUE;
        }
        return NO_VALUE;
    }

    private static String[] items(String word) {
        // Strips the brackets and splits on commas, dropping the spaces around them: [] gives an
        // empty array and [a, b] gives a and b. Items cannot contain commas.
        String inner = word.substring(1, word.length() - 1).trim();
        return inner.isEmpty() ? new String[0] : inner.split("\\s*,\\s*");
    }

    private static List<String> tokens(String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(line);
        while (matcher.find()) {
            // Takes whichever group matched, so quotes are dropped: 'a b' becomes the single token
            // a b.
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        return words;
    }

    private static String describe(Object result) {
        // Object arrays print their elements; primitive arrays go to String.valueOf instead.
        if (result instanceof Object[]) {
            return Arrays.toString((Object[]) result);
        }
        return String.valueOf(result);
    }
}
