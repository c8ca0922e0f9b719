/*
 * Collects views of a given class from a view hierarchy into a caller-supplied list, filtered by
 * an optional id list and class-name prefix, and finds the Activity owning a view. Activity
 * searches try a single id first, then climb from the view with id 16908290 to its topmost
 * ViewGroup ancestor and walk down through findInView, which tests descendants with matchesView.
 * The instance part holds two ints and two longs that no shown method changes after construction.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class ViewFinder {
    private int left;
    private int top;
    private long startTime;
    private long endTime;

    public ViewFinder() {
    }

    public static <E extends View> void findAllInActivity(Activity activity, Class<E> cls, boolean recursive,
                                                          List<Integer> ids, List<E> results) {
        // Passing -1 skips the single-id lookup and repeat false collects every match.
        findInActivity(activity, cls, -1, null, false, recursive, ids, results);
    }

    @SuppressWarnings("unchecked")
    public static <E extends View> void findInActivity(Activity parent, Class<E> viewClass, int ids,
                                                       String classPrefix, boolean repeat, boolean recursive,
                                                       List<Integer> children, List<E> results) {
        // Here repeat means stop at the first hit and recursive means search inside matched views,
        // mapping to findInView's onlyExt and repeat; a view found by id is added on class alone.
        if (ids != -1) {
            View view = parent.findViewById(ids);
            if (viewClass.isInstance(view)) {
                results.add((E) view);
                if (repeat) {
                    return;
                }
            }
            // If findViewById returned null, nothing is added below, since null is neither an
            // instance nor a ViewGroup.
            ViewFinder.findInView(view, viewClass, classPrefix, repeat, recursive, children, results);
            if (results.size() > 0 && repeat) {
                return;
            }
        }
        View view = parent.findViewById(16908290);
        if (view != null) {
            ViewFinder.findInRootView(view, viewClass, classPrefix, repeat, recursive, children, results);
        }
    }

    private static <E extends View> void findInRootView(View root, Class<E> viewClass, String classPrefix,
                                                        boolean repeat, boolean recursive,
                                                        List<Integer> children,
                                                        List<E> results) {
        View rootRoot;
        // Climbs while the parent is a ViewGroup, so the search starts at the topmost ancestor.
        for (rootRoot = root; rootRoot.getParent() != null &&
                rootRoot.getParent() instanceof ViewGroup; rootRoot = (View) rootRoot.getParent()) {
        }
        ViewFinder.findInView(rootRoot, viewClass, classPrefix, repeat, recursive, children, results);
    }

    public static <E extends View> void findInView(View view, Class<E> cls, boolean stopAtFirstFind, boolean recursive,
                                                   List<Integer> children, List<E> results) {
        findInView(view, cls, null, stopAtFirstFind, recursive, children, results);
    }

    @SuppressWarnings("unchecked")
    public static <E extends View> void findInView(View view, Class<E> viewClass, String classPrefix,
                                                   boolean onlyExt, boolean repeat, List<Integer> children, List<E> out) {
        // Tests only descendants, never view itself; with cls Button and both flags false, root
        // holding A (Button) and B (layout holding Button C) gives [A, C], skipping A's children.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i1 = 0; i1 < viewGroup.getChildCount(); ++i1) {
                View childView = viewGroup.getChildAt(i1);
                if (ViewFinder.matchesView(childView, viewClass, classPrefix, children)) {
                    out.add((E)childView);
                    if (onlyExt) {
                        return;
                    }
                    if (repeat) {
                        ViewFinder.findInView(childView, viewClass, classPrefix, onlyExt, repeat, children, out);
                        continue;
                    }
                    continue;
                }
                ViewFinder.findInView(childView, viewClass, classPrefix, onlyExt, repeat, children, out);
                // out.size() counts entries added before this call too, so with onlyExt an already
                // non-empty list ends the scan after the first unmatched child's subtree.
                if (out == null || out.size() <= 0 || !onlyExt) continue;
                return;
            }
        }
    }

    public static <E extends View> boolean matchesView(View view, Class<E> cls, String classPrefix, List<Integer> children) {
        if (!cls.isInstance(view)) {
            return false;
        }
        // A null or empty id list applies no id filter; contains receives a boxed Integer and
        // compares ids by value.
        if (children != null && !children.isEmpty() && !children.contains(view.getId())) {
            return false;
        }
        return classPrefix == null || view.getClass().getName().startsWith(classPrefix);
    }

    public static Activity getActivity(View view) {
        View view2 = view;
        if (view2 != null) {
            // Climbs to the view with id 16908290 or one whose parent is not a View, then unwraps
            // base contexts until an Activity appears; returns null otherwise.
            while (view2.getId() != 16908290 &&
                    view2.getParent() instanceof View) {
                view2 = (View) view2.getParent();
            }
            Context context = view2.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }

    public ViewFinder(int left, int top, long startTime, long endTime) {
        this.left = left;
        this.top = top;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public final int getLeft() {
        return left;
    }

    public final int getTop() {
        return top;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getEndTime() {
        return endTime;
    }
}
