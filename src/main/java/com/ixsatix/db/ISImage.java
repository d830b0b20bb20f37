package com.ixsatix.db;

import com.p2p.main.HSObject;

/**
 * 图片资源定义
 */
public class ISImage extends HSObject
{

}
