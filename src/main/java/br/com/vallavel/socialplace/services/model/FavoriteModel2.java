package br.com.vallavel.socialplace.services.model;

/**
 * Favourite place as held in User.fav_places; same JSON as FavoriteModel.
 */
public class FavoriteModel2 extends FavoriteModel {
}
