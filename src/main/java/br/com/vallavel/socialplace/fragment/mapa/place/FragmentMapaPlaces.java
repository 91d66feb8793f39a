/*
 * Shows places near the user as pins on a map and opens a place's menu, or a delivery timer
 * screen, when a pin's info window is tapped. onResume puts a new SupportMapFragment in the
 * container and asks for the map asynchronously. onMapReady keeps the map in a static field, turns
 * on the my-location layer and calls configMap, which installs the map listeners. The first
 * location fix seeds both stored locations, zooms the camera and calls getItensMap, which fetches
 * places, merges them into the static listOfPlaces and redraws the pins. hashMarket and
 * listMarkerZoom hold the current pins; removerPins clears both, and onDestroyView detaches every
 * listener from the shared map.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityFiltro;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.favoritos.FavoritosFragment;
import br.com.vallavel.socialplace.fragment.mapa.person.FragmentListOfPeopleNear;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.RecentPlacesModel;
import br.com.vallavel.socialplace.utils.GlideUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is also the callback passed to getMapAsync, so the ready map is delivered to
 * onMapReady on this instance.
 */
public class FragmentMapaPlaces extends FragmentBase implements OnMapReadyCallback {
	
	private ImageView btnFloatMesa;
	private ImageView btnFloatDelivery;
	/**
	 * Static, so it is shared by every instance. In onZoomMap it picks an animated or an instant
	 * camera move. In onMapReady it decides whether setup waits for the map-loaded callback.
	 */
	public static boolean isFirstZoom = true;
	/**
	 * Keeps getItensMap to one place request at a time. Both the success and the error callbacks
	 * reset it, so a failed request does not block later loads.
	 */
	private boolean isRunningTask = false;
    private boolean isShowDialogLocation = false;
    /**
     * Stays false until the first my-location event, and only that event seeds the locations,
     * zooms and fetches places. configMap also redraws cached pins only once it is true. It is an
     * instance field, so a new fragment instance starts over at false.
     */
    private boolean isGetLocation = false;
    private String pageToken = new String();
	/**
	 * The point the map is centred on. The first fix sets it, then the camera-change listener
	 * keeps it at the camera target. It is passed to the filter screen and used by onZoomMap.
	 */
	private LocationModel locationModel = new LocationModel();
    /**
     * Where the user was at the first fix. The my-location button reloads places around this
     * point, not around the camera target.
     */
    private LocationModel locationUser = new LocationModel();
    /**
     * Maps each marker on the map to its place so that info-window taps can find the place.
     * removerPins removes each key from the map before clearing it.
     */
    private HashMap<Marker, PlaceModel> hashMarket = new HashMap<Marker, PlaceModel>();
	/**
	 * Holds the options of every marker added, both the synchronous and the photo-loaded ones, and
	 * onZoomMap reads them.
	 */
	private List<MarkerOptions> listMarkerZoom = new ArrayList<MarkerOptions>();
    private View mView;
	
	/**
	 * Static, so the map and its fragment outlive this view. onResume replaces mapFragment each
	 * time, and each onMapReady replaces map.
	 */
	private static GoogleMap map;
	private static SupportMapFragment mapFragment;
    private static List<String> listCategorias = new ArrayList<String>();
    private int indexListCategoria = -1;
    /**
     * Static, so the last loaded places survive when the fragment is recreated, and configMap can
     * pin them again without a request. getItensMap swaps in the merged list.
     */
    private static List<PlaceModel> listOfPlaces = new ArrayList<PlaceModel>();

	// FRAGMENT

	@Override
	public void setUpActionBar() {
		reloadActionBar();
		actionBar.setCustomView(R.layout.actionbar_mapa_locais);
		// The filter screen is started for a result, and onActivityResult handles what it returns.
		ImageView btnFiltro = (ImageView) actionBar.getCustomView().findViewById(R.id.ic_filtro);
		btnFiltro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btnFiltro) {
				clickFiltro();
			}
		});

		//Icone dos Favoritos
		RelativeLayout container_icon_favoritos = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.container_icon_favorito);
		container_icon_favoritos.setVisibility(View.VISIBLE);
		container_icon_favoritos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fragmentCallback.requestFragment(FavoritosFragment.newInstance(FavoritosFragment.TP_FAVORITOS.LOCAIS), null);
			}
		});

		View btnPessoas = actionBar.getCustomView().findViewById(R.id.iv_actionbar_mapa_locais_pessoas);
		btnPessoas.setVisibility(View.VISIBLE);
		btnPessoas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The people screen is opened with an empty list.
				fragmentCallback.requestFragment(FragmentListOfPeopleNear.newInstance(new ArrayList<User>()), null);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only the action bar is used here, so this runs before the layout is inflated.
		setUpActionBar();
        
        mView = inflater.inflate(R.layout.fragment_mapa_places, container, false);

		btnFloatMesa = (ImageView) mView.findViewById(R.id.btn_float_mesa);
		btnFloatDelivery = (ImageView) mView.findViewById(R.id.btn_float_delivery);
		
		btnFloatMesa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickFloatMesa();
			}
		});
		
		btnFloatDelivery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickFloatDelivery();
			}
		});
		
        //Zerar as variáveis para iniciar limpo
        isShowDialogLocation = false;


        // updateUser reads and changes btnFloatDelivery, so it must run after the views above are
        // looked up.
        updateUser();

        return mView;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the filter request is handled. On RESULT_OK, if the result carries the places JSON,
		// the places list screen opens.
		if (requestCode == ActivityFiltro.REQUEST_FILTRO) 
		{
            myGetActivity();
			if (resultCode == Activity.RESULT_OK && data.hasExtra("bundle_json_list_places")) 
			{
				openListPlaces(data);
                // Dropping the extra means a later hasExtra check on this same Intent finds
                // nothing.
                data.removeExtra("bundle_json_list_places");
			}
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, because verifyLocation casts it to ActivityBase for the
        // dialog.
        verifyLocation();
    }

    /**
     * Copies the two string extras from the filter result into the arguments of the list fragment.
     */
    private void openListPlaces(Intent intent) {

        FragmentListOfPlaces fragment = FragmentListOfPlaces.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("bundle_json_list_places", intent.getStringExtra("bundle_json_list_places"));
        bundle.putString("bundle_filter", intent.getStringExtra("bundle_filter"));
        fragment.setArguments(bundle);

        fragmentCallback.requestFragment(fragment, null);
    }

	private void clickFloatMesa() {
		// The restaurant id comes from the button's tag. If a delivery request is active for that
		// restaurant, the timer screen opens; otherwise the menu opens.
		RecentPlacesModel model = new RecentPlacesModel((String) btnFloatMesa.getTag());
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested() &&
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(model.getRestaurant_id())) {
			fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
		} else {
			fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(model), null);
		}
	}

	private void clickFloatDelivery() {
		// The model is built from the id of the delivery user's place. The timer screen opens when
		// a delivery request is active and the ids match; otherwise the menu opens.
		RecentPlacesModel model = new RecentPlacesModel(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id());
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested() &&
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(model.getRestaurant_id())) {
			fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
		} else {
			fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(model), null);
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();

        // Every resume creates a fresh map fragment and map request.
        initMap();

        // map still holds the map from an earlier onMapReady, if one ran. On the first resume it
        // is null and this step is skipped.
        if (map != null) {
	    	map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
	                @Override
	                public void onMapLoaded() {
	                	onZoomMap();
	                }
	            });
    	}
	}
    
    // MAPA

	private void initMap() {

        mapFragment = SupportMapFragment.newInstance();

        if (mapFragment != null) {
            // commitAllowingStateLoss lets the replacement go through even after the activity has
            // saved its state.
            getFragmentManager().beginTransaction().replace(R.id.map_fragment_mapa_places, mapFragment).commitAllowingStateLoss();
            loadMap();
        }
    }

    private void loadMap() {
        // The map comes back asynchronously in onMapReady.
        mapFragment.getMapAsync(this);
    }

	private void configMap(){
		
        if(map != null){

            // This listener fires on every fix. Each fix updates the app-wide last location, but
            // only the first one, while isGetLocation is false, seeds both stored locations,
            // zooms, loads places and uploads the position.
            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					
					SocialPlaceApp.getGlobalContext().setLocationTrackerLastLocation(location);
					
					if(isGetLocation == false){
						locationUser.setLat(location.getLatitude());
						locationUser.setLng(location.getLongitude());
						locationModel.setLat(location.getLatitude());
						locationModel.setLng(location.getLongitude());
						isGetLocation = true;
						onZoomMap();
						getItensMap(locationModel.getLat(), locationModel.getLng());
						// The upload result is ignored either way.
						WebServiceInterface.putSendUserLocation(myGetActivity(), locationModel.getLat(), locationModel.getLng(), new WebServiceInterface.OnPutSendUserLocation() {
							
							@Override
							public void onSuccess(JsonObject json) {
	
							}
							
							@Override
							public void onError(String error) {

							}
						});
					}
				}
			});

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // When offline, a no-internet dialog is shown instead of navigating. Markers
                    // not found in hashMarket are ignored.
                    if(SocialUtils.isOnline(myGetActivity())){
                        if (hashMarket.containsKey(marker)) {
                        	// Uses the same rule as the floating buttons: an active delivery for
                        	// this place opens the timer, and anything else opens the place's
                        	// menu.
                        	if (SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested() &&
                                    SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(hashMarket.get(marker).get_id())) {
                        		fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
                    		} else {
                    			fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(hashMarket.get(marker)), null);
                    		}
                        }
                    } else {
                        showDialogNoInternet();
                    }
                }
            });

            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // When the camera target moves away from locationModel, locationModel becomes
                    // the new target. Later filters and zooms then use the point the user panned
                    // to.
                    if (locationModel.getLat() != cameraPosition.target.latitude || locationModel.getLng() != cameraPosition.target.longitude) {

                        Location location1 = new Location("dummyprovider");
                        location1.setLatitude(locationModel.getLat());
                        location1.setLongitude(locationModel.getLng());

                        Location location2 = new Location("dummyprovider");
                        location2.setLatitude(cameraPosition.target.latitude);
                        location2.setLongitude(cameraPosition.target.longitude);

                        location2.distanceTo(location1);

                        locationModel.setLat(location2.getLatitude());
                        locationModel.setLng(location2.getLongitude());
                    }
                }
            });

            // When the view is set up again with a known location, the cached places are drawn
            // again from listOfPlaces without a network request.
            if(isGetLocation && listOfPlaces != null && listOfPlaces.size() > 0){
                removerPins();
                for (int i = 0; i < listOfPlaces.size(); i++) {
                    createPinMap(listOfPlaces.get(i));
                }
        	}
            
            // The zoom is skipped while either coordinate is exactly 0.
            if(locationModel.getLng() != 0 && locationModel.getLat() != 0){
            	onZoomMap();
            }
            
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                	// Returning false keeps the map's default handling of the button, which moves
                	// the camera to the user.
                	getItensMap(locationUser.getLat(), locationUser.getLng());
                    return false;
                }
            });
        }
	}
	
	private void getItensMap(double lat, double lng) {

        // If a request is already running, the call returns without doing anything.
        if(!isRunningTask) {
            isRunningTask = true;

            WebServiceInterface.putSendUserLocation(myGetActivity(), lat, lng, new WebServiceInterface.OnPutSendUserLocation() {

                @Override
                public void onSuccess(JsonObject json) {

                    Log.i("SPLACE", "Atualizou user");
                }

                @Override
                public void onError(String error) {
                }
            });

            // The filter carries only the coordinates, and every other FilterModel field keeps its
            // default.
            PlaceService.getListOfPlacesByLocation(myGetActivity(), getFilterModel(lat, lng), new PlaceService.OnGetListPlaces() {

                @Override
                public void onSucess(String nextPageToken, List<PlaceModel> placeModelList, List<Carousel> carousel) {
                    isRunningTask = false;
                    List<PlaceModel> list = new ArrayList<PlaceModel>();
                    // Each new place is passed through verifyForAddListPlace. The new list keeps
                    // the response's order but reuses existing PlaceModel objects for place ids
                    // already loaded.
                    for (PlaceModel place : placeModelList) {
                        verifyForAddListPlace(place, list);
                    }
                    // Old pins come off before listOfPlaces is replaced and every place in the new
                    // list is pinned.
                    removerPins();
                    listOfPlaces = list;
                    for (PlaceModel place : list) {
                        createPinMap(place);
                    }
                }

                @Override
                public void onError(String error) {
                    isRunningTask = false;
                }
            });
        }
	}

    private FilterModel getFilterModel(double lat, double lng) {

        FilterModel filterModel = new FilterModel();
        filterModel.setLat(lat);
        filterModel.setLng(lng);

        return filterModel;
    }
	
	/**
	 * Looks in listOfPlaces for a place with the same place_id, ignoring case. If one is found,
	 * that object is moved into list; if not, the new model is added. Example: old [A, B],
	 * response [b, C] gives list [old B, C] and leaves listOfPlaces as [A].
	 */
	private void verifyForAddListPlace(PlaceModel model, List<PlaceModel> list) {

		boolean isExist = false;

        for (int i = 0; i < listOfPlaces.size(); i++) {
            if(listOfPlaces.get(i).getPlace_id().equalsIgnoreCase(model.getPlace_id())) {
                // remove returns the removed element, and the loop stops at once because removal
                // shifts the later indices.
                list.add(listOfPlaces.remove(i));
                isExist = true;
                break;
            }
        }
        if(!isExist) {
            list.add(model);
        }
    }

	/**
	 * Takes the pins of an earlier load off the map before the places are pinned again.
	 */
	private void removerPins() {
		for (Marker oldMarker : hashMarket.keySet()) {
			oldMarker.remove();
		}
		hashMarket.clear();
		listMarkerZoom.clear();
	}

	private void createPinMap(PlaceModel placeModel) {

        // No pin is created while the fragment has no activity or the device is offline.
        if(myGetActivity() != null && SocialUtils.isOnline(myGetActivity())) {
            // A pin layout is inflated for every place, but it is only drawn into a marker icon on
            // the photo path.
            final View vPin = myGetActivity().getLayoutInflater().inflate(R.layout.pin_place, null);
            final PlaceModel place = placeModel;
            LatLng posicao = new LatLng(place.getLocation().getLat(), place.getLocation().getLng());

            MarkerOptions markerOptions = null;
            Marker marker = null;

            // Icons by case: a social place with no photo or an invalid photo URL gets the fork
            // pin, one with a valid photo URL gets a rendered photo pin once the image loads, and
            // any other place gets the logo pin.
            if (place.isSocialplace()) {

                if(TextUtils.isEmpty(place.getPhoto())){
                    markerOptions = new MarkerOptions().position(posicao).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_garfinho)).title(place.getRestaurantname()).snippet(place.getAddress());
                    marker = map.addMarker(markerOptions);
                    listMarkerZoom.add(markerOptions);
                    hashMarket.put(marker, place);
                } else {
                    final ImageView imgPin = (ImageView) vPin.findViewById(R.id.circleIV_pin_place);
                    // The place's photo path is appended to a fixed base URL.
                    final String urlPhoto = "https://api.dining-map.example:443/" + place.getPhoto();

                    if (URLUtil.isValidUrl(urlPhoto)) {
                        
                        // new Handler() posts to the calling thread's looper, so the image load
                        // starts on a later pass of that loop. The marker for this place is then
                        // added from the load callback, not here.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {

                                GlideUtils.doInBG(myGetActivity(), urlPhoto, new GlideUtils.GlideLoadInterface() {

                                    @Override
                                    public void onPrepareLoad() {}

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap) {

                                        // The marker is added only while isShowFragment is true
                                        // and a map is set. A null bitmap still produces a pin,
                                        // just without the photo shown.
                                        if (isShowFragment && map != null) {
                                            if (bitmap != null) {
                                                imgPin.setImageBitmap(bitmap);
                                                imgPin.setVisibility(View.VISIBLE);
                                            }

                                            // The whole pin view, with the photo inside it, is
                                            // rendered into a bitmap and used as the marker icon.
                                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(place.getLocation().getLat(), place.getLocation().getLng())).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(myGetActivity(), vPin))).title(place.getRestaurantname()).snippet(place.getAddress());
                                            Marker marker = map.addMarker(markerOptions);
                                            listMarkerZoom.add(markerOptions);
                                            hashMarket.put(marker, place);
                                        }
                                    }

                                    @Override
                                    public void onBackground() {}
                                });
                            }
                        });
                    } else {
                        markerOptions = new MarkerOptions().position(posicao).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_garfinho)).title(place.getRestaurantname()).snippet(place.getAddress());
                        marker = map.addMarker(markerOptions);
                        listMarkerZoom.add(markerOptions);
                        hashMarket.put(marker, place);
                    }
                }
            } else {
                markerOptions = new MarkerOptions().position(posicao).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_logo_pin)).title(place.getRestaurantname()).snippet(place.getAddress());
                marker = map.addMarker(markerOptions);
                listMarkerZoom.add(markerOptions);
                hashMarket.put(marker, place);
            }
        }
	}


	/**
	 * context must be an Activity because of the cast below.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    
	    // The view is measured and laid out against the screen size, then drawn into an ARGB_8888
	    // bitmap of its measured size. Bitmap.createBitmap throws if either measured dimension is
	    // 0.
	    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
	    view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
	    view.buildDrawingCache();
	    Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

	    Canvas canvas = new Canvas(bitmap);
	   view.draw(canvas);
	    
	    return bitmap;
	}
	
	/**
	 * Centres the camera on locationModel at zoom level 15.
	 */
	private void onZoomMap(){
        try{

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if(locationModel != null){
            	builder.include(new LatLng(locationModel.getLat(), locationModel.getLng()));
            }

            MarkerOptions item = null;

            for (int i = 0; i < listMarkerZoom.size(); i++) {
                item = listMarkerZoom.get(i);
                if (item.getPosition() != null && (item.getPosition().longitude != 0 || item.getPosition().latitude == 0)) {
                    builder.include(item.getPosition());
                }
            }

            LatLngBounds bounds = builder.build();

            // The first zoom animates, and later ones jump straight to the position.
            if (isFirstZoom) {
            	map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationModel.getLat(), locationModel.getLng()), 15.0F));
            } else {
            	map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationModel.getLat(), locationModel.getLng()), 15.0F));
            }
                
        } catch (NullPointerException e){
            e.printStackTrace();
        }
	}
	
	private void updateUser() {

		// The user profile is refreshed asynchronously, and a non-null user is stored in the app
		// context. Errors are ignored.
		UserService.atualizaUserInfo(getActivity(), new UserService.OnGetUser() {
			
			@Override
			public void onSucess(User user) {

				if(user != null){
					SocialPlaceApp.getGlobalContext().updateUser(user);
				}
			}
			
			@Override
			public void onError(String error) {}
		});

		// The delivery button is made visible only when the delivery user has a place with a
		// non-empty id. Otherwise its visibility is left as the layout sets it.
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null &&
                !TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id())) {
			btnFloatDelivery.setImageDrawable(null);

			// With a comanda present the button shows the comanda icon; otherwise it shows the
			// delivery icon.
			if(SocialPlaceApp.getGlobalContext().getComanda() != null){
				btnFloatDelivery.setImageResource(R.drawable._comanda_facil);
			} else {
                btnFloatDelivery.setImageResource(R.drawable.float_bt_delivery);
			}

			btnFloatDelivery.setVisibility(View.VISIBLE);
		}
	}
	
	// DIALOGS
	
	private void verifyLocation() {
        // The location dialog is shown at most once per view creation, because onCreateView resets
        // isShowDialogLocation.
        if(!SocialUtils.verifyLocationUser(myGetActivity())) {
            if (!isShowDialogLocation){
                SocialUtils.showDialogLocation((ActivityBase) myGetActivity());
                isShowDialogLocation = true;
            }
        }
    }

    private List<String> getOrderList(List<String> listCategorias) {

        String itemZero = listCategorias.get(0);
        listCategorias.remove(0);
        Collections.sort(listCategorias);
        listCategorias.add(0, itemZero);

        return listCategorias;
    }
	
	// CLICKS
	
	private void clickFiltro(){
		//Abrir a tela de filtro
		openActivityForResult(ActivityFiltro.class, "bundle_location", locationModel, ActivityFiltro.REQUEST_FILTRO);
	}

	@Override
    public void onMapReady(GoogleMap googleMap) {
        
        // With no map, getMapAsync is asked again after 500 ms.
        if (googleMap == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMap();
                }
            }, 500);
        } else {

            // The static field is replaced, so other code in this class now works on this map.
            map = googleMap;

            if (map != null) {
                map.getUiSettings().setMapToolbarEnabled(false);

                // While isFirstZoom is true, the my-location layer and the listeners wait until
                // the map has loaded; otherwise they are set up at once. setMyLocationEnabled
                // throws a SecurityException if location permission is missing.
                if (isFirstZoom) {
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            map.setMyLocationEnabled(true);
                            configMap();
                        }
                    });
                } else {
                    map.setMyLocationEnabled(true);
                    configMap();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // map is static and outlives this view, and its listeners capture this fragment. Clearing
        // them keeps a destroyed view from still receiving map events.
        if (map != null) {
            map.setOnMyLocationChangeListener(null);
            map.setOnInfoWindowClickListener(null);
            map.setOnCameraChangeListener(null);
            map.setOnMyLocationButtonClickListener(null);
            map.setOnMapLoadedCallback(null);
        }
        super.onDestroyView();
    }
}
