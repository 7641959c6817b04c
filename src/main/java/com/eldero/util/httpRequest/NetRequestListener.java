package com.eldero.util.httpRequest;

import android.os.Bundle;

/**
 * 网络请求结果回调，在主线程调用
 */
public interface NetRequestListener {

	/** 成功：Constant.JSON_BACK 为返回的正文 */
	void onSuccess(Bundle values, int requestCode);

	/**
	 * 失败：无网络时 Constant.BAD_NetWork 为 Constant.BAD_NetWork；
	 * 服务端无数据或出错时 Constant.SERVER_ERROR 为 ""；超时时两者都没有
	 */
	void onFail(Bundle values, int requestCode);
}
