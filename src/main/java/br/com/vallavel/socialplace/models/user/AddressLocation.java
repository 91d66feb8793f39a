package br.com.vallavel.socialplace.models.user;

import br.com.vallavel.socialplace.services.model.LocationModel;

/**
 * Coordinates of a saved address; the same {lat, lng} as LocationModel.
 */
public class AddressLocation extends LocationModel {
}
