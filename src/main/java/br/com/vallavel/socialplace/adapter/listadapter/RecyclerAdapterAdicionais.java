/*
 * Lists AdditionalModel items as rows with a product name and a checkbox. Binding copies each
 * model's name and check flag into its row. A tap on either view reaches MyViewHolder.onClick.
 * That method sets the box opposite to the model's stored flag and reports the position and model
 * to the Callback. This class never writes the model's flag, so the box and model agree on the
 * next bind only if the callback updates the model.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.AdditionalModel;

import java.util.List;

public class RecyclerAdapterAdicionais extends RecyclerView.Adapter<RecyclerAdapterAdicionais.MyViewHolder> {

    public List<AdditionalModel> additionalList;
    /**
     * Null until setCallback is called. While it is null, taps on rows do nothing.
     */
    private Callback mCallback;


    public RecyclerAdapterAdicionais(List<AdditionalModel> horarios) {
        this.additionalList = horarios;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public RecyclerAdapterAdicionais.MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate( R.layout.cell_carrinho_adicional, parent, false );
        // The holder keeps the adapter and reads mCallback when it is tapped, so a callback set
        // after rows exist still takes effect.
        return new MyViewHolder(itemView, this);
    }

    public void onBindViewHolder(RecyclerAdapterAdicionais.MyViewHolder holder, final int position) {

        holder.tv_produtonome.setText( additionalList.get( position ).getProductname() );
        holder.cb_check.setChecked( additionalList.get( position ).isCheck() );
    }

    public int getItemCount() {
        // The list given to the constructor must be non-null, since its size is read directly.
        return additionalList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_produtonome;
        public CheckBox cb_check;
        final RecyclerAdapterAdicionais adapter;

        public MyViewHolder( View v, RecyclerAdapterAdicionais adapter) {
            super(v);
            tv_produtonome = (TextView) v.findViewById(R.id.tv_adicional_produtonome);
            cb_check = (CheckBox) v.findViewById(R.id.cb_adicional_check);

            this.adapter = adapter;
            tv_produtonome.setOnClickListener( this );
            cb_check.setOnClickListener( this );

        }

        @Override
        public void onClick(View view) {
            // Taps are ignored with no callback, or when the holder is no longer bound to an
            // adapter position, for example while its item is being removed.
            if (adapter.mCallback == null){
                return;
            }
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The box is set from the model's flag, not from its own state. CheckBox toggles
            // itself before running this listener, so the explicit set gives the same result for a
            // tap on the box or on the name. For example, a model with check false ends with a
            // checked box.
            if ( !additionalList.get( getAdapterPosition() ).isCheck()){
                cb_check.setChecked( true );
            } else {
                cb_check.setChecked( false );
            }
            adapter.mCallback.onItemClicked(getAdapterPosition(), additionalList.get( getAdapterPosition() ));
        }

    }

    public interface Callback{
        void onItemClicked( int position, AdditionalModel additionalModel );
    }

}
