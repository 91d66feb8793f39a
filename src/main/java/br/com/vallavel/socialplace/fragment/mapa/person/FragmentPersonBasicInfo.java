/*
 * Shows another person's profile. onCreate reads the target user id from the fragment arguments,
 * and onCreateView binds the views, wires the listeners and starts a remote read of that user,
 * keeping the content container hidden behind a progress dialog until it answers. On success the
 * loaded User is stored in a field that setData, the action bar setup and every click handler read
 * afterwards, so those handlers depend on the load having completed. Tapping a recent place opens
 * either the running delivery timer or that place's menu, and the chat button creates a chat and
 * opens the chat screen. The favourite icon's selected state follows the user's favourite flag and
 * is flipped only after the add or remove request succeeds; a failed or empty load closes the
 * screen with a back press.
 */
package br.com.vallavel.socialplace.fragment.mapa.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityChatMessage;
import br.com.vallavel.socialplace.activity.ActivityFacebook;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterUserPlaces;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.FavoriteService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.RecentPlacesModel;
import br.com.vallavel.socialplace.utils.ExpandableList;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class FragmentPersonBasicInfo extends FragmentBase {

    /**
     * Lives in the action bar's custom view, not in the fragment layout. Its selected state is the
     * only local record of whether this person is a favourite, and clickFav branches on it.
     */
    private ImageView icFavActionBar;
    private ImageView imgPerfilUser;
    private TextView txtNome;
    private TextView txtEndereco;
    private ExpandableList listViewRecentPlaces;
    private ListAdapterUserPlaces listAdapter;
    private TextView txtLocaisRecentesEmpty;
    private ImageView btnChat;
    /**
     * Comes only from the fragment arguments and is used only to request the user from the server.
     */
    private String userID;
    /**
     * Stays null until getUser's onSuccess assigns it. setData and all the click handlers read it.
     */
    private User user;
    private RelativeLayout containerDad;
    private ImageView btnFacebookUser;

    @Override
    protected void setUpActionBar() {
        // When this runs before the user has loaded, the title is blank and the favourite icon is
        // hidden. setData calls it again after loading so the username and the icon appear.
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_cadastro);

        final TextView tv_actionbar_cadastro = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        icFavActionBar = (ImageView) actionBar.getCustomView().findViewById(R.id.icone_fav);
        icFavActionBar.setImageResource(R.drawable.sl_icon_fav_pessoas); // muda o icone da actionbar
        if (user != null) {
            tv_actionbar_cadastro.setText(user.getUsername()); // muda o titulo da actionbar
            icFavActionBar.setVisibility(View.VISIBLE);
        } else {
            tv_actionbar_cadastro.setText("");
            icFavActionBar.setVisibility(View.GONE);
        }
        ImageView iv_actionbar_cadastro_rightIcon = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_cadastro_rightIcon);
        iv_actionbar_cadastro_rightIcon.setImageResource(R.drawable._chat);
        // The chat image is set but kept hidden. Chat is started from btnChat in the fragment
        // layout instead.
        iv_actionbar_cadastro_rightIcon.setVisibility(View.GONE);
        icFavActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFav();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // recebendo os argumentos passados ao fragment
        try {
            // If the fragment has no arguments, getArguments returns null and the call throws. The
            // catch leaves userID null.
            userID = getArguments().getString("userID");
        } catch (Exception ignored) {
            user = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_basic_info_screen, container, false);

        // initViews must run first, because initListener and getUser use the fields it assigns.
        initViews(view);
        initListener();
        getUser();
        return view;
    }

    private void initViews(View view) {
        containerDad = (RelativeLayout) view.findViewById(R.id.container_dad_people);
        btnFacebookUser = (ImageView) view.findViewById(R.id.btn_facebook_user);
        txtLocaisRecentesEmpty = (TextView) view.findViewById(R.id.txt_locais_recentes_empty);
        imgPerfilUser = (ImageView) view.findViewById(R.id.circleIV_fragment_person_basic_info_screen_photo);

        txtNome = (TextView) view.findViewById(R.id.tv_fragment_person_basic_info_screen_nome);
        txtEndereco = (TextView) view.findViewById(R.id.tv_fragment_person_basic_info_screen_address);

        listViewRecentPlaces = (ExpandableList) view.findViewById(R.id.lv_fragment_person_basic_info_screen_recentPlaces);
        listViewRecentPlaces.setExpanded(true);
        listViewRecentPlaces.setFocusable(false);

        btnChat = (ImageView) view.findViewById(R.id.iv_fragment_person_basic_info_screen_chat);
    }

    private void initListener() {
        listViewRecentPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes user.getRecent_places(), the same list setData hands to the
                // adapter. If a delivery has been requested and its place id equals the tapped
                // place's restaurant id, the running delivery timer is shown instead of that
                // place's menu.
                if (SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested() &&
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(user.getRecent_places().get(position).getRestaurant_id())){
                    fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
                }
                else
                {
                    fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(user.getRecent_places().get(position)), null);
                }
            }
        });

        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createChat();
            }
        });

        btnFacebookUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityBase) myGetActivity()).openActivity(myGetActivity(), ActivityFacebook.class, "bundle_id_facebook", user.getSocial_id());
            }
        });
    }

    private void getUser() {
        // The whole content stays hidden until the read returns, so half-filled views are never
        // shown.
        containerDad.setVisibility(View.GONE);
        showProgressDialog(true, "Carregando dados ...");

        WebServiceInterface.getReadUser(myGetActivity(), userID, new WebServiceInterface.OnReadUser() {
            @Override
            public void onError(String errorMessage) {
                showProgressDialog(false, null);
                showDialogErro(errorMessage);
                // A failed load leaves the screen after showing the error.
                myGetActivity().onBackPressed();
            }

            @Override
            public void onSuccess(User user) {
                showProgressDialog(false, null);
                containerDad.setVisibility(View.VISIBLE);
                FragmentPersonBasicInfo.this.user = user;
                // A success callback can still deliver a null user, which is handled like a
                // connection failure.
                if (FragmentPersonBasicInfo.this.user != null) {
                    setData();
                } else {
                    showDialogErro("Falha na conexão... Tente novamente mais tarde...");
                    myGetActivity().onBackPressed();
                }
            }
        });
    }

    private void setData() {
        setUpActionBar();

        txtNome.setText(user.getUsername());

        // With a null or empty list, the list is hidden and a message formatted with the username
        // takes its place.
        if (user.getRecent_places() != null && user.getRecent_places().size() > 0) {
            listAdapter = new ListAdapterUserPlaces(myGetActivity(), user.getRecent_places());
            listViewRecentPlaces.setAdapter(listAdapter);
        } else {
            listViewRecentPlaces.setVisibility(View.GONE);
            txtLocaisRecentesEmpty.setText(String.format(getString(R.string.msg_locais_recentes_empty), user.getUsername()));
            txtLocaisRecentesEmpty.setVisibility(View.VISIBLE);
        }

        // Seeds the icon state that clickFav later reads to choose between adding and removing.
        if (user.is_fav()) {
            icFavActionBar.setSelected(true);
        } else {
            icFavActionBar.setSelected(false);
        }

        if (!TextUtils.isEmpty(user.getSocial_id())) {
            btnFacebookUser.setVisibility(View.VISIBLE);
        } else {
            btnFacebookUser.setVisibility(View.GONE);
        }

        // The address text is derived from the latitude and longitude by SocialUtils. Without a
        // location, the address view is hidden.
        if (user.getLocation() != null) {
            String address = SocialUtils.getAddressForLatLong(user.getLocation().getLat(), user.getLocation().getLng());
            txtEndereco.setText(address);
        } else {
            txtEndereco.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getPhoto())) {
            String urlFoto;
            // Any photo value containing "http" anywhere is used as a full URL. Otherwise it is
            // treated as a relative path and appended to the fixed server base, so "uploads/a.jpg"
            // becomes that base followed by "uploads/a.jpg". With no photo, the image view keeps
            // its layout default.
            if (user.getPhoto().contains("http")){
                urlFoto = user.getPhoto();
            }else {
                urlFoto = "https://api.appserver.example:443/" + user.getPhoto();
            }

            // The placeholder shows while the image loads, and CircleCrop renders the photo as a
            // round avatar.
            RequestOptions options = new RequestOptions()
                    .placeholder(ContextCompat.getDrawable(myGetActivity(), R.drawable.semfoto))
                    .transform(new CircleCrop());

            Glide
                    .with(myGetActivity())
                    .load(urlFoto)
                    .apply(options)
                    .into(imgPerfilUser);
        }
    }

    private void clickFav() {
        // The icon's current state decides the direction: selected means already a favourite, so
        // the tap removes it.
        if (icFavActionBar.isSelected()) {
            // remover fav
            removeFavorite();
        } else {
            // adicionar fav
            addFavorite();
        }
    }

    private void addFavorite() {
        ((ActivityBase) myGetActivity()).showProgressDialog();
        FavoriteService.addUserFavorite(user.get_id(), new FavoriteService.OnFavoritar() {
            @Override
            public void onSucess() {
                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                Toast.makeText(myGetActivity(), "Adicionado com sucesso.", Toast.LENGTH_SHORT).show();
                // The icon changes only after the server confirms. On error it keeps its old
                // state.
                icFavActionBar.setSelected(true);
            }

            @Override
            public void onError(String errorMessage) {
                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                Toast.makeText(myGetActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void removeFavorite() {
        // Removal asks for confirmation first. Choosing the negative button just closes the dialog
        // and sends no request.
        new MaterialDialog.Builder(myGetActivity())
                .content("Deseja remover este favorito?")
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ((ActivityBase) myGetActivity()).showProgressDialog();

                        // Same success and error flow as addFavorite, but it clears the selected
                        // state on success.
                        FavoriteService.removeUserFavorite(user.get_id(), new FavoriteService.OnFavoritar() {
                            @Override
                            public void onSucess() {
                                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                                Toast.makeText(myGetActivity(), "Removido com sucesso.", Toast.LENGTH_SHORT).show();
                                icFavActionBar.setSelected(false);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                                Toast.makeText(myGetActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .show();
    }

    private void createChat() {
        ((ActivityBase) myGetActivity()).showProgressDialog();

        // The server creates a chat with this person's id and returns it.
        WebServiceInterface.postCreateChat(myGetActivity(), user.get_id(), new WebServiceInterface.OnPostCreateChat() {
            @Override
            public void onError(String errorMessage) {
                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                showDialogErro(errorMessage);
            }

            @Override
            public void onSuccess(Chat chat) {
                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                // The returned chat gets the loaded user's name as its target before it is passed
                // to the chat screen under the "bundle_chat" extra. putExtra accepts it only
                // because Chat is Parcelable or Serializable.
                chat.setTarget_name(user.getUsername());
                Intent it = new Intent(myGetActivity(), ActivityChatMessage.class);
                it.putExtra("bundle_chat", chat);
                startActivity(it);
            }
        });
    }

}
