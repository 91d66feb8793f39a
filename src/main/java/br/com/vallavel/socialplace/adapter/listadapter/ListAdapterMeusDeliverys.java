/*
 * Fills a ListView with the user's delivery orders. Each row shows the restaurant name, a status
 * label, the last update as a date and an hour, and the order total formatted as currency. Rows
 * are reused through a view holder kept in the row's tag.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import java.util.List;

public class ListAdapterMeusDeliverys extends ArrayAdapter<MyDeliveryModel>
{
    private LayoutInflater layoutInflater;

    public ListAdapterMeusDeliverys(Context context, List<MyDeliveryModel> list) {
        super(context, 0, list);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its holder stored in the tag only once. A recycled row gets
        // its holder back from the tag and skips the view lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_meus_deliverys, null);
            holder = new ViewHolder();
            initViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyDeliveryModel deliverys = getItem(position);
        setData(holder, deliverys);
        return convertView;
    }

    private class ViewHolder {
        TextView nomeEstabelicimento;
        TextView dataPedido;
        TextView pedidoStatus;
        TextView pedidoValor;
    }

    private void initViews(ListAdapterMeusDeliverys.ViewHolder holder, View view) {
        holder.nomeEstabelicimento = (TextView) view.findViewById(R.id.txt_nome_estabelecimento);
        holder.dataPedido = (TextView) view.findViewById(R.id.txt_data_pedido);
        holder.pedidoStatus = (TextView) view.findViewById(R.id.txt_pedido_status);
        holder.pedidoValor = (TextView) view.findViewById(R.id.txt_pedido_valor);
    }

    private void setData(ListAdapterMeusDeliverys.ViewHolder holder, MyDeliveryModel meusDeliverys)
    {
        holder.nomeEstabelicimento.setText(meusDeliverys.getRestaurantname());

        // 0 cancelado, 1 aceito, 2 pendente, 3 saiu para entrega, 4 entregue, 5 tempo expirado
        switch (meusDeliverys.getStatus())
        {
            case 0: holder.pedidoStatus.setText(R.string.status_cancelado); break;
            case 1: holder.pedidoStatus.setText(R.string.status_aceito); break;
            case 2: holder.pedidoStatus.setText(R.string.status_pendente); break;
            case 3: holder.pedidoStatus.setText(R.string.status_saiu_para_entrega); break;
            case 4: holder.pedidoStatus.setText(R.string.status_entregue); break;
            case 5: holder.pedidoStatus.setText(R.string.status_tempo_expirado); break;
            default: holder.pedidoStatus.setText(""); break;
        }

        // The date and the hour both come from the same updated value and are joined as "date -
        // hour".
        String dataTela =  SocialUtils.getDateFormated(meusDeliverys.getUpdated());
        String hora =  SocialUtils.getHourFormated(meusDeliverys.getUpdated());
        dataTela = (dataTela + " - " + hora);
        holder.dataPedido.setText(dataTela);
        // The total is shown through the app's currency formatter. No status or other condition
        // changes it.
        holder.pedidoValor.setText(HelpfullTools.getFormatedStringToCurrencyStandard(meusDeliverys.getTotal()));
    }
}
