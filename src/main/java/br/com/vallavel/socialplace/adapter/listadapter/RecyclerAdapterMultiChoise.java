/*
 * Shows EscolhaPopup options as rows of text and a SmoothCheckBox, and any number of them may be
 * checked. Each bind sets the box from the model's flag without animation. It then attaches a
 * listener that writes the box state back to that model, so the models hold the selection. Tapping
 * the text toggles the box with animation, which goes through the same listener.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.component.SmoothCheckBox;
import br.com.vallavel.socialplace.interfaces.EscolhaPopup;
import br.com.vallavel.socialplace.services.model.AdditionalModel;

import java.util.List;

public class RecyclerAdapterMultiChoise extends RecyclerView.Adapter<RecyclerAdapterMultiChoise.MyViewHolder> {

    /**
     * The wildcard lets any EscolhaPopup subtype list be shown. The adapter only reads values and
     * flips check flags on the existing models, never adding to the list.
     */
    public List<? extends EscolhaPopup> escolhas;
    private Callback mCallback;


    public RecyclerAdapterMultiChoise(List<? extends EscolhaPopup> horarios) {
        this.escolhas = horarios;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public RecyclerAdapterMultiChoise.MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate( R.layout.cell_choise_checkbox, parent, false );
        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(final RecyclerAdapterMultiChoise.MyViewHolder holder, final int position) {

        holder.tvEscolha.setText( escolhas.get( position ).getValue() );
        // Animation is off so a recycled row jumps straight to this model's state instead of
        // animating from the last one.
        holder.cbEscolha.setChecked( escolhas.get( position ).isSpCheckBoxChecked(), false );

        holder.cbEscolha.setOnCheckedChangeListener( new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // position is captured at bind time, so the flag is written to the model at that
                // index.
                escolhas.get( position ).setSpCheckBoxChecked( isChecked );
            }
        } );

        holder.tvEscolha.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true animates the toggle. The change reaches the model through the
                // checked-change listener set above.
                holder.cbEscolha.setChecked( !holder.cbEscolha.isChecked(), true);
            }
        } );
    }

    /**
     * The list must be non-null, since its size is read without a check.
     */
    public int getItemCount() {
        return escolhas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvEscolha;
        public SmoothCheckBox cbEscolha;

        public MyViewHolder( View v){
            super(v);

            tvEscolha = (TextView) v.findViewById(R.id.tv_escolha);
            cbEscolha = (SmoothCheckBox) v.findViewById(R.id.cb_escolha);

        }

    }

    public interface Callback{
        void onItemClicked( int position, AdditionalModel additionalModel );
    }

}
