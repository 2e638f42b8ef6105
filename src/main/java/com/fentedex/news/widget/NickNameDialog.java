/*
 * Shows a dialog for choosing a nickname and sends the name to the server. The constructor builds
 * the view and registers this object as click, editor-action and text listener, and show2 then
 * displays it. A successful save and a confirmed close both branch on editOnly: when true the host
 * activity finishes, otherwise a per-account pair of preferences decides whether to show a
 * registration toast and finish, and both flags are then written false. updateCall holds the
 * request in flight.
 */
package com.fentedex.news.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.detailmore.BackClearEditText;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.KeyboardUtils;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NickNameDialog implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    private final Activity activity;
    public BackClearEditText nickEdit;
    private ProgressButtonNew saveButton;
    /**
     * Set by the caller before use; when true, a successful save or a confirmed close finishes the
     * host activity and skips the preference updates.
     */
    public boolean editOnly;
    private View dialogView;
    private AlertDialog dialog;

    private ApiService apiService = ApiFactory.createService(ApiService.class);
    /**
     * The latest nickname request; saveNickName cancels it before starting another.
     */
    private Call<BaseResponse<String>> updateCall;

    public NickNameDialog(Activity activity) {
        this.activity = activity;
        dialogView = LayoutInflater.from(activity).inflate(R.layout.nickname_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        saveButton = (ProgressButtonNew) dialogView.findViewById(R.id.save);
        saveButton.setText(activity.getString(R.string.nick_save));
        saveButton.setLoadingText("");

        dialogView.findViewById(R.id.close).setOnClickListener(this);
        dialogView.findViewById(R.id.save).setOnClickListener(this);
        nickEdit = (BackClearEditText) dialogView.findViewById(R.id.set_nick_edit);
        nickEdit.setOnClickListener(this);
        nickEdit.setOnEditorActionListener(this);
        // The whitespace filter runs before the 15-character cap, since filters apply in array
        // order.
        nickEdit.setFilters(inputFilters);
        nickEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        nickEdit.setText("");
        nickEdit.addTextChangedListener(this);
        TextView errorTv = (TextView) dialogView.findViewById(R.id.hint_tv);
        nickEdit.setErrorView(errorTv);

        dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_nick_dialog__bg));
        }

        dialog.setCanceledOnTouchOutside(false);
        // With outside touches and the back key both ignored, the dialog only closes through the
        // dismiss calls in this class.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    public final void show2() {
        dialog.show();
        KeyboardUtils.showKeyboard(nickEdit);
        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing this flag lets the soft keyboard appear for the edit field in the dialog
            // window.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The inflated view is placed into the window after show, since the builder was
            // created without a view.
            window.setContentView(dialogView);
        } else {
            // With no window to place the view in, the keyboard is hidden and the dialog is
            // dismissed right away.
            KeyboardUtils.hideKeyboard(nickEdit);
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the edit field also arrive here but match neither id, so they do nothing.
        int id = v.getId();
        if (id == R.id.close) {
            if (!activity.isFinishing()) {
                KeyboardUtils.hideKeyboard(nickEdit);
                // The NickName_ flag defaults to true, so a false value means the prompt was
                // already handled for this account, and close then just dismisses without asking.
                if (!editOnly && !SharedPrefsProvider.getMainPrefs().getBoolean("NickName_" + AccountHelper.getInstance().getAccount().name, true)) {
                    dialog.dismiss();
                    return;
                }
                if(!activity.isFinishing()) {
                    // Otherwise a confirmation dialog is shown, and only its OK button closes this
                    // dialog.
                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.change_nick_name_tips)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismisses the confirmation first, then the nickname dialog
                                    // it was opened from.
                                    dialog.dismiss();
                                    NickNameDialog.this.dialog.dismiss();
                                    if (editOnly) {
                                        if (activity != null && !activity.isFinishing()) {
                                            activity.finish();
                                        }
                                        return;
                                    }
                                    // ShowNameTip_ defaults to true, so the registration toast and
                                    // finishing happen only until the flags below are written
                                    // false.
                                    if (SharedPrefsProvider.getMainPrefs().getBoolean("ShowNameTip_" + AccountHelper.getInstance().getAccount().name, true)) {
                                        ToastUtils.makeText(App.instance, R.string.registration_successful, Toast.LENGTH_SHORT).show();
                                        if (activity != null && !activity.isFinishing()) {
                                            activity.finish();
                                        }
                                    }
                                    // Mark the nickname prompt and the registration tip as done for this account
                                    SharedPrefsProvider.getMainPrefs().edit()
                                            .putBoolean("NickName_" + AccountHelper.getInstance().getAccount().name, false)
                                            .putBoolean("ShowNameTip_" + AccountHelper.getInstance().getAccount().name, false)
                                            .apply();
                                }
                            })
                            .show();
                    return;
                }
            }
       } else if (id == R.id.save) {
            saveNickName();
        }
    }

    private void saveNickName() {
        KeyboardUtils.hideKeyboard(nickEdit);
        // The input filter keeps whitespace out of this text, so typing only spaces leaves it
        // empty and leads to the enter-a-nickname toast.
        final String nickName = nickEdit.getText().toString();
        if (!TextUtils.isEmpty(nickName)) {
            saveButton.setLoading(true);
            // Cancels any earlier request so only the newest name is in flight.
            if (updateCall != null) {
                updateCall.cancel();
            }
            updateCall = apiService.updateNickName(nickName);
            updateCall.enqueue(new Callback<BaseResponse<String>>() {
                @Override
                public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                    // Loading stops for every response; an unsuccessful HTTP status or a null body
                    // changes nothing else.
                    saveButton.setLoading(false);
                    if (response.isSuccessful() && response.body() != null) {
                        switch (response.body().bizCode) {
                            // 10000 is handled as success: the name is stored locally, the field
                            // cleared and the dialog closed, then the same editOnly and preference
                            // flow as the close path runs.
                            case 10000:
                                AccountHelper.getInstance().setNickName(nickName);
                                Toast.makeText(activity, activity.getString(R.string.nickname_saved), Toast.LENGTH_SHORT).show();
                                nickEdit.setText("");
                                dialog.dismiss();
                                if (editOnly) {
                                   if (activity != null && !activity.isFinishing()) {
                                       activity.finish();
                                   }
                                   return;
                                }
                                if (SharedPrefsProvider.getMainPrefs().getBoolean("ShowNameTip_" + AccountHelper.getInstance().getAccount().name, true)) {
                                    ToastUtils.makeText(App.instance, R.string.registration_successful, Toast.LENGTH_SHORT).show();
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.finish();
                                    }
                                }
                                // Mark the nickname prompt and the registration tip as done for this account
                                SharedPrefsProvider.getMainPrefs().edit()
                                        .putBoolean("NickName_" + AccountHelper.getInstance().getAccount().name, false)
                                        .putBoolean("ShowNameTip_" + AccountHelper.getInstance().getAccount().name, false)
                                        .apply();
                                break;
                            // 11011 keeps the dialog open and shows the taken-name message on the
                            // field.
                            case 11011:
                                String errorMessage = activity.getString(R.string.nickname_was_taken);
                                nickEdit.setError(errorMessage);
                                break;
                            default:
                                Toast.makeText(activity, activity.getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                    saveButton.setLoading(false);
                    // TextUtils.isEmpty(null) is true, so the message is always the
                    // no-connectivity text, whatever the throwable.
                    String errorMessage = TextUtils.isEmpty(null) ? activity.getString(R.string.no_connectivity) : null;
                    // Avoids opening a dialog on an activity that is going away.
                    if(!activity.isFinishing()) {
                        new AlertDialog.Builder(activity)
                                .setMessage(errorMessage)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                }
            });
        } else {
            Toast.makeText(activity, activity.getString(R.string.pls_enter_nickname), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action saves; returning true consumes it, and other actions return false
        // for default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveNickName();
            KeyboardUtils.hideKeyboard(nickEdit);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Calls setError with an empty string on every change, so the message set for a taken name
        // is overwritten as soon as the user edits.
        nickEdit.setError("");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The first filter rebuilds each inserted chunk without whitespace characters: pasting "a
     * b\tc" inserts "abc", and a lone space inserts nothing. Returning a new String also drops any
     * spans from the source. The LengthFilter after it then caps the whole text at 15 characters.
     */
    private InputFilter[] inputFilters = new InputFilter[]{new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sBuilder = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isWhitespace(c)) {
                    sBuilder.append(c);
                }
            }
            return sBuilder.toString();
        }
    }, new InputFilter.LengthFilter(15)};

}
