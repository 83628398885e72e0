package com.sollario.downloads.interfaces;

import com.sollario.downloads.objects.ZipDownloadStub;
import com.sollario.httputils.DownloaderException;

public class Listeners {

    /** Hears a big download managed by SollarioDownloadManager, on the manager's handler. */
    public interface ManagedDownloadListener {
        void downloadComplete(long downloadId, String fileName, ZipDownloadStub stub);

        void downloadFailed(ZipDownloadStub stub, DownloaderException exception);

        void progressUpdate(int progress, ZipDownloadStub stub);
    }
}
