/*
 * Shows the user's chat list in a RecyclerView, one row per chat. Each row has the other party's
 * name and photo, the time since the last update, the last message, and bold text when the chat is
 * unread. The adapter binds from its own copy of the chats. Three callbacks go back to the caller:
 * a row click, a row long click, and a photo tap that opens the other user's basic info. Any
 * failure while filling a row is caught, and the row falls back to a default photo and a short
 * error toast.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListAdapterMeusChats extends RecyclerView.Adapter<ListAdapterMeusChats.ViewHolder>
{
    public interface ChatInterface {
        void openFragUserBasicInfo(Chat chatModel);
    }

    private Context context;
    private List<Chat> lista;
    private RecyclerViewClickListener<Chat> recyclerViewClickListener;
    private RecyclerViewLongClickListener<Chat> recyclerViewLongClickListener;
    /**
     * Empties only the adapter's own copy made in the constructor, so the caller's list is left
     * unchanged, and then redraws every row.
     */
    public void clear() {
        if (lista!= null) {
            this.lista.clear();
            notifyDataSetChanged();
        }
    }


    public ListAdapterMeusChats(Context context, List<Chat> list, RecyclerViewClickListener<Chat> recyclerViewClickListener, RecyclerViewLongClickListener<Chat> recyclerViewLongClickListener, ChatInterface chatInterface)
    {
        this.context = context;
        // Copying the list keeps later changes to the caller's list out of the adapter until a new
        // adapter is built.
        this.lista = new ArrayList<>(list);
        this.recyclerViewClickListener = recyclerViewClickListener;
        this.recyclerViewLongClickListener = recyclerViewLongClickListener;
        this.chatInterface = chatInterface;
    }

    private ChatInterface chatInterface;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_meus_chats, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        final Chat chatModel = lista.get(position);
        // Position 0 hides the divider. Any other position shows it again if a recycled holder
        // left it hidden.
        if (position == 0) holder.meu_divider.setVisibility(View.INVISIBLE);
        if (position != 0 && holder.meu_divider.getVisibility() != View.VISIBLE) holder.meu_divider.setVisibility(View.VISIBLE);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is read again from the list when the click
                // happens.
                recyclerViewClickListener.onItemClick(lista.get(position), position);
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recyclerViewLongClickListener.onItemLongClick(lista.get(position), position);
                // Returning true consumes the long click, so the normal click does not also
                // fire.
                return true;
            }
        });
        holder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the photo opens the other user's info for the chat bound here. This is
                // separate from the row click.
                chatInterface.openFragUserBasicInfo(chatModel);

            }
        });
        // Any exception while filling the row jumps to the catch below. Fields set before the
        // failure keep their new values.
        try {
            holder.nome.setText(chatModel.getTarget_name());
            // The elapsed time is shown only when the chat has a last message. It is computed from
            // the updated timestamp, parsed as ISO 8601. A parse failure hides the time instead of
            // failing the whole row.
            if (chatModel.getLast_message() != null) {
                try {
                    Date dateISO = SocialUtils.converteDateISO8601Formato(chatModel.getUpdated());
                    holder.tempo.setText(SocialUtils.getTempoPassado(dateISO, context));
                    holder.tempo.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    holder.tempo.setVisibility(View.GONE);
                }
            } else {
                holder.tempo.setVisibility(View.GONE);
            }
            // An empty or null last message hides the message line, so a recycled holder does not
            // show another chat's text.
            if (!TextUtils.isEmpty(chatModel.getUltimaMsg())) {
                holder.mensagem.setText(chatModel.getUltimaMsg());
                holder.mensagem.setVisibility(View.VISIBLE);
            } else {
                holder.mensagem.setVisibility(View.GONE);
            }

            String imgUrl;
            // A photo value that contains "http" anywhere is used as a full URL. Any other value
            // is treated as a path and appended to the fixed API base.
            if (chatModel.getTarget_photo().contains("http")){
                imgUrl = chatModel.getTarget_photo();
            }
            else{
                imgUrl = "https://api.app-host.example:443/" + chatModel.getTarget_photo();
            }

            // The placeholder shows while the image loads. CircleCrop makes the photo round.
            RequestOptions options = new RequestOptions()
                            .placeholder(ContextCompat.getDrawable(context, R.drawable.semfoto))
                            .transform(new CircleCrop());
            Glide.with(context)
                    .load(imgUrl)
                    .apply(options)
                    .into(holder.circleImageView);

            // Bold is added for unread chats and reset for read chats, so recycled holders do not
            // carry it over.
            if (!chatModel.isMessegeRead()) { BoldNotReadMsg(holder.nome, holder.tempo, holder.mensagem); }
            else {
                // Typeface.create with NORMAL, applied over the current typeface, removes the bold
                // that BoldNotReadMsg may have set on this recycled holder. The message colour is
                // restored from the colours saved when the holder was created.
                holder.nome.setTypeface(Typeface.create(holder.nome.getTypeface(), Typeface.NORMAL));
                holder.tempo.setTypeface(Typeface.create(holder.tempo.getTypeface(), Typeface.NORMAL));
                holder.mensagem.setTypeface(Typeface.create(holder.mensagem.getTypeface(), Typeface.NORMAL));
                holder.mensagem.setTextColor(holder.corMensagem);
            }

        }
        catch (Exception ex){
            // Clears any pending Glide load for this view, so an earlier request cannot finish
            // later and replace the default photo set next.
            Glide.with(context).clear(holder.circleImageView);
            holder.circleImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.semfoto));
            Toast.makeText(context, context.getResources().getText(R.string.erro), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getItemCount() {
        return (lista != null) ? lista.size() : 0;
    }



    public class ViewHolder extends RecyclerView.ViewHolder
    {
       public TextView nome, mensagem, tempo;
        public ImageView circleImageView;
        public View meu_divider, container;
        /**
         * The message's original colours, saved before any bind changes them, so read chats can
         * restore them after an unread chat painted the text grey.
         */
        public ColorStateList corMensagem;

        public ViewHolder(View itemView) {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.tv_cell_meus_chats_nome);
            mensagem = (TextView) itemView.findViewById(R.id.tv_cell_meus_chats_mensagem);
            tempo = (TextView) itemView.findViewById(R.id.tv_cell_meus_chats_time);
            circleImageView = (ImageView) itemView.findViewById(R.id.circleIV_cell_meus_chats_esquerda);
            meu_divider = itemView.findViewById(R.id.meu_divider);
            container = itemView.findViewById(R.id.container_dad_adapter_user);
            corMensagem = mensagem.getTextColors();
        }
    }

    /**
     * Passing a null typeface with BOLD gives the default family in bold. The read branch of
     * onBindViewHolder undoes these changes.
     */
    private void BoldNotReadMsg(TextView nome, TextView tempo, TextView mensagem) {
        nome.setTypeface(null, Typeface.BOLD);
        tempo.setTypeface(null, Typeface.BOLD);
        mensagem.setTypeface(null, Typeface.BOLD);
        mensagem.setTextColor(Color.parseColor("#515151"));     // cor cinza para mensagem
    }
}
