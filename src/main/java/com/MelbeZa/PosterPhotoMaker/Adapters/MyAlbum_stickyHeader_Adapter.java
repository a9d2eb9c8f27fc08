/*
 * Shows image files as a grid split into sections, one list of files per section, with a sticky
 * header over each section. The header labels the section by the modification time of its first
 * file, as Today, Yesterday, day and month, or a full date with the year. Each section has its own
 * set of selected positions in selectedItems, at the same index as in arrayList, changed through
 * toggleSelection and cleared by clearSelections. When Constant.isItemSelected is on, cells show a
 * dimmed image and a check mark for selected files; when it is off, a tap opens Sharing_Actibity
 * with the file's path. Cells are squares whose side is the screen width divided by the span
 * count.
 */
package com.MelbeZa.PosterPhotoMaker.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.MelbeZa.PosterPhotoMaker.Activity.Sharing_Actibity;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.StickyHeader.StickyHeaderGridAdapter;
import com.MelbeZa.PosterPhotoMaker.Utilize.Constant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyAlbum_stickyHeader_Adapter extends StickyHeaderGridAdapter {

    /**
     * One selection set per section, indexed like arrayList; a position counts as selected when
     * its key is present, since toggleSelection deletes a key on unselect and only ever stores
     * true.
     */
    ArrayList<SparseBooleanArray> selectedItems;
    Context context;
    private ArrayList<ArrayList<File>> arrayList;

    /**
     * Number of grid columns, used to size each square cell from the screen width.
     */
    int SPAN_SIZE;

    public MyAlbum_stickyHeader_Adapter(Context context, ArrayList<ArrayList<File>> arrayList, int SPAN_SIZE) {
        this.context = context;
        this.arrayList = arrayList;
        selectedItems = new ArrayList<>();
        this.SPAN_SIZE = SPAN_SIZE;

        // Starts with one empty selection set for each section present at construction.
        for (int i = 0; i < arrayList.size(); i++) {
            selectedItems.add(new SparseBooleanArray());
        }
    }

    @Override
    public int getSectionCount() {
        return arrayList.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return arrayList.get(section).size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_header, parent, false);
        return new MyHeaderViewHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myalbum_adepter, parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(1, 1, 1, 1);
        return new MyItemViewHolder(view);

    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewholder, final int section) {
        MyHeaderViewHolder headerViewHolder = (MyHeaderViewHolder) viewholder;

        // The header reads the section's first file, so every section must hold at least one file.
        Date date = new Date(arrayList.get(section).get(0).lastModified());
        // These formatters take no locale argument and so use the default locale, the same one
        // getCurrentDate uses.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy");
        SimpleDateFormat dayMonthFormatter = new SimpleDateFormat("EEE, d MMM");
        SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");

        final String dateString = formatter.format(date);
        final String dayMonth = dayMonthFormatter.format(date);
        final String year = yearFormatter.format(date);

        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        final String currentYear = df.format(c.getTime());

        //difference 0 then today
        //difference 1 then yesterday
        //same year then dayOfWeek + DayOfMonth
        //otherwise dayOfWeek + DayOfMonth + Year

        long diff = differentBetweenTwoDate(dateString, getCurrentDate());

        // Both dates pass through a day-only string, so the time of day is dropped: a file saved
        // at 23:00 yesterday and viewed at 08:00 today gives a gap of exactly one day and the
        // label Yesterday.
        if (diff==0)
        {
            headerViewHolder.labelView.setText("Today");
        }
        else if (diff==1)
        {
            headerViewHolder.labelView.setText("Yesterday");
        }

        else if (currentYear.equals(year))
        {
            headerViewHolder.labelView.setText(dayMonth);
        }
        else
        {
            headerViewHolder.labelView.setText(dateString);
        }
    }

    /**
     * Formats today with the same pattern as the header dates, so both strings can be parsed alike
     * in differentBetweenTwoDate.
     */
    public String getCurrentDate() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
        return df.format(c.getTime());
    }

    /**
     * Parses both strings back to midnight of their days and divides the millisecond gap down to
     * whole days: a gap of 259,200,000 ms gives 259,200,000 / 1000 / 60 / 60 / 24 = 3. A negative
     * gap, when the first date is later, is returned as 0. On a parse error diff is still 0, so
     * the header shows Today.
     */
    public long differentBetweenTwoDate(String dateString, String dateString1) {
        SimpleDateFormat myFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());

        long diff=0;
        try
        {
            Date date1 = myFormat.parse(dateString);
            Date date2 = myFormat.parse(dateString1);
            diff = date2.getTime() - date1.getTime();
            long days = (diff / 1000)/60/60/24;
            days = days>=0?days:0;
            return days;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return diff;
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder itemViewHolder, final int section, final int position) {
        final MyItemViewHolder holder = (MyItemViewHolder) itemViewHolder;
        // The activated state mirrors selection; a position with no key reads as false.
        holder.itemView.setActivated(selectedItems.get(section).get(position, false));

        // DiskCacheStrategy.RESOURCE keeps the decoded, transformed image in Glide's disk cache
        // rather than the original file data.
        Glide.with(context)
                .asBitmap()
                .load(arrayList.get(section).get(position).getPath())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(holder.iv_image);

        // Only in selection mode does a selected cell show a dimmed image (alpha 150 of 255) and
        // the check mark; every other case resets to full opacity and hides the mark, which a
        // recycled cell needs.
        if (Constant.isItemSelected)
        {
            if (selectedItems.get(section).get(position, false))
            {
                // setImageAlpha exists only from API 16, so older devices skip the dimming and
                // show just the check mark.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    holder.iv_image.setImageAlpha(150);
                }
                holder.sel_true_image.setVisibility(View.VISIBLE);
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    holder.iv_image.setImageAlpha(255);
                }
                holder.sel_true_image.setVisibility(View.INVISIBLE);

            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                holder.iv_image.setImageAlpha(255);
            }
            holder.sel_true_image.setVisibility(View.INVISIBLE);

        }

        holder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In selection mode a tap only shows or hides the check mark from the current
                // selection; it neither changes selectedItems nor the image's alpha.
                if (Constant.isItemSelected)
                {
                    if (Image_selceted_or_not(section, position))
                    {
                        holder.sel_true_image.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.sel_true_image.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // Outside selection mode the tapped file's absolute path is passed under the
                    // key image_path.
                    Intent intent = new Intent(context, Sharing_Actibity.class);
                    intent.putExtra("image_path", arrayList.get(section).get(position).getAbsolutePath());
                    context.startActivity(intent);

                    ((Activity)context).overridePendingTransition(0,0);
                }
            }
        });

        // The context must be an Activity, since it is cast here and in the tap handler.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // With a 1080-pixel-wide screen and SPAN_SIZE 3 each cell is 360 by 360; with SPAN_SIZE 7
        // it is 154, since the remainder is dropped.
        int cellSize = (displayMetrics.widthPixels)/SPAN_SIZE;

        holder.cv_imge.getLayoutParams().width = cellSize;
        holder.cv_imge.getLayoutParams().height = cellSize;


    }


    /**
     * Section and position index into arrayList; adapterPosition is the cell's position in the
     * whole grid, headers included, and is used only to redraw that one cell.
     */
    public void toggleSelection(int section, int position, int adapterPosition) {

        if (selectedItems.get(section).get(position, false)) {
            selectedItems.get(section).delete(position);
        } else {
            selectedItems.get(section).put(position, true);
        }
        notifyItemChanged(adapterPosition);
    }

    /**
     * Replaces every section's set with an empty one, then redraws the whole grid.
     */
    public void clearSelections() {
        selectedItems = new ArrayList<>();

        for (int i = 0; i < arrayList.size(); i++) {
            selectedItems.add(new SparseBooleanArray());
        }

        notifyDataSetChanged();
    }

    /**
     * Counts one per stored key across all sections; since only true values are stored, this
     * equals the number of selected files.
     */
    public int getSelectedItemCount() {
        int count = 0;
        for (int i = 0; i < selectedItems.size(); i++) {
            for (int j = 0; j < selectedItems.get(i).size(); j++) {
                count++;
            }
        }
        return count;
    }
    /**
     * Walks sections in order and each section's keys in ascending order, as SparseBooleanArray
     * keeps them sorted, so files come back ordered by section and then by position.
     */
    public ArrayList<File> GetSelectedItem() {
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            for (int j = 0; j < selectedItems.get(i).size(); j++) {
                files.add(arrayList.get(i).get(selectedItems.get(i).keyAt(j)));
            }
        }
        return files;
    }
    /**
     * A linear scan of the section's keys; it gives the same answer as a lookup by key, because
     * only selected positions are stored.
     */
    private boolean Image_selceted_or_not(int section, int position)
    {
        for (int i=0; i<selectedItems.get(section).size(); i++)
        {
            if (position == selectedItems.get(section).keyAt(i))
            {
                return true;
            }

        }
        return false;
    }

    /**
     * Holds the cell's image, its check mark overlay and the card that is sized to a square on
     * each bind.
     */
    public static class MyItemViewHolder extends ItemViewHolder {

        ImageView iv_image, sel_true_image;
        CardView cv_imge;

        MyItemViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_adapter_hlper);
            sel_true_image = itemView.findViewById(R.id.sel_true_image);
            cv_imge = itemView.findViewById(R.id.cv_imge);
        }
    }

    /**
     * Holds the text view that shows the section's date label.
     */
    public static class MyHeaderViewHolder extends HeaderViewHolder {
        TextView labelView;

        MyHeaderViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.label);
        }
    }
}
