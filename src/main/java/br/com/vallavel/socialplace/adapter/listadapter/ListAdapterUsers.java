/*
 * Binds a list of User objects to RecyclerView rows built from the chat-cell layout, showing each
 * user's username, address and a circle-cropped photo. The list is held by reference from the
 * constructor. getItemCount and onBindViewHolder read it, and addAll appends to it. Each bound row
 * sends taps and long presses on its container to the RecyclerViewClickListener with the user and
 * position. A tap on the chat icon goes to the OnCallbackAdapterUser with the user.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.user.User;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ListAdapterUsers extends RecyclerView.Adapter<ListAdapterUsers.ViewHolder>{

    /**
     * Shared with the caller, not copied. When it is null the adapter reports zero items and
     * addAll drops whatever it is given.
     */
    private List<User> lista;
    private Context context;
    /**
     * Optional. When it is null, a tap on the chat icon does nothing.
     */
    private OnCallbackAdapterUser callback;
    /**
     * Must be non-null by the time a row is tapped or long-pressed, because both container
     * listeners call it without a check.
     */
    private RecyclerViewClickListener<User> recyclerViewClickListener;



    /**
     * Appends only when both lists are non-null. It does not notify the RecyclerView, so the new
     * rows appear only after the caller triggers a refresh.
     */
    public void addAll(List<User> lista){
        if(lista != null && this.lista != null ){
            this.lista.addAll( lista );
        }
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself. The parent still
        // supplies the layout params.
        View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.cell_meus_chats, parent, false );

        ViewHolder vh = new ViewHolder( v );

        return vh;

    }

    /**
     * Looks up the cell's child views once per inflated row, so each rebind reuses them.
     * tv_horario and btnChat are found here but their visibility is set on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_nome;
        public TextView tv_mensagem;
        public TextView tv_horario;
        public ImageView iv_photo;
        public ImageView btnChat;
        public View container;
        public View meu_divider;


        public ViewHolder( View itemView ) {

            super( itemView );

            tv_nome = (TextView) itemView.findViewById( R.id.tv_cell_meus_chats_nome );
            tv_mensagem = (TextView) itemView.findViewById( R.id.tv_cell_meus_chats_mensagem );
            iv_photo = (ImageView) itemView.findViewById( R.id.circleIV_cell_meus_chats_esquerda );
            tv_horario = (TextView) itemView.findViewById( R.id.tv_cell_meus_chats_time );
            btnChat = (ImageView) itemView.findViewById( R.id.icn_chat );
            meu_divider = itemView.findViewById( R.id.meu_divider );

            container = itemView.findViewById( R.id.container_dad_adapter_user );

        }

    }

    public ListAdapterUsers(Context context, List<User> chat, RecyclerViewClickListener<User> listener, OnCallbackAdapterUser callback) {
        this.context = context;
        this.lista = chat;
        this.recyclerViewClickListener = listener;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return lista!= null ? lista.size() : 0;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {
        final User  user =  lista.get(position);

        // The divider is hidden on the first row and shown on every other row. Both branches are
        // needed because a recycled holder keeps the visibility from its last position. INVISIBLE
        // keeps the divider's space, so row 0 has the same height as the rest.
        if (position == 0){
            holder.meu_divider.setVisibility( View.INVISIBLE );
        }

        if (position != 0){
            if (holder.meu_divider.getVisibility() != View.VISIBLE){
                holder.meu_divider.setVisibility( View.VISIBLE );
            }
        }

        // position is fixed when the row is bound, so a tap reads the list entry at that index.
        holder.container.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.onItemClick( lista.get( position ), position );
            }
        } );

        // These two visibilities are reset on every bind, so recycled rows show the chat icon and
        // hide the time field.
        holder.btnChat.setVisibility(View.VISIBLE);

        holder.tv_horario.setVisibility(View.GONE);
        String nome = user.getUsername();
        holder.tv_nome.setText(nome);
        holder.tv_mensagem.setText(user.getAddress());
        String pathLogo = user.getPhoto();

        // An empty or null photo path takes the else branch. That branch cancels any Glide load
        // still aimed at this view, so a recycled row cannot later receive the previous user's
        // photo.
        if(!TextUtils.isEmpty(pathLogo)){
            // relative paths are served by the API host
            if( !pathLogo.contains( "http" ) ) {
                // Any path containing "http" anywhere is used as given. For example, uploads/p.png
                // becomes the fixed base address followed by uploads/p.png.
                pathLogo = "https://api.backend.example:443/" +pathLogo;
            }

            // semfoto is shown while the image loads, and CircleCrop crops the result to a circle.
            RequestOptions requestOptions = new RequestOptions().placeholder( ContextCompat.getDrawable(context, R.drawable.semfoto)).transform( new CircleCrop() );

            Glide.with(context).load(pathLogo).apply( requestOptions ).into(holder.iv_photo);
        }else{
            Glide.with(context).clear(holder.iv_photo);
            holder.iv_photo.setImageResource(R.drawable.semfoto);
        }

        // This listener captures the bound user, so the callback receives this row's User without
        // reading the list again.
        holder.btnChat.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.onClickChat( user );
                }
            }
        } );

        holder.container.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recyclerViewClickListener.onItemClick( lista.get( position ), position );
                // Returning true consumes the long press so the regular click listener does not fire too.
                return true;
            }
        } );

    }

    /**
     * Implemented by the screen that opens a chat with the user whose icon was tapped.
     */
    public interface OnCallbackAdapterUser{
        void onClickChat(User user);
    }
}
