/*
 * Shows a saved image and, when the share button is tapped, hands that image to another app
 * through a system chooser. onCreate stores the path once in imageFile. Both the preview load and
 * shareImage use that field, so the button always shares the file on screen.
 */
package com.MelbeZa.PosterPhotoMaker.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.MelbeZa.PosterPhotoMaker.R;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Share screen: shows the saved image whose absolute path comes in the "image_path" extra and
 * sends it to another app through the FileProvider with ACTION_SEND.
 */
public class Sharing_Actibity extends AppCompatActivity {

    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        // getStringExtra gives null when the extra is missing, and the File constructor then
        // throws NullPointerException, so every caller must pass image_path.
        imageFile = new File(getIntent().getStringExtra("image_path"));

        Glide.with(this).load(imageFile).into((ImageView) findViewById(R.id.iv_share_image));
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
    }

    private void shareImage() {
        // getUriForFile throws IllegalArgumentException when no provider has this authority or
        // when the file lies outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not open the content URI, because the file
        // stays private to this app.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share_via)));
    }
}
