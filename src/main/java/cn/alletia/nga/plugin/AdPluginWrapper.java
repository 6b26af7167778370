/*
 * Posts a JSON request asynchronously through ApiRequests and turns the network result into calls
 * on a Callback. It also pairs an ad type number with an InitStep. request wraps the caller's
 * Callback in a CallbackAdapter. On a response the adapter passes a one-element array holding the
 * response content to onSuccess. On a failure it passes the exception to onError.
 */
package cn.alletia.nga.plugin;

import cn.alletia.nga.net.request.ApiResponse;
import cn.alletia.nga.request.ApiRequests;
import cn.alletia.nga.request.NetCallback;
import cn.alletia.nga.startup.InitStep;

import org.json.JSONObject;

public class AdPluginWrapper {

	public static void request(final String message, final JSONObject object, final Callback callback) {
		// The adapter is created per call, so each request reports only to its own Callback.
		ApiRequests.postAsync(message, object, new CallbackAdapter(callback));
	}

	private int adType;
	private InitStep initStep;

	public AdPluginWrapper(int type, InitStep initStep) {
		this.adType = type;
		this.initStep = initStep;
	}

	/**
	 * @return the adType
	 */
	public int getAdType() {
		return adType;
	}

	/**
	 * @return the initStep
	 */
	public InitStep getInitStep() {
		return initStep;
	}

	public interface Callback {
		void onSuccess(Object[] results);
		void onError(Exception e);
	}

	/**
	 * Hands the response content, or the failure, on to a Callback.
	 */
	static final class CallbackAdapter implements NetCallback {
		private final Callback callback;

		CallbackAdapter(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void onResponse(ApiResponse response) {
			// The content is wrapped in a new array, so callers read results[0].
			callback.onSuccess(new Object[]{response.getContent()});
		}

		@Override
		public void onFailure(Exception e) {
			callback.onError(e);
		}
	}
}
