/*
 * Displays a match timeline as a list of typed rows. Each item's type field picks one of eight row
 * layouts in onCreateViewHolder. onBindViewHolder hands the position to the holder's own bind,
 * which reads the item back from the adapter's list. Only the normal and no-time rows fill in
 * data. For each side they show an event icon, looked up by event description in the map given to
 * the constructor, plus either a player name or substitution in and out names. The other rows show
 * their layout as inflated.
 */
package com.fentedex.news.football.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.football.data.TimelineBean;
import com.fentedex.news.football.data.TimelineItemData;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TimelineAdapter extends RecyclerView.Adapter {

    /**
     * Used for every layout inflation in onCreateViewHolder instead of the parent's context.
     */
    private Context context;

    /**
     * Owned by the adapter. updateItems copies entries into it instead of keeping the caller's
     * list.
     */
    private List<TimelineBean> items = new ArrayList<>();
    /**
     * Maps an event description string to a drawable resource id. The constructor replaces this
     * empty map with the caller's map, which is kept by reference.
     */
    private HashMap<String, Integer> eventIcons = new HashMap<>();

    public TimelineAdapter(Context context,HashMap<String,Integer> eventIcons) {
        this.context = context;
        this.eventIcons = eventIcons;
    }

    /**
     * Clears and refills the same list object, so holders that read items see the new entries. A
     * null argument leaves the current items unchanged, while an empty list clears them.
     */
    public final void updateItems(List<TimelineBean> newItems) {
        if (newItems != null) {
            this.items.clear();
            this.items.addAll(newItems);
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The stored type code goes straight to onCreateViewHolder, so the codes used in the data
        // must match the cases there.
        return this.items.get(position).type;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Codes 0, 1, 2, 3, 5, 7 and 8 each have their own layout. Any other value, such as 4 or
        // 6, falls through to the uncertain layout.
        switch (viewType) {
            case 0:
                return new StartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_line_start, parent, false));
            case 1:
                return new MediumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_line_medium, parent, false));
            case 2:
                return new EndViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_line_end, parent, false));
            case 3:
                return new NormalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_line_normal, parent, false));
            case 5:
                return new NoTimeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_line_no_time, parent, false));
            case 7:
                return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_line_footer, parent, false));
            case 8:
                return new BlankViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_line_blank, parent, false));
            default:
                return new UncertainViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_line_uncertain, parent, false));
        }
    }

    /**
     * Every holder that onCreateViewHolder creates extends TimelineViewHolder, so this cast holds
     * for all type codes.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TimelineViewHolder) holder).bind(position);
    }

    /**
     * Base holder whose bind takes a position rather than an item, because the inner classes read
     * items from the enclosing adapter's list.
     */
    abstract class TimelineViewHolder extends RecyclerView.ViewHolder {

        public TimelineViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    /**
     * Bind does nothing, so the row shows its layout exactly as inflated. The blank, start,
     * medium, end and uncertain holders below behave the same way.
     */
    final class FooterViewHolder extends TimelineViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override final void bind(int position) {
        }
    }

    final class BlankViewHolder extends TimelineViewHolder {

        public BlankViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override final void bind(int position) {
        }
    }

    final class StartViewHolder extends TimelineViewHolder {
        public StartViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        @Override
        final void bind(int position) {

        }
    }

    final class MediumViewHolder extends TimelineViewHolder {
        public MediumViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        @Override
        final void bind(int position) {

        }
    }

    final class EndViewHolder extends TimelineViewHolder {
        public EndViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        @Override
        final void bind(int position) {

        }
    }

    /**
     * Row for type code 3, an event with a minute. It has a time label and, for each side, an
     * event icon plus either a single player name or substitution in and out names.
     */
    final class NormalViewHolder extends TimelineViewHolder {
        TextView homePlayerName;
        ImageView homeEventIcon;
        TextView homePlayerIn;
        TextView homePlayerOut;
        TextView time;
        TextView awayPlayerName;
        ImageView awayEventIcon;
        TextView awayPlayerIn;
        TextView awayPlayerOut;

        public NormalViewHolder(@NonNull View itemView) {
            super(itemView);

            homePlayerName = itemView.findViewById(R.id.tv_home_person_name);
            homeEventIcon = itemView.findViewById(R.id.iv_home_event_icon);
            homePlayerIn = itemView.findViewById(R.id.tv_home_person_in);
            homePlayerOut = itemView.findViewById(R.id.tv_home_person_out);
            time = itemView.findViewById(R.id.tv_time);
            awayPlayerName = itemView.findViewById(R.id.tv_away_person_name);
            awayEventIcon = itemView.findViewById(R.id.iv_away_event_icon);
            awayPlayerIn = itemView.findViewById(R.id.tv_away_person_in);
            awayPlayerOut = itemView.findViewById(R.id.tv_away_person_out);
        }
        @Override
        final void bind(int position) {
            TimelineBean item = items.get(position);
            // The item's data is cast to TimelineItemData, so items of this type must carry that
            // class or null. With null data, no view is updated.
            TimelineItemData itemData = (TimelineItemData) item.data;
            if (itemData != null){
                // The minute is followed by a quote mark, so a minute of 45 shows as 45‘.
                time.setText(itemData.getMinute() + "‘");

                if (itemData.getHomeEventDesc()!=null){
                    // Visibility is set in both branches because the holder is recycled between
                    // rows with and without an event on this side.
                    homeEventIcon.setVisibility(View.VISIBLE);
                    // An event description missing from the icon map gives null, which leaves the
                    // icon empty.
                    Integer drawable = eventIcons.get(itemData.getHomeEventDesc());
                    homeEventIcon.setImageResource(drawable != null ? drawable : 0);
                }else{
                    homeEventIcon.setVisibility(View.GONE);
                }

                if (itemData.getAwayEventDesc()!=null){
                    awayEventIcon.setVisibility(View.VISIBLE);
                    Integer drawable = eventIcons.get(itemData.getAwayEventDesc());
                    awayEventIcon.setImageResource(drawable != null ? drawable : 0);
                }else{
                    awayEventIcon.setVisibility(View.GONE);
                }

                // The three player checks run in order, and later ones override earlier ones. A
                // normal name hides the in and out names, then an in or out name hides the normal
                // name. With a normal name and an in name both set, only the in name stays
                // visible. With in and out both set, both show and the name is hidden.
                if (itemData.getHomePlayerNormal()!=null){
                    homePlayerIn.setVisibility(View.GONE);
                    homePlayerOut.setVisibility(View.GONE);
                    homePlayerName.setText(itemData.getHomePlayerNormal());
                    homePlayerName.setVisibility(View.VISIBLE);
                }else{
                    homePlayerName.setVisibility(View.GONE);
                }
                if (itemData.getHomePlayerIn()!=null){
                    homePlayerName.setVisibility(View.GONE);
                    homePlayerIn.setText(itemData.getHomePlayerIn());
                    homePlayerIn.setVisibility(View.VISIBLE);
                }else{
                    homePlayerIn.setVisibility(View.GONE);
                }
                if (itemData.getHomePlayerOut()!=null){
                    homePlayerName.setVisibility(View.GONE);
                    homePlayerOut.setText(itemData.getHomePlayerOut());
                    homePlayerOut.setVisibility(View.VISIBLE);
                }else{
                    homePlayerOut.setVisibility(View.GONE);
                }

                // The away side repeats the same order of checks and reaches the same outcomes as
                // the home side.
                if (itemData.getAwayPlayerNormal()!=null){
                    awayPlayerIn.setVisibility(View.GONE);
                    awayPlayerOut.setVisibility(View.GONE);
                    awayPlayerName.setText(itemData.getAwayPlayerNormal());
                    awayPlayerName.setVisibility(View.VISIBLE);
                }else{
                    awayPlayerName.setVisibility(View.GONE);
                }
                if (itemData.getAwayPlayerIn()!=null){
                    awayPlayerName.setVisibility(View.GONE);
                    awayPlayerIn.setText(itemData.getAwayPlayerIn());
                    awayPlayerIn.setVisibility(View.VISIBLE);
                }else{
                    awayPlayerIn.setVisibility(View.GONE);
                }
                if (itemData.getAwayPlayerOut()!=null){
                    awayPlayerName.setVisibility(View.GONE);
                    awayPlayerOut.setText(itemData.getAwayPlayerOut());
                    awayPlayerOut.setVisibility(View.VISIBLE);
                }else{
                    awayPlayerOut.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Fallback holder for any type code without its own case in onCreateViewHolder.
     */
    final class UncertainViewHolder extends TimelineViewHolder {
        public UncertainViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        @Override
        final void bind(int position) {
        }
    }

    /**
     * Row for type code 5. It shows the same per-side icons and names as the normal row, but has
     * no time label.
     */
    final class NoTimeViewHolder extends TimelineViewHolder {

        TextView homePlayerName;
        ImageView homeEventIcon;
        TextView homePlayerIn;
        TextView homePlayerOut;
        TextView awayPlayerName;
        ImageView awayEventIcon;
        TextView awayPlayerIn;
        TextView awayPlayerOut;

        public NoTimeViewHolder(@NonNull View itemView) {
            super(itemView);

            homePlayerName = itemView.findViewById(R.id.tv_home_person_name);
            homeEventIcon = itemView.findViewById(R.id.iv_home_event_icon);
            homePlayerIn = itemView.findViewById(R.id.tv_home_person_in);
            homePlayerOut = itemView.findViewById(R.id.tv_home_person_out);
            awayPlayerName = itemView.findViewById(R.id.tv_away_person_name);
            awayEventIcon = itemView.findViewById(R.id.iv_away_event_icon);
            awayPlayerIn = itemView.findViewById(R.id.tv_away_person_in);
            awayPlayerOut = itemView.findViewById(R.id.tv_away_person_out);
        }

        @Override
        final void bind(int position) {
            TimelineBean item = items.get(position);
            TimelineItemData itemData = (TimelineItemData) item.data;
            // As in the normal row, null data leaves every view unchanged.
            if (itemData != null){


                if (itemData.getHomeEventDesc()!=null){
                    // An event description with no entry in the icon map gives null here, which
                    // leaves the icon empty.
                    Integer drawable = eventIcons.get(itemData.getHomeEventDesc());
                    homeEventIcon.setImageResource(drawable != null ? drawable : 0);
                    homeEventIcon.setVisibility(View.VISIBLE);
                }else{
                    homeEventIcon.setVisibility(View.GONE);
                }

                // The icon is set before it is made visible. With no away event the view is
                // removed from the layout with GONE rather than just hidden.
                if (itemData.getAwayEventDesc()!=null){
                    Integer drawable = eventIcons.get(itemData.getAwayEventDesc());
                    awayEventIcon.setImageResource(drawable != null ? drawable : 0);
                    awayEventIcon.setVisibility(View.VISIBLE);
                }else{
                    awayEventIcon.setVisibility(View.GONE);
                }

                // The order of checks matches the normal row. A later in or out name hides the
                // normal name, so with in and out both set both names show and the normal name is
                // hidden.
                if (itemData.getHomePlayerNormal()!=null){
                    homePlayerIn.setVisibility(View.GONE);
                    homePlayerOut.setVisibility(View.GONE);
                    homePlayerName.setText(itemData.getHomePlayerNormal());
                    homePlayerName.setVisibility(View.VISIBLE);
                }else{
                    homePlayerName.setVisibility(View.GONE);
                }
                if (itemData.getHomePlayerIn()!=null){
                    homePlayerName.setVisibility(View.GONE);
                    homePlayerIn.setText(itemData.getHomePlayerIn());
                    homePlayerIn.setVisibility(View.VISIBLE);
                }else{
                    homePlayerIn.setVisibility(View.GONE);
                }
                if (itemData.getHomePlayerOut()!=null){
                    homePlayerName.setVisibility(View.GONE);
                    homePlayerOut.setText(itemData.getHomePlayerOut());
                    homePlayerOut.setVisibility(View.VISIBLE);
                }else{
                    homePlayerOut.setVisibility(View.GONE);
                }

                if (itemData.getAwayPlayerNormal()!=null){
                    awayPlayerIn.setVisibility(View.GONE);
                    awayPlayerOut.setVisibility(View.GONE);
                    awayPlayerName.setText(itemData.getAwayPlayerNormal());
                    awayPlayerName.setVisibility(View.VISIBLE);
                }else{
                    awayPlayerName.setVisibility(View.GONE);
                }
                if (itemData.getAwayPlayerIn()!=null){
                    awayPlayerName.setVisibility(View.GONE);
                    awayPlayerIn.setText(itemData.getAwayPlayerIn());
                    awayPlayerIn.setVisibility(View.VISIBLE);
                }else{
                    awayPlayerIn.setVisibility(View.GONE);
                }
                if (itemData.getAwayPlayerOut()!=null){
                    awayPlayerName.setVisibility(View.GONE);
                    awayPlayerOut.setText(itemData.getAwayPlayerOut());
                    awayPlayerOut.setVisibility(View.VISIBLE);
                }else{
                    awayPlayerOut.setVisibility(View.GONE);
                }

            }
        }
    }
}
