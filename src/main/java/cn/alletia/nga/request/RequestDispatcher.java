/*
 * Contract for sending ApiRequests either as a blocking Future or with a NetCallback.
 * HttpRequestDispatcher takes waiting work lowest Priority value first.
 */
package cn.alletia.nga.request;

import cn.alletia.nga.net.request.ApiRequest;
import cn.alletia.nga.net.request.ApiResponse;

import java.util.concurrent.Future;

public interface RequestDispatcher {

	Future<ApiResponse> dispatch(ApiRequest request, Priority priority);

	void dispatch(final ApiRequest request, final NetCallback callback);

	public enum Priority {

		/**
		 * Values drive PriorityFutureTask.compareTo, where a smaller value is taken from the queue
		 * sooner.
		 */
		High(1), Mid(2), Low(3);
		private int value;

		Priority(int value) {
			this.value = value;
		}

		public final int getValue() {
			return this.value;
		}
	}

}
