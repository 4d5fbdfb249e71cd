// Stand-in for the TalreVik SDK's callback types (the SDK is not rebuilt here).
package com.talrevik.sdk.center.callback;

import com.talrevik.user.bean.GiftStatus;
import com.talrevik.user.bean.User;

public class TalreVikCallBack {

	public interface InitSDKCallback {
		void initSucess(String msg);

		void initFail(String msg);
	}

	public interface UserCallBack {
		void logout();

		void loginUnKnowException();

		void loginSuccess(User user);

		void loginFail(User user);

		void loginCancel();
	}

	public interface PayCallBack {
		void unKnownException();

		void paying(String msg);

		void paySucess(String msg);

		void payNetWorkError(String msg);

		void payFail(String msg);

		void payClose(String msg);

		void payCancel(String msg);
	}

	public interface ExitCallback {
		void success();

		void cancel();
	}

	public interface GiftCallback {
		void success(GiftStatus status);

		void error(String err);
	}
}
