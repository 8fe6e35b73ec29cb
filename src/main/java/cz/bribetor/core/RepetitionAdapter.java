/*
 * Binds a list of reminders to RecyclerView rows. Each row shows a title, the repetition text, a
 * countdown, an enable switch, and small icons for sound, vibration, light color and insistent
 * mode. On Android O and later the icons come from the reminder's notification channel, read
 * through one shared AlarmScheduler; otherwise they come from the reminder's own fields. Taps open
 * the editor and long taps open a context menu. Toggling the switch asks the
 * ListContracts.ItemListView listener for the row's new position before moving the row. The
 * adapter keeps and changes the very list object it was given.
 */
package cz.bribetor.core;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cz.zallavex.bribetor.full.R;

import java.util.List;

class RepetitionAdapter extends RecyclerView.Adapter<RepetitionAdapter.ItemHolder> {
    /**
     * Changed in place by the switch handler and by the update methods. Indexes in this list are
     * the adapter positions.
     */
    private List<Reminder> items;
    private Context context;
    private ListContracts.ItemListView listener;
    /**
     * Read once in the constructor from the "dark" setting. It picks white bulb icons when true
     * and black ones otherwise, and a later change to the setting reaches only a new adapter.
     */
    private boolean darkTheme;
    private int enabledColor, disabledColor, channelStateColor;
    /**
     * One instance is reused for every bind, so its fields describe only the row loaded last. They
     * are read right after each loadChannel call.
     */
    private AlarmScheduler channelState;

    RepetitionAdapter(List<Reminder> items, int enabledColor, int disabledColor, int channelStateColor, Context context, ListContracts.ItemListView listener) {
        darkTheme = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("dark", false);
        this.items = items;
        this.context = context;
        this.enabledColor = enabledColor;
        this.disabledColor = disabledColor;
        this.channelStateColor = channelStateColor;
        this.listener = listener;
        channelState = new AlarmScheduler(context);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rep_item, parent, false);
        // The listeners look the item up by the position reported when the click happens, not the
        // one at bind time, so a row moved by the switch still opens the right reminder.
        return new ItemHolder(itemView, new ItemHolder.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Any exception, such as a lookup with NO_POSITION during a pending layout, is
                // swallowed and the tap does nothing.
                try {
                    listener.openEditor(true, items.get(position).getId());
                } catch (Exception e) {
                }
            }
        }, new ItemHolder.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final int position) {
                try {
                    // The menu is anchored to the title view inside the row. The row's root must
                    // be a ConstraintLayout, or the cast throws into the catch below.
                    PopupMenu popup = new PopupMenu(listener.getContext(), ((ConstraintLayout) itemView).getViewById(R.id.tv_title));
                    popup.inflate(R.menu.context_menu);
                    // Skip is shown only for an enabled item whose remaining count is not exactly
                    // 1.
                    if (!items.get(position).isEnabled() || items.get(position).getLimitRemain() == 1) {
                        popup.getMenu().findItem(R.id.context_skip).setVisible(false);
                    }
                    // Exactly one of enable and disable stays visible, the opposite of the item's
                    // current state.
                    if (items.get(position).isEnabled()) {
                        popup.getMenu().findItem(R.id.context_enable).setVisible(false);
                    } else {
                        popup.getMenu().findItem(R.id.context_disable).setVisible(false);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.context_enable:
                                case R.id.context_disable:
                                    // Both toggle by clicking the row's switch, so the change runs
                                    // through the same checked-change handler as a direct tap,
                                    // repositioning included.
                                    itemView.findViewById(R.id.sw_enabled).performClick();
                                    return true;
                                case R.id.context_edit:
                                    listener.openEditor(true, items.get(position).getId());
                                    return true;
                                case R.id.context_delete:
                                    // Removal is left to the listener and uses the position
                                    // captured when the long click happened.
                                    listener.removeItem(position);
                                    return true;
                                case R.id.context_skip:
                                    listener.skipItem(items.get(position).getId());
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                } catch (Exception e) {
                }
                // The long click is consumed even when building the menu failed, so no plain click
                // follows it.
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.repetitionView.setText(items.get(position).describe(context));
        // Stays true when the channel path is not taken or the channel does not exist yet; the
        // item's own fields then pick the icons.
        boolean legacyAlarmMode = true;
        // From Android O on, icons reflect the item's notification channel unless the channel does not exist yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !items.get(position).isAlphaWindow()) {
            // Fills the shared channelState for this reminder's id. channelMissing must be checked
            // before any other field is trusted.
            channelState.loadChannel(items.get(position).getId());
            if (!channelState.channelMissing) {
                legacyAlarmMode = false;
                // In both channel branches every icon is set, because holders are recycled and
                // would otherwise keep the previous row's images. Active icons are tinted with
                // disabledColor.
                if (channelState.notificationsEnabled) {
                    holder.channelStateIcon.setVisibility(View.GONE);
                    if (channelState.hasSound) {
                        holder.soundIcon.setImageResource(R.drawable.ic_volume_up_black_18dp);
                        holder.soundIcon.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        holder.soundIcon.setImageResource(R.drawable.empty_18dp);
                    }
                    if (channelState.vibrates) {
                        holder.vibrationIcon.setImageResource(R.drawable.ic_vibration_black_18dp);
                        holder.vibrationIcon.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        holder.vibrationIcon.setImageResource(R.drawable.empty_18dp);
                    }
                    // AlarmScheduler only ever assigns -1 or 0 through 5, so the cases below cover
                    // every index that can reach this switch.
                    if (channelState.lightColorIndex != -1) {
                        switch (channelState.lightColorIndex) {
                            case 0:
                                if (darkTheme) {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_white_white_18dp);
                                } else {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_white_black_18dp);
                                }
                                break;
                            case 1:
                                if (darkTheme) {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_yellow_white_18dp);
                                } else {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_yellow_black_18dp);
                                }
                                break;
                            case 2:
                                if (darkTheme) {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_green_white_18dp);
                                } else {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_green_black_18dp);
                                }
                                break;
                            case 3:
                                if (darkTheme) {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_blue_white_18dp);
                                } else {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_blue_black_18dp);
                                }
                                break;
                            case 4:
                                if (darkTheme) {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_purple_white_18dp);
                                } else {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_purple_black_18dp);
                                }
                                break;
                            case 5:
                                if (darkTheme) {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_red_white_18dp);
                                } else {
                                    holder.colorIcon.setImageResource(R.drawable.icc_bulb_red_black_18dp);
                                }
                                break;
                        }
                    } else {
                        holder.colorIcon.setImageResource(R.drawable.empty_18dp);
                    }
                    // The insistent icon is always blank when the channel drives the row.
                    holder.insistentIcon.setImageResource(R.drawable.empty_18dp);
                } else {
                    // Notifications are blocked for this channel or for the app. The warning icon
                    // is shown, tinted with channelStateColor, and the other icons are blanked.
                    // Example: a channel at IMPORTANCE_NONE sets notificationsEnabled to false and
                    // lands here.
                    holder.channelStateIcon.setVisibility(View.VISIBLE);
                    holder.channelStateIcon.setColorFilter(channelStateColor, PorterDuff.Mode.SRC_IN);
                    holder.colorIcon.setImageResource(R.drawable.empty_18dp);
                    holder.vibrationIcon.setImageResource(R.drawable.empty_18dp);
                    holder.soundIcon.setImageResource(R.drawable.empty_18dp);
                    holder.insistentIcon.setImageResource(R.drawable.empty_18dp);
                }
            }
        }
        // Example: below Android O, for an item with isAlphaWindow set, or when no channel exists
        // yet, the melody, vibrate, color and isAlphaWindow fields of the item pick the icons.
        if (legacyAlarmMode) {
            holder.channelStateIcon.setVisibility(View.GONE);
            if (items.get(position).isMelodyEnabled()) {
                holder.soundIcon.setImageResource(R.drawable.ic_volume_up_black_18dp);
                holder.soundIcon.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
            } else {
                holder.soundIcon.setImageResource(R.drawable.empty_18dp);
            }
            if (items.get(position).isVibrate()) {
                holder.vibrationIcon.setImageResource(R.drawable.ic_vibration_black_18dp);
                holder.vibrationIcon.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
            } else {
                holder.vibrationIcon.setImageResource(R.drawable.empty_18dp);
            }
            // An item color of -1 means no light, the same test used when its channel is created.
            // Indexes 0 to 5 pick a bulb, white on the dark theme and black otherwise.
            if (items.get(position).getColor() != -1) {
                switch (items.get(position).getColor()) {
                    case 0:
                        if (darkTheme) {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_white_white_18dp);
                        } else {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_white_black_18dp);
                        }
                        break;
                    case 1:
                        if (darkTheme) {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_yellow_white_18dp);
                        } else {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_yellow_black_18dp);
                        }
                        break;
                    case 2:
                        if (darkTheme) {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_green_white_18dp);
                        } else {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_green_black_18dp);
                        }
                        break;
                    case 3:
                        if (darkTheme) {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_blue_white_18dp);
                        } else {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_blue_black_18dp);
                        }
                        break;
                    case 4:
                        if (darkTheme) {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_purple_white_18dp);
                        } else {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_purple_black_18dp);
                        }
                        break;
                    case 5:
                        if (darkTheme) {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_red_white_18dp);
                        } else {
                            holder.colorIcon.setImageResource(R.drawable.icc_bulb_red_black_18dp);
                        }
                        break;
                }
            } else {
                holder.colorIcon.setImageResource(R.drawable.empty_18dp);
            }
            // Only this path ever shows the insistent icon.
            if (items.get(position).isAlphaWindow()) {
                holder.insistentIcon.setImageResource(R.drawable.ic_alarm_black_18dp);
                holder.insistentIcon.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
            } else {
                holder.insistentIcon.setImageResource(R.drawable.empty_18dp);
            }
        }
        boolean isEnabled = items.get(position).isEnabled();
        holder.countdownView.setText(buildCountdown(isEnabled, position));
        // The old listener is cleared before setChecked, so restoring a recycled row's state does
        // not fire the handler left from the row it showed before.
        holder.enabledSwitch.setOnCheckedChangeListener(null);
        holder.enabledSwitch.setChecked(isEnabled);
        if (isEnabled) {
            holder.titleView.setTextColor(enabledColor);
        } else {
            holder.titleView.setTextColor(disabledColor);
        }
        holder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = holder.getAdapterPosition();
                // A row without a position (a layout change is pending) takes no change
                if (pos == RecyclerView.NO_POSITION) return;
                // The listener returns the index where the item belongs after the change, or -1.
                // On -1 the item, the title color and the countdown are left as they were.
                int newPosition = listener.findPosition(items.get(pos).getId(), isChecked, pos);
                if (newPosition != -1) {
                    items.get(pos).setEnabled(isChecked);
                    if (isChecked) {
                        holder.titleView.setTextColor(enabledColor);
                    } else {
                        holder.titleView.setTextColor(disabledColor);
                    }
                    holder.countdownView.setText(buildCountdown(isChecked, pos));
                    // Example: toggling the item at 0 with newPosition 3 removes it from 0 and
                    // inserts it at 3. The items that were at 1 to 3 shift up by one, and the move
                    // is animated.
                    if (pos != newPosition) {
                        Reminder item = items.remove(pos);
                        items.add(newPosition, item);
                        notifyItemMoved(pos, newPosition);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The reminder's id is used as the row id.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * Moves or refreshes the row of a reminder matched by id, taking its target index from
     * getSortOrder. Example: the item with id 9 found at index 4 with sort order 1 is removed at 4
     * and inserted at 1; found at index 1, it is replaced in place. If the id is not in the list,
     * item_index ends equal to the size, the remove or set throws, and the exception is only
     * printed.
     */
    void updateItem(Reminder item) {
        try {
            int list_index = item.getSortOrder();
            int item_index = 0;
            while (item_index < items.size()) {
                if (items.get(item_index).getId() == item.getId()) {
                    break;
                }
                item_index++;
            }
            if (item_index != list_index) {
                items.remove(item_index);
                notifyItemRemoved(item_index);
                items.add(list_index, item);
                notifyItemInserted(list_index);
            } else {
                items.set(item_index, item);
                notifyItemChanged(item_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    void replaceItem(Reminder item, int position) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Keeps the given list object itself and redraws every row.
     */
    void setItems(List<Reminder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * For an enabled row, gives the next firing time relative to now, abbreviated and at minute
     * resolution, followed by the count text when the item has a limit. A disabled row gets only
     * the count text, or an empty string. The state to show is passed in instead of being read
     * from the item.
     */
    private CharSequence buildCountdown(boolean isChecked, int pos) {
        Reminder item = items.get(pos);
        if (isChecked) {
            if (item.hasLimit()) {
                return DateUtils.getRelativeTimeSpanString(item.getNextTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE) + " " + item.getCountText();
            }
            return DateUtils.getRelativeTimeSpanString(item.getNextTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        }
        if (item.hasLimit()) {
            return item.getCountText();
        }
        return "";
    }

    /**
     * Looks up the row's views once per holder. Clicks and long clicks are taken on the ll_item
     * layout, not the whole row, and report the position given by getAdapterPosition().
     */
    static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView titleView, repetitionView, countdownView;
        SwitchCompat enabledSwitch;
        ImageView soundIcon, vibrationIcon, insistentIcon, colorIcon, channelStateIcon;
        ConstraintLayout itemLayout;

        interface OnItemClickListener {
            void onItemClick(int position);
        }

        interface OnItemLongClickListener {
            boolean onItemLongClick(int position);
        }

        OnItemClickListener clickListener;
        OnItemLongClickListener longClickListener;

        ItemHolder(View itemView, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
            super(itemView);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            titleView = this.itemView.findViewById(R.id.tv_title);
            repetitionView = this.itemView.findViewById(R.id.tv_repetition);
            countdownView = this.itemView.findViewById(R.id.tv_countdown);
            enabledSwitch = this.itemView.findViewById(R.id.sw_enabled);
            itemLayout = this.itemView.findViewById(R.id.ll_item);
            soundIcon = this.itemView.findViewById(R.id.iv_sound);
            vibrationIcon = this.itemView.findViewById(R.id.iv_vibration);
            insistentIcon = this.itemView.findViewById(R.id.iv_insistent);
            colorIcon = this.itemView.findViewById(R.id.iv_color);
            channelStateIcon = this.itemView.findViewById(R.id.iv_channel_state);
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // May report NO_POSITION while a layout is pending; the adapter's click handlers catch
            // the lookup failure that follows.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return longClickListener.onItemLongClick(getAdapterPosition());
        }
    }
}
