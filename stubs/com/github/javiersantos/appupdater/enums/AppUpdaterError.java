/* Stand-in for AppUpdater (com.github.javiersantos:AppUpdater; JitPack only): written from the app's callers; reads the update JSON over HTTP only from this machine (127.0.0.1/localhost), any other address answers "network not available". */
package com.github.javiersantos.appupdater.enums;

/** Why a check failed. */
public enum AppUpdaterError { UPDATE_VARIES_BY_DEVICE, GITHUB_USER_REPO_INVALID, XML_URL_MALFORMED, XML_ERROR, JSON_URL_MALFORMED, JSON_ERROR, NETWORK_NOT_AVAILABLE }
