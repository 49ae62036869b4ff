/*
 * Holds the chat list's rows and serves as the RecyclerView adapter and as the presenter's adapter
 * view and model. init replaces the rows with a fetch result. Maps keyed by chat id and manager id
 * give each row its last message and manager name. receiveChannelModel merges socket models into
 * the same state. Checked ids sit in an insertion-ordered set, which the presenter's delete loop
 * drains one id at a time through getCheckedChatId and removeUserChat. A row tap goes to the check
 * listener in edit mode and to the click listener otherwise.
 */
package com.dordavel.channel.plugin.android.activity.userchat_list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.ChannelStore;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.ChannelModel;
import com.dordavel.channel.plugin.android.model.rest.Manager;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.model.wrapper.UserChatsWrapper;
import com.dordavel.channel.plugin.android.presenter.userchat.UserChatAdapterContract;
import com.dordavel.channel.plugin.android.util.TimeUtils;
import com.dordavel.channel.plugin.android.util.Views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The guest's chats, newest updatedAt first: each row shows the chat's last message, the
 * manager's (or else the channel's) name, the time and the unread count of the guest's session.
 * In edit mode rows carry check boxes and a tap checks them.
 */
public class UserChatListAdapter extends RecyclerView.Adapter<UserChatListAdapter.Holder>
        implements UserChatAdapterContract.View, UserChatAdapterContract.Model {

    private final Context context;
    /**
     * Kept sorted by updatedAt descending, falling back to createdAt. Chats marked removed are
     * never kept.
     */
    private final List<UserChat> userChats = new ArrayList<>();
    /**
     * One message per chat id.
     */
    private final Map<String, Message> lastMessages = new HashMap<>();
    /**
     * init adds managers but never clears them, so managers from earlier fetches stay.
     */
    private final Map<String, Manager> managers = new HashMap<>();
    /**
     * Insertion order makes getCheckedChatId return the earliest chat that is still checked.
     */
    private final Set<String> checkedChatIds = new LinkedHashSet<>();
    private boolean isEdit = false;
    /**
     * False from stopRefreshBySocket until the next init.
     */
    private boolean refreshBySocket = true;
    @Nullable private OnUserChatClickListener clickListener;
    @Nullable private OnUserChatCheckListener checkListener;

    public UserChatListAdapter(Context context) {
        this.context = context;
    }

    // ---- UserChatAdapterContract.View ----

    @Override
    public void setOnUserChatClickListener(OnUserChatClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setOnUserChatCheckListener(OnUserChatCheckListener listener) {
        checkListener = listener;
    }

    @Override
    public void setEditMode(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public void removeUserChat(UserChat userChat) {
        removeUserChat(userChat.getId());
    }

    /**
     * Drops the chat's row and its check.
     */
    public void removeUserChat(String chatId) {
        // The check is dropped even when the chat has no row.
        checkedChatIds.remove(chatId);
        int position = indexOf(chatId);
        if (position >= 0) {
            userChats.remove(position);
            // Notifies only the removed position, leaving the other rows bound.
            notifyItemRemoved(position);
        }
    }

    /**
     * Toggles the chat's check.
     */
    @Override
    public void checkUserChat(String chatId) {
        // remove returns false when the id was absent, and only then is it added. For example, {a}
        // with a toggled gives {}, and with b toggled gives {a, b}.
        if (!checkedChatIds.remove(chatId)) {
            checkedChatIds.add(chatId);
        }
        notifyChat(chatId);
    }

    // ---- UserChatAdapterContract.Model ----

    /**
     * Replaces the rows with the fetched chats and turns socket updates back on.
     */
    @Override
    public void init(UserChatsWrapper userChatsWrapper) {
        // Chats marked removed are skipped below.
        userChats.clear();
        for (UserChat userChat : userChatsWrapper.getUserChats()) {
            if (!userChat.isRemoved()) {
                userChats.add(userChat);
            }
        }
        sort();
        // Last messages are rebuilt on every fetch, but managers are not cleared.
        lastMessages.clear();
        for (Message message : userChatsWrapper.getMessages()) {
            // When two messages share a chat id, the later one in the list wins.
            lastMessages.put(message.getChatId(), message);
        }
        for (Manager manager : userChatsWrapper.getManagers()) {
            managers.put(manager.getId(), manager);
        }
        // Resumes socket updates after edit mode, because leaving edit mode ends in a fetch that
        // lands here.
        refreshBySocket = true;
        notifyDataSetChanged();
    }

    /**
     * Socket updates are ignored from here until the next init, so rows hold still while the
     * user checks them.
     */
    @Override
    public void stopRefreshBySocket() {
        refreshBySocket = false;
    }

    /**
     * Applies a socket change: a chat (only the guest's, my) is added, moved or dropped when
     * removed; a newer message becomes its chat's last one; a manager's name is refreshed; the
     * guest's session redraws its chat's unread count.
     */
    @Override
    public void receiveChannelModel(ChannelModel model, boolean my) {
        if (!refreshBySocket) {
            return;
        }
        if (model instanceof UserChat && my) {
            UserChat userChat = (UserChat) model;
            // An existing row is taken out and reinserted through sort, so an update moves it to
            // its new place. A chat not yet listed is simply added.
            int position = indexOf(userChat.getId());
            if (position >= 0) {
                userChats.remove(position);
            }
            if (userChat.isRemoved()) {
                checkedChatIds.remove(userChat.getId());
            } else {
                userChats.add(userChat);
                sort();
            }
            // The whole list is notified because the row's position may have changed.
            notifyDataSetChanged();
        } else if (model instanceof Message) {
            Message message = (Message) model;
            Message last = lastMessages.get(message.getChatId());
            // A missing createdAt counts as 0. For example, a stored message at 1000 and an
            // incoming one with no time gives 0 < 1000, so the incoming one is ignored. Equal
            // times replace.
            if (last == null || time(message.getCreatedAt()) >= time(last.getCreatedAt())) {
                lastMessages.put(message.getChatId(), message);
                // A message for a chat with no row is stored, but nothing is redrawn.
                notifyChat(message.getChatId());
            }
        } else if (model instanceof Manager) {
            managers.put(model.getId(), (Manager) model);
            // Any row may show this manager, so all rows rebind.
            notifyDataSetChanged();
        } else if (model instanceof Session && my) {
            // The unread count is read from ChannelStore at bind time, so redrawing the row is
            // enough.
            notifyChat(((Session) model).getChatId());
        }
    }

    @Override
    public void clearCheckedChatId() {
        checkedChatIds.clear();
        // Rebinds all rows so their check boxes clear.
        notifyDataSetChanged();
    }

    @Override
    public boolean hasCheckedChatIds() {
        return !checkedChatIds.isEmpty();
    }

    /**
     * The first checked chat id, or null when none is checked.
     */
    @Nullable
    @Override
    public String getCheckedChatId() {
        Iterator<String> iterator = checkedChatIds.iterator();
        // For example, with c checked and then a, this returns c.
        return iterator.hasNext() ? iterator.next() : null;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.ch_plugin_item_user_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final UserChat userChat = userChats.get(position);
        Message last = lastMessages.get(userChat.getId());

        String text = null;
        if (last != null) {
            // Uses the message text, else the file's name, else leaves the line blank.
            text = last.getMessage() != null ? last.getMessage()
                    : last.getFile() != null ? last.getFile().getName() : null;
        }
        holder.message.setText(text);

        // Uses the manager if one is known, else the channel's name, else a blank.
        Manager manager = userChat.getManagerId() != null ? managers.get(userChat.getManagerId()) : null;
        Channel channel = ChannelStore.getChannel();
        holder.name.setText(manager != null ? manager.getName() : channel != null ? channel.getName() : null);

        // Uses the last message's time, else the chat's updatedAt or createdAt. A result of 0
        // leaves the time blank.
        long time = last != null && last.getCreatedAt() != null ? last.getCreatedAt() : updatedAt(userChat);
        holder.time.setText(time > 0 ? TimeUtils.formatShort(time) : null);

        // Read when the row binds, so a changed count shows only after a redraw.
        int alert = ChannelStore.getAlert(userChat.getId());
        Views.setVisibility(holder.unread, alert > 0);
        holder.unread.setText(String.valueOf(alert));

        Views.setVisibility(holder.check, isEdit);
        holder.check.setChecked(checkedChatIds.contains(userChat.getId()));

        // isEdit is read at tap time, not bind time.
        holder.itemView.setOnClickListener(v -> {
            if (isEdit) {
                if (checkListener != null) {
                    checkListener.onUserChatCheck(userChat.getId());
                }
            } else if (clickListener != null) {
                clickListener.onUserChatClick(userChat);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userChats.size();
    }

    private void sort() {
        // Comparing b to a sorts newest first. For example, 200 comes before 100, and a chat with
        // neither time counts as 0 and sinks to the end.
        Collections.sort(userChats, (a, b) -> Long.compare(updatedAt(b), updatedAt(a)));
    }

    /**
     * An unknown or null id redraws nothing.
     */
    private void notifyChat(@Nullable String chatId) {
        int position = indexOf(chatId);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    private int indexOf(@Nullable String chatId) {
        for (int i = 0; i < userChats.size(); i++) {
            // A null chatId matches no row, so it yields -1.
            if (userChats.get(i).getId().equals(chatId)) {
                return i;
            }
        }
        return -1;
    }

    private static long updatedAt(UserChat userChat) {
        // Falls back to createdAt, and to 0 when both are null.
        return userChat.getUpdatedAt() != null ? userChat.getUpdatedAt() : time(userChat.getCreatedAt());
    }

    private static long time(@Nullable Long time) {
        return time != null ? time : 0;
    }

    /**
     * Caches the row's views once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView name;
        final TextView time;
        final TextView message;
        final TextView unread;

        Holder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.ch_checkUserChat);
            name = itemView.findViewById(R.id.ch_textUserChatName);
            time = itemView.findViewById(R.id.ch_textUserChatTime);
            message = itemView.findViewById(R.id.ch_textUserChatMessage);
            unread = itemView.findViewById(R.id.ch_textUserChatUnread);
        }
    }
}
