/* Stand-in for AppUpdater (com.github.javiersantos:AppUpdater; JitPack only): written from the app's callers; reads the update JSON over HTTP only from this machine (127.0.0.1/localhost), any other address answers "network not available". */
package com.github.javiersantos.appupdater.enums;

/** Where the latest version is read from. */
public enum UpdateFrom { GOOGLE_PLAY, GITHUB, GITLAB, FDROID, AMAZON, XML, JSON }
