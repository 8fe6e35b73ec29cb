/*
 * Shows RepItem entries in a RecyclerView, each with a title, recurrence text, icons for sound,
 * vibration, insistent alert and colour, a countdown and an enable switch. The adapter keeps the
 * list passed to it and reorders it in place when an item is toggled or updated. The
 * AdapterInterface owner performs the real actions: opening the editor, skipping, deleting, and
 * storing the enabled state, which returns the item's new position. Owner-driven changes arrive
 * through updateOnAlarm, removeItem, refreshItem and refreshAll, each of which edits the list and
 * sends the matching notify call. Icon tint follows the "dark" flag, which is read once from the
 * "Settings" preferences.
 */
package cz.zallavex.bribetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for RepItem objects data
 **/

class RepAdapter extends RecyclerView.Adapter<RepAdapter.RepViewHolder> {
    private final static String TAG = "RepAdapter";
    private List<RepItem> dataset;
    /**
     * Title text colours for enabled and disabled items respectively.
     */
    private int primaryColor, secondaryColor;
    private Context context;
    private RepInterfaces.AdapterInterface adapterInterface;

    /**
     * Read once in the constructor, so a later change of the dark setting affects only a newly
     * built adapter.
     */
    private boolean isDark = false;

    /**
     * Holds one row's views and turns taps on the row layout into adapter positions for the
     * callbacks supplied by onCreateViewHolder, so the holder itself never touches the list.
     */
    static class RepViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        interface IRepItemClickListener {
            void onRepItemClick(int position);
        }
        interface IRepItemLongClickListener {
            boolean onRepItemLongClick(int position);
        }
        IRepItemClickListener repItemClickListener;
        IRepItemLongClickListener repItemLongClickListener;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvCountdown;
        SwitchCompat swEnabled;
        LinearLayout llItem;
        ImageView ivSound;
        ImageView ivVibration;
        ImageView ivInsistent;
        ImageView ivColor;

        RepViewHolder(View v, IRepItemClickListener clickListener, IRepItemLongClickListener longClickListener) {
            super(v);
            repItemClickListener = clickListener;
            repItemLongClickListener = longClickListener;
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDescription = itemView.findViewById(R.id.tv_repetition);
            tvCountdown = itemView.findViewById(R.id.tv_countdown);
            swEnabled = itemView.findViewById(R.id.sw_enabled);
            llItem = itemView.findViewById(R.id.ll_item);
            ivSound = itemView.findViewById(R.id.iv_sound);
            ivVibration = itemView.findViewById(R.id.iv_vibration);
            ivInsistent = itemView.findViewById(R.id.iv_insistent);
            ivColor = itemView.findViewById(R.id.iv_color);

            // Only the inner row layout takes clicks and long clicks, so the enable switch keeps
            // its own touch handling.
            llItem.setOnClickListener(this);
            llItem.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION (-1) while a layout change is pending; such a tap
            // is ignored, as the dataset has no row there.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                repItemClickListener.onRepItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press without a position returns false so it is not consumed; otherwise the
            // listener's result decides.
            return getAdapterPosition() != RecyclerView.NO_POSITION
                    && repItemLongClickListener.onRepItemLongClick(getAdapterPosition());
        }
    }

    // constructor:
    RepAdapter(List<RepItem> dataset, int primaryColor, int secondaryColor, Context context, RepInterfaces.AdapterInterface adapterInterface) {
        Log.v(TAG, "<adapter constructor> ");

        // The dark flag selects the white or black icon variants in onBindViewHolder.
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        isDark = settings.getBoolean("dark", false);

        this.dataset = dataset;
        this.context = context;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.adapterInterface = adapterInterface;
    }

    @Override
    public RepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rep_item, parent, false);

        // The listeners are created once per holder and read the list at tap time with the
        // position the holder reports, so they follow later reorderings of the list.
        RepViewHolder vh = new RepViewHolder(v, new RepViewHolder.IRepItemClickListener() {
            @Override
            public void onRepItemClick(int position) {
                adapterInterface.runEditor(true, dataset.get(position).getId());
            }
        }, new RepViewHolder.IRepItemLongClickListener() {
            @Override
            public boolean onRepItemLongClick(final int position) {
                // The popup anchors to the first child of the root layout's second child, so this
                // cast depends on the view structure of rep_item.
                PopupMenu popup = new PopupMenu(adapterInterface.getMainContext(), ((LinearLayout)((LinearLayout)v).getChildAt(1)).getChildAt(0));
                popup.inflate(R.menu.context_menu);
                // Skip is offered only for an enabled item that does not have exactly one
                // repetition left; of enable and disable, only the one opposite to the current
                // state is shown.
                if (!dataset.get(position).isEnabled() || dataset.get(position).getLimitRemain() == 1)
                    popup.getMenu().findItem(R.id.context_skip).setVisible(false);

                if (dataset.get(position).isEnabled())
                    popup.getMenu().findItem(R.id.context_enable).setVisible(false);
                else
                    popup.getMenu().findItem(R.id.context_disable).setVisible(false);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()) {
                            case R.id.context_enable:
                            // Enable and disable click the row's switch, so the toggle goes
                            // through the same checked-change listener as a direct tap, including
                            // the owner call and any move.
                            case R.id.context_disable: v.findViewById(R.id.sw_enabled).performClick(); return true;
                            case R.id.context_edit: adapterInterface.runEditor(true, dataset.get(position).getId()); return true;
                            case R.id.context_skip: adapterInterface.skipItem(dataset.get(position).getId()); return true;
                            // Delete hands the owner the position, whereas edit and skip pass the
                            // item's id.
                            case R.id.context_delete: adapterInterface.deleteItem(position); return true;
                        }
                        return false;
                    }
                });
                popup.show();
                return true;
            }});
        return vh;
    }

    @Override
    public void onBindViewHolder(final RepViewHolder holder, final int position) {
        Log.v(TAG, "onBindViewHolder " + position);
        holder.tvTitle.setText(dataset.get(position).getTitle());
        holder.tvDescription.setText(dataset.get(position).getFormattedRecurrence(context));

        // Each flag shows a white or black icon by theme, or a blank 18dp image when off, so a
        // recycled row never keeps a previous item's icon.
        if (dataset.get(position).isSound()) {
            if (isDark)
                holder.ivSound.setImageResource(R.drawable.ic_volume_up_white_18dp);
            else
                holder.ivSound.setImageResource(R.drawable.ic_volume_up_black_18dp);
        } else {
            holder.ivSound.setImageResource(R.drawable.empty_18dp);
        }

        if (dataset.get(position).isVibrate()) {
            if (isDark)
                holder.ivVibration.setImageResource(R.drawable.ic_vibration_white_18dp);
            else
                holder.ivVibration.setImageResource(R.drawable.ic_vibration_black_18dp);
        } else {
            holder.ivVibration.setImageResource(R.drawable.empty_18dp);
        }

        if (dataset.get(position).isInsistent()) {
            if (isDark)
                holder.ivInsistent.setImageResource(R.drawable.ic_alarm_white_18dp);
            else
                holder.ivInsistent.setImageResource(R.drawable.ic_alarm_black_18dp);
        } else {
            holder.ivInsistent.setImageResource(R.drawable.empty_18dp);
        }

        // A colour index of -1 means no colour; 0 to 5 select the white, yellow, green, blue,
        // purple and red bulbs.
        if (dataset.get(position).getColorIndex() != -1) {
            switch (dataset.get(position).getColorIndex()) {
                case 0:
                    if (isDark)
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_white_white_18dp);
                    else
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_white_black_18dp);
                    break;
                case 1:
                    if (isDark)
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_yellow_white_18dp);
                    else
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_yellow_black_18dp);
                    break;
                case 2:
                    if (isDark)
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_green_white_18dp);
                    else
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_green_black_18dp);
                    break;
                case 3:
                    if (isDark)
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_blue_white_18dp);
                    else
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_blue_black_18dp);
                    break;
                case 4:
                    if (isDark)
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_purple_white_18dp);
                    else
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_purple_black_18dp);
                    break;
                case 5:
                    if (isDark)
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_red_white_18dp);
                    else
                        holder.ivColor.setImageResource(R.drawable.icc_bulb_red_black_18dp);
                    break;
            }
        } else {
            holder.ivColor.setImageResource(R.drawable.empty_18dp);
        }

        boolean isEnabled = dataset.get(position).isEnabled();
        holder.tvCountdown.setText(getCountdownText(isEnabled, position));
        // The old listener is removed before setChecked because, on a recycled holder, setting the
        // state would otherwise fire the previous binding's listener and toggle an item the user
        // did not touch.
        holder.swEnabled.setOnCheckedChangeListener(null);
        holder.swEnabled.setChecked(isEnabled);
        if (isEnabled) {
            holder.tvTitle.setTextColor(primaryColor);
        } else {
            holder.tvTitle.setTextColor(secondaryColor);
        }
        holder.swEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The position is read when the switch changes rather than taken from the bind
                // call, because the row may have moved since it was bound.
                int itemPosition = holder.getAdapterPosition();
                // A row without a position (a layout change is pending) takes no change
                if (itemPosition == RecyclerView.NO_POSITION) return;
                // The owner applies the change and returns the index where the item now belongs,
                // or -1, in which case nothing here is updated.
                int newPosition = adapterInterface.setRepItemEnabled(dataset.get(itemPosition).getId(), isChecked, itemPosition);

                if (newPosition != -1) {
                    dataset.get(itemPosition).setEnabled(isChecked);
                    if (isChecked) {
                        holder.tvTitle.setTextColor(primaryColor);
                    } else {
                        holder.tvTitle.setTextColor(secondaryColor);
                    }

                    holder.tvCountdown.setText(getCountdownText(isChecked, itemPosition));

                    // Example: an item at 4 whose new position is 1 is removed from 4 and inserted
                    // at 1, and notifyItemMoved(4, 1) animates the row; the countdown text was set
                    // just before, while the item was still at itemPosition.
                    if (itemPosition != newPosition) {
                        Log.v(TAG, "swap from " + itemPosition + " to " + newPosition + " + notifyitemmoved");
                        RepItem temp = dataset.remove(itemPosition);
                        dataset.add(newPosition, temp);
                        notifyItemMoved(itemPosition, newPosition);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Returns the id of the item now at the given position.
     */
    public long getId(int position) {
        return dataset.get(position).getId();
    }

    void updateOnAlarm(RepItem repItem) {
        try {
            // getSpecialPosition gives the index where the updated item belongs in the list.
            int newPosition = repItem.getSpecialPosition();
            int oldPosition = 0;
            // Linear search by id; if no item matches, the index ends equal to the list size.
            while(oldPosition < dataset.size()) { //find old position
                if (dataset.get(oldPosition).getId() == repItem.getId())
                    break;
                ++oldPosition;
            }

            // When the position changed, the removal and the insertion are notified separately and
            // in the same order as the list edits; otherwise the entry is replaced in place and
            // only that row rebinds.
            if (oldPosition != newPosition) { //if position changed
                dataset.remove(oldPosition); //remove from old position and rearrange
                notifyItemRemoved(oldPosition);
                dataset.add(newPosition, repItem); //insert to new position
                notifyItemInserted(newPosition);
            } else {
                dataset.set(oldPosition, repItem); //insert to old position
                notifyItemChanged(oldPosition);
            }
        } catch (Exception e) {
            // Any exception from the lookup or the list edits is printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * The position has to be a current list index; the list entry and the row are removed
     * together.
     */
    void removeItem(int position) {
        Log.v(TAG, "remove item");
        dataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces the item at the given index in place and rebinds only that row.
     */
    void refreshItem(RepItem repItem, int adapterPosition) {
        dataset.set(adapterPosition, repItem);
        notifyItemChanged(adapterPosition);
    }

    /**
     * Adopts the given list as the adapter's own without copying it, then rebinds every row.
     */
    void refreshAll(List<RepItem> dataset) {
        Log.v(TAG, "refresh all");
        this.dataset = dataset;
        notifyDataSetChanged();
    }

    /**
     * Enabled items show the time to the next run relative to now, abbreviated at minute
     * resolution, and add a space and the limit text if they are limited. Disabled items show only
     * the limit text, or an empty string when unlimited.
     */
    private CharSequence getCountdownText(boolean isEnabled, int position) {
        RepItem item = dataset.get(position);
        return isEnabled ?
                (item.isLimited() ?
                        DateUtils.getRelativeTimeSpanString(item.getNextTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE) + " " + item.getLimitString() :
                        (DateUtils.getRelativeTimeSpanString(item.getNextTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE))
                )
                :
                (item.isLimited() ?
                        item.getLimitString() :
                        ""
                );
    }
}
