package com.torbetra.update;

/**
 * Update check outcome callbacks; UpdateManager uses the return value to say whether it dropped
 * its own listener.
 */
public interface UpdateCheckListener {
	/// <summary>
	/// 有更新时的操作
	/// </summary>
	/// <param name="update">IUpdateOperate</param>
	/// <returns></returns>
	boolean onHaveUpdate(IUpdateOperate update);

	/// <summary>
	/// 无更新时的操作
	/// </summary>
	/// <param name="update">IUpdateOperate</param>
	/// <returns></returns>
	boolean onNoUpdate(IUpdateOperate update);
}
