package com.xy.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;

import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;

/**
 * Desc: 数据分析接口
 */
public interface IHostAnalysisPartners {
	
	void init(Context context); // 初始化sdk

	/**
	 * The GDT partner compares args[0] against its switch and requires at least one value.
	 */
	void active(Context context, boolean... args); // 激活

	/**
	 * The UC partner uses args[0], if not null, as the register type. The GDT partner saves args[0]
	 * as the registered account while its special switch is on.
	 */
	void register(String... args); // 注册

	void login(String... args); // 登录

	void onPause(Activity activity); // onPause

	void onResume(Activity activity); // onResume

	void payComplete(PayInfo payInfo, UnionUserInfo unionUserInfo); // 支付完成后回调

	void createRole(); // 创建角色

	void upgrade(int level); // 用户等级升高
}
