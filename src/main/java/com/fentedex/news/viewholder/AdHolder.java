/*
 * Shows one list ad whose image URL, link and show flag all come from remote configuration.
 * refresh loads the image only when a URL is set and the flag is on. A tap on the image opens the
 * configured link through the UI bus service. The close button turns the flag off and asks the
 * presenter to remove this row.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.util2.ServiceLocator;
import com.netease.tech.uibus.UIBusService;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class AdHolder extends ArticleViewHolder2<SpacerData> implements View.OnClickListener {

    @Override
    public final void refresh() {
        // Both checks are needed: an empty URL gives nothing to load, and a dismissed ad must not
        // load a new image on rebind.
        if (!TextUtils.isEmpty(RemoteConfigManager.getListAdImg()) && RemoteConfigManager.getListAdShow()) {
            appService.loadImage(activity, RemoteConfigManager.getListAdImg(), adImage, R.drawable.feed_ad_load, R.drawable.feed_ad_load);
        }
    }

    private View adView;

    private ImageView adImage;

    private ImageView closeButton;

    public AdHolder(@NonNull Activity activity,
                    @NonNull Fragment fragment,
                    @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void initView(@NonNull View view) {
        adView = view.findViewById(R.id.ad_view);
        adImage = view.findViewById(R.id.list_ad);
        adImage.setOnClickListener(this);
        closeButton = view.findViewById(R.id.close_ad);
        closeButton.setOnClickListener(this);
    }

    @Override
    public final void bindPayloads(List list) {

    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.list_ad) {
            // The link opens only when an image URL is also set, so a tap on the placeholder with
            // no ad configured does nothing.
            if (!TextUtils.isEmpty(RemoteConfigManager.getListAdImg()) && !TextUtils.isEmpty(RemoteConfigManager.getListAdLink())) {
                ServiceLocator.getService(UIBusService.class).openUri(RemoteConfigManager.getListAdLink(), null);
            }
        } else if (id == R.id.close_ad) {
            // The flag is cleared before removal, so a later bind skips the image load.
            RemoteConfigManager.setListAdShow(false);
            presenter.notifyItemRemoved(getAdapterPosition(), data);
        }
    }
}
