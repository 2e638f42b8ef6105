/*
 * Alert dialog that shows a team selection layout and closes when its ok view is tapped or when
 * the user touches outside it. The click handler is attached only if the layout contains a view
 * with the ok id.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.transsnet.news.more.common.R;

public final class TeamSelectDialog extends AlertDialog {

    public TeamSelectDialog(@NonNull Context context) {
        super(context);
    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before findViewById, which finds nothing until the layout
        // exists.
        setContentView(R.layout.dialog_select_team);
        View view = findViewById(R.id.ok);
        setCanceledOnTouchOutside(true);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }
}
