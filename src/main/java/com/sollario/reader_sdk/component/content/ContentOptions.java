package com.sollario.reader_sdk.component.content;

/**
 * How a piece of content is looked up, fetched and stored. Cache strategies: "prefer_cache"
 * (default), "prefer_network", "network_only", "cache_only".
 */
public class ContentOptions {
    public String requestedPath;
    public String cacheStrategy = "prefer_cache";
    public long lastModified;
    public boolean isGonnaBeBig;
    public boolean forceMove;
    public int timeout = 10000;
    public long ttlOverride;
    public int httpRequestMethod;
    public String apiKey;
    public String downloadTitle;
    public String downloadDescription;
    public String uniqueId;
    public Boolean downloaded;
    public String date;
    public int count = -1;
    public String pageType = "normal";
    public String pageId;
    public int pageNum;
    public Boolean bookmarked;
    public String additionalUrl;
    public int layoutId;
}
