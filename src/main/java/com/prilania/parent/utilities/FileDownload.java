package com.prilania.parent.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/**
 * Hands a file to the system DownloadManager, which saves it in the public Downloads folder and
 * shows its progress as a notification.
 */
public class FileDownload {

    /**
     * Returns the file name guessed from the address; the notification shows that name unless a
     * title is given.
     */
    public static String enqueue(Context context, String url, String title, String mimeType) {
        String fileName = URLUtil.guessFileName(url, null, mimeType);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title == null ? fileName : title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        return fileName;
    }
}
