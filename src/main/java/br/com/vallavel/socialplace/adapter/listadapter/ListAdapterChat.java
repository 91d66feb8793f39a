/*
 * Renders chat messages as rows that show either the current user's bubble or the friend's bubble,
 * each with a circular avatar. A message counts as the user's own when its sender id equals,
 * ignoring case, the id of getUser_2() from the global app context. Everything else, including a
 * message with a null sender id, is drawn as the friend's. Each row layout holds both bubbles, and
 * setData toggles which container is visible, so recycled rows can switch sides. Avatar strings
 * containing http are used as they are; others get the server base URL prepended.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.chat.MessageModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ListAdapterChat extends ArrayAdapter<MessageModel> {

    private LayoutInflater layoutInflater;
    /**
     * Avatar source used for every friend message; it stays the same for the adapter's lifetime.
     */
    private String urlImageFriend;

    public ListAdapterChat(Context context, List<MessageModel> objects, String urlImageFriend) {
        super(context, 0, objects);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.urlImageFriend = urlImageFriend;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_message_chat, null);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setData(viewHolder, position);

        return convertView;
    }

    private void initViews(ViewHolder viewHolder, View view) {
        viewHolder.txtMesageFriend = (TextView) view.findViewById(R.id.text_mesage_friend);
        viewHolder.txtMesageMy = (TextView) view.findViewById(R.id.text_mesage_my);
        viewHolder.containerMsgFriend = (LinearLayout) view.findViewById(R.id.container_msg_friend);
        viewHolder.containerMsgMy = (LinearLayout) view.findViewById(R.id.container_msg_my);

        viewHolder.imgFriend = (ImageView) view.findViewById(R.id.img_friend);
        viewHolder.imgMy = (ImageView) view.findViewById(R.id.img_my);
    }

    private void setData(final ViewHolder viewHolder, int position) {
        MessageModel messageModel = getItem(position);

        // A NullPointerException from a missing user is swallowed, leaving the
        // row as its recycled views last showed it.
        try {
            // Checking the sender id for null first keeps equalsIgnoreCase from being called on
            // null and sends such messages to the friend side.
            if (messageModel.getSender_id() != null && messageModel.getSender_id().equalsIgnoreCase(SocialPlaceApp.getGlobalContext().getUser_2().get_id())) {
                showContainerMesage(viewHolder, true);
                viewHolder.txtMesageMy.setText(messageModel.getMessage());
                loadMyImage(viewHolder);
            } else {
                showContainerMesage(viewHolder, false);
                viewHolder.txtMesageFriend.setText(messageModel.getMessage());
                loadImageFiend(viewHolder);
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Exactly one container is visible after this call; the other must be hidden because a
     * recycled row may have shown the opposite side.
     */
    private void showContainerMesage(ViewHolder viewHolder, boolean isMy) {
        if (isMy) {
            viewHolder.containerMsgMy.setVisibility(View.VISIBLE);
            viewHolder.containerMsgFriend.setVisibility(View.GONE);
        } else {
            viewHolder.containerMsgMy.setVisibility(View.GONE);
            viewHolder.containerMsgFriend.setVisibility(View.VISIBLE);
        }
    }

    private void loadImageFiend(final ViewHolder viewHolder) {

        String url = null;

        // A null urlImageFriend throws here, and the exception is caught in setData, so the avatar
        // keeps whatever the recycled view last showed.
        if (urlImageFriend.contains("http")) {
            url = urlImageFriend;
        } else {
            url = "https://api.appserver.example:443/" + urlImageFriend;
        }

        // The semfoto drawable shows while loading, and CircleCrop crops the bitmap to a circle.
        RequestOptions options = new RequestOptions()
                .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.semfoto))
                .transform(new CircleCrop());

        Glide.with(getContext())
                .load(url)
                .apply(options)
                .into(viewHolder.imgFriend);
    }

    private void loadMyImage(final ViewHolder viewHolder) {
        String url = null;

        // A null photo skips the prefix and reaches Glide as a null model instead of being turned
        // into a bare base URL.
        if (SocialPlaceApp.getGlobalContext().getUser_2().getPhoto() == null || SocialPlaceApp.getGlobalContext().getUser_2().getPhoto().contains("http")) {
            url = SocialPlaceApp.getGlobalContext().getUser_2().getPhoto();
        } else {
            url = "https://api.appserver.example:443/" + SocialPlaceApp.getGlobalContext().getUser_2().getPhoto();
        }
        RequestOptions options = new RequestOptions()
                .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.semfoto))
                .transform(new CircleCrop());

        Glide.with(getContext())
                .load(url)
                .apply(options)
                .into(viewHolder.imgMy);
    }

    /**
     * Holds the views for both sides of one row so either side can be shown without another
     * lookup.
     */
    public class ViewHolder {
        private TextView txtMesageFriend;
        private TextView txtMesageMy;

        private ImageView imgFriend;
        private ImageView imgMy;

        private LinearLayout containerMsgFriend;
        private LinearLayout containerMsgMy;
    }

}
