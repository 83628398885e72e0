package com.sollario.downloads.components;

/**
 * The state of one big download: its id, its URL and a status in DownloadManager's STATUS_*
 * values.
 */
public class DownloadStub {
    public long id;
    public String uri;
    public int status;
    public String fileName;
}
