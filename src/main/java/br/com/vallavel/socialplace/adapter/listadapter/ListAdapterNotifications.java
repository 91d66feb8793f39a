/*
 * Fills a ListView with notifications. Each row shows a round photo, the sender's name, the
 * message and a short date. A notification of type "user" uses a person placeholder, and any other
 * type uses a place icon. The date is shown as HH:mm when the notification was created today and
 * as dd/MM/yyyy otherwise. Today's date comes from one Time object that is reset on every bind.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.notification.Notification;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ListAdapterNotifications extends ArrayAdapter<Notification>
{
    /**
     * One Time instance shared by all binds. setData resets it to the current moment before each
     * use.
     */
    private Time now = new Time();
    private LayoutInflater layoutInflater;

    public ListAdapterNotifications(Context context, int resourceId, List<Notification> lista) {
       super(context, resourceId, lista);
       layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cell_notifications, null);
            holder = new ViewHolder();
            initViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        Notification notification = getItem(position);
        setData(holder, notification);
        return convertView;
    }

    private class ViewHolder
    {
        ImageView circleIV_photo;
        TextView txt_nome_pessoa, tv_message, tv_date;
    }

    private void initViews(ViewHolder holder, View view)
    {
        holder.circleIV_photo = (ImageView) view.findViewById(R.id.circleIV_cell_notifications);
        holder.tv_message = (TextView) view.findViewById(R.id.tv_cell_notifications_mensagem);
        holder.tv_date = (TextView) view.findViewById(R.id.tv_cell_notifications_date);
        holder.txt_nome_pessoa = (TextView) view.findViewById(R.id.txt_nome_pessoa);

    }

    private void setData (ViewHolder holder, Notification notification)
    {
        // With no photo, any pending Glide request for the view is cleared first, so a late load
        // cannot replace the static placeholder set next.
        if (TextUtils.isEmpty(notification.getPhoto())) {
            Glide.with(getContext()).clear(holder.circleIV_photo);
            if (notification.getType().equalsIgnoreCase("user"))
                holder.circleIV_photo.setImageResource(R.drawable.semfoto);
            else
                holder.circleIV_photo.setImageResource(R.drawable.ic_local);
        } else
            {

            // Both branches build the URL the same way: a value containing "http" is used as it
            // is, and any other value is appended to the fixed API base. The branches differ only
            // in the placeholder shown while the image loads.
            if (notification.getType().equalsIgnoreCase("user"))
            {
                String imgUrl;
                if(notification.getPhoto().contains("http"))
                {
                    imgUrl = notification.getPhoto();
                }
                else
                {
                    imgUrl = "https://api.app-host.example:443/" + notification.getPhoto();
                }
                RequestOptions options = new RequestOptions()
                        .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.semfoto))
                        .transform(new CircleCrop());
                Glide.with(getContext())
                        .load(imgUrl)
                        .apply(options)
                        .into(holder.circleIV_photo);
            }
            else
            {
                String imgUrl;
                if(notification.getPhoto().contains("http"))
                {
                    imgUrl = notification.getPhoto();
                }
                else
                {
                    imgUrl = "https://api.app-host.example:443/" + notification.getPhoto();
                }
                RequestOptions options = new RequestOptions()
                        .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.ic_local))
                        .transform(new CircleCrop());
                Glide.with(getContext())
                        .load(imgUrl)
                        .apply(options)
                        .into(holder.circleIV_photo);
            }
        }

        holder.txt_nome_pessoa.setText(notification.getName());
        holder.tv_message.setText(notification.getContent());

        now.setToNow();
        // Today is formatted as yyyy-MM-dd and compared with the first 10 characters of the
        // created value, which must therefore be at least 10 characters long. On a match, the text
        // from 8 characters before the end up to 3 before the end is shown, so a value ending in
        // HH:mm:ss shows HH:mm. Otherwise, positions 8-10, 5-7 and 0-4 are shown as dd/MM/yyyy.
        String timeString = now.format("%Y-%m-%d"); //formatado para o dia de hoje

        //notificação do mesmo dia
        if (timeString.equals(notification.getCreated().substring(0,10)))
            holder.tv_date.setText(notification.getCreated().substring(notification.getCreated().length() - 8,notification.getCreated().length() - 3));
        else
            holder.tv_date.setText(notification.getCreated().substring(8,10) + "/" + notification.getCreated().substring(5,7) + "/" + notification.getCreated().substring(0,4));
    }
}
