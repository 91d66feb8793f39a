/*
 * Declares two callback contracts with no behavior of their own. FragmentsInterface lets a
 * fragment ask its host to open, replace or close fragments, switch tabs, reload, and show or hide
 * a popup. PaginatedListViewInterface lets a list ask for its next page of items, optionally for a
 * query.
 */
package br.com.vallavel.socialplace.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

public class SocialPlaceInterface {

	public static interface FragmentsInterface {
		void requestFragment(Fragment fragment, Bundle bundle);

		void requestFragmentWithTransition(Fragment fragment, Fragment origin,
				Bundle bundle, View shared);

		void requestFragmentAndCloseCurrent(Fragment fragment, Bundle bundle);

		void goToTab(int intentTag);

		void requestReload();

		void requestSuicide();
		
		void requestMassSuicide(int until_now);
		
		FragmentPlaceCardapio getFragmentPlaceCardapioOpened();
		
		void popMyPopupWindow(PopupWindow popup);
		
		void dispopMyPopupWindow();
	}

	public static interface PaginatedListViewInterface {
		void requestMoreItems();
		/**
		 * Overload that passes the current search text along with the request for more items.
		 */
		void requestMoreItems(String query);
	}

}
