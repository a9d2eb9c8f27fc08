/*
 * Binds a list of other apps into RecyclerView rows, each a card with an icon, a name and a
 * download label, sized to the fixed width and height given to the constructor. Icons follow a
 * cache-first path: a file in the icon folder named after the icon is shown directly, otherwise
 * Glide fetches it from the icon URL with rounded corners and SaveImage_Asynk stores it as a PNG
 * for later binds. Tapping a card opens a view intent whose URI is a string resource followed by
 * the app's package name. The list is kept by reference and read both while binding and in the
 * background save.
 */
package com.MelbeZa.PosterPhotoMaker.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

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

public class MoreApps_RecyclerAdapter extends RecyclerView.Adapter<MoreApps_RecyclerAdapter.ViewHolder> {
    private Context context;

    private LayoutInflater inflater = null;
    private ArrayList<MoreAppsModel> assignAppList;
    /**
     * Pixel size given to every card, applied again on each bind.
     */
    int width, height;

    public MoreApps_RecyclerAdapter(Context context, ArrayList<MoreAppsModel> assignAppModels, int width, int height) {
        this.context = context;
        this.assignAppList = assignAppModels;
        this.width = width;
        this.height = height;
        // onCreateViewHolder inflates from the parent's context instead of this inflater.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, then given layout params that fill the
        // parent's width and wrap the content's height; FILL_PARENT has the same value as
        // MATCH_PARENT.
        View view = LayoutInflater.from (viewGroup.getContext ()).inflate (R.layout.row_more_apps_list, viewGroup, false);
        view.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding of 5 pixels on the left, top and right, and none at the bottom.
        view.setPadding (5, 5, 5, 0);
        return new ViewHolder (view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // A selected TextView can scroll its text when its layout asks for marquee ellipsizing;
        // both text views are selected for that, and both request focus.
        viewHolder.tv_download.setSelected(true);
        viewHolder.tv_download.requestFocus();

        viewHolder.tvAppName.setSelected(true);
        viewHolder.tvAppName.requestFocus();

        // The cache file name is the icon name, the same value appended to the download URL below.
        // The image view is tagged with it, so a download that ends after the row was bound to
        // another app does not show its icon there.
        final String icon = assignAppList.get(position).getAssignAppIcon();
        viewHolder.ivAppIcon.setTag(icon);
        // Cache hit: the stored icon is shown from disk with no network request.
        File file = new File(Constent_ServiceCall_Module.more_app_icon_folder_path, assignAppList.get(position).getAssignAppIcon());
        if (file.exists())
        {
            viewHolder.ivAppIcon.setImageURI(Uri.parse(file.getAbsolutePath()));
        }
        else
        {
            // An empty icon name starts no download and sets no image for this row.
            if (!assignAppList.get(position).getAssignAppIcon().equals(""))
            {
                try
                {
                    Glide.with(context)
                            .asBitmap()
                            .load(Constent_ServiceCall_Module.get_more_apps_icon_url + assignAppList.get(position).getAssignAppIcon())
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(80)))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                                {
                                    // The save runs off the main thread. The bitmap is shown right
                                    // away without waiting for it, if the row still shows this app.
                                    new SaveImage_Asynk(position, resource).execute();
                                    if (icon.equals(viewHolder.ivAppIcon.getTag()))
                                        viewHolder.ivAppIcon.setImageBitmap(resource);
                                }
                            });
                }
                catch (Exception e)
                {
                    // An exception while building or starting the request is printed and the row
                    // keeps its name and label.
                    e.printStackTrace();
                }
            }
        }

        viewHolder.tvAppName.setText(assignAppList.get(position).getAssignAppName());

        // A new listener replaces the old one on every bind; it captures the position this row was
        // bound with.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The view action lets the system choose an app that can open the URI; if none
                // can, startActivity throws ActivityNotFoundException, which is not caught here.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getResources().getString(R.string.play_store_link) + assignAppList.get(position).getAssignAppPackage())));
            }
        });

        // The existing layout params are changed in place on every bind, so a recycled card always
        // takes the configured size.
        viewHolder.cardView.getLayoutParams ().width = width;
        viewHolder.cardView.getLayoutParams ().height = height;

    }

    @Override
    public int getItemCount() {
        return assignAppList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binds do not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        CardView cardView;
        ImageView ivAppIcon;
        TextView tvAppName;
        TextView tv_download;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.raa_CardView);
            ivAppIcon = itemView.findViewById(R.id.rma_ivAppIcon);
            tvAppName = itemView.findViewById(R.id.rma_tvAppName);
            tv_download = itemView.findViewById(R.id.tv_download);
        }
    }
    /**
     * Writes one downloaded icon into the cache folder, naming the file after the icon found at
     * the given position when the task runs.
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
                // The folder is created on the first save; a failure there shows up as an
                // exception when the stream is opened, caught below.
                file = new File(Constent_ServiceCall_Module.more_app_icon_folder_path);
                if (!file.exists())
                {
                    file.mkdirs();
                }

                file = new File(file, assignAppList.get(position).getAssignAppIcon());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
            }
            catch (Exception e)
            {
                // Failures are only logged; without a cache file the next bind of this app
                // downloads it again.
                Log.e("saveImage", "Exception 2, Something went wrong!");
                e.printStackTrace();
            }
            return null;
        }
    }
}
