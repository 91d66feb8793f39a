/*
 * Lists User objects in an ArrayAdapter, reusing the chat-cell layout to show each username,
 * address and photo. getView inflates a row and caches its child views only when no convertView is
 * supplied, then calls setData with the user at that position. The chat icon is the only view
 * given a click listener here. Its tap passes the row's user to the optional
 * OnCallbackAdapterUser.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.user.User;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ListAdapterUsersNear extends ArrayAdapter<User> {

    private LayoutInflater layoutInflater;
    private OnCallbackAdapterUser callback;

    public ListAdapterUsersNear(Context context, List<User> chat, OnCallbackAdapterUser callback) {
        // Resource id 0 is passed because getView inflates R.layout.cell_meus_chats itself.
        super( context,0,chat);

        this.callback = callback;
        this.layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder;

        if(v == null) {

            // A non-null convertView skips this block and is reused with the holder stored in its
            // tag.
            v = layoutInflater.inflate(R.layout.cell_meus_chats, null);
            holder = new ViewHolder();

            initViews( holder, v );

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        setData( holder,  getItem( position ));

        return v;
    }

    /**
     * Child views of one row, looked up once in initViews and kept as the view's tag.
     */
    private class ViewHolder {
        TextView tv_nome;
        TextView tv_mensagem;
        TextView tv_horario;
        ImageView iv_photo;
        ImageView btnChat;
    }

    private void initViews( ViewHolder holder, View view ){
        holder.tv_nome = (TextView) view.findViewById( R.id.tv_cell_meus_chats_nome );
        holder.tv_mensagem = (TextView) view.findViewById( R.id.tv_cell_meus_chats_mensagem );
        holder.iv_photo = (ImageView) view.findViewById( R.id.circleIV_cell_meus_chats_esquerda );
        holder.tv_horario = (TextView) view.findViewById( R.id.tv_cell_meus_chats_time );

        holder.btnChat = (ImageView) view.findViewById( R.id.icn_chat );
        // Visibility is set only when the view is created. setData never changes it, so each reuse
        // of the view keeps the chat icon shown and the time hidden.
        holder.btnChat.setVisibility(View.VISIBLE);

        holder.tv_horario.setVisibility(View.GONE);

    }

    private void setData( ViewHolder holder, final User user ){
        String nome = user.getUsername();
        holder.tv_nome.setText(nome);
        holder.tv_mensagem.setText(user.getAddress());
        String pathLogo = user.getPhoto();

        // A null or empty path cancels any pending Glide load for this view and shows semfoto, so
        // a recycled row cannot show an earlier user's photo.
        if(!TextUtils.isEmpty(pathLogo)){
            // relative paths are served by the API host
            if( !pathLogo.contains( "http" ) ) {
                // Paths without "http" get the fixed base address in front. For example, p/1.png
                // becomes that base followed by p/1.png.
                pathLogo = "https://api.backend.example:443/"   +   pathLogo;
            }

            RequestOptions requestOptions = new RequestOptions().placeholder( ContextCompat.getDrawable( getContext(), R.drawable.semfoto )).transform( new CircleCrop() );
            Glide.with( getContext() ).load(pathLogo).apply( requestOptions ).into(holder.iv_photo);
        }else{
            Glide.with( getContext() ).clear(holder.iv_photo);
            holder.iv_photo.setImageResource(R.drawable.semfoto);
        }

        // Set on every bind so the listener holds the user now shown, not the one from the view's
        // previous use.
        holder.btnChat.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.onClickChat( user );
                }
            }
        } );
    }

    /**
     * Receives the user whose chat icon was tapped.
     */
    public interface OnCallbackAdapterUser{
        void onClickChat( User user);
    }
}
