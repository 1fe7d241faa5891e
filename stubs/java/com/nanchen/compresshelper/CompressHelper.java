/*
 * Stand-in for nanchen CompressHelper (not served): scales an image down to at most 720x1280 and
 * writes it as <destination>/<fileName>.<format> with the given quality. Called members only.
 */
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressHelper {

    private final Builder builder;

    private CompressHelper(Builder builder) {
        this.builder = builder;
    }

    /** The compressed copy, or null when the file is no readable image. */
    public File compressToFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= 720 && bounds.outHeight / (options.inSampleSize * 2) >= 1280) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) return null;
        String dir = builder.destinationDirectoryPath != null ? builder.destinationDirectoryPath : builder.context.getCacheDir().getPath();
        new File(dir).mkdirs();
        String name = builder.fileName != null ? builder.fileName : file.getName();
        String ext = builder.compressFormat == Bitmap.CompressFormat.PNG ? ".png" : builder.compressFormat == Bitmap.CompressFormat.JPEG ? ".jpeg" : ".webp";
        File out = new File(dir, name + ext);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(builder.compressFormat, builder.quality, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out;
    }

    public static class Builder {
        final Context context;
        int quality = 80;
        String fileName;
        String destinationDirectoryPath;
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            this.compressFormat = format;
            return this;
        }

        public Builder setDestinationDirectoryPath(String path) {
            this.destinationDirectoryPath = path;
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
