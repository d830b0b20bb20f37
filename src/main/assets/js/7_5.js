// Injected into each page by ISWebChromeClient: hands the page's videos to the app's bridge.
function getAllVideo() {
    if (typeof IXSATIX_JS_CLIENT == "undefined") return;
    var list = document.getElementsByTagName("video");
    for (var i = 0; i < list.length; i++) {
        var v = list[i];
        var src = v.currentSrc || v.src;
        if (!src) {
            var s = v.getElementsByTagName("source");
            if (s.length > 0) src = s[0].src;
        }
        if (src) IXSATIX_JS_CLIENT.OnGotVideo(src, location.href);
    }
}
