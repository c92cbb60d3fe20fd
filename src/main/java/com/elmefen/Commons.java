package com.elmefen;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Helpers and user-facing texts of the social-media library.
 */
public class Commons {

    /** The messages the library shows; a caller may put other words in them. */
    public static class Language {
        public String SELFIE_serviceUnavailableTxt = "The service is not available now. Please try again later.";
        public String SELFIE_SAVE_TO_GALLERY = "The photo has been saved to the gallery.";
        public String SELFIE_UNABLE_SAVE_TO_GALLLERY = "The photo could not be saved to the gallery.";
    }

    /** Makes the folder, and those above it, when it is missing. */
    public static void _dirChecker(String dir) {
        File folder = new File(dir);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
    }

    public static boolean checkGrantedPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
