/*
 * Static helpers that parse, rewrite and join URL and path strings, using java.net for parsing and
 * Android's URLUtil to tell file URLs from network URLs. PathCombine runs both arguments through
 * GetUNCPath first, so a bare absolute path becomes a file: URL before the file-URL test.
 * Unparsable input yields an empty string rather than an exception.
 */
package com.hs.http;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class HSURLUtil {
    public static String GetHostName(String strUrl) {
        try {
            URL url = new URL(strUrl);
            return url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String AddParam(String strUrl, String strKey, String strValue) {
        URL u = null;

        try {
            u = new URL(strUrl);
        } catch (MalformedURLException e) {
            return "";
        }

        String strHost = u.getHost();
        String strProtocol = u.getProtocol();

        int nPort = u.getPort();
        int nDefPort = u.getDefaultPort();

        if (nPort == -1) {
            nPort = nDefPort;
        }

        String strParam = u.getQuery();
        if (TextUtils.isEmpty(strParam)) {
            strParam = String.format("%s=%s", strKey, strValue);
        } else {
            strParam = String.format("%s&%s=%s", strParam, strKey, strValue);
        }

        String strFile = u.getPath();

        return String.format("%s://%s:%d%s?%s", strProtocol, strHost, nPort, strFile, strParam);
    }

    public static String GetUNCPath(String strPath) {
        if (strPath.startsWith("/")) {
            if (!strPath.startsWith("//")) {
                strPath = "/" + strPath;
            }

            strPath = "file:" + strPath;

        } else {
            if (strPath.startsWith("file:/") && !strPath.startsWith("file://")) {
                strPath = strPath.replaceAll("file:/", "file://");
            }
        }

        return strPath;

    }

    /**
     * Returns a filesystem path, not a URL: base /sdcard/a/b.html with img/c.png gives
     * /sdcard/a/img/c.png. An absolute or file: strRelative comes back as a file: URL, and a base
     * that is not a file URL gives an empty string.
     */
    public static String PathCombine(String strBase, String strRelative) {
        strBase = GetUNCPath(strBase);
        strRelative = GetUNCPath(strRelative);

        if (URLUtil.isFileUrl(strRelative)) {
            return strRelative;
        }

        if (URLUtil.isFileUrl(strBase)) {
            try {
                URI uri = new URI(strBase);

                File file = new File(uri.getSchemeSpecificPart());
                file = new File(file.getParent(), strRelative);

                return file.getAbsolutePath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static String URLCombine(String strBaseUrl, String strRelative) {
        if (URLUtil.isNetworkUrl(strRelative)) {
            return strRelative;
        }

        if (URLUtil.isNetworkUrl(strBaseUrl)) {
            try {
                URL urlBase = new URL(strBaseUrl);
                File file = new File(urlBase.getPath());
                File fullfilePath = null;
                if (strRelative.startsWith("/")) {
                    fullfilePath = new File(strRelative);
                } else {
                    fullfilePath = new File(file.getParent(), strRelative);
                }

                URL urlFull = new URL(urlBase.getProtocol(), urlBase.getHost(), urlBase.getPort(), fullfilePath.getAbsolutePath());

                return urlFull.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
