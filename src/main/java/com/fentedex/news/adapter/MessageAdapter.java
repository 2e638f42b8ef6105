/*
 * Binds each Message to a row with its title, its text and a relative time from
 * TimeUtils2.formatTimeAgo. Callers fill the public messages list directly and must notify the
 * adapter themselves, since nothing here does. A tap on a row whose url is set starts MainActivity
 * with that url as the intent's data; other rows ignore taps.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.data.Message;
import com.fentedex.news.util2.TimeUtils2;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the message centre: title, text and time; a tap opens the message's link through
 * MainActivity's router.
 */
public final class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    /**
     * Public and filled by the owner. Because it is final, the owner clears and refills this same
     * list rather than replacing it.
     */
    public final List<Message> messages = new ArrayList<>();
    private final Activity activity;

    public MessageAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the activity rather than with the parent's context, so rows take the
        // activity's theme.
        return new MessageHolder(LayoutInflater.from(activity).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        final Message message = messages.get(position);
        holder.title.setText(message.title);
        holder.content.setText(message.content);
        holder.time.setText(TimeUtils2.formatTimeAgo(message.time));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A url that is null or empty makes the row do nothing on a tap. Any other url is
                // parsed as it is, and MainActivity decides where it leads.
                if (!TextUtils.isEmpty(message.url)) {
                    activity.startActivity(new Intent(activity, MainActivity.class).setData(Uri.parse(message.url)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static final class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;
        final TextView time;

        MessageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.message_title);
            content = itemView.findViewById(R.id.message_content);
            time = itemView.findViewById(R.id.message_time);
        }
    }
}
