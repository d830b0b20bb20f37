// Stand-in for xUtils 2 ResponseInfo (not served by any registry): the result of a finished request (for a
// download, the file written).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /**
     * Holds only the result; the xUtils 2 class also carries the status code and response headers.
     */
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
