package br.com.vallavel.socialplace.services.local;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Mantida vazia: o tratamento do token fica em SocialPlaceFirebaseMessagingService.onNewToken.
 */
public class SocialPlaceFirebaseInstanceIdService extends FirebaseMessagingService {}
