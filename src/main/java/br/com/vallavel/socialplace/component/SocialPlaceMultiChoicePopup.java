package br.com.vallavel.socialplace.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;

import br.com.vallavel.socialplace.adapter.listadapter.RecyclerAdapterMultiChoise;
import br.com.vallavel.socialplace.interfaces.EscolhaPopup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * Shows a dialog listing the options with check boxes. Each tick is stored on its option at
 * once, and the list is handed to the callback whenever the dialog closes. The allLabel button,
 * when given, checks every option.
 */
public class SocialPlaceMultiChoicePopup {

    public interface OnChosed {
        void onChosed(List<? extends EscolhaPopup> chose);
    }

    public SocialPlaceMultiChoicePopup(LayoutInflater inflater, Activity activity, String title, String allLabel, final List<? extends EscolhaPopup> escolhas, final OnChosed onChosed) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .adapter(new RecyclerAdapterMultiChoise(escolhas), new LinearLayoutManager(activity))
                .positiveText("OK")
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onChosed.onChosed(escolhas);
                    }
                });
        if (allLabel != null) {
            builder.neutralText(allLabel).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    for (EscolhaPopup escolha : escolhas) {
                        escolha.setSpCheckBoxChecked(true);
                    }
                }
            });
        }
        builder.show();
    }
}
