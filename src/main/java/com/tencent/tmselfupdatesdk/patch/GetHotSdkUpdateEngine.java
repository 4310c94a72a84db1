/*
 * Sends a hot SDK update query over HTTP POST and reports the decoded result to one registered
 * callback. sendRequest builds the request, fills the SDK identity either from the current patch
 * or from built-in defaults, and posts it. The base class later calls onFinished, which unwraps
 * the outer package and then the JCE body, and calls onRequestSucceed or onRequestFailed. The
 * callback should be registered before sending, since onFinished skips notification when none is
 * set.
 */
package com.tencent.tmselfupdatesdk.patch;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.common.ProtocolPackage;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateRequest;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.jce.SdkInfo;
import com.tencent.tmassistantbase.network.PostHttpRequest;
import com.tencent.tmassistantbase.util.XLog;

public class GetHotSdkUpdateEngine extends PostHttpRequest {
	private static final String TAG = "GetHotSdkUpdate";

	/**
	 * Local failure codes passed to onRequestFailed when the reply cannot be decoded; a transport
	 * failure instead passes the base class errorCode unchanged.
	 */
	public static final int ERROR_UNPACK_JCE_RESPONSE = -10086;
	public static final int ERROR_UNPACK_PACKAGE = -10087;

	private GetHotSdkUpdateCallback mSdkCallback;

	@Override
	protected void onFinished(byte[] postData, byte[] response, int errorCode) {
		XLog.i(TAG, "GetHotSdkUpdateEngine onFinish enter. errorCode="
				+ errorCode);
		// A missing body or any nonzero errorCode counts as failure; the errorCode is forwarded as
		// is, so it may be 0 when only the response is null.
		if (response == null || errorCode != 0) {
			XLog.e(TAG, "onFinished errorCode = " + errorCode + " response = "
					+ response);
			if (mSdkCallback != null) {
				mSdkCallback.onRequestFailed(errorCode);
			}
			return;
		}

		Response jceResp = ProtocolPackage.unpackPackage(response);
		if (jceResp == null || jceResp.body == null) {
			if (mSdkCallback != null) {
				mSdkCallback.onRequestFailed(ERROR_UNPACK_PACKAGE);
			}
			XLog.e(TAG,
					"GetHotSdkUpdateEngine. unpackPackage error! jceResp is null!");
			return;
		}
		XLog.i(TAG, "jceResp.body.length=" + jceResp.body.length);

		JceStruct jceResponse = ProtocolPackage.unpageageJceResponse(
				jceResp.body, GetHotSdkUpdateResponse.class);
		if (jceResponse == null
				|| !(jceResponse instanceof GetHotSdkUpdateResponse)) {
			XLog.e(TAG,
					"GetHotSdkUpdateEngine. unpageageJceResponse error! jceResponse is null!");
			if (null != mSdkCallback)
				mSdkCallback.onRequestFailed(ERROR_UNPACK_JCE_RESPONSE);
			return;
		}

		if (null != mSdkCallback)
			mSdkCallback
					.onRequestSucceed((GetHotSdkUpdateResponse) jceResponse);
	}

	/**
	 * Only one callback is held; a later call replaces the earlier one.
	 */
	public void registerGetSdkInfoCallback(GetHotSdkUpdateCallback mSdkCallback) {
		this.mSdkCallback = mSdkCallback;
	}

	public void sendRequest(PatchInfo currPatchInfo) {
		Request request = ProtocolPackage
				.buildRequest(new GetHotSdkUpdateRequest());

		// With no patch, or one that has failed or been reverted, the request carries the fixed
		// built-in SDK identity instead of the patch's own name, versions and build number.
		if (currPatchInfo == null || currPatchInfo.hasException
				|| currPatchInfo.hasReverted) {
			SdkInfo sdkInfo = request.head.sdkInfo;
			sdkInfo.name = "selfUpdate";
			sdkInfo.versionName = "3.0.10";
			sdkInfo.versionCode = 3081;
			sdkInfo.builderNum = "2023";
		} else {
			SdkInfo sdkInfo = request.head.sdkInfo;
			sdkInfo.name = currPatchInfo.sdkName;
			sdkInfo.versionName = currPatchInfo.versionName;
			sdkInfo.versionCode = currPatchInfo.versionCode;
			sdkInfo.builderNum = String
					.valueOf(currPatchInfo.buildNo);
		}
		XLog.i(TAG, "发送更新请求：" + "\n" + "name:"
				+ request.head.sdkInfo.name + "\n" + "versionName:"
				+ request.head.sdkInfo.versionName + "\n" + "versionCode:"
				+ request.head.sdkInfo.versionCode + "\n" + "buildNum:"
				+ request.head.sdkInfo.builderNum);

		sendRequest(ProtocolPackage.buildPostData(request));
	}

	public interface GetHotSdkUpdateCallback {
		public void onRequestSucceed(GetHotSdkUpdateResponse sdkInfoResp);

		public void onRequestFailed(int errorCode);
	}
}
