/* Stand-in for AppUpdater (com.github.javiersantos:AppUpdater; JitPack only): written from the app's callers; reads the update JSON over HTTP only from this machine (127.0.0.1/localhost), any other address answers "network not available". */
package com.github.javiersantos.appupdater.objects;

import java.net.URL;

/** The latest version found. */
public class Update {
    private final String latestVersion;
    private final Integer latestVersionCode;
    private final String releaseNotes;
    private final URL urlToDownload;

    public Update(String latestVersion, Integer latestVersionCode, String releaseNotes, URL urlToDownload) {
        this.latestVersion = latestVersion;
        this.latestVersionCode = latestVersionCode;
        this.releaseNotes = releaseNotes;
        this.urlToDownload = urlToDownload;
    }

    public String getLatestVersion() { return latestVersion; }

    public Integer getLatestVersionCode() { return latestVersionCode; }

    public String getReleaseNotes() { return releaseNotes; }

    public URL getUrlToDownload() { return urlToDownload; }
}
