/*
 * Shows a screen telling the user which waiter is attending them. onCreate sets up the layout and
 * toolbar, then getBundle reads a WaiterModel from the intent extra "bundle_push_atendimento",
 * then initViews fills the message and photo from that model. getBundle must run before initViews,
 * because initViews reads waiterModel directly.
 */
package br.com.vallavel.socialplace.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.model.WaiterModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class ActivityAtendimentoGarcom extends ActivityBase{

    private WaiterModel waiterModel;
    private ImageView imgGarcom;
    private TextView msgAtendimento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesa_atendida);
        setUpToolBar("Atendimento");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getBundle();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and the item is still passed on to the superclass handler.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    private void getBundle() {
        if(getIntent().hasExtra("bundle_push_atendimento")){
            waiterModel = (WaiterModel)  getIntent().getSerializableExtra("bundle_push_atendimento");
        }
    }

    private void initViews() {
        imgGarcom = (ImageView) findViewById(R.id.img_garcom);
        msgAtendimento = (TextView) findViewById(R.id.msg_garcom_atendimento);
        // The string resource is a format pattern, and its placeholder receives the waiter's name.
        String mensagem = String.format(getString(R.string.msg_garcom_atendimento),waiterModel.getName());
        msgAtendimento.setText(mensagem);

        // With no photo path, no load is made and the view keeps whatever image the layout gives
        // it.
        if(!TextUtils.isEmpty(waiterModel.getPhoto())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(ContextCompat.getDrawable(this, R.drawable.semfoto))
                    .transform(new CircleCrop());

            // The photo value is a relative path added to the fixed server base URL. The image is
            // cropped to a circle and shows semfoto until it loads, and the load is tied to the
            // application context rather than to this activity.
            Glide.with(SocialPlaceApp.getGlobalContext())
                    .load("https://api.delivery-service.example:443/" + waiterModel.getPhoto())
                    .apply(options)
                    .into(imgGarcom);
        }
    }
}
