package br.com.vallavel.socialplace.activity;

import android.os.Bundle;
import android.view.View;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;

/**
 * Thank-you screen shown after the table bill is paid; its button, like back, just closes it.
 */
public class ActivityParabensContaPaga extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parabens_conta_paga);

        findViewById(R.id.btn_parabens_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
