/**
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib) on the system's own apps: openGallery()
 * and openCamera() start the system picker (ACTION_GET_CONTENT, image/*) or camera
 * (ACTION_IMAGE_CAPTURE) for a result, and obtainMultipleResult() turns that result into
 * LocalMedia with a real file path (a content:// pick is copied into the cache dir) and, when
 * compress(true) was asked, a compressed JPEG copy in compressPath. No cropping is done. The
 * previews open the file in the system's viewer. A gallery that offers the camera (isCamera) takes
 * the camera's file when the camera answered, that is when the result names no picked file.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static final int MAX_COMPRESSED_SIDE = 1280;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    /** For a preview: openExternalPreview on the returned model. */
    public PictureSelectionModel themeStyle(int themeStyleId) {
        return new PictureSelectionModel(activity, false);
    }

    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        if (position >= 0 && position < medias.size()) {
            LocalMedia media = medias.get(position);
            view(activity, media.getPath() != null ? media.getPath() : media.getCompressPath(), "image/*");
        }
    }

    public void externalPictureVideo(String path) {
        view(activity, path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(activity, path, "audio/*");
    }

    /** The picked files of the last openGallery / openCamera request, from its result Intent. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel request = PictureSelectionModel.lastRequest;
        if (request == null) {
            return result;
        }
        Context context = request.context;
        List<String> paths = new ArrayList<>();
        List<String> types = new ArrayList<>();
        boolean picked = data != null && (data.getData() != null || data.getClipData() != null);
        if (request.camera || (request.offerCamera && !picked)) {
            File photo = request.cameraFile;
            if ((photo == null || photo.length() == 0) && data != null && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                photo = writeJpeg(context, (Bitmap) data.getExtras().get("data"), "IMG_");
            }
            if (photo != null && photo.length() > 0) {
                paths.add(photo.getPath());
                types.add("image/jpeg");
            }
        } else if (data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                if (paths.size() >= request.maxSelectNum) {
                    break;
                }
                String type = context.getContentResolver().getType(uri);
                String path = toFile(context, uri, type);
                if (path != null) {
                    paths.add(path);
                    types.add(type != null ? type : "image/jpeg");
                }
            }
        }
        for (int i = 0; i < paths.size(); i++) {
            LocalMedia media = new LocalMedia();
            media.setPath(paths.get(i));
            media.setPictureType(types.get(i));
            if (request.compress) {
                media.setCompressed(true);
                media.setCompressPath(compress(context, paths.get(i), request.minimumCompressSize));
            }
            result.add(media);
        }
        return result;
    }

    /** The folder for the picker's copies (external cache when there is one, so the FileProvider can share it). */
    static File cacheDir(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "picture_selector");
        dir.mkdirs();
        return dir;
    }

    /** A Uri other apps may open for file: the app's FileProvider on Android 7+, else file://; null if none fits. */
    static Uri uriFor(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (provider.name.endsWith("FileProvider")) {
                        return FileProvider.getUriForFile(context, provider.authority, file);
                    }
                }
            }
        } catch (Exception e) {
            // no FileProvider, or it does not share this folder
        }
        return null;
    }

    private static void view(Activity activity, String path, String type) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (path.startsWith("http") || path.startsWith("content:")) {
            intent.setData(Uri.parse(path));
        } else {
            Uri uri = uriFor(activity, new File(path));
            if (uri == null) {
                return;
            }
            intent.setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app on the device shows this kind of file
        }
    }

    /** The file behind uri: its own path for file://, else a copy in the cache dir. */
    private static String toFile(Context context, Uri uri, String type) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        File copy = new File(cacheDir(context), "IMG_" + System.nanoTime() + "." + (extension != null ? extension : "jpg"));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException | SecurityException e) {
            copy.delete();
            return null;
        }
    }

    /** A JPEG copy of path with its longest side at most 1280 px; path itself when under minimumKb or not decodable. */
    private static String compress(Context context, String path, int minimumKb) {
        if (new File(path).length() <= minimumKb * 1024L) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_COMPRESSED_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File compressed = writeJpeg(context, bitmap, "CMP_");
        bitmap.recycle();
        return compressed != null ? compressed.getPath() : path;
    }

    private static File writeJpeg(Context context, Bitmap bitmap, String prefix) {
        File file = new File(cacheDir(context), prefix + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
