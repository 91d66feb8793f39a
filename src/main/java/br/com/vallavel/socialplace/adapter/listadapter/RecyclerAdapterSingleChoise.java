/*
 * Shows EscolhaPopup options as rows with a SmoothCheckBox, where checking one box leaves only
 * that model checked. Binding sets each box from its model's flag without animation. When a box
 * becomes checked, the listener clears the flag on every model, asks the adapter to rebind all
 * rows, then marks the model at that row's position. Unchecking a box clears only that row's
 * model. Tapping the text toggles the box with animation through the same listener.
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

public class RecyclerAdapterSingleChoise extends RecyclerView.Adapter<RecyclerAdapterSingleChoise.MyViewHolder> {

    public List<? extends EscolhaPopup> escolhas;
    private Callback mCallback;


    public RecyclerAdapterSingleChoise(List<? extends EscolhaPopup> horarios) {
        this.escolhas = horarios;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public RecyclerAdapterSingleChoise.MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate( R.layout.cell_choise_checkbox, parent, false );
        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(final RecyclerAdapterSingleChoise.MyViewHolder holder, final int position) {

        holder.tvEscolha.setText( escolhas.get( position ).getValue() );
        // Animation is off so recycled rows take the model's state at once.
        holder.cbEscolha.setChecked( escolhas.get( position ).isSpCheckBoxChecked(), false);
        holder.cbEscolha.setOnCheckedChangeListener( new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // only one option may stay checked
                if ( isChecked ){
                    // The models are cleared and the rows on screen are redrawn from them, so
                    // only one box shows a check.
                    for( EscolhaPopup model : escolhas){
                        model.setSpCheckBoxChecked( false );
                    }
                    // The rebind runs on a later layout pass, after the next line has set this
                    // row's flag, so the tapped row still shows as checked.
                    notifyDataSetChanged();
                }
                // With three options where option 0 is checked, checking option 2 clears all three
                // flags and then sets option 2, leaving only option 2 checked.
                escolhas.get( position ).setSpCheckBoxChecked( isChecked );
            }
        } );

        holder.tvEscolha.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles with animation. The listener above then applies the single-choice rule
                // to the models.
                holder.cbEscolha.setChecked( !holder.cbEscolha.isChecked(), true);
            }
        } );
    }

    public int getItemCount() {
        // The list must be non-null, since its size is read without a check.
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
