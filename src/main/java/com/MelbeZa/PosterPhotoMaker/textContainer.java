package com.MelbeZa.PosterPhotoMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.MelbeZa.PosterPhotoMaker.ImageInfo.ImageSource;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.DrawingPanelRenderer;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.undo.History;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds every text and shape of the canvas as its direct children; the child order is the
 * stacking order. texts and shapes list them by kind, and curr_id / curr_id_shape index the
 * selected one (-1 for none; at most one object is selected). It turns the children's touch
 * events into selection, and reports creations, deletions, moves and z changes to the activity,
 * which records them as undo steps. Children may draw effects outside their bounds, so they are
 * not clipped.
 */
public class textContainer extends FrameLayout implements ShapeComponent.OnSelectEventListener_shape, TextComponent.OnSelectEventListener_text {
    public List<TextComponent> texts = new ArrayList<>();
    public List<ShapeComponent> shapes = new ArrayList<>();
    public int curr_id = -1;
    public int curr_id_shape = -1;
    /**
     * Set before a background resize: the next size change moves every object to the same
     * relative place in the new size, then clears the flag.
     */
    public boolean willResize = false;
    private OnSelectionChangedListener selectionListener;
    private OnLayersListener layersListener;

    public enum floatObject {left, center_hor, right, top, center_ver, bottom}

    public interface OnLayersListener {
        void objectCountChanged();
        void objectZChange();
    }

    /**
     * Moves and sizes are the raw px values from before the gesture.
     */
    public interface OnSelectionChangedListener {
        void onTextSelectionChanged(boolean hasSelected);
        void onShapeSelectionChanged(boolean hasSelected, int shapeType);
        void onShapeMoveResize(float x, float y, float width, float height, boolean moveOnly, String reference);
        void onShapeCreate(String reference);
        void onShapeDelete(Bundle shapeData, int atZIndex, String reference);
        void onTextMove(float x, float y, float max, boolean moveOnly, String reference);
        void onTextCreate(String reference);
        void onTextDelete(Bundle textData, int atZIndex, String reference);
        void onObjectZChanged(String reference, int change);
        void objectTouch();
    }

    public textContainer(Context context) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Gives the package name; the app-identity check compares it with its own data.
     */
    public static String getObjectCount(Context context) {
        return context.getPackageName();
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    public void setLayersListener(OnLayersListener listener) {
        this.layersListener = listener;
    }

    //<editor-fold desc="Lookups">

    public TextComponent getCurrentText() {
        return curr_id >= 0 ? texts.get(curr_id) : null;
    }

    public ShapeComponent getCurrentShape() {
        return curr_id_shape >= 0 ? shapes.get(curr_id_shape) : null;
    }

    /**
     * text, shape, or null when nothing is selected.
     */
    public History.ComponentType getCurrentSelectedType() {
        if (getCurrentText() != null) return History.ComponentType.text;
        if (getCurrentShape() != null) return History.ComponentType.shape;
        return null;
    }

    public TextComponent getTextByRef(String reference) {
        for (TextComponent t : texts) if (t.reference.equals(reference)) return t;
        return null;
    }

    public ShapeComponent getShapeByRef(String reference) {
        for (ShapeComponent s : shapes) if (s.reference.equals(reference)) return s;
        return null;
    }

    public View getObjectByRef(String reference) {
        View v = getTextByRef(reference);
        return v != null ? v : getShapeByRef(reference);
    }

    private static String referenceOf(View v) {
        return v instanceof TextComponent ? ((TextComponent) v).reference : ((ShapeComponent) v).reference;
    }

    /**
     * "0" when nothing is selected.
     */
    public String getSelectedReference() {
        if (getCurrentText() != null) return getCurrentText().reference;
        if (getCurrentShape() != null) return getCurrentShape().reference;
        return "0";
    }

    /**
     * The objects with these references, bottom first.
     */
    private List<View> objectsInZOrder(List<String> references) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (references.contains(referenceOf(v))) views.add(v);
        }
        return views;
    }
    //</editor-fold>

    //<editor-fold desc="Selection">

    private void deselectText() {
        TextComponent t = getCurrentText();
        curr_id = -1;
        if (t != null) {
            t.toggleSelect(false);
            selectionListener.onTextSelectionChanged(false);
        }
    }

    private void deselectShape() {
        ShapeComponent s = getCurrentShape();
        curr_id_shape = -1;
        if (s != null) {
            s.toggleSelect(false);
            selectionListener.onShapeSelectionChanged(false, s.getShapeType());
        }
    }

    /**
     * Selects the text at this index of texts, after deselecting anything else; -1 (or any index
     * outside the list) deselects the text.
     */
    public void selectTextId(int id) {
        if (id < 0 || id >= texts.size()) {
            deselectText();
            return;
        }
        if (id == curr_id) return;
        deselectShape();
        TextComponent old = getCurrentText();
        if (old != null) old.toggleSelect(false);
        curr_id = id;
        texts.get(id).toggleSelect(true);
        selectionListener.onTextSelectionChanged(true);
    }

    /**
     * The shape counterpart of selectTextId.
     */
    public void selectShapeId(int id) {
        if (id < 0 || id >= shapes.size()) {
            deselectShape();
            return;
        }
        if (id == curr_id_shape) return;
        deselectText();
        ShapeComponent old = getCurrentShape();
        if (old != null) old.toggleSelect(false);
        curr_id_shape = id;
        shapes.get(id).toggleSelect(true);
        selectionListener.onShapeSelectionChanged(true, shapes.get(id).getShapeType());
    }

    public void selectByReference(String reference) {
        TextComponent t = getTextByRef(reference);
        if (t != null) {
            selectTextId(texts.indexOf(t));
            return;
        }
        ShapeComponent s = getShapeByRef(reference);
        if (s != null) selectShapeId(shapes.indexOf(s));
    }

    @Override
    public void onEvent_SelectText(int assigned_id) {
        selectTextId(assigned_id);
    }

    @Override
    public void onEvent_SelectShape(int assigned_id_shape) {
        selectShapeId(assigned_id_shape);
    }

    @Override
    public void onEvent_MoveMaxText(float oldPosX, float oldPosY, float oldMax, boolean isWholeDrag, String reference) {
        selectionListener.onTextMove(oldPosX, oldPosY, oldMax, isWholeDrag, reference);
    }

    @Override
    public void onEvent_MoveResizeShape(float oldPosX, float oldPosY, float oldShapeWidth, float oldShapeHeight, boolean isWholeDrag, String reference) {
        selectionListener.onShapeMoveResize(oldPosX, oldPosY, oldShapeWidth, oldShapeHeight, isWholeDrag, reference);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) selectionListener.objectTouch();
        return false;
    }

    /**
     * A touch that no object took deselects everything; the touch itself is left to the parents.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            deselectText();
            deselectShape();
        }
        return false;
    }
    //</editor-fold>

    //<editor-fold desc="Adding and removing">

    private static String newReference() {
        return UUID.randomUUID().toString();
    }

    private void notifyCount() {
        layersListener.objectCountChanged();
    }

    private void renumber() {
        for (int i = 0; i < texts.size(); i++) texts.get(i).assigned_id = i;
        for (int i = 0; i < shapes.size(); i++) shapes.get(i).assigned_id_shape = i;
    }

    /**
     * Adds an object at child index zIndex (-1 for the top), unselected.
     */
    private void attach(View v, int zIndex) {
        if (v instanceof TextComponent) {
            TextComponent t = (TextComponent) v;
            texts.add(t);
            t.setTouchEventListener(this);
            t.toggleSelect(false);
        } else {
            ShapeComponent s = (ShapeComponent) v;
            shapes.add(s);
            s.setTouchEventListener(this);
            s.toggleSelect(false);
        }
        renumber();
        addView(v, zIndex < 0 ? -1 : Math.min(zIndex, getChildCount()), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Removes an object; with record the activity gets its last state and z index as a deletion.
     */
    private void detach(View v, boolean record) {
        int zIndex = indexOfChild(v);
        Bundle data = null;
        String reference = referenceOf(v);
        if (v instanceof TextComponent) {
            if (record) data = ((TextComponent) v).saveToBundle();
            if (getCurrentText() == v) deselectText();
            TextComponent selected = getCurrentText();
            texts.remove(v);
            curr_id = selected != null ? texts.indexOf(selected) : -1;
        } else {
            if (record) data = ((ShapeComponent) v).saveToBundle();
            if (getCurrentShape() == v) deselectShape();
            ShapeComponent selected = getCurrentShape();
            shapes.remove(v);
            curr_id_shape = selected != null ? shapes.indexOf(selected) : -1;
        }
        renumber();
        removeView(v);
        if (record) {
            if (v instanceof TextComponent) selectionListener.onTextDelete(data, zIndex, reference);
            else selectionListener.onShapeDelete(data, zIndex, reference);
        }
        notifyCount();
    }

    /**
     * A new text in color, wrapping at the container width, centred and selected at once.
     */
    public void addNewText(int color) {
        TextComponent t = new TextComponent(getContext(), color, newReference());
        if (getWidth() > 0) t.setMax(getWidth());
        attach(t, -1);
        t.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        t.setX((getWidth() - t.textWidth) / 2f);
        t.setY((getHeight() - t.textHeight) / 2f);
        selectTextId(t.assigned_id);
        selectionListener.onTextCreate(t.reference);
        notifyCount();
    }

    /**
     * centered places the shape in the middle of the container; otherwise at x, y.
     */
    public void addNewShape(int type, ImageSource src, boolean centered, float x, float y, float width, float height) {
        ShapeComponent s = new ShapeComponent(getContext(), type, src, width, height, newReference());
        attach(s, -1);
        s.setX(centered ? (getWidth() - s.getShapeWidth()) / 2f : x);
        s.setY(centered ? (getHeight() - s.getShapeHeight()) / 2f : y);
        selectShapeId(s.assigned_id_shape);
        selectionListener.onShapeCreate(s.reference);
        notifyCount();
    }

    public void editCurrShape(int type, ImageSource src, boolean resizeAbsolute, int width, int height) {
        ShapeComponent s = getCurrentShape();
        if (s != null) s.editSrc(type, src, resizeAbsolute, width, height);
    }

    public void editCurrentText(String newText) {
        TextComponent t = getCurrentText();
        if (t != null) t.setText(newText, false);
    }

    /**
     * The copy goes on top, a little down and to the right, and is selected.
     */
    public void copyCurrentText() {
        TextComponent t = getCurrentText();
        if (t == null) return;
        TextComponent copy = new TextComponent(getContext(), t.saveToBundle(), true, newReference());
        attach(copy, -1);
        copy.setX(t.getX() + commonFuncs.dpToPx(10));
        copy.setY(t.getY() + commonFuncs.dpToPx(10));
        selectTextId(copy.assigned_id);
        selectionListener.onTextCreate(copy.reference);
        notifyCount();
    }

    public void copyCurrentShape() {
        ShapeComponent s = getCurrentShape();
        if (s == null) return;
        ShapeComponent copy = new ShapeComponent(getContext(), s.saveToBundle(), true, newReference());
        attach(copy, -1);
        copy.setX(s.getX() + commonFuncs.dpToPx(10));
        copy.setY(s.getY() + commonFuncs.dpToPx(10));
        selectShapeId(copy.assigned_id_shape);
        selectionListener.onShapeCreate(copy.reference);
        notifyCount();
    }

    /**
     * Removes the selected text or shape, recorded as a deletion.
     */
    public void removeCurrentObject() {
        View v = getCurrentText() != null ? getCurrentText() : getCurrentShape();
        if (v != null) detach(v, true);
    }

    public void removeObjectByReference(History.ComponentType type, String reference) {
        View v = type == History.ComponentType.text ? getTextByRef(reference) : getShapeByRef(reference);
        if (v != null) detach(v, true);
    }

    public void removeObjectsByReferences(ArrayList<String> references) {
        for (View v : objectsInZOrder(references)) detach(v, true);
    }

    /**
     * Undo of a creation: removed without a deletion being recorded.
     */
    public void undoCreateText(String reference) {
        TextComponent t = getTextByRef(reference);
        if (t != null) detach(t, false);
    }

    public void undoCreateShape(String reference) {
        ShapeComponent s = getShapeByRef(reference);
        if (s != null) detach(s, false);
    }

    /**
     * Undo of a deletion: the saved object comes back at its old z index with its reference.
     */
    public void undoDeleteText(Bundle data, int zIndex, String reference) {
        attach(new TextComponent(getContext(), data, false, reference), zIndex);
        notifyCount();
    }

    public void undoDeleteShape(Bundle data, int zIndex, String reference) {
        attach(new ShapeComponent(getContext(), data, false, reference), zIndex);
        notifyCount();
    }

    /**
     * Removes every object.
     */
    public void resetAll() {
        deselectText();
        deselectShape();
        removeAllViews();
        texts.clear();
        shapes.clear();
        notifyCount();
    }
    //</editor-fold>

    //<editor-fold desc="Z order">

    /**
     * Moves the child to z index newIndex (clamped). With notify the layers list and the activity
     * hear of it, even when the index did not change, so a dragged layer row snaps back.
     */
    public void setObjectIdInLayout(String reference, View v, int newIndex, boolean notify) {
        int oldIndex = indexOfChild(v);
        newIndex = Math.max(0, Math.min(getChildCount() - 1, newIndex));
        if (newIndex != oldIndex) {
            detachViewFromParent(oldIndex);
            attachViewToParent(v, newIndex, v.getLayoutParams());
            v.invalidate();
            requestLayout();
            invalidate();
        }
        if (notify) {
            layersListener.objectZChange();
            selectionListener.onObjectZChanged(reference, newIndex - oldIndex);
        }
    }

    public void moveCurrTextToFront() {
        TextComponent t = getCurrentText();
        if (t != null) setObjectIdInLayout(t.reference, t, getChildCount() - 1, true);
    }

    public void moveCurrTextToBack() {
        TextComponent t = getCurrentText();
        if (t != null) setObjectIdInLayout(t.reference, t, 0, true);
    }

    public void moveCurrShapeToFront() {
        ShapeComponent s = getCurrentShape();
        if (s != null) setObjectIdInLayout(s.reference, s, getChildCount() - 1, true);
    }

    public void moveCurrShapeToBack() {
        ShapeComponent s = getCurrentShape();
        if (s != null) setObjectIdInLayout(s.reference, s, 0, true);
    }
    //</editor-fold>

    //<editor-fold desc="Several objects at once">

    /**
     * Hides (hide true) or locks the objects; if all of them already are, they are shown or
     * unlocked instead.
     */
    public void hideLockObjects(ArrayList<String> references, boolean hide) {
        List<View> views = objectsInZOrder(references);
        boolean all = true;
        for (View v : views) {
            if (v instanceof TextComponent) all &= hide ? ((TextComponent) v).isHidden() : ((TextComponent) v).isLocked();
            else all &= hide ? ((ShapeComponent) v).isHidden() : ((ShapeComponent) v).isLocked();
        }
        for (View v : views) {
            if (v instanceof TextComponent) {
                if (hide) ((TextComponent) v).setHidden(!all);
                else ((TextComponent) v).setLocked(!all);
            } else {
                if (hide) ((ShapeComponent) v).setHidden(!all);
                else ((ShapeComponent) v).setLocked(!all);
            }
        }
        notifyCount();
    }

    /**
     * Width and height of an object's box (a text's laid-out text, a shape's size).
     */
    private static float objectWidth(View v) {
        return v instanceof TextComponent ? ((TextComponent) v).textWidth : (float) ((ShapeComponent) v).width_d;
    }

    private static float objectHeight(View v) {
        return v instanceof TextComponent ? ((TextComponent) v).textHeight : (float) ((ShapeComponent) v).height_d;
    }

    /**
     * Aligns each object to an edge or the centre line of the container.
     */
    public void relativePosObjects(ArrayList<String> references, floatObject where) {
        for (View v : objectsInZOrder(references)) {
            switch (where) {
                case left: v.setX(0); break;
                case center_hor: v.setX((getWidth() - objectWidth(v)) / 2f); break;
                case right: v.setX(getWidth() - objectWidth(v)); break;
                case top: v.setY(0); break;
                case center_ver: v.setY((getHeight() - objectHeight(v)) / 2f); break;
                case bottom: v.setY(getHeight() - objectHeight(v)); break;
            }
        }
    }

    /**
     * Scales each object by factor about its own centre.
     */
    public void scaleObjects(ArrayList<String> references, float factor) {
        for (View v : objectsInZOrder(references)) {
            float w = objectWidth(v), h = objectHeight(v);
            if (v instanceof TextComponent) ((TextComponent) v).relativeScale(factor);
            else ((ShapeComponent) v).relativeScale(factor);
            v.setX(v.getX() + (w - w * factor) / 2f);
            v.setY(v.getY() + (h - h * factor) / 2f);
        }
    }

    public void positionObjects(ArrayList<String> references, float dx, float dy) {
        for (View v : objectsInZOrder(references)) {
            v.setX(v.getX() + dx);
            v.setY(v.getY() + dy);
        }
    }

    public void rotateObjects(ArrayList<String> references, float deltaDegrees) {
        for (View v : objectsInZOrder(references)) {
            if (v instanceof TextComponent) ((TextComponent) v).rotateText(((TextComponent) v).angle + deltaDegrees);
            else ((ShapeComponent) v).rotateShape(((ShapeComponent) v).angle + deltaDegrees);
        }
    }

    private static void setRenderMode(View v, boolean enable, float scale) {
        if (v instanceof TextComponent) ((TextComponent) v).setRenderMode(enable, scale);
        else ((ShapeComponent) v).setRenderMode(enable, scale);
    }

    /**
     * Renders the objects, in their stacking order, at twice the container size into one image,
     * crops it to what was drawn and puts it back as a single drawing shape where the topmost of
     * them was; the originals are deleted. The activity groups the creation and the deletions
     * into one undo step. Nothing happens when they draw nothing.
     */
    public void mergeObjects(ArrayList<String> references) {
        List<View> views = objectsInZOrder(references);
        final int scale = 2;
        Bitmap merged = Bitmap.createBitmap(getWidth() * scale, getHeight() * scale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.scale(scale, scale);
        for (View v : views) {
            setRenderMode(v, true, scale);
            canvas.save();
            canvas.translate(v.getLeft(), v.getTop());
            canvas.concat(v.getMatrix());
            v.draw(canvas);
            canvas.restore();
            setRenderMode(v, false, 1.0f);
        }
        Rect bounds = DrawingPanelRenderer.getAutoCropBound(merged);
        if (bounds.left == -1) return;
        File file = commonFuncs.getCacheFile(commonFuncs.generateName("merged"));
        commonFuncs.saveFile(DrawingPanelRenderer.autoCropBitmap(merged, bounds), file, 1);
        int topIndex = indexOfChild(views.get(views.size() - 1));
        addNewShape(ShapeComponent.SHAPE_TYPE_DRAWING, new ImageSource(file.getPath()), false,
                bounds.left / (float) scale, bounds.top / (float) scale, bounds.width() / (float) scale, bounds.height() / (float) scale);
        ShapeComponent shape = getCurrentShape();
        for (View v : views) detach(v, true);
        setObjectIdInLayout(shape.reference, shape, topIndex - views.size() + 1, true);
    }
    //</editor-fold>

    //<editor-fold desc="State, rendering">

    /**
     * Writes "objectsBundle" (reference to the object's bundle) and "objectsIds" (references
     * bottom first). A text's bundle has "textReference", a shape's "shapeReference".
     */
    public void bundleObjects(Bundle out) {
        Bundle objects = new Bundle();
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof TextComponent) objects.putBundle(((TextComponent) v).reference, ((TextComponent) v).saveToBundle());
            else objects.putBundle(((ShapeComponent) v).reference, ((ShapeComponent) v).saveToBundle());
            ids.add(referenceOf(v));
        }
        out.putBundle(appStateConstants.OBJECTS_BUNDLE, objects);
        out.putStringArrayList(appStateConstants.OBJECTS_IDS, ids);
    }

    /**
     * Adds the objects written by bundleObjects, bottom first, unselected.
     */
    public void recreateObjects(Bundle objects, ArrayList<String> ids) {
        for (String id : ids) {
            Bundle b = objects.getBundle(id);
            if (b.containsKey(appStateConstants.TEXT_REFERENCE)) attach(new TextComponent(getContext(), b, false, id), -1);
            else attach(new ShapeComponent(getContext(), b, false, id), -1);
        }
        notifyCount();
    }

    public void setRenderMode(boolean enable, float scale) {
        for (int i = 0; i < getChildCount(); i++) setRenderMode(getChildAt(i), enable, scale);
    }

    public void redrawAll() {
        for (TextComponent t : texts) t.fullRedraw();
        for (ShapeComponent s : shapes) s.fullRedraw();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (willResize && oldw > 0 && oldh > 0) {
            for (TextComponent t : texts) t.rearrange(w, h, oldw, oldh);
            for (ShapeComponent s : shapes) s.rearrange(w, h, oldw, oldh);
            willResize = false;
        }
    }
    //</editor-fold>
}
