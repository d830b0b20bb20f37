package com.ixsatix.db;

import com.p2p.main.PSOUObject;

/**
 * 图片资源定义
 */
public class ISImage extends PSOUObject
{

}
