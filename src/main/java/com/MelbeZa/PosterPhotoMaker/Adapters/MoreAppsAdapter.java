/*
 * Builds grid cells for a list of other apps, each a card holding an icon and a name, with the
 * card's height derived from the column width passed in. An icon is read from a local cache folder
 * when a file of that name already exists there. Otherwise Glide downloads it from the icon URL
 * with rounded corners, shows it, and starts SaveImage_Asynk to write it into the cache as a PNG,
 * so later binds read it from disk. The list passed to the constructor is kept by reference and is
 * read both while binding and in the background save, which looks the icon name up again by
 * position.
 */
package com.MelbeZa.PosterPhotoMaker.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.MelbeZa.PosterPhotoMaker.ModelClass.MoreAppsModel;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.Service_call.Constent_ServiceCall_Module;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MoreAppsAdapter extends BaseAdapter
{
    /**
     * Obtained once from the context's system service and reused for every row that has no view to
     * recycle.
     */
    private LayoutInflater inflater = null;
    /**
     * Card width in pixels; the card's height is derived from it in getView.
     */
    private int columnWidth;
    private Context context;
    private ArrayList<MoreAppsModel> assignAppList;

    public MoreAppsAdapter(Context context, ArrayList<MoreAppsModel> assignAppModels, int columnWidth)
    {
        this.context = context;
        this.assignAppList = assignAppModels;
        this.columnWidth = columnWidth;
        inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return assignAppList.size();
    }

    /**
     * Returns the position itself, not the model, so a caller that needs the app data must index
     * assignAppList.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        // A recycled row is reused as is; a new one is inflated without a parent, so its card size
        // is set in code below.
        if (view == null)
            view = inflater.inflate(R.layout.row_more_apps_list, null);

        final CardView cardView = view.findViewById(R.id.raa_CardView);
        final ImageView ivAppIcon = view.findViewById(R.id.rma_ivAppIcon);
        final TextView tvAppName = view.findViewById(R.id.rma_tvAppName);

        // Height is four thirds of the width: a column width of 300 gives 300 + 100 = 400, and 301
        // gives 301 + 100 = 401, since the integer division drops the remainder.
        int height = columnWidth + (columnWidth / 3); // for correct ratio
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth, height);
        cardView.setLayoutParams(layoutParams);

        // The icon name is both the download URL suffix and the cache file name, so both must stay
        // in step. The image view is tagged with it, so a download that ends after the row was
        // reused for another app does not show its icon there.
        final String icon = assignAppList.get(position).getAssignAppIcon();
        ivAppIcon.setTag(icon);
        File file = new File(Constent_ServiceCall_Module.more_app_icon_folder_path, assignAppList.get(position).getAssignAppIcon());
        // Cache hit: the icon is loaded straight from the file on disk and no network request is
        // made.
        if (file.exists())
        {
            ivAppIcon.setImageURI(Uri.parse(file.getAbsolutePath()));
        }
        else
        {
            // With an empty icon name no download is started and no image is set for this row.
            if (!assignAppList.get(position).getAssignAppIcon().equals(""))
            {
                try
                {
                    // Glide delivers the decoded bitmap to onResourceReady on the main thread; the
                    // corner radius of 350 is in pixels.
                    Glide.with(context)
                            .asBitmap()
                            .load(Constent_ServiceCall_Module.get_more_apps_icon_url + assignAppList.get(position).getAssignAppIcon())
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(350)))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                                {
                                    // The save runs in the background and does not delay showing
                                    // the bitmap below.
                                    new SaveImage_Asynk(position, resource).execute();
                                    if (icon.equals(ivAppIcon.getTag()))
                                        ivAppIcon.setImageBitmap(resource);
                                }
                            });
                }
                catch (Exception e)
                {
                    // An exception while building or starting the request is printed and the row
                    // keeps only its name.
                    e.printStackTrace();
                }
            }
        }

        tvAppName.setText(assignAppList.get(position).getAssignAppName());

        return view;
    }

    /**
     * Writes one downloaded icon into the cache folder, under the icon name found at the given
     * position when the task runs.
     */
    public class SaveImage_Asynk extends AsyncTask<Void, Void, Void>
    {
        int position;
        Bitmap bitmap;
        public SaveImage_Asynk(int position, Bitmap bitmap)
        {
            this.position = position;
            this.bitmap = bitmap;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            File file;

            try
            {
                // The folder is created on the first save; if that fails, opening the stream below
                // throws and the catch block handles it.
                file = new File(Constent_ServiceCall_Module.more_app_icon_folder_path);
                if (!file.exists())
                {
                    file.mkdirs();
                }

                file = new File(file, assignAppList.get(position).getAssignAppIcon());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
            }
            catch (Exception e)
            {
                // Any failure is only logged; with no cache file, the next bind of this app
                // downloads the icon again.
                Log.e("saveImage", "Exception 2, Something went wrong!");
                e.printStackTrace();
            }
            return null;
        }
    }
}
