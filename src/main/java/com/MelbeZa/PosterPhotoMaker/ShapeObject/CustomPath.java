/*
 * Records a drawing path as a list of actions (line or move, quadratic curve, rectangle, circle,
 * oval) and mirrors them into a cached android Path that getPath returns. Each add method appends
 * an action and replays only that action onto the cache, while set, removeLast, unfreezeSync and
 * getInverted rebuild the cache from the whole list. The list round-trips through a Bundle as one
 * flat string list under "PtD": a leading fill-type entry, then each action as a type tag followed
 * by its fields. A listener is told the action count while it is below three, and when reset
 * clears everything.
 */
package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomPath {
    /**
     * Public and mutable, but edits made straight to this list do not reach the cache until a full
     * rebuild, such as one from removeLast or set, runs.
     */
    public ArrayList<PathAction> actions = new ArrayList<>();
    OnPathChange listener;
    /**
     * The same Path object is kept for the life of this instance and changed in place, so a Path
     * obtained from getPath changes as actions are added or removed.
     */
    Path cache = new Path();
    Path.Direction defaultDirection = Path.Direction.CW;
    /**
     * A value of 1 selects EVEN_ODD filling; any other value leaves the Path's fill type as it is.
     */
    int fillType = 0;

    private static final String ACTION_TYPE_FILL_TYPE = "f";
    private static final String ACTION_TYPE_CIRCLE = "c";
    private static final String ACTION_TYPE_LINETO = "l";
    private static final String ACTION_TYPE_QUADTO = "q";
    private static final String ACTION_TYPE_RECT = "r";
    private static final String ACTION_TYPE_OVAL = "o";
    /**
     * While true, syncPath does nothing, which lets the bundle constructor parse many actions
     * without replaying each one.
     */
    boolean syncFrozen = false;

    public CustomPath() {
    }

    public CustomPath(Bundle bundle) {
        if (bundle != null) {
            // Parsing runs frozen, and unfreezeSync then does one full rebuild. A parse error is
            // printed, and any actions read before it are kept.
            freezeSync();
            ArrayList<String> arr = bundle.getStringArrayList("PtD");
            if (arr != null) {
                try {
                    applyArrayData(arr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            unfreezeSync();
        }
    }

    void freezeSync() {
        syncFrozen = true;
    }

    void unfreezeSync() {
        syncFrozen = false;
        syncPath(false);
    }

    public void setOnPathChangeListener(OnPathChange listener) {
        this.listener = listener;
    }

    public void reset() {
        cache.reset();
        actions.clear();
        if (listener != null)
            listener.countChanged(0);
    }

    /**
     * With addLast true, only the newest action is appended to the cache, which is correct only
     * right after an action was added to the end. With false, the cache is cleared and every
     * action is replayed in order. The listener hears the count only below 3, so going from 2 to 3
     * actions sends no notice.
     */
    private void syncPath(boolean addLast) {

        if (syncFrozen) {
            return;
        }

        if (listener != null && actions.size() < 3) {
            listener.countChanged(actions.size());
        }
        if (!addLast)
            cache.reset();
        // Applied on each sync, not only in setFillType, so a rebuilt cache still uses the
        // even-odd rule.
        if (fillType == 1)
            cache.setFillType(Path.FillType.EVEN_ODD);
        if (!addLast) {
            for (PathAction action : actions) {
                addActionToPath(action);
            }
        } else {
            if (!actions.isEmpty()) {
                addActionToPath(actions.get(actions.size() - 1));
            }
        }
    }

    private void addActionToPath(PathAction action) {
        if (action instanceof ActionLineTo) {
            ActionLineTo _action = (ActionLineTo) action;
            if (_action.isMoveTo)
                cache.moveTo(_action.x, _action.y);
            else
                cache.lineTo(_action.x, _action.y);
        } else if (action instanceof ActionQuadTo) {
            ActionQuadTo _action = (ActionQuadTo) action;
            cache.quadTo(_action.x1, _action.y1, _action.x2, _action.y2);
        } else if (action instanceof ActionCircle) {
            ActionCircle _action = (ActionCircle) action;
            // Circles and ovals are always added with defaultDirection, while rectangles use the
            // direction stored in their own action.
            cache.addCircle(_action.x, _action.y, _action.rad, defaultDirection);
        } else if (action instanceof ActionRect) {
            ActionRect _action = (ActionRect) action;
            cache.addRect(_action.left, _action.top, _action.right, _action.bottom, _action.direction);
        } else if (action instanceof ActionOval) {
            ActionOval _action = (ActionOval) action;
            cache.addOval(_action.rectF, defaultDirection);
        }
    }


    /**
     * When isMoveTo is true, the point starts a new contour instead of drawing a line to it.
     */
    public void lineTo(float x, float y, boolean isMoveTo) {
        actions.add(new ActionLineTo(x, y, isMoveTo));
        syncPath(true);
    }

    /**
     * The first flag marks the curve that begins a stroke; removeLast deletes the unmarked curves
     * after it, then it.
     */
    public void quadTo(float x1, float y1, float x2, float y2, boolean first) {
        actions.add(new ActionQuadTo(x1, y1, x2, y2, first));
        syncPath(true);
    }

    public boolean isEmpty() {
        return actions.isEmpty();
    }

    public void addRect(RectF rectF) {
        addRect(
                rectF.left, rectF.top, rectF.right, rectF.bottom
        );
    }

    public void addRect(float left, float top, float right, float bottom) {
        addRect(left, top, right, bottom, defaultDirection);
    }

    public void addRect(float left, float top, float right, float bottom, Path.Direction direction) {
        actions.add(new ActionRect(left, top, right, bottom, direction));
        syncPath(true);
    }

    public void addCircle(float x, float y, float rad) {
        actions.add(new ActionCircle(x, y, rad));
        syncPath(true);
    }

    public void addOval(RectF rectF) {
        // The action keeps the caller's RectF object itself, so changing that RectF later alters
        // the recorded oval; only copy() duplicates it.
        actions.add(new ActionOval(rectF));
        syncPath(true);
    }

    public Path getPath() {
        return cache;
    }

    /**
     * Takes independent copies of the other path's actions and its fill type, then rebuilds; the
     * listener is not copied.
     */
    public void set(CustomPath cPath) {
        fillType = cPath.fillType;
        actions = cPath.copyActions();
        syncPath(false);
    }

    /**
     * A type of 1 also switches the current cache to EVEN_ODD at once, before any rebuild.
     */
    private void setFillType(int type) {
        fillType = type;
        if (type == 1) {
            cache.setFillType(Path.FillType.EVEN_ODD);
        }
    }

    /**
     * Returns the end point of a trailing line, move or curve. For an empty list or a trailing
     * rect, circle or oval, it returns (0, 0).
     */
    public PointF getLastPoint() {
        PointF lastPt = new PointF();
        if (actions.size() > 0) {
            if (actions.get(actions.size() - 1) instanceof ActionLineTo) {
                ActionLineTo lastActionL = (ActionLineTo) actions.get(actions.size() - 1);
                lastPt.set(lastActionL.x, lastActionL.y);
            } else if (actions.get(actions.size() - 1) instanceof ActionQuadTo) {
                ActionQuadTo lastActionL = (ActionQuadTo) actions.get(actions.size() - 1);
                lastPt.set(lastActionL.x2, lastActionL.y2);
            }
        }
        return lastPt;
    }

    /**
     * Removes a whole stroke step. Trailing curves whose first flag is false are dropped one by
     * one through recursion, then one more action is removed, normally the curve marked first, and
     * the cache is rebuilt. For move, quad(first), quad, quad, one call leaves only the move.
     */
    public void removeLast() {
        if (actions.size() >= 1) {
            PathAction last = actions.get(actions.size() - 1);
            if (last instanceof ActionQuadTo && !((ActionQuadTo) last).first) {
                actions.remove(actions.size() - 1);
                removeLast();
            } else {
                actions.remove(actions.size() - 1);
                syncPath(false);
            }
        }
    }

    /**
     * Under even-odd filling, a point inside the added rectangle is filled only when an even
     * number of the original contours enclose it, so areas covered once by the shapes become
     * holes. The rectangle grows by maxStroke on every side: bounds (0, 0, 100, 50) with maxStroke
     * 10 give (-10, -10, 110, 60). The new path has no listener.
     */
    public CustomPath getInverted(RectF bounds, int maxStroke) {
        CustomPath inv = new CustomPath();
        inv.setFillType(1);
        inv.actions = copyActions();
        inv.syncPath(false);
        inv.addRect(
                bounds.left - maxStroke, bounds.top - maxStroke,
                bounds.right + maxStroke, bounds.bottom + maxStroke, Path.Direction.CCW
        );
        return inv;
    }

    private ArrayList<PathAction> copyActions() {
        ArrayList<PathAction> copy = new ArrayList<PathAction>(actions.size());
        for (PathAction a : actions) {
            copy.add(a.copy());
        }
        return copy;
    }

    public Bundle toBundle() {
        // The constructor argument is only a capacity hint; the whole path is stored as one string
        // list under "PtD".
        Bundle b = new Bundle(actions.size());
        ArrayList<String> arr = new ArrayList<String>();
        // The list always starts with the fill-type pair. For example, a single move to (3, 4)
        // with fill type 0 becomes f, 0, l, 1, 3.0, 4.0.
        arr.addAll(Arrays.asList(ACTION_TYPE_FILL_TYPE, String.valueOf(fillType)));
        for (PathAction a : actions) {
            a.addToArrayList(arr);
        }
        b.putStringArrayList("PtD", arr);
        return b;
    }

    /**
     * Each tag is followed by a fixed number of fields, and after a case runs, the index skips
     * those fields so the loop's i++ lands on the next tag. Tracing f, 0, l, 1, 3.0, 4.0: at i = 0
     * fill type 0 is set and i moves to 2; the l case reads move flag 1 and point (3, 4), and i
     * moves to 6, ending the loop. Unknown tokens are passed over one at a time, and a truncated
     * list throws IndexOutOfBoundsException.
     */
    private void applyArrayData(ArrayList<String> arr) {
        int valuesStartOffset = 0;
        for (int i = 0; i < arr.size(); i++) {
            String val = arr.get(i);
            switch (val) {
                case ACTION_TYPE_FILL_TYPE: {
                    setFillType(Integer.parseInt(arr.get(i + 1)));
                    valuesStartOffset = 1;
                    break;
                }
                case ACTION_TYPE_CIRCLE: {
                    actions.add(
                            new ActionCircle(
                                    Float.parseFloat(arr.get(i + 1)),
                                    Float.parseFloat(arr.get(i + 2)),
                                    Float.parseFloat(arr.get(i + 3))
                            )
                    );
                    valuesStartOffset = 3;
                    break;
                }
                case ACTION_TYPE_LINETO: {
                    // Point fields for line, quad and rect start at i + 2, because addToArrayList
                    // writes the flag or direction right after the tag.
                    actions.add(
                            new ActionLineTo(
                                    Float.parseFloat(arr.get(i + 2)),
                                    Float.parseFloat(arr.get(i + 3)),
                                    BmpPathMasks.stringToBool(arr.get(i + 1))
                            )
                    );
                    valuesStartOffset = 3;
                    break;
                }
                case ACTION_TYPE_QUADTO: {
                    actions.add(
                            new ActionQuadTo(
                                    Float.parseFloat(arr.get(i + 2)),
                                    Float.parseFloat(arr.get(i + 3)),
                                    Float.parseFloat(arr.get(i + 4)),
                                    Float.parseFloat(arr.get(i + 5)),
                                    BmpPathMasks.stringToBool(arr.get(i + 1))
                            )
                    );
                    valuesStartOffset = 5;
                    break;
                }
                case ACTION_TYPE_RECT: {
                    actions.add(
                            new ActionRect(
                                    Float.parseFloat(arr.get(i + 2)),
                                    Float.parseFloat(arr.get(i + 3)),
                                    Float.parseFloat(arr.get(i + 4)),
                                    Float.parseFloat(arr.get(i + 5)),
                                    BmpPathMasks.stringToDirection(arr.get(i + 1))
                            )
                    );
                    valuesStartOffset = 5;
                    break;
                }
                case ACTION_TYPE_OVAL: {
                    actions.add(
                            new ActionOval(
                                    new RectF(
                                            Float.parseFloat(arr.get(i + 1)),
                                            Float.parseFloat(arr.get(i + 2)),
                                            Float.parseFloat(arr.get(i + 3)),
                                            Float.parseFloat(arr.get(i + 4))
                                    )
                            )
                    );
                    valuesStartOffset = 4;
                    break;
                }
                default:
                    valuesStartOffset = 0;
            }

            i += valuesStartOffset;
        }
    }

    /**
     * Each subclass copies itself into an independent action and appends its tag and fields to the
     * serialized list in the order that applyArrayData reads them back.
     */
    abstract class PathAction {
        abstract PathAction copy();

        abstract void addToArrayList(ArrayList<String> arr);
    }

    class ActionLineTo extends PathAction {
        public float x;
        public float y;
        public boolean isMoveTo;

        public ActionLineTo(float x, float y, boolean isMoveTo) {
            this.x = x;
            this.y = y;
            this.isMoveTo = isMoveTo;
        }

        @Override
        PathAction copy() {
            return new ActionLineTo(x, y, isMoveTo);
        }

        @Override
        void addToArrayList(ArrayList<String> arr) {
            arr.addAll(Arrays.asList(
                    ACTION_TYPE_LINETO, BmpPathMasks.boolToString(isMoveTo), String.valueOf(x), String.valueOf(y)
            ));
        }
    }

    class ActionRect extends PathAction {
        public float left;
        public float top;
        public float right;
        public float bottom;
        public Path.Direction direction;

        public ActionRect(float left, float top, float right, float bottom, Path.Direction direction) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.direction = direction;
        }

        @Override
        PathAction copy() {
            return new ActionRect(left, top, right, bottom, direction);
        }

        @Override
        void addToArrayList(ArrayList<String> arr) {
            arr.addAll(Arrays.asList(
                    ACTION_TYPE_RECT, BmpPathMasks.directionToString(direction), String.valueOf(left),
                    String.valueOf(top), String.valueOf(right), String.valueOf(bottom)
            ));
        }
    }

    class ActionQuadTo extends PathAction {
        public float x1;
        public float y1;
        public float x2;
        public float y2;
        public boolean first;

        public ActionQuadTo(float x1, float y1, float x2, float y2, boolean first) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.first = first;
        }

        @Override
        PathAction copy() {
            return new ActionQuadTo(x1, y1, x2, y2, first);
        }

        @Override
        void addToArrayList(ArrayList<String> arr) {
            arr.addAll(Arrays.asList(
                    ACTION_TYPE_QUADTO, BmpPathMasks.boolToString(first), String.valueOf(x1), String.valueOf(y1),
                    String.valueOf(x2), String.valueOf(y2)
            ));
        }
    }

    class ActionCircle extends PathAction {
        public float x;
        public float y;
        public float rad;

        public ActionCircle(float x, float y, float rad) {
            this.x = x;
            this.y = y;
            this.rad = rad;
        }

        @Override
        PathAction copy() {
            return new ActionCircle(x, y, rad);
        }

        @Override
        void addToArrayList(ArrayList<String> arr) {
            arr.addAll(Arrays.asList(ACTION_TYPE_CIRCLE, String.valueOf(x), String.valueOf(y), String.valueOf(rad)));
        }
    }

    class ActionOval extends PathAction {
        public RectF rectF;

        public ActionOval(RectF rectF) {
            this.rectF = rectF;
        }

        @Override
        PathAction copy() {
            return new ActionOval(new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom));
        }

        @Override
        void addToArrayList(ArrayList<String> arr) {
            arr.addAll(Arrays.asList(
                    ACTION_TYPE_OVAL, String.valueOf(rectF.left), String.valueOf(rectF.top),
                    String.valueOf(rectF.right), String.valueOf(rectF.bottom)
            ));
        }
    }

    /**
     * Receives the action count from reset, and from syncPath whenever the count is below 3.
     */
    public interface OnPathChange {
        void countChanged(int newSize);
    }
}
