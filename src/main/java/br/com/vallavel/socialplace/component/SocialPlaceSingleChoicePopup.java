package br.com.vallavel.socialplace.component;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;

import br.com.vallavel.socialplace.adapter.listadapter.RecyclerAdapterSingleChoise;
import br.com.vallavel.socialplace.interfaces.EscolhaPopup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * Shows a dialog listing the options with check boxes; "OK" hands the checked option to the
 * callback. Nothing is handed over when none is checked or the dialog is cancelled.
 */
public class SocialPlaceSingleChoicePopup {

    public interface OnChosed {
        void onChosed(EscolhaPopup chose);
    }

    /**
     * allLabel is not used: a single choice has no "all" option.
     */
    public SocialPlaceSingleChoicePopup(LayoutInflater inflater, Activity activity, String title, String allLabel, final List<? extends EscolhaPopup> escolhas, final OnChosed onChosed) {
        RecyclerAdapterSingleChoise adapter = new RecyclerAdapterSingleChoise(escolhas);

        new MaterialDialog.Builder(activity)
                .title(title)
                .adapter(adapter, new LinearLayoutManager(activity))
                .positiveText("OK")
                .negativeText("Cancelar")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        for (EscolhaPopup escolha : escolhas) {
                            if (escolha.isSpCheckBoxChecked()) {
                                onChosed.onChosed(escolha);
                                return;
                            }
                        }
                    }
                })
                .show();
    }
}
