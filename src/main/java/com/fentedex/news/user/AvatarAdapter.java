/*
 * Shows a list of avatar images from URLs and lets the user pick one. A tap stores the tapped
 * row's URL in selectedUrl and rebinds every row, so only rows whose URL equals it show the tick
 * and border. The package-visible fields avatarUrls and selectedUrl are the shared state read on
 * each bind.
 */
package com.fentedex.news.user;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows map one-to-one to this list; getItemCount treats a null list as empty.
     */
    List<String> avatarUrls = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Matched with equals, so if the same URL appears twice, both rows are highlighted.
     */
    String selectedUrl;

    public AvatarAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AvatarViewHolder(this.inflater.inflate(R.layout.avatar_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AvatarViewHolder avatarViewHolder = (AvatarViewHolder) viewHolder;
        String url = this.avatarUrls.get(i);
        // The position is stored as the tag because holders are recycled; the click handler reads
        // it to find the current URL.
        avatarViewHolder.itemView.setTag(Integer.valueOf(i));
        // the selected avatar gets a tick and a red border
        if (TextUtils.isEmpty(this.selectedUrl) || !this.selectedUrl.equals(url)) {
            // 8 is View.GONE and 0 is View.VISIBLE; border color -1 is opaque white, and width 0
            // hides the border anyway.
            avatarViewHolder.tickView.setVisibility(8);
            avatarViewHolder.avatarView.setBorderWidth(0);
            avatarViewHolder.avatarView.setBorderColor(-1);
        } else {
            avatarViewHolder.tickView.setVisibility(0);
            avatarViewHolder.avatarView.setBorderWidth(DimenUtils.dp2px(this.context, 4));
            avatarViewHolder.avatarView.setBorderColor(Color.parseColor("#f70032"));
        }
        // An empty URL skips Glide and shows the default drawable, which Glide also uses as
        // placeholder and error image.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this.context).load(url).apply(RequestOptions.errorOf(R.drawable.avatar)).apply(RequestOptions.placeholderOf(R.drawable.avatar)).into(avatarViewHolder.avatarView);
        } else {
            avatarViewHolder.avatarView.setImageResource(R.drawable.avatar);
        }
    }

    @Override
    public final int getItemCount() {
        if (this.avatarUrls == null) {
            return 0;
        }
        return this.avatarUrls.size();
    }

    private final class AvatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView avatarView;
        private ImageView tickView;

        public AvatarViewHolder(View view) {
            super(view);
            this.avatarView = (CircleImageView) view.findViewById(R.id.avatar_circle);
            this.tickView = (ImageView) view.findViewById(R.id.tick_avatar);
            this.avatarView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // notifyDataSetChanged rebinds every row, which clears the tick from the previously
            // chosen avatar.
            AvatarAdapter.this.selectedUrl = AvatarAdapter.this.avatarUrls.get(((Integer) this.itemView.getTag()).intValue());
            AvatarAdapter.this.notifyDataSetChanged();
        }
    }
}
