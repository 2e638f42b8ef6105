/*
 * Takes the new password for an account whose identifier arrives in the "mobile" argument, checks
 * its length, and passes it through PasswordEncoder to signUp. On bizCode 10000 with data, it
 * reads token and remainMsgNum and opens VerifySmsFragment with them, the identifier, and whether
 * the identifier contains "@". It reuses the reset-password layout with the button relabelled as
 * next. Failures, HTTP errors and empty bodies open an alert whose text depends on network state;
 * any other code shows the server's message as a toast.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.App;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.JsonUtils;
import com.fentedex.news.util2.KeyboardUtils;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.PasswordEncoder;
import com.fentedex.news.widget.PasswordEditText;
import com.fentedex.news.widget.ProgressButtonNew;
import com.fentedex.common.widget.ToastUtils;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up step after a free number: the new password (6 to 16 characters) goes to signUp, and the
 * token it returns carries the sign-up on to the SMS code check.
 */
public class SetPasswordFragment extends NewsBaseFragment implements View.OnClickListener {

    private ProgressButtonNew mButton;
    private PasswordEditText mPasswordEditText;
    /**
     * The identifier being signed up, a phone number or an email address; goVerifySms tells the
     * two apart by "@".
     */
    private String mMobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // Read under the literal key "mobile", so the caller must put the identifier under that
        // key.
        mMobile = getArguments().getString("mobile");
        v.findViewById(R.id.close).setOnClickListener(this);
        v.findViewById(R.id.back).setOnClickListener(this);
        mButton = v.findViewById(R.id.reset);
        mButton.setText(R.string.next);
        mButton.setLoadingText("");
        mButton.setOnClickListener(this);
        mPasswordEditText = v.findViewById(R.id.password_edit_text);
        mPasswordEditText.setErrorView(v.findViewById(R.id.error));
        mPasswordEditText.requestFocus();
        KeyboardUtils.showKeyboard(mPasswordEditText);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            getActivity().finish();
        } else if (id == R.id.back) {
            getActivity().onBackPressed();
        } else if (id == R.id.reset) {
            // The password is not trimmed, so spaces count toward its length.
            String password = mPasswordEditText.getText().toString();
            // Lengths 6 to 16 pass. Five characters shows password_error, 17 shows
            // password_error2, and 6 or 16 goes on.
            if (password.length() < 6 || password.length() > 16) {
                mPasswordEditText.setError(getString(password.length() < 6 ? R.string.password_error : R.string.password_error2));
                return;
            }
            mButton.setLoading(true);
            signUp(password);
        }
    }

    private void signUp(String password) {
        // Only the encoded password is passed to signUp.
        ApiFactory.createService(ApiService.class).signUp(mMobile, PasswordEncoder.encode(password))
                .enqueue(new Callback<BaseResponse<JsonObject>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                        // A reply that arrives after the screen is gone is dropped, so no views or
                        // transactions are touched.
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || isDetached()) {
                            return;
                        }
                        mButton.setLoading(false);
                        BaseResponse<JsonObject> body = response.body();
                        if (!response.isSuccessful() || body == null) {
                            alertError();
                        } else if (body.bizCode == 10000 && body.data != null) {
                            goVerifySms(JsonUtils.getString(body.data, "token"), JsonUtils.getInt(body.data, "remainMsgNum"));
                        } else {
                            ToastUtils.showToast(body.message);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                        if (getActivity() != null && !isDetached()) {
                            mButton.setLoading(false);
                            alertError();
                        }
                    }
                });
    }

    private void goVerifySms(String token, int remainCount) {
        Fragment fragment = new VerifySmsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(VerifySmsFragment.KEY_MOBILE, mMobile);
        bundle.putString(VerifySmsFragment.KEY_TOKEN, token);
        bundle.putInt(VerifySmsFragment.KEY_REMAINING_SMS_COUNT, remainCount);
        bundle.putBoolean(VerifySmsFragment.KEY_IS_EMAIL, mMobile.contains("@"));
        fragment.setArguments(bundle);
        KeyboardUtils.hideKeyboard(mPasswordEditText);
        // This step joins the back stack, so going back from the code check returns to the
        // password entry.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Shows wrong when the network is up and no_connectivity when it is down, so a failure while
     * connected reads as a server problem.
     */
    private void alertError() {
        new AlertDialog.Builder(getContext())
                .setMessage(NetworkUtils.isNetworkConnected(App.instance) ? R.string.wrong : R.string.no_connectivity)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
