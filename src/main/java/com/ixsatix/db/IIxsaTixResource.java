/*
 * Contract for resources kept by the store: a type, an RID, a dirty flag that is set on change and
 * cleared after writing, and JSON dump and parse.
 */
package com.ixsatix.db;

/**
 * 数据库资源接口
 */
public interface IIxsaTixResource
{
	
	public enum enumResourceType
	{
		video,
		image,
		text,
		archor,
		other,
		error
	}
	
	/**
	 * 获取资源类型
	 * 
	 * @return 返回资源类型
	 */
	public enumResourceType GetResourceType();

	/**
	 * 置资源为dirty， 也就是需要刷新到db中
	 */
	public int SetToDirty();
	
	/**
	 * 资源是否已经被标记为DIRTY
	 */
	public boolean IsDirty();
	
	/**
	 * 清除dirty标志
	 */
	public int ClearDirty();
	
	/**
	 * 取得RID
	 */
	public String GetRID();
	
	/**
	 * 转换为json格式
	 */
	public String DumpToJSONString();
	
	/**
	 * 从json文本中解析
	 */
	public int ParseFromJSONString(String strData);
	
}
