package br.com.vallavel.socialplace.services.model;

/**
 * Alert of an FbPushCard; nothing reads it.
 */
public class FbPushAlert {
}
