/*
 * Shows either the user's favourite places or favourite people in one ListView, depending on the
 * type that newInstance stores in the arguments. onCreate reads that type, and onCreateView binds
 * the views, sets the action bar title and empty-list text, then starts a FavoriteService request.
 * The service callbacks either attach the matching adapter or show the empty message. The adapters
 * call back into this fragment for row actions: removals ask for confirmation, call the service
 * and reload the whole list on success, while opens navigate through fragmentCallback.
 */
package br.com.vallavel.socialplace.fragment.favoritos;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterPlaceFavoritos;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterUsersFavoritos;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.person.FragmentPersonBasicInfo;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.services.api.FavoriteService;
import br.com.vallavel.socialplace.services.model.FavoriteModel;
import br.com.vallavel.socialplace.services.model.RecentPlacesModel;
import br.com.vallavel.socialplace.services.model.UserModel;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.Serializable;
import java.util.List;

public class FavoritosFragment extends FragmentBase implements ListAdapterPlaceFavoritos.OnPlaceFavoritosListener, ListAdapterUsersFavoritos.OnFavoritosUserListener {

    /**
     * Serializable so a value can travel in the arguments Bundle through putSerializable; LOCAIS
     * selects places and PESSOAS selects people.
     */
    public enum TP_FAVORITOS implements Serializable {
        LOCAIS,
        PESSOAS
    }

    private ListView listFavoritos;
    /**
     * Set once in onCreate; if the argument is absent it stays null, every comparison with LOCAIS
     * fails, and the people branches run.
     */
    private TP_FAVORITOS typeFav;
    private ListAdapterPlaceFavoritos listAdapterPlaceFavoritos;
    private ListAdapterUsersFavoritos listAdapterUsersFavoritos;
    private TextView txtListEmpty;

    public static FavoritosFragment newInstance(TP_FAVORITOS type) {
        FavoritosFragment fragmentFavoritos = new FavoritosFragment();
        Bundle bundle = new Bundle();
        // The key "typeFragment" must match the one onCreate reads back.
        bundle.putSerializable("typeFragment", type);
        fragmentFavoritos.setArguments(bundle);
        return fragmentFavoritos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the key is checked; getArguments() itself must be non-null, so the fragment has to
        // be built through newInstance or otherwise given arguments.
        if (getArguments().get("typeFragment") != null) {
            typeFav = (TP_FAVORITOS) getArguments().getSerializable("typeFragment");
        }
    }

    @Override
    protected void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_cadastro);
        View myActionbar = actionBar.getCustomView();
        TextView title = (TextView) myActionbar.findViewById(R.id.tv_actionbar_cadastro);
        ImageView iconFav = (ImageView) myActionbar.findViewById(R.id.icone_fav);
        iconFav.setVisibility(View.GONE);

        // Writes to txtListEmpty, so this method depends on onCreateView binding that view before
        // calling it.
        if (typeFav == TP_FAVORITOS.LOCAIS) {
            title.setText("Locais favoritos");
            txtListEmpty.setText("Você ainda não possui\nestabelecimentos favoritos.");
        } else {
            title.setText("Pessoas favoritas");
            txtListEmpty.setText("Você ainda não possui\npessoas favoritas.");
        }
        ((ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_cadastro_rightIcon)).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root is not attached here and the framework adds the
        // returned view.
        View view = myGetActivity().getLayoutInflater().inflate(R.layout.fragment_favoritos, null);
        listFavoritos = (ListView) view.findViewById(R.id.list_favoritos);
        txtListEmpty = (TextView) view.findViewById(R.id.txt_list_empty);

        // Must run after the lookups above, because setUpActionBar sets the text of txtListEmpty.
        setUpActionBar();

        // Runs on every view creation, so coming back to this fragment fetches the favourites
        // again from the service.
        getList();

        return view;
    }

    private void getList() {
        if (typeFav == TP_FAVORITOS.LOCAIS) {
            // The places path uses the fragment's own progress dialog, while the people path uses
            // the activity's; each callback closes the same kind it opened.
            showProgressDialog(true, "Carregando favoritos...");
            FavoriteService.getListPlace(new FavoriteService.OnGetListPlaceFavorites() {
                @Override
                public void onSucess(List<FavoriteModel> listFav) {
                    showProgressDialog(false, null);
                    // A null list and an empty list are both treated as having no favourites.
                    if (listFav != null && listFav.size() > 0) {
                        listAdapterPlaceFavoritos = new ListAdapterPlaceFavoritos(myGetActivity(), listFav, FavoritosFragment.this);
                        listFavoritos.setAdapter(listAdapterPlaceFavoritos);
                        txtListEmpty.setVisibility(View.GONE);
                    } else {
                        txtListEmpty.setVisibility(View.VISIBLE);
                        listFavoritos.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String msg) {
                    showProgressDialog(false, null);
                    Toast.makeText(myGetActivity(), msg, Toast.LENGTH_SHORT).show();
                    // On error the old adapter, if any, is cleared, so no stale rows show
                    // alongside the empty message.
                    listFavoritos.setAdapter(null);
                    txtListEmpty.setVisibility(View.VISIBLE);
                }
            });
        } else {
            ((ActivityBase) myGetActivity()).showProgressDialog();
            // Same flow as the places branch, but the rows are UserModel objects and go to
            // ListAdapterUsersFavoritos.
            FavoriteService.getListUser(new FavoriteService.OnGetListUserFavorites() {
                @Override
                public void onSucess(List<UserModel> listFav) {
                    ((ActivityBase) myGetActivity()).dismissProgressDialog();
                    if (listFav != null && listFav.size() > 0) {
                        listAdapterUsersFavoritos = new ListAdapterUsersFavoritos(myGetActivity(), listFav, FavoritosFragment.this);
                        listFavoritos.setAdapter(listAdapterUsersFavoritos);
                        txtListEmpty.setVisibility(View.GONE);
                    } else {
                        txtListEmpty.setVisibility(View.VISIBLE);
                        listFavoritos.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String msg) {
                    ((ActivityBase) myGetActivity()).dismissProgressDialog();
                    Toast.makeText(myGetActivity(), msg, Toast.LENGTH_SHORT).show();
                    listFavoritos.setAdapter(null);
                    txtListEmpty.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void clickRemoverPlaceFavorito(final FavoriteModel favoriteModel) {
        // Only the positive button triggers work; the negative button just closes the dialog and
        // nothing is removed.
        new MaterialDialog.Builder(myGetActivity()).content("Deseja remover este favorito?")
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        ((ActivityBase) myGetActivity()).showProgressDialog();
                        // Removal is keyed by the restaurant id. On success the list is reloaded
                        // from the service instead of dropping the row locally, so the screen
                        // shows the server's state.
                        FavoriteService.removePlaceFavorite(favoriteModel.getRestaurant_id(), new FavoriteService.OnFavoritar() {
                            @Override
                            public void onSucess() {
                                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                                Toast.makeText(myGetActivity(), "Removido com sucesso.", Toast.LENGTH_SHORT).show();
                                getList();
                            }

                            @Override
                            public void onError(String msg) {
                                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                                Toast.makeText(myGetActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).show();
    }

    @Override
    public void clickOpenPlace(FavoriteModel favoriteModel) {
        // Opening a place only happens while this fragment lists places.
        if(typeFav == TP_FAVORITOS.LOCAIS) {
            // When the global delivery user has a request in progress, the delivery timer screen
            // opens instead of the place menu.
            if(SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested()) {
                fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
            }else {
                // The restaurant id is wrapped in a RecentPlacesModel because that is what
                // FragmentPlaceCardapio.newInstance accepts here.
                fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(new RecentPlacesModel(favoriteModel.getRestaurant_id())), null);
            }
        }
    }

    @Override
    public void clickRemoverUserFavorito(final UserModel userModel) {
        new MaterialDialog.Builder(myGetActivity()).content("Deseja remover este favorito?")
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ((ActivityBase) myGetActivity()).showProgressDialog();
                        // Uses id when it is non-empty and falls back to user_id otherwise. For
                        // example, id "" and user_id "42" sends "42" to the service.
                        FavoriteService.removeUserFavorite((!TextUtils.isEmpty(userModel.getId())) ? userModel.getId() : userModel.getUser_id(), new FavoriteService.OnFavoritar() {
                            @Override
                            public void onSucess() {
                                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                                Toast.makeText(myGetActivity(), "Removido com sucesso.", Toast.LENGTH_SHORT).show();
                                getList();
                            }

                            @Override
                            public void onError(String msg) {
                                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                                Toast.makeText(myGetActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).show();
    }

    @Override
    public void clickOpenUser(UserModel favoriteModel) {
        /* Botão de navegação a pessoa */
        Bundle bundle = new Bundle();
        // Same id fallback as removal; the chosen value is passed to FragmentPersonBasicInfo under
        // the key "userID".
        if (!TextUtils.isEmpty(favoriteModel.getId())) {
            bundle.putString("userID", favoriteModel.getId());
        } else {
            bundle.putString("userID", favoriteModel.getUser_id());
        }
        FragmentPersonBasicInfo personBasicFragment = new FragmentPersonBasicInfo();
        personBasicFragment.setArguments(bundle);
        fragmentCallback.requestFragment(personBasicFragment, null);
    }
}
