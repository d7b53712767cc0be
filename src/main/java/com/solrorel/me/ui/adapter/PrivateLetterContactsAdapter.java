/*
 * Binds each contact's avatar and user name into a row whose tag is the contact bean. createHolder
 * registers the adapter as every row's click handler, and on a tap it reads that tag back and
 * passes it to the listener set through setOnItemClickListener. Taps made before a listener is set
 * are dropped.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.listener.OnItemClickListener;
import com.solrorel.me.tools.ImageOptions;

import java.util.List;

/**
 * Contact picker list of the given contacts; a tap hands the contact to the item click listener.
 */
public class PrivateLetterContactsAdapter extends RecyclerView.Adapter implements View.OnClickListener {


    private OnItemClickListener itemClickListener;

    private List<UserRankBean.UserRank> contacts;

    public PrivateLetterContactsAdapter(Context context, List<UserRankBean.UserRank> contacts) {
        this.contacts = contacts;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null contact list is shown as an empty list.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recycleHolder, int i) {
        bindContact((PrivateLetterContactsHolder) recycleHolder, i);
    }

    public void bindContact(PrivateLetterContactsHolder recycleHolder, int i) {
        UserRankBean.UserRank contact = contacts.get(i);
        // The tag is set on every bind because holders are recycled across contacts, and onClick
        // relies on it matching the row shown.
        recycleHolder.itemView.setTag(contact);
        ImageLoader.getInstance().displayImage(contact.getUser_icon(), recycleHolder.avatar, ImageOptions.avatarOptions);
        recycleHolder.username.setText(contact.getUser_name());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    public PrivateLetterContactsHolder createHolder(ViewGroup parent, int type) {
        View view = View.inflate(parent.getContext(), R.layout.item_private_letter_contacts, null);
        // One adapter-wide handler serves all rows; the row's tag tells which contact was tapped.
        view.setOnClickListener(this);
        return new PrivateLetterContactsHolder(view);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The cast holds because bindContact tags every row with a UserRank.
            itemClickListener.onItemClick(v, (UserRankBean.UserRank) v.getTag());
        }
    }


    public static class PrivateLetterContactsHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView username;


        public PrivateLetterContactsHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_private_letter_contacts_head);
            username = (TextView) itemView.findViewById(R.id.tv_private_letter_contacts_username);
        }
    }
}
