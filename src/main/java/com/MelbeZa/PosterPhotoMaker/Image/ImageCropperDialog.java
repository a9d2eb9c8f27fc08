/*
 * Shows a crop dialog in which the user adjusts a crop rectangle, rotation and circular flag over
 * an image preview, then reports the choice through OnCropEventListener. The constructor inflates
 * the layout and wires each button to the ImageCropPreview. It also posts the image load so that
 * it runs after the preview has been laid out and has a size to sample against. Aspect buttons
 * send their clicks to this dialog's onClick, which sets and locks the ratio. setCropListener must
 * be called before OK is pressed for the result to go anywhere; OK closes the dialog either way.
 */
package com.MelbeZa.PosterPhotoMaker.Image;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.MelbeZa.PosterPhotoMaker.ImageInfo.ImageSource;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.aspectButton;

public class ImageCropperDialog extends AlertDialog implements View.OnClickListener {

    View dialogLayout;
    LinearLayout aspectButtonsHolder;
    LinearLayout.LayoutParams lParamsAspectButtons;

    ImageButton okButton;
    ImageButton cancelButton;

    ImageButton rotateCWButton;
    ImageButton rotateCCWButton;

    ImageButton lockButton;
    ImageButton circleButton;
    ImageButton maximizeButton;

    ImageCropPreview imagePreview;

    Bitmap image;

    /**
     * Stays null until setCropListener is called; while it is null, OK just closes the dialog.
     */
    OnCropEventListener cropListener = null;


    /**
     * Receives the preview's crop bounds, rotation and circular flag, only when the bounds have a
     * positive width and height.
     */
    public interface OnCropEventListener {
        void cropDone(RectF bounds, int rotation, boolean circular);
    }

    public ImageCropperDialog(Context context, final ImageSource imageSource, final RectF activePortion, final int rotation, final boolean circular, final boolean isActive) {
        super(context);

        dialogLayout = getLayoutInflater().inflate(R.layout.image_cropper_dialog, null);
        setView(dialogLayout);

        imagePreview = dialogLayout.findViewById(R.id.cropper_preview);
        // Posting defers the load until the preview has been measured; read here in the
        // constructor, its width and height would still be 0, and loadImage uses them as the
        // target size.
        imagePreview.post(new Runnable() {
            @Override
            public void run() {
                loadImage(imageSource, imagePreview.getWidth(), imagePreview.getHeight());

                // image stays null when the source is invalid or is neither a local file nor an
                // asset, and then the preview is given no image.
                if (image != null) {
                    // Without an active crop the preview starts on the 5..95 inset that CurrImage
                    // also uses by default.
                    imagePreview.setImage(image, isActive ? activePortion : new RectF(5.0f, 5.0f, 95.0f, 95.0f), rotation, circular);
                }
            }
        });

        rotateCWButton = dialogLayout.findViewById(R.id.crop_rot_cw);
        rotateCWButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePreview.rotateImg(true);
            }
        });

        rotateCCWButton = dialogLayout.findViewById(R.id.crop_rot_ccw);
        rotateCCWButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePreview.rotateImg(false);
            }
        });

        okButton = dialogLayout.findViewById(R.id.crop_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropListener != null) {
                    RectF bounds = imagePreview.getCropBounds();
                    // A null or empty rectangle is dropped, but the dialog still closes below.
                    if (bounds != null && bounds.width() > 0 && bounds.height() > 0)
                        cropListener.cropDone(bounds, imagePreview.getImageRotation(), imagePreview.circularCrop);
                }
                dismiss();
            }
        });

        lockButton = dialogLayout.findViewById(R.id.crop_lock);
        circleButton = dialogLayout.findViewById(R.id.crop_circle);

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selection is read back from the preview after toggling, so it shows
                // the state the preview actually holds.
                imagePreview.toggleLockAspect(!imagePreview.lockAspect);
                lockButton.setSelected(imagePreview.lockAspect);
            }
        });

        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the preview directly, so invalidate is needed to redraw
                // the crop overlay.
                imagePreview.circularCrop = !imagePreview.circularCrop;
                imagePreview.invalidate();
                circleButton.setSelected(imagePreview.circularCrop);
            }
        });

        // Only the button starts from the passed flag here; the preview receives it later, through
        // the posted setImage call.
        circleButton.setSelected(circular);

        cancelButton = dialogLayout.findViewById(R.id.crop_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        maximizeButton = dialogLayout.findViewById(R.id.crop_all);
        maximizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePreview.maximize();
            }
        });

        aspectButtonsHolder = dialogLayout.findViewById(R.id.aspect_buttons_holder);
        // One 40dp square LayoutParams object is shared by every aspect button added below.
        lParamsAspectButtons = new LinearLayout.LayoutParams(dpToPixelsInt(40), dpToPixelsInt(40));

        // Buttons are appended to the holder in this order of ratios.
        addAspect(1, 1);
        addAspect(16, 9);
        addAspect(4, 3);
        addAspect(3, 2);
        addAspect(9, 16);
        addAspect(3, 4);
        addAspect(2, 3);
    }

    /**
     * Example: 40 at density 2.0 gives 80 pixels, truncated to an int.
     */
    int dpToPixelsInt(int dp) {
        // Reads the density from the inflated layout, so dialogLayout must be set before any call,
        // as it is before the aspect buttons are sized.
        Resources r = dialogLayout.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }


    @Override
    public void onClick(View v) {
        // Only aspect buttons are handled; a click from any other view is ignored.
        if (v instanceof aspectButton) {
            aspectButton aspectButton = (aspectButton) v;
            if (imagePreview != null) {
                imagePreview.setAspectAndLock(aspectButton.aspectX, aspectButton.aspectY);
                lockButton.setSelected(imagePreview.lockAspect);
            }
        }
    }

    public void setAspectAndLock(final int x, final int y) {
        if (imagePreview != null) {
            // Queued on the preview after the constructor's load runnable, so the ratio applies
            // once the image is set, while the lock button is selected at once.
            imagePreview.post(new Runnable() {
                @Override
                public void run() {
                    imagePreview.setAspectAndLock(x, y);
                }
            });
            lockButton.setSelected(true);
        }
    }

    public void lockAspect(final boolean lock) {
        if (imagePreview != null) {
            // Queued like setAspectAndLock so it runs after the image is set; the button shows the
            // requested state immediately.
            imagePreview.post(new Runnable() {
                @Override
                public void run() {
                    imagePreview.toggleLockAspect(lock);
                }
            });
            lockButton.setSelected(lock);
        }
    }

    public void setCircularSupported(boolean supported) {
        // GONE also frees the button's space in the layout.
        circleButton.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    public void setCropListener(OnCropEventListener listener) {
        cropListener = listener;
    }

    private void addAspect(int x, int y) {
        // Passes this dialog, whose onClick applies the button's aspectX and aspectY to the
        // preview.
        aspectButton aspectButton = new aspectButton(dialogLayout.getContext(), x, y, this);
        aspectButton.setBackgroundDrawable(dialogLayout.getResources().getDrawable(R.drawable.crop_button));
        aspectButtonsHolder.addView(aspectButton, lParamsAspectButtons);
    }

    void loadImage(final ImageSource source, int targetWidth, int tagetHeight) {
        try {

            // An invalid source returns early and leaves image null; source types other than a
            // local file or an asset leave it untouched too.
            if (!source.checkValid())
                return;

            if (source.getSourceType() == ImageSource.SourceType.local_file) {

                int[] currentBitmapSize = commonFuncs.getDimensionsFromPath(source.getPath());
                // The size is read first so that getInSampleSize can pick a downsampling factor
                // from the full size and the preview size.
                image = commonFuncs.getBitmapFromPath(source.getPath(), commonFuncs.getInSampleSize(currentBitmapSize[0], currentBitmapSize[1], targetWidth, tagetHeight));

            } else if (source.getSourceType() == ImageSource.SourceType.assets) {

                String assetPath = source.getPath();

                // For an asset folder, the first entry that AssetManager lists is loaded; an empty
                // folder throws on index 0 and ends in the catch below.
                if (source.isAssetFolder()) {
                    AssetManager am = getContext().getAssets();
                    String[] assetFolderFiles = am.list(source.getPath());
                    assetPath += "/" + assetFolderFiles[0];
                }

                int[] currentBitmapSize = commonFuncs.getDimensionsFromAssets(assetPath, dialogLayout.getContext());
                image = commonFuncs.loadBitmapFromAsset(dialogLayout.getContext(), assetPath, commonFuncs.getInSampleSize(currentBitmapSize[0], currentBitmapSize[1], targetWidth, tagetHeight));
            }
        } catch (Exception e) {
            // Any failure in reading sizes or decoding shows a toast and closes the dialog.
            Toast.makeText(dialogLayout.getContext(), "Error loading image", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

}
