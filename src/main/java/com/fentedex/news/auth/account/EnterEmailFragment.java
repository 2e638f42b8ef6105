/*
 * Reuses the mobile entry layout, with the phone prefix hidden, to take an email address. It
 * checks the address's form locally, then calls checkMobileStatus with it. The reply's bizCode
 * picks the next screen: 10000 or 11601 leads to SetPasswordFragment, 11600 leads to
 * EnterPasswordFragment, and any other code shows the server's message. Both next screens replace
 * this one in android.R.id.content and join the back stack. Once a reply or failure arrives, the
 * button's loading state is turned off unless the fragment is already gone.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.KeyboardUtils;
import com.fentedex.news.widget.ClearEditText;
import com.fentedex.news.widget.ProgressButtonNew;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up entry by email: a free address goes on to the password step, a registered one to the
 * email login, as the phone entry does for numbers.
 */
public class EnterEmailFragment extends NewsBaseFragment implements View.OnClickListener {

    private ClearEditText mEmailView;
    private ProgressButtonNew mButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The mobile field, its error view and the next button now serve the email.
        View root = inflater.inflate(R.layout.fragment_enter_mobile, container, false);
        root.findViewById(R.id.back).setOnClickListener(this);
        root.findViewById(R.id.close).setOnClickListener(this);
        root.findViewById(R.id.prefix).setVisibility(View.GONE);
        mButton = root.findViewById(R.id.next);
        mButton.setText(R.string.next);
        mButton.setLoadingText("");
        mButton.setOnClickListener(this);
        mEmailView = root.findViewById(R.id.mobile);
        mEmailView.setErrorView(root.findViewById(R.id.error));
        mEmailView.requestFocus();
        KeyboardUtils.showKeyboard(mEmailView);
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().onBackPressed();
        } else if (id == R.id.close) {
            getActivity().finish();
        } else if (id == R.id.next) {
            String email = mEmailView.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                mEmailView.setError(getString(R.string.email_error));
                return;
            }
            // Loading stays on until the reply or failure callback turns it off.
            mButton.setLoading(true);
            checkStatus(email);
        }
    }

    private void checkStatus(final String email) {
        ApiFactory.createService(ApiService.class).checkMobileStatus(email).enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                // The reply can arrive after the user has left. Touching views or the fragment
                // manager then would act on a screen that is gone, so the reply is dropped.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                mButton.setLoading(false);
                BaseResponse<JsonObject> body = response.body();
                // An HTTP error or an empty body shows the generic wrong toast.
                if (!response.isSuccessful() || body == null) {
                    ToastUtils.showToastRes(R.string.wrong);
                } else if (body.bizCode == 10000 || body.bizCode == 11601) {
                    go(new SetPasswordFragment(), email, false);
                } else if (body.bizCode == 11600) {
                    go(new EnterPasswordFragment(), email, true);
                } else {
                    ToastUtils.showToast(body.message);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                // On a network failure the button is reset and the no-connectivity toast is shown,
                // unless the fragment is gone.
                if (getActivity() != null && !isDetached()) {
                    mButton.setLoading(false);
                    ToastUtils.showToastRes(R.string.no_connectivity);
                }
            }
        });
    }

    /**
     * Puts the email under KEY_MOBILE and the login flag under KEY_IS_EMAIL: false for the sign-up
     * screen, true for the login screen. commitAllowingStateLoss lets the switch go through even
     * after the activity has saved its state, at the cost of losing it on a restore.
     */
    private void go(Fragment fragment, String email, boolean login) {
        Bundle args = new Bundle();
        args.putString(EnterPasswordFragment.KEY_MOBILE, email);
        args.putBoolean(EnterPasswordFragment.KEY_IS_EMAIL, login);
        fragment.setArguments(args);
        KeyboardUtils.hideKeyboard(mEmailView);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
