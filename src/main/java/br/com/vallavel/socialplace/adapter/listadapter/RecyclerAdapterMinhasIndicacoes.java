/*
 * Shows CreditoIG entries as rows with a customer name, a status label and a formatted creation
 * date. onBindViewHolder reads each entry from the held list and sets every field on each bind. It
 * writes empty text when data is missing, so recycled holders show nothing stale. Consumed entries
 * get the Débito label on a red background with a red name. The rest get Crédito on blue with a
 * blue name.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.user.CreditoIG;
import br.com.vallavel.socialplace.utils.SocialUtils;

import java.util.List;

public class RecyclerAdapterMinhasIndicacoes extends RecyclerView.Adapter<RecyclerAdapterMinhasIndicacoes.MyViewHolder> {

    public List<CreditoIG> list;
    /**
     * Used to resolve the name colours when binding.
     */
    private Context context;

    public RecyclerAdapterMinhasIndicacoes(List<CreditoIG> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerAdapterMinhasIndicacoes.MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate( R.layout.cell_minhas_indicacoes, parent, false );
        return new MyViewHolder(itemView, this);
    }
    @Override
    public void onBindViewHolder(RecyclerAdapterMinhasIndicacoes.MyViewHolder holder, final int position) {
        CreditoIG indicacao = list.get( position );

        // GONE removes the divider and its space on row 0. Other rows turn it back on, because a
        // recycled holder may have been row 0 before.
        if ( position == 0 ){
            holder.divider.setVisibility( View.GONE );
        } else {
            if ( holder.divider.getVisibility() != View.VISIBLE){
                holder.divider.setVisibility( View.VISIBLE );
            }
        }
        // The name is set when it is present and cleared otherwise, because holders are recycled.
        if(indicacao.getCustomer_data() != null && indicacao.getCustomer_data().getName() != null) {
            holder.tvNome.setText( list.get(position).getCustomer_data().getName() );
        } else {
            holder.tvNome.setText( "" );
        }
        // Both branches set text, name colour and background, so a recycled row never keeps the
        // other status's styling.
        if (indicacao.isConsumed()){
            holder.tvStatus.setText( "Débito" );
            holder.tvNome.setTextColor( context.getResources().getColor( R.color.red_cancelado ) );
            holder.tvStatus.setBackgroundResource( R.drawable.container_rounded_red );
        } else {
            holder.tvStatus.setText( "Crédito" );
            holder.tvNome.setTextColor( context.getResources().getColor( R.color.blue_default ) );
            holder.tvStatus.setBackgroundResource( R.drawable.container_rounded_blue );
        }

        // With no created date, the date cell is cleared.
        if ( indicacao.getCreated() != null ) {
            holder.tvData.setText( SocialUtils.getDateFormated( indicacao.getCreated() ) );
        } else {
            holder.tvData.setText( "" );
        }
    }
    public int getItemCount() {
        // The list must be non-null, since its size is read without a check.
        return list.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Child views of one row, found once when the holder is created.
         */
        public TextView tvNome, tvStatus, tvData;
        public View divider;

        public MyViewHolder( View v, RecyclerAdapterMinhasIndicacoes adapter) {
            super(v);
            tvNome = (TextView) v.findViewById( R.id.tv_minhas_indicacoes_incicacao_nome );
            tvStatus = (TextView) v.findViewById( R.id.tv_minhas_indicacoes_incicacao_status );
            tvData = (TextView) v.findViewById( R.id.tv_minhas_indicacoes_incicacao_data );
            divider = v.findViewById( R.id.divider );
        }

    }
}
