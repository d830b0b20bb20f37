package com.hs.util.graphic;

/**
 * @todo <p> 动画事件回调
 * <p> Package com.hs.util.graphic <br>
 * <p> Filename HSAnimatorEvent.java<br>
 */
public abstract class HSAnimatorEvent {
	/**
	 * Default callbacks do nothing and return 0. Subclasses override only the ones they need.
	 */
	public int Finish()
	{
		return 0;
	}
	public int Next()
	{
		return 0;
	}
}
