package com.p2p.httpapi;

public class HTTPGetFile extends HTTPAPIBase
{
}
