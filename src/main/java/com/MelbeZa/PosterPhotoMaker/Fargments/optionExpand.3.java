package com.MelbeZa.PosterPhotoMaker.Fargments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.ImageSource;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.textContainer;
import java.util.ArrayList;

public class optionExpand extends Fragment {

    private MainActivity mainActivity;
    View v;

    ArrayList<String> path_array;

    int newShapeSize;

    boolean cancelled = false;
    Runnable positiveAction;

    private void setLParamMarginHor(LinearLayout.LayoutParams params, int value) {
        params.leftMargin = value;
        params.rightMargin = value;
    }

    private void setLParamMarginVer(LinearLayout.LayoutParams params, int value) {
        params.topMargin = value;
        params.bottomMargin = value;
    }

    private int alphaPercentFromColor(int color) {
        // Maps alpha 0 to 255 onto 0 to 100.
        return toPercent(Color.alpha(color), 255);
    }

    public int toNum(int max, int percent) {
        // Truncates, e.g. toNum(255, 50) gives 127.
        return (int) ((float) max * percent / 100f);
    }

    public int toPercent(int part, int whole) {
        // Truncates toward zero, e.g. toPercent(128, 255) gives 50. A zero whole gives 0 for a
        // zero part and Integer.MAX_VALUE for a positive one.
        return (int) ((float) part / whole * 100f);
    }

    /**
     * Null when there is no activity or no container.
     */
    private TextComponent getSelectedText() {
        return mainActivity!=null&&mainActivity.textContain!=null?
                (mainActivity.textContain.getCurrentText()):
                null;
    }

    private ShapeComponent getSelectedShape() {
        return mainActivity!=null&&mainActivity.textContain!=null?
                (mainActivity.textContain.getCurrentShape()):
                null;
    }

    private textContainer getTextContainer() {
        return mainActivity != null ? mainActivity.textContain : null;
    }

    int dpToPixels(int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before editing is closed so the flag is already set when the activity reacts.
        optionExpand.this.cancelled=true;
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.doneEditing();
        }
        v = null;
    }

    @Override
    public void onAttach(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        if (activity != null) {
            // A host that is not a MainActivity leaves mainActivity null, so the selection helpers
            // return null. A non-Activity context leaves it unchanged.
            if (MainActivity.class.isAssignableFrom(activity.getClass())) {
                mainActivity = (MainActivity) activity;
            } else {
                mainActivity = null;
            }
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * bitmaps and path_array are matched by position; the item count comes from bitmaps, so
     * path_array must be at least as long.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
        ArrayList<Bitmap> bitmaps;
        ArrayList<String> path_array;

        String title;
        float thumbWidth, thumbHeight;
        public StickerAdapter(ArrayList<Bitmap> bitmaps, ArrayList<String> path_array, String title, float thumbWidth, float thumbHeight) {
            this.bitmaps = bitmaps;
            this.path_array = path_array;
            this.title = title;
            this.thumbWidth = thumbWidth;
            this.thumbHeight = thumbHeight;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_adapter_helper, viewGroup, false);

            // fill the row width, height follows the content
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            v.setPadding(5, 5, 5, 5);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.addingSpace.setImageBitmap(bitmaps.get(position));
            holder.addingSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing while there is no text container.
                    if(getTextContainer()!=null) {
                        // Scales the sticker so its longer side equals newShapeSize and the aspect
                        // ratio is kept, e.g. newShapeSize 300 with a 200x100 thumb gives 300x150.
                        getTextContainer().editCurrShape(ShapeComponent.SHAPE_TYPE_STICKER, new ImageSource(path_array.get(position),true), true,
                                (int)(newShapeSize*thumbWidth/Math.max(thumbWidth,thumbHeight)),(int)(newShapeSize*thumbHeight/Math.max(thumbWidth,thumbHeight)));
                        // Runs after the shape is applied and before editing is closed.
                        if (positiveAction != null) positiveAction.run();
                        if (mainActivity != null) {
                            mainActivity.doneEditing();
                        }
                    }
                }
            });
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Each cell is a square one fifth of the screen width, e.g. 1080 px wide gives 216 x
            // 216.
            int screenWidth = (int) (displayMetrics.widthPixels / 5);

            holder.fl_sticker_main.getLayoutParams().width = screenWidth;
            holder.fl_sticker_main.getLayoutParams().height = screenWidth;
        }


        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView addingSpace;
            FrameLayout fl_sticker_main;
            public ViewHolder(View itemView) {
                super(itemView);
                fl_sticker_main = (FrameLayout) itemView.findViewById(R.id.fl_sticker_main);
                addingSpace = (ImageView) itemView.findViewById(R.id.addingSpace);
            }
        }
    }
}
