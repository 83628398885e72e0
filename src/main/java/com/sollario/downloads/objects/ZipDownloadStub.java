package com.sollario.downloads.objects;

/**
 * One zip waiting for or in a big download: where it comes from, where it goes, and the caller's
 * own object.
 */
public class ZipDownloadStub {
    public Object mEditionStub;
    public String mZipUrl;
    public String mFileName;
    public String mCookies;
    public long mDownloadId;
    public int mProgress;
}
