/*
 * Shares text or an image from an Android activity through an ACTION_SEND intent. shareText and
 * shareImage fix the MIME type and hand off to shareContent. When a path is given, shareContent
 * first copies the file into a folder under the app cache with copyFile. It then wraps the copy in
 * a FileProvider content URI and grants the receiving app read access. If the copy or the URI
 * lookup fails, the intent is still sent, but as plain text without the stream.
 */
package unity.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeShare {
    private static final String TAG = "native-sharing";
    /**
     * Subfolder of the cache directory that receives every shared copy; a later share with the
     * same file name overwrites the earlier copy.
     */
    private static final String shareFolder = "native-sharing-data";

    public static void shareText(String subject, String text, String title, Context ctx) {
        shareContent(subject, text, title, "text/plain", null, ctx);
    }

    public static void shareImage(String subject, String text, String title, String path, Context ctx) {
        shareContent(subject, text, title, "image/*", path, ctx);
    }

    public static void shareContent(String subject, String text, String title, String type, String path, Context ctx) {
        // The context must be an Activity; otherwise this cast throws ClassCastException before
        // anything is shared.
        Activity activity = (Activity) ctx;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        if (subject != null) sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null) sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

        boolean setType = false;

        if (path != null) {
            String packageName = ctx.getPackageName();
            Uri contentUri;

            try {
                File shareFilePath = new File(ctx.getCacheDir(), shareFolder);
                String fileName = new File(path).getName();

                copyFile(new File(path).getParent(), fileName, shareFilePath.toString());

                File sharedFile = new File(shareFilePath, fileName);
                Log.d(TAG, "shared file: " + sharedFile);
                // The authority is the package name plus ".fileprovider", so a provider must be
                // declared under exactly that authority, or getUriForFile throws and the share
                // falls back to plain text.
                contentUri = FileProvider.getUriForFile(ctx, packageName + ".fileprovider", sharedFile);

                // Grant read access to the app that receives the intent
                sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The read-grant flag applies to URIs in the intent's data and clip data, so the
                // stream URI is placed in a ClipData as well.
                sharingIntent.setClipData(ClipData.newRawUri("", contentUri));
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                setType = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "exception: " + e.getMessage());
            }
        }

        // setType is true only when the copy and URI step succeeded; for example, an image whose
        // path cannot be read is sent as "text/plain" with just the subject and text.
        if (setType) {
            sharingIntent.setType(type);
        } else {
            sharingIntent.setType("text/plain");
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // On KitKat and older, start the intent directly
            activity.startActivity(sharingIntent);
        } else {
            // Otherwise present user with chooser; a null title gives it an empty title
            activity.startActivity(Intent.createChooser(sharingIntent, title != null ? title : ""));
        }
    }

    /**
     * Copies fromPath/inputFile to toPath/inputFile in 1024-byte chunks, creating toPath first if
     * needed; an existing file of that name is truncated and replaced.
     */
    private static void copyFile(String fromPath, String inputFile, String toPath)
            throws IOException {
        File toFilePath = new File(toPath);
        if (!toFilePath.exists()) {
            toFilePath.mkdirs();
        }

        InputStream ins = null;
        OutputStream out = null;

        try {
            ins = new FileInputStream(new File(fromPath, inputFile));
            out = new FileOutputStream(new File(toPath, inputFile));

            byte buf[] = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = ins.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (ins != null) ins.close();
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }
}
