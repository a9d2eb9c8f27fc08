package com.MelbeZa.PosterPhotoMaker.controls.filePicker;

/**
 * Exception that is thrown when no External storage is present on the Android device.
 */
public class ExternalStorageNotAvailableException extends Exception {

    ExternalStorageNotAvailableException() {
        // Package-private, so only file picker code can throw it, always with this fixed message.
        super("There is no external storage available on this device.");
    }
}
