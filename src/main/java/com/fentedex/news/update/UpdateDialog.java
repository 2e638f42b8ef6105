/*
 * Shows a non-cancelable dialog listing update notes, one string per row in a RecyclerView, with
 * do-not-ask, skip and try-now buttons. Each button gets a small listener class that calls back
 * through the package-visible listener field and then dismisses the dialog. Back presses and
 * outside touches do nothing, so only the buttons close it, and dismiss is ignored once the owning
 * activity is finishing or destroyed.
 */
package com.fentedex.news.update;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fentedex.news.util2.DimenUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class UpdateDialog extends AlertDialog {

    /**
     * Kept so dismiss can check the activity's state.
     */
    private Activity activity;
    private List<String> channels = new ArrayList<>();

    UpdateDialog(@NonNull Activity activity, List<String> channels) {
        super(activity);
        this.activity = activity;
        // Copies the strings, so later changes to the caller's list do not reach the dialog.
        this.channels.addAll(channels);
    }

    public interface UpdateDialogListener {
        void onDoNotAsk();
        void onTryNow();
    }

    /**
     * Set from within the package; when null, the buttons only dismiss.
     */
    UpdateDialogListener listener;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_version);
        RecyclerView itemsRecyclerView = findViewById(R.id.rl_new_description);
        // Each view is looked up with a null check, so a layout lacking one skips that part.
        if (itemsRecyclerView != null) {
            itemsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter != null) {
                        // Puts an 8 dp gap below every row but the last: with 3 items, positions 0
                        // and 1 get it and 2 does not.
                        if (position != adapter.getItemCount() - 1) {
                            outRect.bottom = DimenUtils.dp2px(getContext(), 8);
                        }
                    }
                }
            });
            itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            itemsRecyclerView.setAdapter(new UpdateItemAdapter(getContext(), channels));
        }
        View tvDoNotAskAgain =  findViewById(R.id.tv_do_not_ask_again);
        if (tvDoNotAskAgain != null) {
            tvDoNotAskAgain.setOnClickListener(new DoNotAskClickListener(this));
        }
        View tvSkip = findViewById(R.id.tv_skip);
        if (tvSkip != null) {
            tvSkip.setOnClickListener(new SkipClickListener(this));
        }
        View tvTryNow = findViewById(R.id.rl_try_now);
        if (tvTryNow != null) {
            tvTryNow.setOnClickListener(new TryNowClickListener(this));
        }

        // Both turned off, so only the buttons can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public final void dismiss() {
        // Does nothing while the activity is finishing or already destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public final void show() {
        super.show();
        // The window is taken after super.show(), and its background is made transparent so the
        // default dialog frame is not drawn behind the layout.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private static final class UpdateItemHolder extends RecyclerView.ViewHolder {
        private TextView tipText;
        UpdateItemHolder(@NonNull View itemView) {
            super(itemView);
            tipText = itemView.findViewById(R.id.tv_update_tips);
        }
    }


    private static final class UpdateItemAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * Its own copy of the strings, separate from the dialog's list.
         */
        private List<String> items = new ArrayList<>();

        UpdateItemAdapter(Context context, List<String> items) {
            this.context = context;
            this.items.addAll(items);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UpdateItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.layout_item_upgrade_verion, parent, false));
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UpdateItemHolder updateHolder = (UpdateItemHolder) holder;
            // Negative positions are skipped and leave the row's old text.
            if (position >= 0) {
                updateHolder.tipText.setText(items.get(position));
            }
        }
    }


}
