/*
 * Declares an HTTP API class that adds nothing to HTTPAPIBase.
 */
package com.p2p.httpapi;

public class HTTPPanPay extends HTTPAPIBase
{
}
