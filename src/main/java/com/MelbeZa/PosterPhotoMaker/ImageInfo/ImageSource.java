package com.MelbeZa.PosterPhotoMaker.ImageInfo;

import android.os.Bundle;

import com.MelbeZa.PosterPhotoMaker.appStateConstants;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

/**
 * Where an image comes from: nothing, an asset (a file, or a folder of size variants) or a local
 * file. Saved as a bundle of Strings and a boolean, so it survives the JSON project format.
 */
public class ImageSource {

    /** The names of assets and local_file are stored in saved projects; keep them. */
    public enum SourceType {
        none, assets, local_file
    }

    private SourceType sourceType;
    private String path;
    private boolean assetFolder;

    /** No image. */
    public ImageSource() {
        sourceType = SourceType.none;
        path = null;
        assetFolder = false;
    }

    public ImageSource(String localFilePath) {
        this();
        setLocalFilePath(localFilePath);
    }

    public ImageSource(String assetPath, boolean isAssetFolder) {
        this();
        setAssetsPath(assetPath, isAssetFolder);
    }

    /** The inverse of toBundle. A null bundle (none saved) gives no image. */
    public ImageSource(Bundle bundle) {
        this();
        if (bundle == null) return;
        path = bundle.getString(appStateConstants.IMG_SRC_PATH);
        assetFolder = bundle.getBoolean(appStateConstants.IMG_SRC_ASSET_FOLDER, false);
        sourceType = SourceType.valueOf(bundle.getString(appStateConstants.IMG_SRC_SOURCE_TYPE));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(appStateConstants.IMG_SRC_PATH, path);
        bundle.putString(appStateConstants.IMG_SRC_SOURCE_TYPE, sourceType.name());
        bundle.putBoolean(appStateConstants.IMG_SRC_ASSET_FOLDER, assetFolder);
        return bundle;
    }

    public void setAssetsPath(String assetPath, boolean isAssetFolder) {
        sourceType = SourceType.assets;
        path = assetPath;
        assetFolder = isAssetFolder;
    }

    public void setLocalFilePath(String localFilePath) {
        sourceType = SourceType.local_file;
        path = localFilePath;
        assetFolder = false;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public String getPath() {
        return path;
    }

    public boolean isAssetFolder() {
        return assetFolder;
    }

    /** True when there is an image to load: a known type with a non-empty path. */
    public boolean checkValid() {
        return sourceType != SourceType.none && path != null && !path.isEmpty();
    }

    public ImageSource copy() {
        ImageSource copy = new ImageSource();
        copy.sourceType = sourceType;
        copy.path = path;
        copy.assetFolder = assetFolder;
        return copy;
    }

    /** Same type, path and folder flag. */
    public boolean compare(ImageSource other) {
        return sourceType == other.sourceType
                && commonFuncs.compareStrings(path, other.path) && assetFolder == other.assetFolder;
    }
}
