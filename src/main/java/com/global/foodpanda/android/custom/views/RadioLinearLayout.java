/*
 * Gives single-choice radio-group behaviour to CheckableLinearLayout children. checkedId holds the
 * selection. A hierarchy listener attaches a relay to each checkable child as it is added, so a
 * child's own check change unchecks the previous one and updates checkedId. Programmatic changes
 * through check, addView and onFinishInflate toggle children with suppressCheck set, so the relay
 * ignores the callbacks they cause. They then report the new id to the OnCheckedChangeListener.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RadioLinearLayout extends LinearLayout{

    /**
     * Id of the checked child, or View.NO_ID (-1) when none is checked.
     */
    private int checkedId = View.NO_ID;
    /**
     * While true the child relay ignores callbacks, so state changes made from here don't loop
     * back.
     */
    private boolean suppressCheck = false;
    private OnCheckedChangeListener checkedChangeListener;
    private CheckableLinearLayout.OnCheckedChangeListener childCheckListener;
    private HierarchyChangeDelegate hierarchyListener;

    public RadioLinearLayout(Context context) {
        super(context);
        // Only this constructor forces vertical; the XML constructor keeps the inflated
        // orientation.
        setOrientation(VERTICAL);
        initListeners();
    }

    public RadioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        childCheckListener = new ChildCheckRelay();
        hierarchyListener = new HierarchyChangeDelegate();
        // Installs the internal listener through super so the override below can't replace it.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // A caller's listener is chained behind the internal one instead of replacing it.
        hierarchyListener.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child inflated as checked already set checkedId in addView. This reasserts its checked
        // state and notifies the listener once inflation is done.
        if(checkedId != View.NO_ID){
            suppressCheck = true;
            setChildChecked(checkedId, true);
            suppressCheck = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A child added already checked becomes the selection and unchecks the previous one; with
        // several, the last added wins. The id is recorded before the child is attached.
        if(child instanceof CheckableLinearLayout){
            final CheckableLinearLayout checkableLayout = (CheckableLinearLayout) child;
            if(checkableLayout.isChecked()){
                suppressCheck = true;
                if(checkedId != View.NO_ID){
                    setChildChecked(checkedId, false);
                }
                suppressCheck = false;
                setCheckedId(checkableLayout.getId());
            }
        }
        super.addView(child, index, params);
    }

    /**
     * Selecting the current id again is ignored, but NO_ID always passes, so clearCheck notifies
     * the listener even when nothing was checked.
     */
    public void check(int id){
        if(id == View.NO_ID || (id != checkedId)){
            suppressCheck = true;
            if(checkedId != View.NO_ID){
                setChildChecked(checkedId, false);
            }
            if(id != -1){
                setChildChecked(id, true);
            }
            suppressCheck = false;
            setCheckedId(id);
        }
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if(checkedChangeListener != null){
            checkedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    /**
     * findViewById searches this layout and its descendants. Ids that are not found, or are not on
     * a CheckableLinearLayout, are ignored.
     */
    private void setChildChecked(int id, boolean checked){
        View checkedChild = findViewById(id);
        if(checkedChild != null){
            if(checkedChild instanceof CheckableLinearLayout){
                ((CheckableLinearLayout) checkedChild).setChecked(checked);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void clearCheck() {
        check(-1);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
        checkedChangeListener = listener;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only RadioLinearLayout.LayoutParams pass this check.
        return p instanceof LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    class HierarchyChangeDelegate implements OnHierarchyChangeListener {

        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if(parent == RadioLinearLayout.this){
                if(child instanceof CheckableLinearLayout){
                    ((CheckableLinearLayout)child).setOnCheckedChangedListener(childCheckListener);
                }
            }
            // The caller's listener sees every add after the relay is wired.
            if(delegate != null){
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if(parent == RadioLinearLayout.this){
                if(child instanceof CheckableLinearLayout){
                    ((CheckableLinearLayout)child).setOnCheckedChangedListener(null);
                }
            }
            if(delegate != null){
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    class ChildCheckRelay implements CheckableLinearLayout.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CheckableLinearLayout layout, boolean isChecked) {
            // The change came from the child itself. The previous selection is unchecked under
            // suppression, then the reporting child's id is recorded and the listener is notified.
            if(!suppressCheck){
                suppressCheck = true;
                if(checkedId != View.NO_ID){
                    setChildChecked(checkedId, false);
                }
                suppressCheck = false;
                final int id = layout.getId();
                setCheckedId(id);
            }
        }
    }

    public interface OnCheckedChangeListener{
        public void onCheckedChanged(RadioLinearLayout radioGroup, int checkedId);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams{

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if(a.hasValue(widthAttr)){
                width = a.getLayoutDimension(widthAttr, "layout_width");
            }else{
                width = WRAP_CONTENT;
            }
            if(a.hasValue(heightAttr)){
                height = a.getLayoutDimension(heightAttr, "layout_height");
            }else{
                height = WRAP_CONTENT;
            }
        }
    }
}
